/*
 * Drives CameraActivity under Robolectric and checks the focus preset buttons against the default
 * SharedPreferences, the same store CameraActivity hands to CameraPreferences. start() builds the
 * activity through create, start and resume, wrapped in ExitGuard.stopsExit. The tests expect true
 * when that start also relaunches the activity, and false otherwise. Each test seeds the
 * preferences, starts the activity, then clicks or lays out again, and reads back the stored
 * values, button colors and visibility.
 */
package com.example.mdmitriev.gcam_protoryping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.google.android.apps.camera.legacy.app.activity.main.CameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppLauncher.ExitGuard;

@RunWith(RobolectricTestRunner.class)
public class ManualFocusLayoutTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private CameraActivity activity;

    @Before
    public void useThisApplication() {
        // Set before each test so that ManualFocusLayout reads this test's application.
        ManualFocusLayout.app_context = app;
    }

    private boolean start() {
        return ExitGuard.stopsExit(() ->
                activity = Robolectric.buildActivity(CameraActivity.class).setup().get());
    }

    private Button button(int id) {
        return activity.findViewById(id);
    }

    private void layOutAgain() {
        ((View) button(R.id.buttonAuto).getParent()).requestLayout();
        // Idling the main looper runs the pending layout, so the buttons' visibility reflects the
        // preferences now stored.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void freshStartAppliesAutoWritesDefaultsAndRelaunchesOnce() {
        assertTrue(start());
        // Without is_restarted, a first start selects preset 4 with the values asserted below. It
        // also sets is_restarted to 1 and starts CameraActivity again with
        // FLAG_ACTIVITY_CLEAR_TASK.
        assertEquals(4, prefs.getInt("button_selection", 0));
        assertEquals("9", prefs.getString("pref_config_camera_key", null));
        assertEquals("75", prefs.getString("pref_hdrplusmulti_key", null));
        assertEquals(1, prefs.getInt("is_restarted", 0));
        final Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // With is_restarted now 1, the second start does not relaunch or start another activity,
        // and the Auto button shows the black text of the selected preset.
        assertFalse(start());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(Color.BLACK, button(R.id.buttonAuto).getCurrentTextColor());
    }

    @Test
    public void presetClicksAfterRelaunchStoreTheirPresetAndRelaunch() {
        // Seeding is_restarted skips the first-start relaunch, so only the relaunch caused by the
        // click is seen.
        prefs.edit().putInt("is_restarted", 1).commit();
        assertFalse(start());

        // Macro stores selection 1 and its own preset values. It marks itself with black text and
        // repaints Auto with white text on a ColorDrawable background.
        assertTrue(ExitGuard.stopsExit(() -> button(R.id.buttonMacro).performClick()));
        assertEquals(1, prefs.getInt("button_selection", 0));
        assertEquals("3", prefs.getString("pref_config_camera_key", null));
        assertEquals("5", prefs.getString("pref_parameters_camera_key", null));
        assertEquals("108", prefs.getString("pref_wbred_key", null));
        assertEquals("1", prefs.getString("pref_lib_key", null));
        assertEquals(Color.BLACK, button(R.id.buttonMacro).getCurrentTextColor());
        assertEquals(Color.WHITE, button(R.id.buttonAuto).getCurrentTextColor());
        assertEquals(587202559, ((ColorDrawable) button(R.id.buttonAuto).getBackground()).getColor());
        assertEquals(CameraActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        assertTrue(ExitGuard.stopsExit(() -> button(R.id.buttonAuto).performClick()));
        assertEquals(4, prefs.getInt("button_selection", 0));
        assertEquals("9", prefs.getString("pref_config_camera_key", null));
        assertEquals(CameraActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void restoredSelectionAfterRelaunchWritesNothing() {
        // A stored selection of 2 only marks Portrait; no preset value is written.
        prefs.edit().putInt("is_restarted", 1).putInt("button_selection", 2).commit();
        assertFalse(start());
        assertEquals(Color.BLACK, button(R.id.buttonPortrait).getCurrentTextColor());
        assertFalse(prefs.contains("pref_config_camera_key"));
    }

    @Test
    public void clickWhileProcessingChangesNothing() {
        // While hdr_plus_processing is 1, a click neither exits nor stores anything; the selection
        // still reads as 4, with Auto marked.
        prefs.edit().putInt("is_restarted", 1).putInt("hdr_plus_processing", 1).commit();
        assertFalse(start());
        assertFalse(ExitGuard.stopsExit(() -> button(R.id.buttonInfinity).performClick()));
        assertEquals(4, prefs.getInt("button_selection", 0));
        assertEquals(Color.BLACK, button(R.id.buttonAuto).getCurrentTextColor());
        assertFalse(button(R.id.buttonInfinity).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void laterPassesShowOnlyEnabledPresets() {
        // Both "1" and "true" count as enabled. With Macro selected, Auto and Macro show and the
        // disabled presets are gone.
        prefs.edit().putInt("is_restarted", 1).putInt("button_selection", 1)
                .putString("pref_checkbox_mf_enabled_macro", "1")
                .putString("pref_checkbox_mf_enabled_portrait", "true").commit();
        assertFalse(start());
        layOutAgain();
        assertEquals(View.VISIBLE, button(R.id.buttonAuto).getVisibility());
        assertEquals(View.VISIBLE, button(R.id.buttonMacro).getVisibility());
        assertEquals(View.GONE, button(R.id.buttonPortrait).getVisibility());
        assertEquals(View.GONE, button(R.id.buttonInfinity).getVisibility());

        // Dropping the selected preset's flag hides Auto and Macro on the next layout and resets
        // the selection to 4.
        prefs.edit().remove("pref_checkbox_mf_enabled_macro").commit();
        layOutAgain();
        assertEquals(View.GONE, button(R.id.buttonAuto).getVisibility());
        assertEquals(View.GONE, button(R.id.buttonMacro).getVisibility());
        assertEquals(4, prefs.getInt("button_selection", 0));
    }

    @Test
    public void unparsableDistanceThrows() {
        // A distance that does not parse as a number makes the start throw NumberFormatException.
        prefs.edit().putString("pref_input_mf_enabled_portrait_key", "near").commit();
        assertThrows(NumberFormatException.class, this::start);
    }
}
