/*
 * Ties the screen's lifecycle to a render thread and the camera: the surface callbacks start and
 * stop RenderThread and open and release the camera around it, while onResume and onPause attach
 * the presenter and run a frame tick that feeds the thread timestamps. Button handlers update the
 * shared SessionState and the presenter, then send the matching message to the render thread;
 * results come back as CaptureActivityHandler messages and encoder callbacks. A recording begins
 * in startRecording and ends in stopRecording, after which the encoder's stop opens
 * PreviewActivity on the written files, while a photo reaches it through onPictureTaken.
 * Permissions are asked for only when needed: a camera grant reopens the camera at once, while for
 * captures the user presses again.
 */
package com.lordaren.moments.presentation.capture;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.databinding.DataBindingUtil;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;

import com.lordaren.moments.R;
import com.lordaren.moments.binding.RecordBindingBase;
import com.lordaren.moments.encoder.EncoderListener;
import com.lordaren.moments.encoder.RecordConfig;
import com.lordaren.moments.presentation.CaptureMode;
import com.lordaren.moments.presentation.RecordButton;
import com.lordaren.moments.presentation.RenderThread;
import com.lordaren.moments.presentation.audio.AudioActivity;
import com.lordaren.moments.presentation.audio.player.AudioPlayerFragment;
import com.lordaren.moments.presentation.base.MediaPickerActivity;
import com.lordaren.moments.presentation.core.LoadResult;
import com.lordaren.moments.presentation.core.SessionState;
import com.lordaren.moments.presentation.drawer.DrawerFragment;
import com.lordaren.moments.presentation.preview.PreviewActivity;
import com.lordaren.moments.presentation.scene.SceneController;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import dagger.android.AndroidInjection;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.HasSupportFragmentInjector;
import timber.log.Timber;

/**
 * The main screen: the camera preview or a picked image with the chosen scene drawn over it by
 * RenderThread, the scene list or the music player below, and the record button.
 */
