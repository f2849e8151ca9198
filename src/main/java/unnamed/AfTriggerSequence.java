/*
 * Builds camera2 capture requests that set the autofocus trigger to idle, start or cancel. Each
 * method works on template.copy() and returns that builder. Idle and start first force auto
 * control mode, auto AF mode, the AE mode from CameraControlConstants.aeMode and an unlocked AE.
 * Cancel sets only control mode and AF mode to auto. No state is kept between calls, so the caller
 * decides the order of triggers.
 */
package unnamed;

import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.util.Log;

public final class AfTriggerSequence implements AfTriggerPolicy {
    private static void applyCommonControls(RequestBuilder rb) {
        rb.set(CaptureRequest.CONTROL_MODE,
                Integer.valueOf(CameraMetadata.CONTROL_MODE_AUTO));
        rb.set(CaptureRequest.CONTROL_AF_MODE,
                Integer.valueOf(CameraMetadata.CONTROL_AF_MODE_AUTO));
        rb.set(CaptureRequest.CONTROL_AE_MODE,
                Integer.valueOf(CameraControlConstants.aeMode.value));
        // AE lock is cleared on every idle and start request, so a lock copied from the template
        // does not carry over into them.
        rb.set(CaptureRequest.CONTROL_AE_LOCK, Boolean.valueOf(false));
    }

    private static final String TAG = "AF_TRIGGER";


    @Override
    public RequestBuilder idleAfTrigger(RequestBuilder template) {
        Log.d(TAG + "_GFL_A", String.valueOf(0));

        final RequestBuilder requestBuilder = template.copy();

        applyCommonControls(requestBuilder);

        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                CameraMetadata.CONTROL_AF_TRIGGER_IDLE);
        return requestBuilder;
    }

    @Override
    public RequestBuilder startAfTrigger(RequestBuilder template) {
       Log.d(TAG + "_GFL_B", String.valueOf(0));

        final RequestBuilder requestBuilder = template.copy();

        applyCommonControls(requestBuilder);

        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                CameraMetadata.CONTROL_AF_TRIGGER_START);
        return requestBuilder;
    }

    @Override
    public RequestBuilder cancelAfTrigger(RequestBuilder template) {
        Log.d(TAG + "-A", String.valueOf(0));

        final RequestBuilder requestBuilder = template.copy();
        // Cancel skips applyCommonControls, so AE mode and AE lock stay as they were copied from
        // the template.
        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
        requestBuilder.set(CaptureRequest.CONTROL_MODE,
                Integer.valueOf(CameraMetadata.CONTROL_MODE_AUTO));
        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                Integer.valueOf(CameraMetadata.CONTROL_AF_MODE_AUTO));
        return requestBuilder;
    }
}
