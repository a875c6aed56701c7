/*
 * Robolectric tests of the capture screen with its render thread running for real, checking the
 * session state held by App, the scene RenderThread holds and the intents the screen starts. setUp
 * grants camera and storage permissions, registers a back and a front camera, opens the screen
 * with the intent the splash sent and feeds a fake surface holder to its surface callbacks;
 * tearDown destroys that surface. RenderThread works on its own thread, so tests post a latch to
 * its handler to wait for it and idle the main looper for whatever comes back. Work that ends on
 * encoder threads is polled in 100 ms sleeps, at most 600 times.
 */
package com.lordaren.moments.presentation.capture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import com.lordaren.moments.R;
import com.lordaren.moments.presentation.CaptureMode;
import com.lordaren.moments.presentation.RenderThread;
import com.lordaren.moments.presentation.SplashActivity;
import com.lordaren.moments.presentation.audio.TestTracks;
import com.lordaren.moments.presentation.audio.player.AudioSeekBar;
import com.lordaren.moments.presentation.core.App;
import com.lordaren.moments.presentation.core.SessionState;
import com.lordaren.moments.presentation.effect.stencil.sprite.StencilSpriteScene;
import com.lordaren.moments.presentation.preview.PreviewActivity;
import com.lordaren.moments.presentation.scene.avatar.AvatarViewModel;
import java.io.File;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The capture screen as the start reaches it: its surface starts RenderThread with the chosen
 * scene, the scene list hands a picked scene over, the controls reach their handlers.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /**
     * Kept so tests can drive the screen's lifecycle after setUp.
     */
    private ActivityController<CaptureActivity> controller;
    private CaptureActivity activity;
    /**
     * The same SessionState object the activity writes to, read from App's private field, so tests
     * see each change directly.
     */
    private SessionState session;
    /**
     * The fake holder passed to the surface callbacks, reused in tearDown so create and destroy
     * get the same holder.
     */
    private SurfaceHolder holder;

    @Before
    public void setUp() {
        // With both permissions granted, the screen's checks pass without showing a request.
        shadowOf(App.getInstance()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Facing 0 and 1 are Camera.CameraInfo's back and front values; with both registered the
        // action button has a camera to switch to.
        for (int facing = 0; facing < 2; facing++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), next.getComponent().getClassName());

        // Building with the splash's intent starts the screen the way the launcher path does.
        controller = Robolectric.buildActivity(CaptureActivity.class, next).setup();
        activity = controller.get();
        session = ReflectionHelpers.getField(App.getInstance(), "sessionState");

        SurfaceView surfaceView = activity.findViewById(R.id.surfaceView);
        ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf(surfaceView).getFakeSurfaceHolder();
        holder = fake;
        // Robolectric creates no real surface, so the test calls the callbacks itself, here with a
        // 480 by 480 size.
        activity.surfaceCreated(holder);
        activity.surfaceChanged(holder, 0, 480, 480);
    }

    @After
    public void tearDown() {
        // Pairs the surfaceCreated call in setUp, so the activity can tear down what it built on
        // the surface.
        activity.surfaceDestroyed(holder);
    }

    private RenderThread renderThread() {
        // RenderThread is private to the activity, so it is read by reflection.
        return ReflectionHelpers.getField(activity, "renderThread");
    }

    /** Waits until the render thread has handled everything sent so far. */
    private void syncRenderThread() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The handler's looper runs messages in order, so this countDown runs only after
        // everything posted before it.
        renderThread().getHandler().post(done::countDown);
        // Twenty seconds at most; a render thread that never gets to the latch fails the test
        // instead of hanging it.
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void theStartReachesTheScreenWithTheChosenSceneDrawing() throws Exception {
        // the frame tick of the screen, about 60 a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        syncRenderThread();

        // No scene is chosen at start, so the thread draws with NoSceneRenderer.
        assertTrue(ReflectionHelpers.getField(renderThread(), "scene") instanceof NoSceneRenderer);
        // the camera at the chosen facing previews at its largest size, sides swapped for portrait
        assertTrue(session.getPreviewHeight() >= session.getPreviewWidth());
        assertTrue(session.getPreviewWidth() > 0);
        long lastFrame = ReflectionHelpers.getField(renderThread(), "lastFrameTime");
        // A nonzero last frame time shows the thread has drawn at least one frame.
        assertNotEquals(0L, lastFrame);
        // no scene and the twenty scenes
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.fragmentContainer)).getChildAt(0);
        // 21 items: the no-scene entry plus the twenty scenes.
        assertEquals(21, list.getAdapter().getItemCount());
    }

    @Test
    public void aScenePickedFromTheListGoesToRenderThread() throws Exception {
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.fragmentContainer)).getChildAt(0);
        SceneListAdapter adapter = (SceneListAdapter) list.getAdapter();

        // Clicking position 3 picks the fourth item, and syncing then lets the thread take the new
        // scene.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        syncRenderThread();

        assertEquals(3, session.getSceneIndex());
        // Index 3 maps to a StencilSpriteScene on the render thread.
        assertTrue(ReflectionHelpers.getField(renderThread(), "scene") instanceof StencilSpriteScene);
        AvatarViewModel picked = adapter.getItem(3);
        assertTrue(picked.isSelected());
        // The selection moves off the no-scene item at position 0 rather than adding a second
        // selected item.
        assertFalse(adapter.getItem(0).isSelected());
    }

    @Test
    public void controlsReachTheirHandlers() throws Exception {
        activity.findViewById(R.id.objectsButton).performClick();
        activity.findViewById(R.id.backgroundEffect).performClick();
        // Both toggles start on, so a single click each turns them off.
        assertFalse(session.isObjectsEnabled());
        assertFalse(session.isBackgroundEffectsEnabled());

        // switchMode flips between video and image: the first click gives image and the second
        // returns to video.
        activity.findViewById(R.id.switchMode).performClick();
        assertEquals(CaptureMode.CAPTURE_IMAGE, session.getCaptureType());
        activity.findViewById(R.id.switchMode).performClick();
        assertEquals(CaptureMode.CAPTURE_VIDEO, session.getCaptureType());

        // without a picked image the action button asks for the other camera (message 0)
        int facing = session.getCameraFacing();
        activity.findViewById(R.id.actionButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 1 - facing swaps 0 and 1, so from the back camera (0) the click gives the front one (1).
        assertEquals(1 - facing, session.getCameraFacing());

        // with one it clears the image and the scene goes back to the camera
        session.setMediaUri(Uri.fromFile(new File("picked.jpg")));
        activity.findViewById(R.id.actionButton).performClick();
        assertNull(session.getMediaUri());
        // The facing is still 1 - facing, so with an image set the button clears it and leaves the
        // camera as it was.
        assertEquals(1 - facing, session.getCameraFacing());
    }

    @Test
    public void aPhotoOpensThePreviewOnBothImages() throws Exception {
        // Switching to image mode turns the record button into a photo button.
        activity.findViewById(R.id.switchMode).performClick();
        activity.findViewById(R.id.recordButton).performClick();
        // while the photo is written the scene list takes no pick
        RecyclerView list = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.fragmentContainer)).getChildAt(0);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        // The scene index stays 0, so the pick made during the write was refused.
        assertEquals(0, session.getSceneIndex());
        // Syncing lets the render thread finish the photo before the main looper is idled for its
        // reply.
        syncRenderThread();
        // message 1 from RenderThread
        shadowOf(Looper.getMainLooper()).idle();

        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(PreviewActivity.MediaType.IMAGE, preview.getSerializableExtra("EXTRA_START_FOR"));
        Uri marked = preview.getParcelableExtra("EXTRA_URI");
        Uri unmarked = preview.getParcelableExtra("EXTRA_URI_UNMARKED");
        // Both the marked and the unmarked image have been written with content.
        assertTrue(new File(marked.getPath()).length() > 0);
        assertTrue(new File(unmarked.getPath()).length() > 0);
    }

    @Test
    public void aPhotoFromTheCameraBecomesTheBackground() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        // Without a matching activity the capture intent would find no camera app to handle it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Answering a camera permission request as granted makes the screen start
        // ACTION_IMAGE_CAPTURE.
        activity.onRequestPermissionsResult(112, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});

        // the camera writes the photo through the content URI it is given and returns no data
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            out.write(new byte[] {1, 2, 3});
        }
        // Null data, as the camera returns: the screen has to take the photo from the output URI
        // it handed out.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        // The three bytes written through the content URI reach the file the session's media URI
        // points to.
        assertEquals(3, new File(session.getMediaUri().getPath()).length());
    }

    @Test
    public void aVideoWithMicrophoneSoundAsksForItAndForStorageFirst() {
        session.setSoundEnabled(true);
        // With sound on, recording needs storage and the microphone, so the screen asks for both
        // instead of starting.
        activity.findViewById(R.id.recordButton).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO},
                request.requestedPermissions);
        // No record config exists until the permissions are answered.
        assertNull(session.getRecordConfig());

        // Storage granted but microphone denied ends in the toast, not a recording.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.microphone_permission_not_granted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = CaptureActivityTest.MusicAtOneAndAHalfSeconds.class)
    public void aVideoWithMusicTakesThePlayerAlong() throws Exception {
        // The track is placed in the cache directory, the same place the music screen copies picks
        // to.
        String path = new File(App.getInstance().getCacheDir(), "song.mp3").getPath();
        MediaFormat mp3 = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_MPEG, 44100, 2);
        // the music's samples, ahead of the test track's empty one
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), mp3, new byte[256 * 1024]);
        // TestTracks adds its own track for this path after the sampled one, so the extractor
        // finds the music's samples first.
        TestTracks.install().add(path, "Song", 125000);
        // Without a decoder for this format the recording could not play the music.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("mp3.decoder")
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(mp3).build()).build());
        activity.findViewById(R.id.importAudio).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Delivers the music screen's answer as pick() does in AudioPlayerFragmentTest.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", path));
        shadowOf(Looper.getMainLooper()).idle();
        session.setSoundEnabled(true);

        activity.findViewById(R.id.recordButton).performClick();
        AudioSeekBar seekBar = activity.findViewById(R.id.seekBar);
        // Polls for up to 600 sleeps of 100 ms, 60 s in all, until the seek bar leaves 0.
        for (int i = 0; i < 600 && seekBar.getProgress() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the panel is in recording mode and follows the music that the recording plays
        assertTrue(ReflectionHelpers.getField(seekBar, "recording"));
        // 1500 ms comes from the shadow below, whose sample time is 1,500,000 microseconds.
        assertEquals(1500, seekBar.getProgress());
        // ends the recording and the button's count with it
        activity.findViewById(R.id.recordButton).performClick();
    }

    @Test
    public void aSecondPressEndsTheVideoAndOpensThePreviewOnBothFiles() throws Exception {
        // Sound off avoids the microphone request, so the first press starts recording at once.
        session.setSoundEnabled(false);
        activity.findViewById(R.id.recordButton).performClick();
        // 300 ms of frames are sent before syncing, so the encoders get some to write.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        syncRenderThread();
        // The second press stops the recording.
        activity.findViewById(R.id.recordButton).performClick();
        // no new video while this one is being finished
        assertFalse(activity.findViewById(R.id.recordButton).isEnabled());

        // the encoders stop on their own threads, then the screen opens the preview
        Intent preview = null;
        // Polls up to 60 s, idling the main looper each time so the encoder threads' results are
        // delivered.
        for (int i = 0; i < 600 && preview == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            preview = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(PreviewActivity.MediaType.VIDEO, preview.getSerializableExtra("EXTRA_START_FOR"));
        Uri marked = preview.getParcelableExtra("EXTRA_URI");
        Uri unmarked = preview.getParcelableExtra("EXTRA_URI_UNMARKED");
        // Both preview URIs point to the paths in the session's record config.
        assertEquals(session.getRecordConfig().getOutputPath(), marked.getPath());
        assertEquals(session.getRecordConfig().getUnmarkedPath(), unmarked.getPath());
        // Once finishing is done, the record button is enabled again for the next video.
        assertTrue(activity.findViewById(R.id.recordButton).isEnabled());
    }

    /** Music whose samples all lie 1.5 s in: Robolectric's extractor gives them no time. */
    @Implements(MediaExtractor.class)
    public static class MusicAtOneAndAHalfSeconds extends ShadowMediaExtractor {
        /**
         * MediaExtractor reports sample times in microseconds, so 1500000 is 1.5 s, which the
         * recording seek bar shows as 1500.
         */
        @Implementation
        protected long getSampleTime() {
            return 1500000;
        }
    }
}
