/*
 * Reads the manual focus mode and distance from the preferences through
 * CameraPreferences.staticMenuValue, under the manual keys and fresh on every call.
 */
package deeznutz;

import unnamed.CameraPreferences;

/**
 * The manual focus values, used while manual focus is on.
 */
public final class lol1 {

    private static lol1 instance;

    private lol1() {
    }

    /**
     * Created on the first call; synchronized so that two first calls still yield one instance.
     */
    public static synchronized lol1 getInstance() {
        if (instance == null) {
            instance = new lol1();
        }
        return instance;
    }

    /** Above 0, autofocus is turned off. */
    public static int getFocusMode() {
        return CameraPreferences.staticMenuValue("pref_manual_focus_mode_key");
    }

    public static float getFocusDistance() {
        return CameraPreferences.staticMenuValue("pref_manual_focus_distance_key");
    }
}
