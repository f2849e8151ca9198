/*
 * Lets a HighSpeedSessionCallback stand where the platform wants a StateCallback; other state
 * events keep the platform's empty defaults.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;

/**
 * Hands the platform's high-speed session events on to a {@link HighSpeedSessionCallback}.
 */
public final class HighSpeedSessionCallbackAdapter extends CameraCaptureSession.StateCallback {

    private final HighSpeedSessionCallback callback;

    public HighSpeedSessionCallbackAdapter(HighSpeedSessionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onConfigured(CameraCaptureSession session) {
        // The cast holds only for sessions created as high-speed; any other session throws
        // ClassCastException here.
        callback.onConfigured((CameraConstrainedHighSpeedCaptureSession) session);
    }

    @Override
    public void onConfigureFailed(CameraCaptureSession session) {
        callback.onConfigureFailed(session);
    }
}
