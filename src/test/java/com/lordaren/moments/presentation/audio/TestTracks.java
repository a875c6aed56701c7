package com.lordaren.moments.presentation.audio;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaFormat;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The device's music for the tests: MediaStore's audio rows (served for the "media" authority) and
 * what Robolectric's media shadows read from each file.
 */
public class TestTracks extends ContentProvider {

    // The list and the player find each column by its name
    private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.ALBUM_ID, "album", "artist", "duration", "mime_type", "_display_name",
            MediaStore.Audio.Media.TITLE};

    private final List<Object[]> rows = new ArrayList<>();

    public static TestTracks install() {
        // Android creates the manifest's providers at start; Robolectric only when first asked
        Robolectric.setupContentProvider(PicassoProvider.class);
        TestTracks tracks = new TestTracks();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, tracks);
        return tracks;
    }

    /** An mp3 with one audio/mpeg track of the given length, readable and playable. */
    public TestTracks add(String path, String title, int durationMs) {
        rows.add(new Object[]{rows.size() + 1, path, 7, null, null, durationMs, "audio/mpeg", null, title});
        DataSource source = DataSource.toDataSource(path);
        MediaFormat format = MediaFormat.createAudioFormat("audio/mpeg", 44100, 2);
        format.setLong(MediaFormat.KEY_DURATION, durationMs * 1000L);
        ShadowMediaExtractor.addTrack(source, format, new byte[0]);
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return this;
    }

    /** A row whose file's metadata can't be read. */
    public TestTracks addUnreadable(String path, String title) {
        rows.add(new Object[]{rows.size() + 1, path, 7, null, null, 0, "audio/mpeg", null, title});
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(path), new IllegalArgumentException());
        return this;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (Object[] row : rows) {
            if (selectionArgs == null || selectionArgs[0].equals(row[1])) {
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
