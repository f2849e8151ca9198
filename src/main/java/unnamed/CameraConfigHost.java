/*
 * Answers support questions by reading the "camera:*" global settings on every call, giving false
 * when a setting is unset. It also carries one mutable DeviceConfig that other code fills in and
 * resets. Nothing is cached, so a setting changed while the app runs shows on the next call.
 */
package unnamed;

import android.content.ContentResolver;

/**
 * The device's camera configuration: what CameraPreferences derives from the stored preferences,
 * and the support switches read from the "camera:*" settings.
 */
public final class CameraConfigHost {

    public final DeviceConfig deviceConfig = new DeviceConfig();
    private final ContentResolver resolver;

    public CameraConfigHost(ContentResolver resolver) {
        this.resolver = resolver;
    }

    public boolean supportsGcam() {
        return ConfigReader.getBoolean(resolver, "camera:hdr_plus_supported", false);
    }

    public boolean isGoudaEnabled() {
        return ConfigReader.getBoolean(resolver, "camera:gouda_enabled", false);
    }

    public boolean isGoudaSupported() {
        return ConfigReader.getBoolean(resolver, "camera:gouda_supported", false);
    }

    /** Device settings derived by CameraPreferences. */
    public static final class DeviceConfig {
        public int lphoto;
        public boolean smartBurstEnabled;
        public boolean pmodeEnabled;
        public boolean gcamDevice;
        public boolean imageModeOne;
        public boolean imageModeTwo;
        public boolean imageModeThree;
        public boolean imageModeFour;
        public boolean imageModeFive;
        public boolean imageModeSix;
        public boolean imageModeSeven;

        /**
         * Returns every field to 0 or false, the same state as a fresh DeviceConfig. Calling it
         * before deriving the settings again keeps values from an earlier pass from surviving.
         */
        public void reset() {
            lphoto = 0;
            smartBurstEnabled = false;
            pmodeEnabled = false;
            gcamDevice = false;
            imageModeOne = false;
            imageModeTwo = false;
            imageModeThree = false;
            imageModeFour = false;
            imageModeFive = false;
            imageModeSix = false;
            imageModeSeven = false;
        }
    }
}
