/*
 * Field-less row for the sound switch; DrawerAdapter reads and writes its state through
 * SessionState.
 */
package com.lordaren.moments.presentation.drawer;

import com.lordaren.moments.R;

public abstract class DrawerVideoSoundItem implements DrawerItem {
    public static DrawerVideoSoundItem create() {
        return new AutoValue_DrawerVideoSoundItem();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.drawer_video_sound_item;
    }
}
