/*
 * Robolectric tests of the music screen, which reads its tracks from the MediaStore rows
 * TestTracks serves and answers its caller with a file path in the "path" extra. Each test
 * installs its tracks first. open() then runs the whole start and idles the main looper so the
 * loaded list is shown. RxJava's io scheduler is swapped for a trampoline before each test and
 * restored after, so loading happens on the test thread. The tests cover filtering and ordering of
 * the list, a pick through another app's content provider, the empty case and the rewarded ad on
 * every third import.
 */
package com.lordaren.moments.presentation.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.lordaren.moments.R;
import com.lordaren.moments.presentation.audio.list.AudioItem;
import com.lordaren.moments.presentation.PreferenceSettings;
import com.lordaren.moments.presentation.core.App;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.File;
import java.nio.file.Files;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AudioActivityTest {

    @Before
    public void loadTracksInPlace() {
        // The trampoline runs each io task at once on the thread that schedules it, so no
        // background pool is still loading tracks when the assertions run.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void reset() {
        // Puts RxJava's default schedulers back so the override does not leak into other tests run
        // in the same JVM.
        RxJavaPlugins.reset();
    }

    private static AudioActivity open() {
        // setup() runs create, start, postCreate and resume and makes the screen visible; idling
        // then drains whatever was queued on the main thread.
        AudioActivity activity = Robolectric.buildActivity(AudioActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void listsReadableMp3TracksByTitleAndReturnsTheTappedOne() {
        // Only a.mp3 and b.mp3 should be listed: reading broken.mp3's metadata throws, and c.ogg
        // lacks the .mp3 ending even though its row says audio/mpeg.
        TestTracks.install()
                .add("/sdcard/Music/b.mp3", "Beta", 1000)
                .add("/sdcard/Music/a.mp3", " Alpha ", 1000)
                .addUnreadable("/sdcard/Music/broken.mp3", "Aaa")
                .add("/sdcard/Music/c.ogg", "Gamma", 1000);

        AudioActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.audio_list_view);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.getLayoutManager().findViewByPosition(0);
        // Child 1 of the row holds the title; " Alpha " is shown trimmed and first, ahead of Beta,
        // which was added before it.
        assertEquals("Alpha", ((TextView) ((ViewGroup) first).getChildAt(1)).getText().toString());
        // the cover is asked by the track's album id
        Uri cover = ((AudioItem) activity.adapter.getItem(0)).uri;
        // TestTracks gives every row album id 7, hence the 7 that ends the URI.
        assertEquals("content://media/external/audio/albumart/7", cover.toString());

        first.performClick();

        assertTrue(activity.isFinishing());
        assertEquals("/sdcard/Music/a.mp3", shadowOf(activity).getResultIntent().getStringExtra("path"));
    }

    @Test
    public void chooseFromAnotherAppPicksAnMp3AndReturnsACopyOfItsContent() throws Exception {
        TestTracks.install();
        AudioActivity activity = open();
        activity.findViewById(R.id.choose_from_another_app).performClick();

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("audio/mpeg", pick.intent.getType());
        // another app's provider shares the track as a file descriptor, with no _data column and a
        // document id that holds a folder
        File shared = Files.write(Files.createTempFile("song", ".mp3"), new byte[]{1, 2, 3}).toFile();
        // Nothing maps this URI to a file on disk, and its content is reached only through the
        // stream registered below, so the returned path has to be a copy.
        Uri content = Uri.parse("content://com.example.music/document/primary%3AMusic%2Fsong.mp3");
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(shared, ParcelFileDescriptor.MODE_READ_ONLY);
        // registerInputStream makes the shadow resolver hand out this stream when the URI is
        // opened for reading.
        shadowOf(activity.getContentResolver()).registerInputStream(content,
                new ParcelFileDescriptor.AutoCloseInputStream(descriptor));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(content));

        assertTrue(activity.isFinishing());
        String path = shadowOf(activity).getResultIntent().getStringExtra("path");
        // The copy sits directly in the cache directory and keeps the three bytes as written.
        assertEquals(activity.getCacheDir(), new File(path).getParentFile());
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void anEmptyLibraryHidesTheList() {
        TestTracks.install().addUnreadable("/sdcard/Music/broken.mp3", "Broken");
        // With its one row unreadable the adapter ends up empty and the list is set to GONE.
        assertEquals(View.GONE, open().findViewById(R.id.audio_list_view).getVisibility());
    }

    @Test
    public void everyThirdImportFirstShowsTheRewardedAdAndCountsOnTheReward() {
        TestTracks.install().add("/sdcard/Music/a.mp3", "Alpha", 1000);
        PreferenceSettings settings = new PreferenceSettings(RuntimeEnvironment.getApplication());
        // Two completed opens bring the count to the point where the next import is due an ad.
        open();
        open();
        assertTrue(settings.isAdDue());
        RewardedVideoAd ad = App.getInstance().getSecondaryRewardedAd();

        // Only create() runs here, so the ad is not loaded yet and the due flag stays set; idling
        // the main looper then loads the ad and clears the flag, and the screen stays open instead
        // of finishing.
        AudioActivity third = Robolectric.buildActivity(AudioActivity.class).create().get();
        assertFalse(ad.isLoaded());
        assertTrue(settings.isAdDue());

        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(settings.isAdDue());
        assertTrue(ad.isLoaded());
        assertFalse(third.isFinishing());
    }
}
