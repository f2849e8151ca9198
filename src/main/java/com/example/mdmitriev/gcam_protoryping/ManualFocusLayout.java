/*
 * Shows four preset buttons and turns a press into stored camera preferences followed by a
 * relaunch of the camera activity. Every layout pass reloads the preferences and the per-button
 * values. The first pass then wires the buttons and re-activates the saved choice, and later
 * passes show or hide them by their enabled flags. Activating a button truncates its value to an
 * int, saves it as button_selection and picks one of three preference sets. The is_restarted flag
 * gates both the preset writes and the relaunch: it is set to 1 just before the process exits, and
 * within this class only the click path resets it to 0, so the activation replayed after relaunch
 * only restyles the button.
 */
package com.example.mdmitriev.gcam_protoryping;

import android.app.AppGlobals;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.apps.camera.legacy.app.activity.main.CameraActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// This layout displays the focus preset buttons
public class ManualFocusLayout extends RelativeLayout {
    // Auto focus distance
    protected float DISTANCE_AUTO = 4.0f;

    // Associates distances with buttons
    protected HashMap<Integer, Float> distancesMap = null;

    /**
     * View ids of the four presets, used both for findViewById and as the keys of distancesMap.
     */
    public int idButtonAuto = R.id.buttonAuto;
    public int idButtonInfinity = R.id.buttonInfinity;
    public int idButtonMacro = R.id.buttonMacro;
    public int idButtonPortrait = R.id.buttonPortrait;

    // Holds references to the preset buttons
    public List<Button> buttons = new ArrayList<Button>();

    protected boolean isButtonsInitialized = false;

    // shared preferences
    private SharedPreferences preferences;
    /**
     * Returned by getContextSettings when set; while it is null, the reflected INSTANCE supplies
     * the application context instead.
     */
    static Context app_context = null;

    // false until the first layout pass has set up the buttons
    private boolean initialized = false;

    public ManualFocusLayout(Context context) {
        super(context);
    }