public class CaptureActivity extends MediaPickerActivity
    implements HasSupportFragmentInjector, CapturePresenter.CaptureView,
    AudioPlayerFragment.OnPlayerDismissListener, SceneListFragment.OnSceneSelectedListener,
    RecordButton.RecordListener, EncoderListener, SurfaceHolder.Callback {

  /**
   * Request codes that keep apart the audio picker's result, the camera permission asked for in
   * openCamera and the storage and microphone permissions asked for before a capture.
   */
  private static final int REQUEST_AUDIO = 115;
  private static final int REQUEST_CAMERA_PREVIEW = 116;
  private static final int REQUEST_CAPTURE = 117;

  CapturePresenter presenter;

  SessionState captureState;

  DispatchingAndroidInjector<Fragment> fragmentInjector;

  private RecordBindingBase binding;
  private CaptureActivityHandler captureHandler;
  private CaptureTouchListener touchListener;
  /**
   * Set in surfaceCreated and nulled in surfaceDestroyed, so callers outside the surface callbacks
   * check it before sending messages.
   */
  private RenderThread renderThread;
  private SceneController scene;
  /**
   * Null until openCamera finds a camera with the session's facing, and again after releaseCamera;
   * openCamera only opens one while it is null.
   */
  private Camera camera;
  /**
   * Set when the user ends a recording; the encoder's stop then opens the preview.
   */
  private volatile boolean previewPending;
  /**
   * Set by the encoder's start and cleared by its stop; stopRecording reads it to decide whether a
   * stop, and so an end to the progress bar, is still to come.
   */
  private volatile boolean recorderStarted;

  /**
   * Ticks the render thread about sixty times a second; RenderThread paces what it draws.
   */
  private final Runnable frameTick = new Runnable() {
    @Override
    public void run() {
      // Skipped while the surface is gone, yet the tick keeps reposting so timestamps resume once
      // a new thread starts.
      if (renderThread != null) {
        renderThread.getHandler().sendTimestamp(System.nanoTime());
      }
      // 16 ms gives about 62 ticks a second; onPause removes the pending post, which ends the
      // loop.
      captureHandler.postDelayed(this, 16);
    }
  };

  @Override
  public AndroidInjector<Fragment> supportFragmentInjector() {
    return fragmentInjector;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Injection runs before super.onCreate, as dagger.android expects for activities, and so
    // before captureState is first read below.
    AndroidInjection.inject(this);

    super.onCreate(savedInstanceState);

    if (!captureState.isDarkTheme()) {
      // The theme must be set before setContentView inflates the layout for it to apply.
      setTheme(R.style.AppTheme_Light);
    }

    binding = DataBindingUtil.setContentView(this, R.layout.capture_activity);

    captureHandler = new CaptureActivityHandler(this);
    touchListener = new CaptureTouchListener(this);
    binding.surfaceView.setOnTouchListener(touchListener);
    // The surface callbacks below drive the render thread and the camera.
    binding.surfaceView.getHolder().addCallback(this);

    binding.recordButton.setConfig(captureState);
    binding.recordButton.setRecordListener(this);

    binding.recordButton.setOnClickListener(this::onRecordClick);
    binding.actionFastScreenshot.setOnClickListener(v -> takePicture());
    binding.switchMode.setOnClickListener(this::onSwitchModeClick);
    binding.switchModeArrows.setOnClickListener(this::onSwitchModeClick);
    binding.actionButton.setOnClickListener(this::onActionClick);
    binding.pickImage.setOnClickListener(v -> pickImage());
    binding.objectsButton.setOnClickListener(this::onObjectsClick);
    binding.backgroundEffect.setOnClickListener(this::onBackgroundEffectClick);
    binding.importAudio.setOnClickListener(v -> startActivityForResult(new Intent(this, AudioActivity.class), REQUEST_AUDIO));
    binding.settings.setOnClickListener(this::onMenuClick);
    binding.navigationButton.setOnClickListener(this::onMenuClick);

    replaceFragment(DrawerFragment.newInstance(), R.id.drawerContainer, false);
    showPage();
    // A restored panel must not start before the page that this session says replaces it.
    fragmentManager.executePendingTransactions();

    if (getIntent().getBooleanExtra("EXTRA_THEME_CHANGE", false)) {
      // Reopens the drawer that the theme switch closed by restarting the screen.
      binding.drawerLayout.post(() -> binding.drawerLayout.openDrawer(Gravity.START, false));
      // Cleared so a later recreation of this activity doesn't reopen the drawer again.
      getIntent().putExtra("EXTRA_THEME_CHANGE", false);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    presenter.attach(this);
    // Starts the frame tick, which reposts itself until onPause.
    captureHandler.post(frameTick);
  }

  @Override
  protected void onPause() {
    // The tick stops first so no timestamps are sent while the screen is left.
    captureHandler.removeCallbacks(frameTick);
    // Leaving while recording drops the recording: detach deletes its file.
    if (presenter.getFastScreenshotActive() && renderThread != null) {
      // previewPending stays false on this path, so the encoder's stop opens no preview.
      renderThread.getHandler().sendRecording(false);
      binding.recordButton.setRecording(false);
    }
    presenter.detach();
    super.onPause();
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // The preview size must be known before the scene is set up.
    openCamera();

    renderThread = new RenderThread(holder, captureHandler);
    renderThread.setListener(this);
    // The position arrives through RenderThread's listener and is handed to the UI thread, where
    // the player fragment, if shown, is updated.
    renderThread.setPositionListener(positionMs -> runOnUiThread(() -> {
      AudioPlayerFragment player = (AudioPlayerFragment) fragmentManager.findFragmentByTag(AudioPlayerFragment.class.getName());
      if (player != null) {
        player.setPlaybackPosition(positionMs);
      }
    }));
    renderThread.start();
    // Waits for the thread before its handler is used just below.
    renderThread.awaitReady();
    renderThread.getHandler().sendSurfaceCreated();

    // The preview task is queued on the render thread after the surface message; it calls
    // updateCameraParams on whatever scene is set when it runs, and setScene then hands a scene to
    // the thread.
    startPreview();
    setScene(captureState.getSceneIndex());
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    renderThread.getHandler().sendSize(width, height);
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Quit and join make the render thread finish with the surface before this callback returns,
    // after which the surface can't be used.
    renderThread.getHandler().sendQuit();
    try {
      renderThread.join();
    } catch (InterruptedException e) {
      Timber.e(e);
    }
    renderThread = null;
    // The camera goes only after the thread that made its preview texture has ended.
    releaseCamera();
  }

  /**
   * Opens the camera at the facing kept in the session, at its largest preview size.
   */
  private void openCamera() {
    // Without permission the camera stays null; the grant reaches onRequestPermissionsResult,
    // which reopens it.
    if (!hasCameraPermission()) {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PREVIEW);
      return;
    }
    Camera.CameraInfo info = new Camera.CameraInfo();
    // Stops at the first camera whose facing matches, since the condition fails once camera is
    // set.
    for (int i = 0; i < Camera.getNumberOfCameras() && camera == null; i++) {
      Camera.getCameraInfo(i, info);
      if (info.facing == captureState.getCameraFacing()) {
        camera = Camera.open(i);
      }
    }
    if (camera == null) {
      Timber.w("No camera with facing %d", captureState.getCameraFacing());
      return;
    }
    Camera.Parameters parameters = camera.getParameters();
    List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
    Collections.sort(sizes, new PreviewSizeComparator());
    // The first size in PreviewSizeComparator's order is used.
    Camera.Size size = sizes.get(0);
    parameters.setPreviewSize(size.width, size.height);
    // For example a 1920x1080 preview is stored in the session as 1080 wide by 1920 high.
    camera.setParameters(parameters);
    // The sensor is landscape and the screen portrait, so the sides swap.
    captureState.setPreviewSize(size.height, size.width);
  }

  /**
   * The camera texture is a GL object, so it is made on the render thread.
   */
  private void startPreview() {
    // Copied into locals so the posted task uses this thread and camera even if the fields change
    // before it runs.
    RenderThread thread = renderThread;
    Camera previewCamera = camera;
    if (thread == null || previewCamera == null) {
      return;
    }
    thread.getHandler().post(() -> {
      try {
        SurfaceTexture texture = thread.createCameraTexture();
        previewCamera.setPreviewTexture(texture);
        previewCamera.startPreview();
      } catch (IOException e) {
        Timber.e(e, "Couldn't start the camera preview");
      }
      SceneController current = scene;
      if (current != null) {
        current.updateCameraParams();
      }
    });
  }

  private void releaseCamera() {
    if (camera != null) {
      camera.stopPreview();
      camera.release();
      camera = null;
    }
  }

  private void setScene(int index) {
    // The touch listener and the render thread both get the new scene, so input and drawing act on
    // the same one.
    scene = SceneListFragment.createScene(index);
    touchListener.setListener(scene);
    renderThread.setScene(scene);
  }

  /**
   * Message 0: the action button asks for the other camera.
   */
  void onCameraFacingChanged(int facing) {
    captureState.setCameraFacing(facing);
    // Released first, since openCamera only opens a camera while the field is null; without a
    // render thread the preview waits for the next surfaceCreated.
    releaseCamera();
    openCamera();
    startPreview();
  }

  /**
   * Message 1: RenderThread has written the photo and its unmarked copy.
   */
  void onPictureTaken() {
    setProcessing(false);
    LoadResult result = captureState.getPhotoResult();
    // On error no preview opens; setProcessing has already hidden the progress bar.
    if (result.getError() != null) {
      showShortToast(R.string.error_unknown);
      return;
    }
    openPreview(PreviewActivity.MediaType.IMAGE, result.getFirstPath(), result.getSecondPath());
  }

  /**
   * Message 2: RenderThread has loaded the picked image.
   */
  void onImageLoaded() {
    setProcessing(false);
  }

  @Override
  public void onSceneSelected(int index) {
    // The index is kept in the session even without a render thread, so surfaceCreated starts with
    // this scene.
    captureState.setSceneIndex(index);
    if (renderThread != null) {
      setScene(index);
    }
  }

  @Override
  public void onDismiss() {
    // A null path clears the session's audio, which brings back the scene list. The player can
    // dismiss itself while the fragment manager runs its transactions, so the page change is posted.
    presenter.validateAudio(null);
    captureHandler.post(this::showPage);
  }

  @Override
  public void onRecordComplete() {
    // The record button reached its duration; stopRecording ignores this if a press already ended
    // the recording.
    stopRecording();
  }

  @Override
  public void start() {
    recorderStarted = true;
  }

  @Override
  public void setTimestamp(long frameTimeNanos) {
  }

  @Override
  public void stop() {
    recorderStarted = false;
    // previewPending is set only by stopRecording and cleared here first, so one stop opens one
    // preview; the config is read before the hop to the UI thread.
    if (previewPending) {
      previewPending = false;
      RecordConfig config = captureState.getRecordConfig();
      runOnUiThread(() -> {
        setProcessing(false);
        openPreview(PreviewActivity.MediaType.VIDEO, config.getOutputPath(), config.getUnmarkedPath());
      });
    }
  }

  @Override
  protected void onImageSelected(Uri uri) {
    captureState.setMediaUri(uri);
    setProcessing(true);
    // Without a render thread the image is loaded when the next one starts.
    if (renderThread != null) {
      renderThread.getHandler().sendLoadImage();
    }
  }

  @Override
  protected void onImageError() {
    // MediaPickerActivity has already told the user; the current background stays.
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_AUDIO && resultCode == RESULT_OK && data != null) {
      String path = data.getStringExtra("path");
      // Only a VALID track is stored in the session.
      if (presenter.validateAudio(path) == CapturePresenter.AudioValidity.VALID) {
        captureState.setAudioPath(path);
      }
      // A null path has cleared the track: the page follows the session.
      showPage();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == REQUEST_CAMERA_PREVIEW) {
      if (hasCameraPermission()) {
        // Reopens at the facing kept in the session and starts the preview if a render thread
        // exists.
        onCameraFacingChanged(captureState.getCameraFacing());
      } else {
        showShortToast(R.string.camera_permission_not_granted);
      }
      return;
    }
    if (requestCode == REQUEST_CAPTURE) {
      // Granted, the user presses again; denied, they are told which is missing.
      if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        showShortToast(R.string.storage_permission_not_granted);
      } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
          && Arrays.asList(permissions).contains(Manifest.permission.RECORD_AUDIO)) {
        showShortToast(R.string.microphone_permission_not_granted);
      }
      return;
    }
    // Other request codes go to MediaPickerActivity.
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  public void render(CaptureModel model) {
    binding.pickImage.setEnabled(model.getPickImageButtonEnabled());
    binding.switchMode.setImageDrawable(loadDrawable(model.getSwitchModeButtonAttrResId()));
    binding.switchMode.setEnabled(model.getSwitchModeButtonEnabled());
    binding.switchModeArrows.setVisibility(model.getSwitchModeArrowsButtonVisible() ? View.VISIBLE : View.GONE);
    binding.switchModeArrows.setEnabled(model.getSwitchModeArrowsButtonEnabled());
    binding.actionButton.setImageResource(model.getActionButtonIcon());
    binding.actionButton.setEnabled(model.getActionButtonEnabled());
    binding.recordButton.setEnabled(model.getRecordButtonEnabled());
    binding.recordButton.invalidate();
    binding.objectsButton.setImageResource(model.getObjectsButtonIcon());
    binding.backgroundEffect.setImageResource(model.getBackgroundEffectsButtonIcon());
    binding.importAudio.setImageDrawable(loadDrawable(model.getAudioImportResId()));
    binding.importAudio.setEnabled(model.getImportAudioButtonEnabled());
    binding.settings.setEnabled(model.getSettingsButtonEnabled());
    // The navigation button opens the same drawer as settings, so it follows the same flag.
    binding.navigationButton.setEnabled(model.getSettingsButtonEnabled());
    // A disabled sidebar is locked closed, so swipes can't open it either.
    binding.drawerLayout.setDrawerLockMode(model.getSidebarEnabled()
        ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    binding.actionFastScreenshot.setImageResource(model.getActionFastScreenshotIcon());
    binding.actionFastScreenshot.setEnabled(model.getFastScreenshotButtonEnabled());
    for (View button : new View[]{binding.pickImage, binding.switchMode, binding.switchModeArrows,
        binding.actionButton, binding.recordButton, binding.objectsButton, binding.backgroundEffect,
        binding.importAudio, binding.settings, binding.navigationButton, binding.actionFastScreenshot}) {
      button.setSoundEffectsEnabled(model.getSoundOfButtons());
    }
    // The scene list is absent while the audio player page is shown.
    SceneListFragment sceneList = (SceneListFragment) fragmentManager.findFragmentByTag(SceneListFragment.class.getName());
    if (sceneList != null) {
      sceneList.setEnabled(model.getSceneCarouselEnabled());
    }
  }

  private void showPage() {
    // The session's page decides which fragment fills the lower container.
    if (captureState.getPage() == SessionState.PageType.AUDIO_PLAYER) {
      replaceFragment(AudioPlayerFragment.newInstance(), R.id.fragmentContainer, false);
    } else {
      replaceFragment(SceneListFragment.newInstance(captureState.getSceneIndex()), R.id.fragmentContainer, false);
    }
  }

  private void setProcessing(boolean processing) {
    presenter.setProcessing(processing);
    // The views are shown and hidden together with the presenter's processing state.
    binding.progressBar.setVisibility(processing ? View.VISIBLE : View.GONE);
    binding.shadow.setVisibility(processing ? View.VISIBLE : View.GONE);
  }

  private void onRecordClick(View view) {
    // In photo mode every press takes a picture; in video mode the fast-screenshot flag, which
    // serves as the recording flag, picks stop or start.
    if (captureState.getCaptureType() == CaptureMode.CAPTURE_IMAGE) {
      takePicture();
    } else if (presenter.getFastScreenshotActive()) {
      stopRecording();
    } else {
      startRecording();
    }
  }

  /**
   * Asks for what a photo or a video is written with: storage, and the microphone when it gives
   * the sound. False while any is missing; the user presses again once they are granted.
   */
  private boolean hasCapturePermissions(boolean microphone) {
    String[] permissions = microphone
        ? new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}
        : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
    for (String permission : permissions) {
      // One missing permission is enough to request the whole list, and this press is dropped.
      if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CAPTURE);
        return false;
      }
    }
    return true;
  }

  private void takePicture() {
    if (!hasCapturePermissions(false)) {
      return;
    }
    // The previous photo result is cleared before a new one is asked for, so onPictureTaken reads
    // only this one.
    captureState.getPhotoResult().reset();
    if (renderThread == null || !presenter.takePicture(this)) {
      showShortToast(R.string.error_unknown);
      return;
    }
    setProcessing(true);
    // The progress bar stays up until onPictureTaken, message 1, clears it.
    renderThread.getHandler().sendTakePicture();
  }

  private void startRecording() {
    // The microphone is needed only with sound on and no imported track: with an audio path set,
    // storage alone is asked for.
    if (!hasCapturePermissions(captureState.isSoundEnabled() && captureState.getAudioPath() == null)) {
      return;
    }
    // The shorter side of the surface, e.g. 1080 for a 1080x1920 view, is passed as the recording
    // size.
    int size = Math.min(binding.surfaceView.getWidth(), binding.surfaceView.getHeight());
    if (renderThread == null || !presenter.recordVideo(this, size)) {
      showShortToast(R.string.error_unknown);
      return;
    }
    // The render thread is told first, then the button and the flag that onRecordClick, onPause
    // and stopRecording read.
    renderThread.getHandler().sendRecording(true);
    // Read at each start, since the drawer can change the length while this screen is open.
    binding.recordButton.setDuration(captureState.getRecordDuration(), TimeUnit.SECONDS);
    binding.recordButton.setRecording(true);
    presenter.setFastScreenshotActive(true);
    AudioPlayerFragment player = (AudioPlayerFragment) fragmentManager.findFragmentByTag(AudioPlayerFragment.class.getName());
    if (player != null) {
      player.startRecording();
    }
  }

  /**
   * Ends the recording by a second press or when the record button's duration is reached.
   */
  private void stopRecording() {
    // Guards against a second stop, such as a press followed by the duration running out.
    if (!presenter.getFastScreenshotActive()) {
      return;
    }
    // Set before the message goes out so the encoder's stop, whenever it comes, finds it.
    previewPending = true;
    presenter.setFastScreenshotActive(false);
    binding.recordButton.setRecording(false);
    if (renderThread != null) {
      // Nothing starts until the files are finished and the preview opens on them (a recorder
      // that never started sends no stop).
      setProcessing(recorderStarted);
      renderThread.getHandler().sendRecording(false);
    }
  }

  private void openPreview(PreviewActivity.MediaType mediaType, String path, String unmarkedPath) {
    // Both paths become file Uris for PreviewActivity.
    PreviewActivity.start(this, mediaType, Uri.fromFile(new File(path)), Uri.fromFile(new File(unmarkedPath)));
  }

  private void onSwitchModeClick(View view) {
    presenter.resetSettings();
    binding.recordButton.invalidate();
  }

  /**
   * Clears a picked image, or else switches the camera facing.
   */
  private void onActionClick(View view) {
    if (captureState.getMediaUri() != null) {
      captureState.setMediaUri(null);
      if (renderThread != null) {
        renderThread.getHandler().sendResetImage();
      }
      presenter.refresh();
    } else {
      // Message 0 goes through captureHandler to onCameraFacingChanged; 1 - facing swaps the
      // Camera constants, back 0 to front 1 and front 1 to back 0.
      Message.obtain(captureHandler, 0, 1 - captureState.getCameraFacing()).sendToTarget();
    }
  }

  private void onObjectsClick(View view) {
    // The presenter updates its state first, then the render thread, if running, gets the matching
    // message.
    presenter.toggleObjects();
    if (renderThread != null) {
      renderThread.getHandler().sendObjectsToggled();
    }
  }

  private void onBackgroundEffectClick(View view) {
    presenter.toggleBackgroundEffects();
    if (renderThread != null) {
      renderThread.getHandler().sendBackgroundEffectsToggled();
    }
  }

  private void onMenuClick(View view) {
    binding.drawerLayout.openDrawer(Gravity.START);
  }
}
