package com.lordaren.moments.presentation.audio.list;

import android.net.Uri;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.lordaren.moments.R;

public class AudioImageLoader {

    /**
     * Holds no state. R.drawable.ic_audio_placeholder shows while the art loads and when it is missing.
     */
    public static void loadThumbnail(ImageView view, Uri uri) {
        Picasso
                .get()
                .load(uri)
                .placeholder(R.drawable.ic_audio_placeholder)
                .error(R.drawable.ic_audio_placeholder)
                .into(view);

    }

}
