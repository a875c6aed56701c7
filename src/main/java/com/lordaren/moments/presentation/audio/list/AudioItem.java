/*
 * One row of the audio list: a file path, a display title and a content Uri, fixed at
 * construction; getLayoutId supplies the row layout, which AudioListAdapter also uses as the view
 * type.
 */
package com.lordaren.moments.presentation.audio.list;

import android.databinding.BaseObservable;
import android.net.Uri;

import com.lordaren.moments.R;

/**
 * Immutable list entry. title, not path, decides the order in AudioListAdapter.sortItems.
 */
public class AudioItem extends BaseObservable {

    public final String path;
    public final String title;
    public final Uri uri;

    public AudioItem(String path,
                     String title, Uri uri) {
        this.path = path;
        this.title = title;
        this.uri = uri;
    }

    public int getLayoutId() {
        return R.layout.audio_list_item;
    }
}
