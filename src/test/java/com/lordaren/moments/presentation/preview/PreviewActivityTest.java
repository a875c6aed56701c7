/*
 * Tests PreviewActivity launched the way the app does, through start with a file Uri and an
 * optional unmarked copy. They cover video or image display, sharing through a FileProvider
 * content URI, deletion after confirmation, watermark removal after a rewarded ad and its failure
 * path, the interstitial cadence, and the delayed saving-info dialog. Work that finishes off the
 * main thread is awaited with waitFor, which polls while idling the main looper so that posted
 * results reach the UI.
 */
package com.lordaren.moments.presentation.preview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.lordaren.moments.R;
import com.lordaren.moments.presentation.PreferenceSettings;
import com.lordaren.moments.presentation.core.App;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    /**
     * The application under test; it gives the cache directory and the preferences that the screen
     * reads.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    /**
     * Writes data to a named file in a "Moments" folder under the given public directory and
     * returns it; mkdirs is a no-op if the folder already exists.
     */
    private static File saved(String type, String name, byte[] data) throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(type), "Moments");
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), data);
        return file;
    }

    // Started the way the capture screen starts it: through PreviewActivity.start.
    private PreviewActivity launch(PreviewActivity.MediaType type, File file, File unmarked) {
        // The host's startActivity is only recorded; the recorded intent then builds the preview
        // activity through its full setup.
        Activity host = Robolectric.setupActivity(Activity.class);
        PreviewActivity.start(host, type, Uri.fromFile(file),
                unmarked == null ? null : Uri.fromFile(unmarked));
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    /**
     * Polls up to 1200 times at 25 ms, about 30 s, and idles the main looper on each pass so
     * callbacks posted from background work get delivered; the closing assert fails the test if
     * the condition never held.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 1200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The shadow records the URI and the playback state that the activity sets on the VideoView.
     */
    private static ShadowVideoView video(PreviewActivity activity) {
        return shadowOf((VideoView) activity.findViewById(R.id.videoView));
    }

    @Test
    public void showsTheVideoOrTheImage() throws Exception {
        // The bytes are not a playable video; the shadow only records what the activity asks of
        // the view.
        File movie = saved(Environment.DIRECTORY_MOVIES, "VID_1.mp4", new byte[] {1, 2, 3});
        PreviewActivity videoScreen = launch(PreviewActivity.MediaType.VIDEO, movie, null);
        assertEquals(View.VISIBLE, videoScreen.findViewById(R.id.videoView).getVisibility());
        assertEquals(View.INVISIBLE, videoScreen.findViewById(R.id.imageView).getVisibility());
        assertEquals(Uri.fromFile(movie).toString(), video(videoScreen).getVideoURIString());
        assertEquals(ShadowVideoView.START, video(videoScreen).getCurrentVideoState());
        // No unmarked copy: nothing to export.
        assertEquals(View.GONE, videoScreen.findViewById(R.id.removeWatermark).getVisibility());

        // A real 64x48 PNG, so decoding gives a bitmap whose width can be checked.
        File photo = Files.createTempFile("img", ".png").toFile();
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", photo);
        File picture = saved(Environment.DIRECTORY_PICTURES, "IMG_1.jpg",
                Files.readAllBytes(photo.toPath()));
        PreviewActivity imageScreen = launch(PreviewActivity.MediaType.IMAGE, picture, null);
        ImageView imageView = imageScreen.findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, imageView.getVisibility());
        // The image is loaded asynchronously, so the drawable appears only after some polling.
        waitFor(() -> imageView.getDrawable() != null);
        assertEquals(64, ((BitmapDrawable) imageView.getDrawable()).getBitmap().getWidth());
        // The loading spinner is hidden once the image is set.
        assertEquals(View.GONE,
                imageScreen.findViewById(R.id.imageLoadingProgressBar).getVisibility());
    }

    @Test
    public void sharesAContentUriAndDeletesOnlyAfterTheConfirmation() throws Exception {
        File movie = saved(Environment.DIRECTORY_MOVIES, "VID_2.mp4", new byte[] {1});
        PreviewActivity activity = launch(PreviewActivity.MediaType.VIDEO, movie, null);
        // As on a device, the public folders lie in the external storage root; FileProvider read
        // that root at the start into a static cache.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(null).toPath());
        // FileProvider caches its path strategies in this private static map; clearing it makes
        // the next lookup read the new external root.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();

        // Sharing wraps an ACTION_SEND intent in a chooser, with the inner intent under
        // EXTRA_INTENT.
        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/mp4", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.lordaren.moments.provider", stream.getAuthority());
        // Without the read grant, the receiving app could not open the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The path is built from the provider's configured name for the folder, not from the
        // file's absolute path.
        assertEquals("/movies/VID_2.mp4", stream.getPath());

        activity.findViewById(R.id.delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog is up but the file is still there: deletion waits for the positive button.
        assertTrue(movie.exists());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work started by the click run before the file is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(movie.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void removeWatermarkWritesTheUnmarkedCopyAfterTheReward() throws Exception {
        File movie = saved(Environment.DIRECTORY_MOVIES, "VID_3.mp4", new byte[] {1});
        // The unmarked copy holds bytes {7, 7}, unlike the movie's {1}, so the written copy can be
        // traced back to it.
        File unmarked = new File(app.getCacheDir(), "unmarked.mp4");
        Files.write(unmarked.toPath(), new byte[] {7, 7});
        PreviewActivity activity = launch(PreviewActivity.MediaType.VIDEO, movie, unmarked);
        // The button shows because an unmarked URI was passed at launch.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.removeWatermark).getVisibility());

        // The click shows the rewarded ad, whose show posts opened, rewarded and closed to the
        // main looper; the copy is written after the reward.
        activity.findViewById(R.id.removeWatermark).performClick();
        // The "_unmarked" suffix goes before the extension, in the marked file's folder.
        File copy = new File(movie.getParentFile(), "VID_3_unmarked.mp4");
        // The player switching to the copy's URI shows that the copy was written and loaded.
        waitFor(() -> Uri.fromFile(copy).toString().equals(video(activity).getVideoURIString()));
        assertArrayEquals(new byte[] {7, 7}, Files.readAllBytes(copy.toPath()));
        // The marked original is removed once the copy exists.
        assertFalse(movie.exists());
        // the copy is made once: the button goes with it
        assertEquals(View.GONE, activity.findViewById(R.id.removeWatermark).getVisibility());
    }

    @Test
    public void aFailedUnmarkedCopyKeepsTheMarkedVideoAndTheButton() throws Exception {
        File movie = saved(Environment.DIRECTORY_MOVIES, "VID_6.mp4", new byte[] {1});
        // the cache copy is gone, as when a later recording replaced it
        PreviewActivity activity = launch(PreviewActivity.MediaType.VIDEO, movie,
                new File(app.getCacheDir(), "gone.mp4"));

        // The copy source does not exist, so the export fails and a toast is expected.
        activity.findViewById(R.id.removeWatermark).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(movie.exists());
        // the export can be asked again
        assertEquals(View.VISIBLE, activity.findViewById(R.id.removeWatermark).getVisibility());

        // Deletion still works on the kept marked video after the failure.
        activity.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(movie.exists());
    }

    @Test
    public void theInterstitialShowsOnEveryThirdPreview() throws Exception {
        File movie = saved(Environment.DIRECTORY_MOVIES, "VID_4.mp4", new byte[] {1});
        // Three separate activity instances are launched, so the count behind the interstitial
        // outlives each activity, and only the third launch pauses the video.
        for (int launch = 1; launch <= 3; launch++) {
            PreviewActivity activity = launch(PreviewActivity.MediaType.VIDEO, movie, null);
            // The interstitial pauses the playing video when it opens.
            assertEquals(launch == 3 ? ShadowVideoView.PAUSE : ShadowVideoView.START,
                    video(activity).getCurrentVideoState());
        }
    }

    @Test
    public void theSavingInfoDialogComesAfterASecondUntilDoNotShowAgain() throws Exception {
        File movie = saved(Environment.DIRECTORY_MOVIES, "VID_5.mp4", new byte[] {1});
        PreviewActivity activity = launch(PreviewActivity.MediaType.VIDEO, movie, null);
        // The dialog fragment is added under its class name as tag.
        String tag = SavingContentInfoDialogFragment.class.getName();
        // The dialog is not there right after launch; it is posted with a delay.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(tag));

        // After one second of main-looper time the dialog is added and the video is paused under
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SavingContentInfoDialogFragment dialog = (SavingContentInfoDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(dialog);
        assertEquals(ShadowVideoView.PAUSE, video(activity).getCurrentVideoState());

        View content = dialog.getDialog().findViewById(R.id.doNotShowCheckBox);
        // Checking "do not show" and then pressing OK must save the choice and resume playback.
        content.performClick();
        dialog.getDialog().findViewById(R.id.okButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new PreferenceSettings(app).isShowSavingContentInfoDialog());
        assertEquals(ShadowVideoView.START, video(activity).getCurrentVideoState());

        PreviewActivity again = launch(PreviewActivity.MediaType.VIDEO, movie, null);
        // Two seconds is past the one-second delay, so a scheduled dialog would have been added by
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(again.getSupportFragmentManager().findFragmentByTag(tag));
    }
}
