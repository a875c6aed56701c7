/*
 * Builds the capture screen's render model from the session state and two local flags, and
 * prepares the output paths for photos and videos. Each setter and toggle writes its value, then
 * calls refreshState, which rebuilds the whole model and passes it to the attached view; attach
 * also triggers a render. takePicture and recordVideo create Moments folders in the public
 * Pictures and Movies directories, reset a cache copy and store the resulting paths in the
 * session. validateAudio checks a chosen audio file's track, and detach undoes a running fast
 * screenshot.
 */
package com.lordaren.moments.presentation.capture;

import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Environment;
import android.util.Log;

import com.lordaren.moments.R;
import com.lordaren.moments.encoder.BitrateLevel;
import com.lordaren.moments.encoder.RecordConfig;
import com.lordaren.moments.math.RandomUtil;
import com.lordaren.moments.presentation.CaptureMode;
import com.lordaren.moments.presentation.base.BasePresenter;
import com.lordaren.moments.presentation.core.SessionState;
import com.lordaren.moments.presentation.media.MediaTrackUtils;
import timber.log.Timber;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/** Keeps the state of the capture screen UI and prepares the output files for photos and videos. */
public class CapturePresenter extends BasePresenter<CapturePresenter.CaptureView> {

  private static final String TAG = "g";

  /**
   * Session state that every render reads afresh; toggles write to it rather than keeping copies
   * here.
   */
  private SessionState cameraController;

  /**
   * Filled once in the constructor with "audio/flac"; isCodecSupported rejects these types before
   * asking any codec.
   */
  private final Set<String> unsupportedAudioTypes;

  /**
   * Set through setFastScreenshotActive; while true, refreshState disables most controls and turns
   * button sounds off, and detach deletes the current output.
   */
  private boolean fastScreenshotActive;

  /**
   * Set through setProcessing and cleared by detach; while true, every flag ending in Enabled that
   * refreshState computes is false.
   */
  private boolean processing;

  CapturePresenter(SessionState controller) {
    this.cameraController = controller;
    this.unsupportedAudioTypes = new HashSet<>();
    unsupportedAudioTypes.addAll(Arrays.asList("audio/flac"));
  }

