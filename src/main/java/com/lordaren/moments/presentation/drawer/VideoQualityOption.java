package com.lordaren.moments.presentation.drawer;

import android.content.Context;

import com.lordaren.moments.R;
import com.lordaren.moments.encoder.BitrateLevel;

/**
 * Dialog choice for one BitrateLevel, titled with the same low, medium and high strings that
 * DrawerAdapter uses for the quality row label.
 */
class VideoQualityOption extends DialogOption {
    final BitrateLevel quality;

    VideoQualityOption(BitrateLevel quality) {
        this.quality = quality;
    }

    @Override
    public String getTitle(Context context) {
        int id;
        // Any constant other than LOW, MEDIUM or HIGH gets the literal title "error" instead of a
        // string resource.
        switch (quality) {
            case LOW:
                id = R.string.video_quality_low;
            break;

            case MEDIUM:
                id = R.string.video_quality_medium;
            break;

            case HIGH:
                id = R.string.video_quality_high;
            break;

            default:
                return "error";
        }

        return context.getString(id);
    }
}
