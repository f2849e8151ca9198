/*
 * Reads the focus mode, focus distance and ISO from the app's preferences through
 * CameraPreferences.staticMenuValue, each under its own fixed key and fresh on every call.
 */
package deeznutz;

import unnamed.CameraPreferences;

/**
 * The focus and ISO values of the app's preferences.
 */
public final class lol {

    private static lol instance;

    private lol() {
    }

    /**
     * Created on the first call; synchronized so that concurrent first calls share one instance.
     */
    public static synchronized lol getInstance() {
        if (instance == null) {
            instance = new lol();
        }
        return instance;
    }

    /** Above 0, autofocus is turned off. */
    public static int getFocusMode() {
        return CameraPreferences.staticMenuValue("pref_focus_mode_key");
    }

    public static float getFocusDistance() {
        return CameraPreferences.staticMenuValue("pref_focus_distance_key");
    }

    public static int getIsoVal() {
        return CameraPreferences.staticMenuValue("pref_iso_key");
    }
}
