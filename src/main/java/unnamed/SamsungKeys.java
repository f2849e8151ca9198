/*
 * Defines vendor request keys by name, with Integer values; requests set them like any platform
 * key.
 */
package unnamed;

import android.hardware.camera2.CaptureRequest;

/**
 * Vendor request keys that Samsung devices read.
 */
public final class SamsungKeys {

    /**
     * The CaptureRequest.Key constructor takes the key's name and its value type.
     */
    public static final CaptureRequest.Key<Integer> METERING_MODE =
            new CaptureRequest.Key<>("samsung.android.control.meteringMode", Integer.class);
    public static final CaptureRequest.Key<Integer> PHASE_AF_MODE =
            new CaptureRequest.Key<>("samsung.android.control.phaseAfMode", Integer.class);
    public static final CaptureRequest.Key<Integer> CONTROL_LIVE_HDR_LEVEL =
            new CaptureRequest.Key<>("samsung.android.control.liveHdrLevel", Integer.class);

    private SamsungKeys() {
    }
}
