/*
 * Receives the outcome of configuring a plain session: configured or failed.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;

/**
 * The app's side of a session being configured.
 */
public interface SessionStateCallback {

    void onConfigured(CameraCaptureSession session);

    void onConfigureFailed(CameraCaptureSession session);
}
