package com.lordaren.moments.presentation.audio.list;

import android.databinding.BaseObservable;
import android.net.Uri;

import com.lordaren.moments.R;

/**
 * Immutable list entry. sortKey, not displayName, decides the order in AudioListAdapter.sortItems.
 */
public class AudioItem extends BaseObservable {

    public final String displayName;
    public final String sortKey;
    public final Uri uri;

    public AudioItem(String displayName,
                     String sortKey, Uri uri) {
        this.displayName = displayName;
        this.sortKey = sortKey;
        this.uri = uri;
    }

    /**
     * AudioListAdapter also uses this as the item's view type.
     */
    public int getLayoutId() {
        return R.layout.audio_list_item;
    }
}
