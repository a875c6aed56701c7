/*
 * Tests drive the settings drawer's list on the preview and capture screens through real clicks,
 * then check the saved PreferenceSettings and the intents that were started. Row and option
 * lookups go through list, row and pick, which first drain the main looper so the RecyclerView has
 * laid out and bound its holders. The row numbers in each test follow the order in which the
 * drawer lays out its sections on that screen.
 */
package com.lordaren.moments.presentation.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.lordaren.moments.R;
import com.lordaren.moments.encoder.BitrateLevel;
import com.lordaren.moments.presentation.PreferenceSettings;
import com.lordaren.moments.presentation.capture.CaptureActivity;
import com.lordaren.moments.presentation.core.App;
import com.lordaren.moments.presentation.preview.PreviewActivity;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DrawerFragmentTest {

    /**
     * The application under test; a PreferenceSettings built on it reads the same preferences the
     * drawer writes.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    /**
     * Idles the main looper first so the fragment's pending layout and adapter binding have run
     * before the list is fetched.
     */
    private static RecyclerView list(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.list);
    }

    /**
     * Scrolling only requests a layout; the idle lets it run so that
     * findViewHolderForAdapterPosition returns a holder and not null, which would fail on itemView
     * for rows below the visible area.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    // Opens a row's dialog and picks the option at the given position.
    private static void pick(RecyclerView list, int row, int option) {
        row(list, row).performClick();
        // The latest dialog is the one the row click just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView options = dialog.findViewById(R.id.itemsList);
        // Lays out the dialog's own option list; without this the option holder is not there yet.
        shadowOf(Looper.getMainLooper()).idle();
        options.findViewHolderForAdapterPosition(option).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking an option must also dismiss the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void videoSettingsChangedInTheDrawerAreSaved() {
        // A plain host activity launches the preview through its start method, so the intent
        // carries the same extras as in the app; the shadow records that intent instead of running
        // it.
        Activity host = Robolectric.setupActivity(Activity.class);
        PreviewActivity.start(host, PreviewActivity.MediaType.VIDEO,
                Uri.fromFile(new File(app.getCacheDir(), "VID_1.mp4")), null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        PreviewActivity activity =
                Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        RecyclerView list = list(activity);
        PreferenceSettings settings = new PreferenceSettings(app);

        // Rows: video section, length, quality, sound, divider, more section ...
        pick(list, 1, 2);
        // Option 2 of the length row gives 60: it is saved, and the rebound row shows "60 sec".
        assertEquals(60, settings.getRecordDuration());
        assertEquals("60 sec", ((TextView) row(list, 1).findViewById(R.id.length)).getText());

        // Option 2 of the quality row maps to BitrateLevel.HIGH.
        pick(list, 2, 2);
        assertEquals(BitrateLevel.HIGH, settings.getQuality());

        // The sound row toggles on its own click, with no dialog; one click leaves sound off.
        row(list, 3).performClick();
        assertFalse(settings.isSoundEnabled());

        // The theme section is left out on the preview screen: "more" follows the divider.
        assertNull(list.findViewById(R.id.theme));
        String[] more = {"android.intent.action.CHOOSER", "mailto:feedback@sample-studio.example",
                "market://details?id=com.lordaren.moments", "market://search?q=Sample+Studio"};
        for (int i = 0; i < more.length; i++) {
            // Rows 0 to 3 are video rows, 4 is the divider and 5 the more section, so the first
            // more item is at 6. The chooser row is compared by its action, and the others by
            // their data URI.
            row(list, 6 + i).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(more[i], i == 0 ? started.getAction() : started.getDataString());
        }
    }

    @Test
    public void theDarkThemeSwitchSavesAndRestartsTheScreen() {
        // The capture screen does show the theme section, so row 5 is its header and row 6 the
        // dark theme switch.
        CaptureActivity activity = Robolectric.setupActivity(CaptureActivity.class);
        RecyclerView list = list(activity);
        // Rows: video section, length, quality, sound, divider, theme section, theme ...
        row(list, 6).performClick();

        assertTrue(new PreferenceSettings(app).isDarkTheme());
        // The switch restarts the screen by starting a new CaptureActivity flagged with
        // EXTRA_THEME_CHANGE and finishing the current one.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("EXTRA_THEME_CHANGE", false));
        assertTrue(activity.isFinishing());

        // The restarted screen is dark, and its dialogs are dark under the drawer's light texts.
        CaptureActivity dark = Robolectric.buildActivity(CaptureActivity.class, restart).setup().get();
        // Row 1 opens the length dialog, now under the dark theme.
        row(list(dark), 1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TypedValue background = new TypedValue();
        // The background is resolved from the dialog's own context theme, which can differ from
        // the activity's; resolveRefs true makes data hold the final color.
        dialog.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        int title = ((TextView) dialog.findViewById(R.id.title)).getCurrentTextColor();
        // A gap above 0.3 means light text over a dark background. For example, a white title
        // (1.0) over near black (about 0.0) passes, and dark text over a dark background fails.
        assertTrue(Color.luminance(title) - Color.luminance(background.data) > 0.3f);
    }
}
