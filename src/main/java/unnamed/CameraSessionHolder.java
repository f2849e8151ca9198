/*
 * Pairs a configured session with its device so request code can reach both. The burst methods
 * pass straight to the session, and CameraAccessException reaches the caller unwrapped.
 */
package unnamed;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;

import java.util.List;

/**
 * A configured session together with the device it belongs to.
 */
public final class CameraSessionHolder {

    private final CameraCaptureSession session;
    private final CameraDeviceWrapper device;

    public CameraSessionHolder(CameraCaptureSession session, CameraDeviceWrapper device) {
        this.session = session;
        this.device = device;
    }

    public CameraDeviceWrapper getDevice() {
        return device;
    }

    public void setRepeatingBurst(List<CaptureRequest> requests,
            CameraCaptureSession.CaptureCallback callback, Handler handler)
            throws CameraAccessException {
        // On the platform, a new repeating burst replaces the session's current one.
        session.setRepeatingBurst(requests, callback, handler);
    }

    public void captureBurst(List<CaptureRequest> requests,
            CameraCaptureSession.CaptureCallback callback, Handler handler)
            throws CameraAccessException {
        // Sent once, between the frames of any repeating burst.
        session.captureBurst(requests, callback, handler);
    }
}
