/*
 * Leaves both touch-tracking callbacks empty, so a subclass only needs to implement
 * onProgressChanged.
 */
package com.lordaren.moments.presentation;

import android.widget.SeekBar;

public abstract class SeekBarAdapter  implements SeekBar.OnSeekBarChangeListener {
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // no-op
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // no-op
    }
}
