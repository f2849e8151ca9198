/*
 * Builds requests and configures sessions on an open camera without touching CameraDevice
 * directly. Each session method reports its outcome through the callback, run on the given
 * handler's thread, and platform refusals surface as CameraRequestException.
 */
package unnamed;

import android.hardware.camera2.params.InputConfiguration;
import android.os.Handler;

import java.util.List;

/**
 * An open camera device: makes requests and sessions, and closes.
 */
public interface CameraDeviceWrapper {

    CaptureRequestBuilder createRequest(int templateType);

    /**
     * Builds a request that reprocesses the given earlier capture result; on the platform this
     * needs a reprocessable session.
     */
    CaptureRequestBuilder createReprocessRequest(CaptureResultHolder inputResult)
            throws CameraRequestException;

    void createReprocessableSession(InputConfiguration inputConfig, List configSet,
            SessionStateCallback callback, Handler handler) throws CameraRequestException;

    void createSession(List outputs, SessionStateCallback callback, Handler handler)
            throws CameraRequestException;

    void createHighSpeedSession(List outputs, HighSpeedSessionCallback callback, Handler handler)
            throws CameraRequestException;

    void createReprocessableSessionByConfigurations(InputConfiguration inputConfig, List configSet,
            SessionStateCallback callback, Handler handler) throws CameraRequestException;

    void createSessionByOutputConfigurations(List outputConfigs, SessionStateCallback callback,
            Handler handler) throws CameraRequestException;

    void close();
}
