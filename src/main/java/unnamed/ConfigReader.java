/*
 * Turns Settings.Global strings into typed values, reading them fresh on each call.
 */
package unnamed;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * Reads the "camera:*" settings from Settings.Global; an unset one gives the default. A number that
 * does not parse throws NumberFormatException.
 */
public final class ConfigReader {

    private ConfigReader() {
    }

    public static String getString(ContentResolver resolver, String key, String defaultValue) {
        final String value = Settings.Global.getString(resolver, key);
        // An empty set value is returned as it is, not replaced by the default.
        return value == null ? defaultValue : value;
    }

    /** "1" and "true" (any case) are true; every other set value is false. */
    public static boolean getBoolean(ContentResolver resolver, String key, boolean defaultValue) {
        final String value = Settings.Global.getString(resolver, key);
        return value == null ? defaultValue : "1".equals(value) || Boolean.parseBoolean(value);
    }

    public static int getInt(ContentResolver resolver, String key, int defaultValue) {
        final String value = Settings.Global.getString(resolver, key);
        // Surrounding whitespace is trimmed first, so " 42 " gives 42. An empty or blank set value
        // throws rather than giving the default.
        return value == null ? defaultValue : Integer.parseInt(value.trim());
    }
}