  /**
   * @param extension extension of the file
   * @return file name made of the prefix, the current date and time and the extension
   */
  private String buildFileName(String prefix, String extension) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(System.currentTimeMillis());

    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH) + 1;
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int minute = calendar.get(Calendar.MINUTE);
    int second = calendar.get(Calendar.SECOND);

    // Fields are zero-padded (yyyyMMdd_HHmmss), so month 3, day 7 at 9:05:02 gives "0307_090502".
    // Two calls within the same second return the same name. Digits are formatted with the
    // default locale.
    return String.format(Locale.getDefault(),
        "%1$s%2$d%3$02d%4$02d_%5$02d%6$02d%7$02d.%8$s",
        prefix, year, month, day, hour, minute, second, extension);
  }

  /**
   * Returns false if the file already exists, because createNewFile then returns false; in
   * recordVideo this means a second video started in the same second as an earlier one fails,
   * since buildFileName gives both the same name.
   */
  private boolean createFile(File file) {
    try {
      if (!file.createNewFile()) {
        Timber.e("Couldn't create file for record video. CreateNewFile failed");
        return false;
      }
    } catch (IOException e) {
      e.printStackTrace();
      Timber.e(e, "Couldn't create file for record video. IOException during createNewFile: " + e.getMessage());
      return false;
    }
    return true;
  }

  /**
   * The result of delete is ignored, so a missing file is fine; if deletion quietly fails,
   * createFile sees the existing file and returns false.
   */
  private boolean recreateFile(File file) {
    try {
      file.delete();
    } catch (SecurityException e) {
      e.printStackTrace();
      Timber.e(e);
      return false;
    }

    return createFile(file);
  }

  /**
   * Accepts a mime only when it starts with "audio/mpeg", is not in unsupportedAudioTypes, and
   * some codec on the device lists exactly that type; MediaCodecList entries include encoders as
   * well as decoders. For example "audio/mpeg" passes if any codec lists it, while
   * "audio/mp4a-latm" fails at the first check.
   */
  private boolean isCodecSupported(String mime) {
    if (!mime.startsWith("audio/mpeg")) {
      return false;
    }
    // these mime types are rejected even when a decoder for them exists
    if (unsupportedAudioTypes.contains(mime)) {
      return false;
    }

    int numCodecs = MediaCodecList.getCodecCount();
    for (int i = 0; i < numCodecs; i++) {
      MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
      String[] types = codecInfo.getSupportedTypes();
      for (String type : types) {
        if (type.startsWith("audio/") && mime.equals(type)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Rebuilds the whole model from the two local flags and the session, then hands it to the view.
   * With no view attached it only logs the current stack and returns, so changes made while
   * detached appear when attach calls this again. Trace: fastScreenshotActive true and processing
   * false leaves record, carousel and action enabled, every other control disabled and button
   * sounds off.
   */
  private void refreshState() {
    if (view == null) {
      StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
      if (stackTrace != null) {
        for (StackTraceElement st : stackTrace) {
          Log.w(TAG, st.getFileName() + ": " + st.getClassName() + " " + st.getMethodName());
        }
      }
      return;
    }
    boolean hasPickedImage = cameraController.getMediaUri() != null;

    boolean pickImageEnabled = !fastScreenshotActive && !processing;

    boolean sceneCarouselEnabled = !processing;

    boolean recordButtonEnabled = !processing;

    boolean settingsButtonEnabled = !fastScreenshotActive && !processing;

    boolean sidebarEnabled = !fastScreenshotActive && !processing;

    CaptureMode captureMode = cameraController.getCaptureType();

    boolean captureModeEnabled = !fastScreenshotActive && !processing;
    // The button shows the other mode: image mode displays the video icon, any other mode the
    // camera icon.
    int captureModeRes =
        captureMode == CaptureMode.CAPTURE_IMAGE ? R.attr.recordVideoIcon : R.attr.captureCameraImageIcon;

    boolean actionButtonEnabled = !processing;

    // Follows the session's audio ad gate, not this presenter's own processing field.
    int audioIconAttr = cameraController.isAudioAdDue() ?
        R.attr.importAudioBlockedIcon : R.attr.importAudioIcon;

    int fastScreenshotIcon = fastScreenshotActive ? R.drawable.ic_fast_screenshot_disabled : R.drawable.ic_fast_screenshot;

    // With a picked image the action button shows clear-image instead of switch-camera.
    int actionButtonRes = hasPickedImage ? R.drawable.ic_clear_image : R.drawable.ic_switch_camera;

    int objectsIcon = cameraController.isObjectsEnabled() ? R.drawable.ic_objects_on : R.drawable.ic_objects_off;

    int effectsIcon = cameraController.isBackgroundEffectsEnabled() ? R.drawable.ic_background_effects_on : R.drawable.ic_background_effects_off;

    boolean importAudioButtonEnabled = !fastScreenshotActive && !processing;

    boolean fastScreenShotEnabled = !fastScreenshotActive && !processing;

    boolean captureModeArrowEnabled = !fastScreenshotActive && !processing;

    boolean soundOfButtons = !fastScreenshotActive;

    CaptureModel model = CaptureModel.create(
        pickImageEnabled, captureModeRes, captureModeEnabled,
        hasPickedImage, captureModeArrowEnabled,
        actionButtonEnabled, actionButtonRes, sceneCarouselEnabled,
        recordButtonEnabled, objectsIcon, effectsIcon, fastScreenshotIcon,
        importAudioButtonEnabled, settingsButtonEnabled, sidebarEnabled,
        fastScreenShotEnabled, soundOfButtons, audioIconAttr);

    view.render(model);
  }

  private void deleteCurrentFile() {
    RecordConfig config = cameraController.getRecordConfig();
    // No record config or no output path means there is nothing to delete. Only the gallery output is
    // removed; the unmarked cache copy stays.
    String filePath = config == null ? null : config.getOutputPath();
    File file = null;
    if (filePath != null) {
      file = new File(filePath);
    }

    if (file != null && file.exists() && file.delete()) {
      Log.w(TAG, file.getPath() + " was successfully deleted");
    }
  }

  /**
   * Checks if "Moments" folder exists in Pictures folder, if not it creates it.
   *
   * @return null if "Moments" folder cannot be created, "Moments" folder reference otherwise
   */
  private File getPicturesFolder() {
    // get pictures folder
    File picturesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    // get Moments folder
    File momentsDir = new File(picturesDir, "Moments");
    // check if Moments folder exists
    if (!momentsDir.exists()) {
      // try to create Moments folder
      if (!momentsDir.mkdirs()) {
        return null;
      } else {
        Log.d(TAG, "Moments pictures folder was created");
      }
    }

    return momentsDir;
  }

  /**
   * Checks if "Moments" folder exists in Movies folder, if not it creates it.
   *
   * @return null if "Moments" folder cannot be created, "Moments" folder reference otherwise
   */
  private File getVideosFolder() {

    // get Movies folder
    File moviesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    // get Moments folder
    File momentsDir = new File(moviesDir, "Moments");
    // check if Moments folder exists
    if (!momentsDir.exists()) {
      // try to create Moments folder
      if (!momentsDir.mkdirs()) {
        return null;
      } else {
        Timber.d("Moments videos folder was created");
      }
    }

    return momentsDir;
  }

  /**
   * Returns VALID only when the file opens, a track is found for the "audio/" prefix, its format
   * has a mime, and isCodecSupported accepts it; every other outcome is INVALID. Only a null path
   * clears the session's audio path and re-renders; other failures leave the session unchanged.
   * Wherever the extractor is created it is released before returning.
   */
  AudioValidity validateAudio(String audioPath) {
    if (audioPath == null) {
      cameraController.setAudioPath(null);
      refreshState();
      return AudioValidity.INVALID;
    }
    MediaExtractor extractor = new MediaExtractor();
    try {
      extractor.setDataSource(audioPath);
    } catch (IOException e) {
      e.printStackTrace();
      Timber.e(e, "MediaExtractor couldn't set data source for provided audio file");
      extractor.release();
      return AudioValidity.INVALID;
    }
    int audioTrackIndex = MediaTrackUtils.findTrackIndex(extractor, "audio/");
    if (audioTrackIndex >= 0) {
      extractor.selectTrack(audioTrackIndex);
      // The format is taken before release and the mime read from it afterwards; any exception
      // from that read also yields INVALID.
      MediaFormat format = extractor.getTrackFormat(audioTrackIndex);
      extractor.release();
      try {
        String mime = format.getString(MediaFormat.KEY_MIME);
        if (mime == null) {
          Timber.e("mime type for selected audio file is NULL");
          return AudioValidity.INVALID;
        }

        if (!isCodecSupported(mime)) {
          return AudioValidity.INVALID;
        }
      } catch (Exception e) {
        Timber.e(e);
        e.printStackTrace();
        return AudioValidity.INVALID;
      }
    } else {
      Timber.e("MediaExtractor couldn't select track for provided audio file");
      extractor.release();
      return AudioValidity.INVALID;
    }

    return AudioValidity.VALID;
  }

  /**
   * Clears processing so a reattached view starts with controls enabled; if a fast screenshot was
   * running, its flag is cleared and the gallery output of the current record config is deleted.
   * No render happens here.
   */
  @Override
  public void detach() {
    super.detach();
    this.processing = false;
    if (fastScreenshotActive) {
      fastScreenshotActive = false;
      deleteCurrentFile();
    }
  }

  @Override
  public void attach(CaptureView view) {
    super.attach(view);
    refreshState();
  }

  void setObjectsEnabled(boolean value) {
    cameraController.setObjectsEnabled(value);
    refreshState();
  }

  /**
   * Computes a timestamped gallery path under Pictures/Moments and adds it to the session's photo
   * result without creating that file, then deletes and recreates the cache copy unmarked.jpg.
   * Returns false if the folder can't be made or the cache file can't be recreated; in the second
   * case the gallery path has already been added.
   */
  boolean takePicture(Context context) {
    File folder = getPicturesFolder();
    if (folder == null) {
      return false;
    }
    String photoFileName = buildFileName("IMG_", "jpg");
    File photoFile = new File(folder, photoFileName);

    cameraController.getPhotoResult().addPhoto(photoFile.getPath());

    File unmarkedPhotoFile = new File(context.getCacheDir(), "unmarked.jpg");
    if (!recreateFile(unmarkedPhotoFile)) {
      return false;
    }

    cameraController.getPhotoResult().setUnmarkedPhoto(unmarkedPhotoFile.getPath());

    return true;
  }

  /**
   * Creates the gallery file under Movies/Moments, failing if that name already exists, recreates
   * the cache copy unmarked.mp4, and stores a new record config in the session with both paths,
   * the bitrate of the session's quality level and the session's sound and audio settings.
   * deleteCurrentFile later reads the output path from this config. On any false return the
   * session's previous config stays in place.
   */
  boolean recordVideo(Context context, int targetSize) {
    BitrateLevel bitrateLevel = cameraController.getQuality();

    File folder = getVideosFolder();
    if (folder == null) {
      return false;
    }
    String videoFileName = buildFileName("VID_", "mp4");
    File videoFile = new File(folder, videoFileName);
    if (!createFile(videoFile)) {
      return false;
    }
    File unmarkedVideoFile = new File(context.getCacheDir(), "unmarked.mp4");
    if (!recreateFile(unmarkedVideoFile)) {
      return false;
    }

    targetSize = RandomUtil.alignToMultiple(targetSize, 16);

    int outputSize = targetSize;
    int bitrate = bitrateLevel.bitrate;
    RecordConfig config = RecordConfig.create(videoFile.getPath(),
        unmarkedVideoFile.getPath(),
        bitrate,
        30,
        1,
        outputSize,
        outputSize,
        cameraController.isSoundEnabled(),
        cameraController.getAudioPath(),
        cameraController.getAudioStartMs());

    cameraController.setRecordConfig(config);

    return true;
  }

  /**
   * audioPath is used as the parent directory of the new file. Only the path is built here; the
   * file itself is not created. Names use the same timestamp as buildFileName.
   */
  String createConvertedAudioPath(String audioPath) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTimeInMillis(System.currentTimeMillis());

    int year = calendar.get(Calendar.YEAR);
    int month = calendar.get(Calendar.MONTH) + 1;
    int day = calendar.get(Calendar.DAY_OF_MONTH);
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    int minute = calendar.get(Calendar.MINUTE);
    int second = calendar.get(Calendar.SECOND);

    String filename = String.format(Locale.getDefault(), "CONVERTED_%1$d%2$02d%3$02d_%4$02d%5$02d%6$02d.aac", year, month, day, hour, minute, second);

    File convertedAudioFile = new File(audioPath, filename);

    // deleteOnExit only schedules deletion for a normal VM exit; the path is returned either way.
    convertedAudioFile.deleteOnExit();

    return convertedAudioFile.getPath();
  }

  void toggleObjects() {
    boolean objectsEnabled = cameraController.isObjectsEnabled();
    cameraController.setObjectsEnabled(!objectsEnabled);
    refreshState();
  }

  void setBackgroundEffectsEnabled(boolean value) {
    cameraController.setBackgroundEffectsEnabled(value);
    refreshState();
  }

  void toggleBackgroundEffects() {
    boolean backgroundEffectsEnabled = this.cameraController.isBackgroundEffectsEnabled();
    cameraController.setBackgroundEffectsEnabled(!backgroundEffectsEnabled);
    refreshState();
  }

  public void setFastScreenshotActive(boolean fastScreenshotActive) {
    this.fastScreenshotActive = fastScreenshotActive;
    refreshState();
  }

  public void setProcessing(boolean processing) {
    this.processing = processing;
    refreshState();
  }

  public boolean getFastScreenshotActive() {
    return this.fastScreenshotActive;
  }

  public void refresh() {
    refreshState();
  }

  /**
   * Only flips the session's capture type and re-renders; no other setting is touched.
   */
  public void resetSettings() {
    cameraController.toggleCaptureType();
    refreshState();
  }

  /**
   * render receives a freshly built model on every refresh, even when nothing changed.
   */
  public interface CaptureView {
    void render(CaptureModel model);
  }

  public enum AudioValidity {
    VALID,
    VALID_NEED_CONVERSION,
    INVALID
  }
}
