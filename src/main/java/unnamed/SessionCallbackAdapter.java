/*
 * Wraps a SessionStateCallback in a new platform StateCallback that forwards the configured and
 * failed events.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;

/**
 * Hands the platform's session events on to a {@link SessionStateCallback}.
 */
public final class SessionCallbackAdapter {

    private SessionCallbackAdapter() {
    }

    public static CameraCaptureSession.StateCallback wrap(final SessionStateCallback callback) {
        // Only these two events are forwarded; onReady, onActive, onClosed and the rest keep the
        // platform's empty defaults.
        return new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(CameraCaptureSession session) {
                callback.onConfigured(session);
            }

            @Override
            public void onConfigureFailed(CameraCaptureSession session) {
                callback.onConfigureFailed(session);
            }
        };
    }
}
