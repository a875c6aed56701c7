/*
 * Helpers that look up MediaExtractor tracks and read MediaFormat values, falling back to defaults
 * instead of throwing.
 */
package com.lordaren.moments.presentation.media;

import android.media.MediaExtractor;
import android.media.MediaFormat;

public class MediaTrackUtils
{
    private static final String TAG = "g";

    public static int findTrackIndex(final MediaExtractor extractor, final String mime)
    {
        final int trackCount = extractor.getTrackCount();
        for (int i = 0; i < trackCount; i++)
        {
            final MediaFormat format = extractor.getTrackFormat(i);
            final String trackMime = format.getString(MediaFormat.KEY_MIME);
            // Prefix match, so "video/" picks a video track of any codec, such as "video/avc"; the
            // lowest matching index wins and -1 means no match.
            if (trackMime.startsWith(mime))
            {
                return i;
            }
        }
        return -1;
    }

    public static int getIntOrDefault(final MediaFormat format, final String key, final int def)
    {
        if (!format.containsKey(key))
        {
            return def;
        }
        // A key that is present but holds another type or a null value also falls back to def.
        try
        {
            return format.getInteger(key);
        } catch (NullPointerException | ClassCastException e)
        {
            return def;
        }

    }

    public static long getLongOrDefault(final MediaFormat format, final String key, final long def)
    {
        if (!format.containsKey(key))
        {
            return def;
        }
        try
        {
            return format.getLong(key);
        } catch (NullPointerException | ClassCastException e)
        {
            return def;
        }
    }
}
