/*
 * The result field is package-private; code outside this package reaches it through
 * CameraInterop.unwrapResult.
 */
package unnamed;

import android.hardware.camera2.TotalCaptureResult;

/**
 * Holds a capture result, such as the input of a reprocess request.
 */
public final class CaptureResultHolder {

    final TotalCaptureResult result;

    public CaptureResultHolder(TotalCaptureResult result) {
        this.result = result;
    }
}
