/*
 * Stand-in for the camera device (a device is not rebuilt here): a Robolectric shadow of
 * CameraDeviceImpl that fills what Robolectric leaves out. Every kind of session reaches its
 * callback's onConfigured with the surfaces it was given, a reprocess request can be made, and a
 * request's template sets its capture intent as a device's templates do.
 */
package standin;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.impl.CameraConstrainedHighSpeedCaptureSessionImpl;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.hardware.camera2.params.InputConfiguration;
import android.hardware.camera2.params.OutputConfiguration;
import android.os.Handler;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@Implements(value = CameraDeviceImpl.class, isInAndroidSdk = false)
public class CameraDeviceStandIn extends ShadowCameraDeviceImpl {

    @RealObject
    private CameraDeviceImpl device;

    /** Template ids 1 to 6 and the capture intents 1 to 6 name the same uses. */
    @Implementation
    @Override
    protected CaptureRequest.Builder createCaptureRequest(int templateType) {
        final CaptureRequest.Builder builder = super.createCaptureRequest(templateType);
        builder.set(CaptureRequest.CONTROL_CAPTURE_INTENT, templateType);
        return builder;
    }

    @Implementation
    protected CaptureRequest.Builder createReprocessCaptureRequest(TotalCaptureResult inputResult) {
        checkIfCameraClosedOrInError();
        return new CaptureRequest.Builder(new CameraMetadataNative(), true,
                inputResult.getSessionId(), ReflectionHelpers.getField(device, "mCameraId"), null);
    }

    @Implementation
    @Override
    protected void createCaptureSession(List<Surface> outputs,
            CameraCaptureSession.StateCallback callback, Handler handler) {
        configure(CameraCaptureSessionImpl.class, outputs, callback, handler);
    }

    @Implementation
    protected void createCaptureSessionByOutputConfigurations(List<OutputConfiguration> outputs,
            CameraCaptureSession.StateCallback callback, Handler handler) {
        configure(CameraCaptureSessionImpl.class, surfacesOf(outputs), callback, handler);
    }

    @Implementation
    protected void createReprocessableCaptureSession(InputConfiguration input,
            List<Surface> outputs, CameraCaptureSession.StateCallback callback, Handler handler) {
        // The InputConfiguration is ignored here, while a device also sets up an input surface for
        // reprocessing; only the outputs reach the session.
        configure(CameraCaptureSessionImpl.class, outputs, callback, handler);
    }

    @Implementation
    protected void createReprocessableCaptureSessionByConfigurations(InputConfiguration input,
            List<OutputConfiguration> outputs, CameraCaptureSession.StateCallback callback,
            Handler handler) {
        configure(CameraCaptureSessionImpl.class, surfacesOf(outputs), callback, handler);
    }

    @Implementation
    protected void createConstrainedHighSpeedCaptureSession(List<Surface> outputs,
            CameraCaptureSession.StateCallback callback, Handler handler) {
        configure(CameraConstrainedHighSpeedCaptureSessionImpl.class, outputs, callback, handler);
    }

    private void configure(Class<? extends CameraCaptureSession> type, List<Surface> outputs,
            CameraCaptureSession.StateCallback callback, Handler handler) {
        checkIfCameraClosedOrInError();
        final CameraCaptureSession session = Shadow.newInstanceOf(type);
        if (session instanceof CameraCaptureSessionImpl) {
            ReflectionHelpers.setField(CameraCaptureSessionImpl.class, session, "mStateCallback", callback);
            ReflectionHelpers.setField(CameraCaptureSessionImpl.class, session, "mDeviceImpl", device);
            ((CaptureSessionStandIn) Shadow.extract(session)).configure(outputs);
        }
        // Only onConfigured is ever posted, while a device calls onConfigureFailed when it cannot
        // use the outputs.
        handler.post(() -> callback.onConfigured(session));
    }

    private static List<Surface> surfacesOf(List<OutputConfiguration> configurations) {
        final List<Surface> surfaces = new ArrayList<>();
        for (OutputConfiguration configuration : configurations) {
            surfaces.addAll(configuration.getSurfaces());
        }
        return surfaces;
    }
}
