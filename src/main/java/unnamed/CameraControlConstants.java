/*
 * Keeps fixed control values as shared immutable constants; each ControlValue wraps one platform
 * int.
 */
package unnamed;

import android.hardware.camera2.CameraMetadata;

/**
 * Control values that the app's requests carry.
 */
public final class CameraControlConstants {

    /** The AE mode of the AF trigger requests. */
    public static final ControlValue aeMode = new ControlValue(CameraMetadata.CONTROL_AE_MODE_ON);

    private CameraControlConstants() {
    }

    /** One control's value. */
    public static final class ControlValue {
        public final int value;

        /**
         * Package-private, so only this package can create new control values.
         */
        ControlValue(int value) {
            this.value = value;
        }
    }
}
