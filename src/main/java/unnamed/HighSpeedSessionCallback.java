/*
 * Gets the configured session already typed as a constrained high-speed session; a failed
 * configuration gives the plain session.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;

/**
 * The app's side of a high-speed session being configured.
 */
public interface HighSpeedSessionCallback {

    void onConfigured(CameraConstrainedHighSpeedCaptureSession session);

    void onConfigureFailed(CameraCaptureSession session);
}
