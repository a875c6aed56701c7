/*
 * Session state injected into App. Most values (scene, camera, capture mode, preview size, audio
 * selection and page, media Uri, record config, click count) live only in this object's fields and
 * start from the defaults below each time one is constructed. Sound, record duration, quality,
 * dark theme, the saving-info dialog flag and the audio-ad counter are instead read from and
 * written to the Settings repository on every call. The page follows the audio path through
 * setAudioPath.
 */
package com.lordaren.moments.presentation.core;

import android.net.Uri;

import com.lordaren.moments.encoder.BitrateLevel;
import com.lordaren.moments.encoder.RecordConfig;
import com.lordaren.moments.presentation.CaptureMode;
import com.lordaren.moments.presentation.Settings;

public class SessionState {

    public enum PageType {
        SCENE_LIST,
        AUDIO_PLAYER
    }

    private long audioStartMs;
    private int sceneIndex;
    private int cameraFacing = 1;
    private CaptureMode captureType = CaptureMode.CAPTURE_VIDEO;
    /**
     * Starts at 1, not 0, so the first increment gives 2 and isAdDue first turns true after the
     * second increment (value 3), then after every third one (6, 9, ...).
     */
    private int clickCount = 1;
    /**
     * Set to the display density by App.onCreate.
     */
    private float zoom;
    private boolean objectsEnabled = true;
    /**
     * Both dimensions read 0 until setPreviewSize is called.
     */
    private int previewWidth;
    private int previewHeight;
    private String audioPath;
    private boolean backgroundEffectsEnabled = true;
    private PageType page = PageType.SCENE_LIST;
    /**
     * Null until setMediaUri is called.
     */
    private Uri mediaUri;
    /**
     * Created once and no setter replaces it, so getPhotoResult always returns this same instance.
     */
    private LoadResult photoResult = new LoadResult();
    /**
     * Null until setRecordConfig is called.
     */
    private RecordConfig recordConfig;

    /**
     * Backing store for the settings-type values; every getter and setter that uses it goes
     * straight through, with no copy kept in this object.
     */
    private Settings repository;

    public SessionState(Settings repository) {
        this.repository = repository;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public void setRecordDuration(int duration) {
        repository.setRecordDuration(duration);
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void setAudioStartMs(long audioStartMs) {
        this.audioStartMs = audioStartMs;
    }

    public void setMediaUri(Uri mediaUri) {
        this.mediaUri = mediaUri;
    }

    public void setQuality(BitrateLevel bitrate) {
        repository.setQuality(bitrate);
    }

    public void setRecordConfig(RecordConfig config) {
        this.recordConfig = config;
    }

    public void setSoundEnabled(boolean enabled) {
        repository.setSoundEnabled(enabled);
    }

    // Selecting an audio track switches to the player page; clearing it returns to the scene list
    public void setAudioPath(String audioPath) {
        // Only null counts as cleared; any non-null string selects AUDIO_PLAYER and is stored
        // without checks.
        setPage(audioPath == null ? PageType.SCENE_LIST : PageType.AUDIO_PLAYER);
        this.audioPath = audioPath;
    }

    public void setDarkTheme(boolean enabled) {
        repository.setDarkTheme(enabled);
    }

    public void setSceneIndex(int sceneIndex) {
        this.sceneIndex = sceneIndex;
    }

    public int getSceneIndex() {
        return sceneIndex;
    }

    public void setObjectsEnabled(boolean objectsEnabled) {
        this.objectsEnabled = objectsEnabled;
    }

    public boolean isSoundEnabled() {
        return repository.isSoundEnabled();
    }

    public int getRecordDuration() {
        return repository.getRecordDuration();
    }

    public void setCameraFacing(int cameraFacing) {
        this.cameraFacing = cameraFacing;
    }

    public void setBackgroundEffectsEnabled(boolean backgroundEffectsEnabled) {
        this.backgroundEffectsEnabled = backgroundEffectsEnabled;
    }

    public int getPreviewWidth() {
        return previewWidth;
    }

    public void setShowSavingContentInfoDialog(boolean enabled) {
        repository.setShowSavingContentInfoDialog(enabled);
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public int getCameraFacing() {
        return cameraFacing;
    }

    public RecordConfig getRecordConfig() {
        return recordConfig;
    }

    public Uri getMediaUri() {
        return mediaUri;
    }

    public void incrementClickCount() {
        ++clickCount;
    }

    // True on every third click
    public boolean isAdDue() {
        return clickCount % 3 == 0;
    }

    public void incrementAdAudioCount() {
        repository.incrementAdAudioCount();
    }

    /**
     * Uses the repository's own counter, advanced by incrementAdAudioCount rather than by
     * clickCount, so the two ad rules count separately.
     */
    public boolean isAudioAdDue() {
        return repository.isAdDue();
    }

    public boolean isObjectsEnabled() {
        return objectsEnabled;
    }

    public boolean isBackgroundEffectsEnabled() {
        return backgroundEffectsEnabled;
    }

    public CaptureMode getCaptureType() {
        return captureType;
    }

    public void toggleCaptureType() {
        // Starting from the default CAPTURE_VIDEO, one call gives CAPTURE_IMAGE and a second
        // returns to video; any mode other than CAPTURE_VIDEO maps back to CAPTURE_VIDEO.
        captureType = (captureType == CaptureMode.CAPTURE_VIDEO
                ? CaptureMode.CAPTURE_IMAGE
                : CaptureMode.CAPTURE_VIDEO);
    }

    public long getAudioStartMs() {
        return audioStartMs;
    }

    public BitrateLevel getQuality() {
        return repository.getQuality();
    }

    public boolean isDarkTheme() {
        return repository.isDarkTheme();
    }

    public PageType getPage() {
        return page;
    }

    public boolean isShowSavingContentInfoDialog() {
        return repository.isShowSavingContentInfoDialog();
    }

    public LoadResult getPhotoResult() {
        return photoResult;
    }

    /**
     * Public, so callers can change the page without touching audioPath; setAudioPath is the path
     * that keeps the two in step.
     */
    public void setPage(PageType page) {
        this.page = page;
    }
}