    public ManualFocusLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setRight places the right edge 30 pixels from the parent's left, but the next layout
        // pass assigns the bounds again.
        setRight(30);
    }

    public ManualFocusLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Lets the static preference helpers work without a view instance, so all of them share the
     * same default preferences file.
     */
    public static Context getContextSettings() {

        if (app_context == null) {
            return INSTANCE.getApplicationContext();
        }
        return app_context;
    }

    /**
     * Yields 0 when the key was never written, so a fresh install counts as not restarted and
     * allows a preset write and a relaunch.
     */
    public static int getIsRestarted() {
        return PreferenceManager.getDefaultSharedPreferences(getContextSettings()).getInt("is_restarted",
                0);
    }

    /**
     * The default 4 selects the auto button in initButtons. ChangeConfig stores numbers on the
     * same scale, so the macro button with its default value 1f saves 1 and is re-activated as
     * macro.
     */
    public static int getSelectedButton() {
        return PreferenceManager.getDefaultSharedPreferences(getContextSettings()).getInt("button_selection",
                4);
    }

    /**
     * Relies on initSettingsStorage and loadDistances having run first, because activateButton
     * reads distancesMap and the later-pass branch reads preferences.
     */
    private void initButtons() {
        Button buttonAuto = findViewById(idButtonAuto);
        Button buttonMacro = findViewById(idButtonMacro);
        Button buttonPortrait = findViewById(idButtonPortrait);
        Button buttonInfinity = findViewById(idButtonInfinity);

        // The list is filled and the listeners are attached only on the first pass, so repeated
        // layout passes never add duplicate entries to buttons.
        if(!initialized) {
            buttons.add(buttonAuto);
            buttons.add(buttonMacro);
            buttons.add(buttonPortrait);
            buttons.add(buttonInfinity);

            // A null entry, from an id missing in the inflated layout, stays in the list but gets
            // no listener and is skipped in the click loop too.
            buttons.forEach((button) -> {
                if (button == null) return;
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // is_restarted is reset first, so the clicked button's activation writes
                        // its preset and relaunches wherever it stands in the list. Both branches
                        // do nothing unless notProcessing() returns 0.
                        if (notProcessing() == 0) setIsRestarted(0);
                        buttons.forEach((b) -> {
                            if (b == null) return;
                            // The clicked view is matched by id, so the list entry that shares v's
                            // id is the one activated.
                            if (b.getId() == v.getId()) {
                                if (notProcessing() == 0) {
                                    activateButton(b);
                                }
                            } else {
                                if (notProcessing() == 0) {
                                    disactivateButton(b);
                                    setIsRestarted(0);
                                }
                            }
                        });
                    }
                });
            });
            // Replays the saved selection on the first pass. After a relaunch is_restarted is 1,
            // so this only restyles the button and saves the same selection again. A stored value
            // outside 1 to 4 activates nothing.
            if (getSelectedButton() == 1) activateButton(buttonMacro);
            if (getSelectedButton() == 2) activateButton(buttonPortrait);
            if (getSelectedButton() == 3) activateButton(buttonInfinity);
            if (getSelectedButton() == 4) activateButton(buttonAuto);

        } else {

            // Only the exact string "1" enables a button. The default "false" and any other stored
            // text hide it, so until set these three stay hidden after the first pass.
            boolean isMacroEnabled = preferences.getString("pref_checkbox_mf_enabled_macro", "false").equals("1");
            boolean isPortraitEnabled = preferences.getString("pref_checkbox_mf_enabled_portrait", "false").equals("1");
            boolean isInfinityEnabled = preferences.getString("pref_checkbox_mf_enabled_infinity", "false").equals("1");

            buttonMacro.setVisibility( (isMacroEnabled) ? View.VISIBLE : View.GONE );
            buttonPortrait.setVisibility( (isPortraitEnabled) ? View.VISIBLE : View.GONE );
            buttonInfinity.setVisibility( (isInfinityEnabled) ? View.VISIBLE : View.GONE );

            // With no other preset enabled, auto is hidden yet still activated on every later
            // pass. This saves 4 and, if is_restarted is 0, writes the default settings and
            // relaunches.
            if (!isMacroEnabled && !isPortraitEnabled && !isInfinityEnabled) {
                buttonAuto.setVisibility(View.GONE);
                activateButton(buttonAuto);

            } else {
                buttonAuto.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Uses the view's own context, not getContextSettings, and runs again on every layout pass.
     */
    private void initSettingsStorage() {
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    }

    /**
     * Rebuilt on every layout pass, so edited preset values take effect without recreating the
     * view; the map always ends with exactly the four id keys.
     */
    private void loadDistances() {

        if(distancesMap == null) {
            distancesMap = new HashMap<Integer, Float>();
        } else {
            distancesMap.clear();
        }

        // The auto value is fixed, not read from preferences, so auto always maps to case 4 in
        // ChangeConfig.
        distancesMap.put(idButtonAuto, DISTANCE_AUTO);

        // if Float.valueOf() can't parse its argument it raises an exception
        String buttonMacroValue = preferences.getString("pref_input_mf_enabled_auto_key", "1f");
        // Float.valueOf accepts a trailing f, so the default "1f" gives 1.0. A stored "2.7" gives
        // 2.7, which ChangeConfig truncates to 2.
        distancesMap.put(idButtonMacro, Float.valueOf(buttonMacroValue));

        String buttonPortraitValue = preferences.getString("pref_input_mf_enabled_portrait_key", "2f");
        distancesMap.put(idButtonPortrait, Float.valueOf(buttonPortraitValue));

        String buttonInfinityValue = preferences.getString("pref_input_mf_enabled_infinity_key", "3f");
        distancesMap.put(idButtonInfinity, Float.valueOf(buttonInfinityValue));

    }

    /**
     * Reads the hdr_plus_processing int. The click handler acts only while it is 0, which is also
     * the result when the key is absent.
     */
    public static int notProcessing() {
        return PreferenceManager.getDefaultSharedPreferences(getContextSettings()).getInt("hdr_plus_processing",
                0);
    }

    /**
     * Uses commit, which returns only after the write has finished. The relaunched process reads
     * this flag to avoid repeating the preset writes and the relaunch.
     */
    public static void setIsRestarted(int m) {
        PreferenceManager.getDefaultSharedPreferences(getContextSettings())
                .edit()
                .putInt("is_restarted", m)
                .commit();
    }

    /**
     * Written with apply, so the stored value is the truncated distance set in memory at once and
     * saved to disk later.
     */
    public static void setSelectedButton(int m) {
        PreferenceManager.getDefaultSharedPreferences(getContextSettings())
                .edit()
                .putInt("button_selection", m)
                .apply();
    }

    /**
     * The cast truncates toward zero, so 1.9 runs case 1, and 0.5 or 5.0 match no case and only
     * save the selection. With the default values, macro gives 1 and the super-night set, portrait
     * gives 2 and the night set, and infinity 3 and auto 4 both give the default set.
     */
    protected void ChangeConfig(float distance) {
        setSelectedButton((int)distance);
        switch ((int)distance){
            case 1:
                superNightSettings();
                break;
            case 2:
                nightSettings();
                break;
            case 3:
                defaultSettings();
                break;
            case 4:
                defaultSettings();
                break;

        }

    }

    /**
     * Order matters: the look and the preset are applied before onRestart, which relaunches when
     * is_restarted is 0 and otherwise returns at once.
     */
    protected void activateButton(Button button) {
        button.setBackgroundResource(R.drawable.button_focus_active);
        button.setTextColor(Color.BLACK);
        ChangeConfig(getDistance(button));
        onRestart();
    }

    /**
     * Writes thirteen string keys, each through its own editor and apply. apply updates the
     * in-memory values at once, so later reads in this process see them. The whole method does
     * nothing after a relaunch, while is_restarted is 1.
     */
    public void defaultSettings() {

        if (getIsRestarted() == 0) {
            Context context = getContextSettings();
            String label = "pref_hdrplusmulti_key";
            String value = "75";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();

            label = "pref_exp_key";
            value = "0";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();

            label = "bl_offset_key";
            value = "150";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();

            label = "pref_config_camera_key";
            value = "9";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();

            label = "pref_parameters_camera_key";
            value = "6";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();

            label = "hlsat_key";
            value = "10";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();

            label = "ssat_key";
            value = "16";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();


            label = "pref_wbred_key";
            value = "100";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();

            label = "pref_wbgreen1_key";
            value = "100";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();

            label = "pref_wbgreen2_key";
            value = "100";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();

            label = "pref_wbblue_key";
            value = "100";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();

            label = "pref_awbmode_key";
            value = "0";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();

            label = "pref_lib_key";
            value = "0";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();
        }


    }

    /**
     * Sets a fixed packed color int as the background and white text. It also resets is_restarted
     * to 0, the same reset the click handler makes.
     */
    protected void disactivateButton(Button button) {
        button.setBackgroundColor(587202559);
        button.setTextColor(Color.WHITE);
        setIsRestarted(0);
    }

    /**
     * Requires loadDistances to have run and the button's id to be one of the four keys. A missing
     * entry unboxes null and throws NullPointerException.
     */
    protected float getDistance(Button button) {
        return distancesMap.get(button.getId());
    }


    /**
     * Writes the same thirteen keys as defaultSettings with night values. Three of them are
     * written only when the stored value differs.
     */
    public void nightSettings() {

        if (getIsRestarted() == 0) {
            Context context = getContextSettings();
            String label = "pref_hdrplusmulti_key";
            String value = "0";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();

            label = "pref_exp_key";
            value = "1";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();

            label = "bl_offset_key";
            value = "0";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();


            label = "pref_config_camera_key";
            value = "3";
            // With the key absent, the fallback "9" differs from "3", so the value is written.
            // Either way the key ends as "3"; the check only skips a repeated write.
            if (value.equals(PreferenceManager.getDefaultSharedPreferences(context).getString(
                    label, "9"))) {

            } else {
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putString(label, value)
                        .apply();
            }

            label = "pref_parameters_camera_key";
            value = "5";
            if (value.equals(PreferenceManager.getDefaultSharedPreferences(context).getString(
                    label, "6"))) {

            } else {
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putString(label, value)
                        .apply();
            }

            label = "hlsat_key";
            value = "10";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();

            label = "ssat_key";
            value = "12";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();

            label = "pref_wbred_key";
            value = "122";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();

            label = "pref_wbgreen1_key";
            value = "122";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();

            label = "pref_wbgreen2_key";
            value = "122";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();

            label = "pref_wbblue_key";
            value = "130";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();

            label = "pref_awbmode_key";
            value = "1";
            if (value.equals(PreferenceManager.getDefaultSharedPreferences(context).getString(
                    label, "0"))) {

            } else {
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putString(label, value)
                        .apply();
            }

            label = "pref_lib_key";
            value = "0";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();
        }

    }



    /**
     * Runs on every layout pass. initialized is set only after initButtons returns, so the first
     * call takes the setup branch and every later call takes the visibility branch.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        initSettingsStorage();
        loadDistances();
        initButtons();
        initialized = true;
    }


    /**
     * The flag is set to 1 before relaunching, so the new process, replaying the saved selection,
     * neither rewrites the preset nor relaunches again.
     */
    public void onRestart() {
        if (getIsRestarted() == 0) {
            setIsRestarted(1);
            try {
                // Click listeners and onLayout run on the main thread, so this half-second pause
                // blocks the UI before the process exits.
                Thread.sleep(500);
                // createPackageContext throws NameNotFoundException when no package with that name
                // is installed, and the catch rethrows it unchanged.
                Context c = AppGlobals.getInitialApplication().createPackageContext("com.google.android.ExynosMod", 0);
                Intent intent = new Intent(
                        c,
                        CameraActivity.class
                );
                // CLEAR_TASK only takes effect together with NEW_TASK. The existing task is
                // cleared and the camera activity starts as the root of a fresh one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                c.startActivity(intent);
                // The process ends here. setIsRestarted(1) above commits synchronously, and
                // its write carries the preferences applied before it, so all reach disk first.
                System.exit(0);

            } catch (Throwable t) {
                // is_restarted is already 1 at this point, so after a failure further activations
                // skip the preset writes until a click resets the flag.
                throw sneakyThrow(t);
            }
        }
    }

    /**
     * Same thirteen keys as nightSettings with different white-balance values, and pref_lib_key
     * set to "1". Four of the keys are written only when the stored value differs.
     */
    public void superNightSettings() {
        if (getIsRestarted() == 0) {
            Context context = getContextSettings();
            String label = "pref_hdrplusmulti_key";
            String value = "0";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();

            label = "pref_exp_key";
            value = "1";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();

            label = "bl_offset_key";
            value = "0";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();

            label = "pref_config_camera_key";
            value = "3";
            if (value.equals(PreferenceManager.getDefaultSharedPreferences(context).getString(
                    label, "9"))) {

            } else {
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putString(label, value)
                        .apply();
            }

            label = "pref_parameters_camera_key";
            value = "5";
            // The fallback here is "" rather than "6", but either way a missing key differs from
            // "5" and gets written.
            if (value.equals(PreferenceManager.getDefaultSharedPreferences(context).getString(
                    label, ""))) {

            } else {
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putString(label, value)
                        .apply();
            }

            label = "hlsat_key";
            value = "10";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();

            label = "ssat_key";
            value = "12";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();

            label = "pref_wbred_key";
            value = "108";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();

            label = "pref_wbgreen1_key";
            value = "118";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();

            label = "pref_wbgreen2_key";
            value = "118";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();

            label = "pref_wbblue_key";
            value = "128";
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putString(label, value)
                    .apply();

            label = "pref_awbmode_key";
            value = "1";
            if (value.equals(PreferenceManager.getDefaultSharedPreferences(context).getString(
                    label, "0"))) {

            } else {
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putString(label, value)
                        .apply();
            }

            label = "pref_lib_key";
            value = "1";
            if (value.equals(PreferenceManager.getDefaultSharedPreferences(context).getString(
                    label, "0"))) {

            } else {
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .putString(label, value)
                        .apply();
            }
        }

    }


    /**
     * Set once when the class is initialized. A failed lookup throws AssertionError out of class
     * initialization, so the class cannot be used at all.
     */
    final static Application INSTANCE;

    static {
        try {
            INSTANCE = (Application) Class.forName("android.app.ActivityThread")
                    .getDeclaredMethod("currentApplication").invoke (null);
        } catch (Throwable t) {
            throw new AssertionError(t);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so nothing is checked at runtime and the original throwable
        // propagates. The RuntimeException return type exists only so callers can write throw
        // sneakyThrow(t) and satisfy the compiler's flow checks.
        throw (T) thrown;
    }
}
