/*
 * Dialog choice for one recording length, kept as an int and shown through the
 * video_length_item_title string.
 */
package com.lordaren.moments.presentation.drawer;

import android.content.Context;

import com.lordaren.moments.R;

import java.text.NumberFormat;
import java.util.Locale;

class VideoLengthOption extends DialogOption {
    final int videoLength;

    VideoLengthOption(int videoLength) {
        this.videoLength = videoLength;
    }

    @Override
    public String getTitle(Context context) {
        // Uses the US English NumberFormat, so digits and grouping stay the same whatever the
        // device locale; 60 prints as "60".
        Locale locale = new Locale("en", "US");
        NumberFormat format = NumberFormat.getInstance(locale);
        return context.getString(R.string.video_length_item_title,
                format.format(videoLength));
    }
}
