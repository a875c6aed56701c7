/*
 * Checks how CapturePresenter turns session changes into the model it pushes to its attached
 * callback: icons, visibility and enabled flags. Each test builds a fresh SessionState and a
 * presenter on it, then reads the latest model after each presenter call. Some tests change the
 * session directly and call refresh. The last test checks that a started recording limits the
 * enabled controls and that detach removes the output file.
 */
package com.lordaren.moments.presentation.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import com.lordaren.moments.R;
import com.lordaren.moments.presentation.CaptureMode;
import com.lordaren.moments.presentation.PreferenceSettings;
import com.lordaren.moments.presentation.core.SessionState;
import java.io.File;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the capture screen's controls rest on: what each state enables and shows. */
@RunWith(RobolectricTestRunner.class)
public class CapturePresenterTest {

    private SessionState state;
    private CapturePresenter presenter;
    private CaptureModel model;

    @Before
    public void setUp() {
        // Each test gets its own session, built on the test application's preferences.
        state = new SessionState(new PreferenceSettings(RuntimeEnvironment.getApplication()));
        presenter = new CapturePresenter(state);
        // The callback keeps only the most recent model. The tests read the model right after
        // attach, so attach must push one at once.
        presenter.attach(m -> model = m);
    }

    @Test
    public void modeSwitchAndTogglesFlipTheSessionAndTheirIcons() {
        // The mode button shows the other mode.
        assertEquals(R.attr.captureCameraImageIcon, model.getSwitchModeButtonAttrResId());
        // resetSettings puts the session in image mode, and the button then offers the video icon
        // instead of the camera one.
        presenter.resetSettings();
        assertEquals(CaptureMode.CAPTURE_IMAGE, state.getCaptureType());
        assertEquals(R.attr.recordVideoIcon, model.getSwitchModeButtonAttrResId());

        assertEquals(R.drawable.ic_objects_on, model.getObjectsButtonIcon());
        presenter.toggleObjects();
        assertFalse(state.isObjectsEnabled());
        assertEquals(R.drawable.ic_objects_off, model.getObjectsButtonIcon());

        presenter.toggleBackgroundEffects();
        assertFalse(state.isBackgroundEffectsEnabled());
        assertEquals(R.drawable.ic_background_effects_off, model.getBackgroundEffectsButtonIcon());
    }

    @Test
    public void actionButtonSwitchesCameraOrClearsAPickedImage() {
        assertEquals(R.drawable.ic_switch_camera, model.getActionButtonIcon());
        assertFalse(model.getSwitchModeArrowsButtonVisible());

        // The URI is set on the session behind the presenter's back, so refresh is needed to
        // rebuild the model from it.
        state.setMediaUri(Uri.parse("file:///picked.jpg"));
        presenter.refresh();
        assertEquals(R.drawable.ic_clear_image, model.getActionButtonIcon());
        assertTrue(model.getSwitchModeArrowsButtonVisible());
    }

    @Test
    public void whileRecordingOnlyRecordActionAndSceneListStayEnabledAndLeavingDropsTheFile() {
        assertEquals(R.drawable.ic_fast_screenshot, model.getActionFastScreenshotIcon());
        assertTrue(model.getImportAudioButtonEnabled());
        // recordVideo returns true and leaves an existing file at the path held in the session's
        // record config. Its name is VID_, eight digits, an underscore, six digits and .mp4.
        assertTrue(presenter.recordVideo(RuntimeEnvironment.getApplication(), 1000));
        File output = new File(state.getRecordConfig().getOutputPath());
        assertTrue(output.exists());
        assertTrue(output.getName(), output.getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));

        // Once fast screenshot is active during a recording, only record, action and the scene
        // carousel stay enabled. Sidebar, mode switch, image pick and audio import all turn off.
        presenter.setFastScreenshotActive(true);
        assertEquals(R.drawable.ic_fast_screenshot_disabled, model.getActionFastScreenshotIcon());
        assertFalse(model.getFastScreenshotButtonEnabled());
        assertFalse(model.getImportAudioButtonEnabled());
        assertFalse(model.getPickImageButtonEnabled());
        assertFalse(model.getSidebarEnabled());
        assertFalse(model.getSwitchModeButtonEnabled());
        assertTrue(model.getRecordButtonEnabled());
        assertTrue(model.getActionButtonEnabled());
        assertTrue(model.getSceneCarouselEnabled());

        // Detaching during the recording removes the file it had created.
        presenter.detach();
        assertFalse(output.exists());
    }
}
