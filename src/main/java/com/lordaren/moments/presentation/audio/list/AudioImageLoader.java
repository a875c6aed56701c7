package com.lordaren.moments.presentation.audio.list;

import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.lordaren.moments.R;

public class AudioImageLoader {

    /**
     * Holds no state. R.drawable.ic_audio_placeholder is supplied twice in the Picasso chain.
     */
    public static void loadThumbnail(ImageView view, Uri uri) {
        Picasso
                .b()
                .a(R.drawable.ic_audio_placeholder)
                .a(R.drawable.ic_audio_placeholder)
                .a(view);

    }

}
