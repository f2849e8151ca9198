/*
 * Stand-in for the camera device's capture session (a device is not rebuilt here): a Robolectric
 * shadow of CameraCaptureSessionImpl that takes bursts as a device would. It refuses a request
 * aimed at a surface the session was not configured with, keeps every burst in BURSTS so a run can
 * read back what was sent, and reports each request once as started and completed.
 */
package standin;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowTotalCaptureResult;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
public class CaptureSessionStandIn extends ShadowCameraCaptureSessionImpl {

    /** A burst as the session received it. */
    public record Burst(List<CaptureRequest> requests, boolean repeating) {
    }

    /** Every burst any session received, oldest first; a run clears it when it starts. */
    public static final List<Burst> BURSTS = new CopyOnWriteArrayList<>();

    private static long frameNumber;

    @RealObject
    private CameraCaptureSessionImpl session;

    Set<Surface> outputs = Collections.emptySet();

    void configure(List<Surface> surfaces) {
        outputs = new HashSet<>(surfaces);
    }

    @Implementation
    protected int setRepeatingBurst(List<CaptureRequest> requests,
            CameraCaptureSession.CaptureCallback callback, Handler handler) {
        return accept(requests, true, callback, handler);
    }

    @Implementation
    protected int captureBurst(List<CaptureRequest> requests,
            CameraCaptureSession.CaptureCallback callback, Handler handler) {
        return accept(requests, false, callback, handler);
    }

    private int accept(List<CaptureRequest> requests, boolean repeating,
            CameraCaptureSession.CaptureCallback callback, Handler handler) {
        for (CaptureRequest request : requests) {
            for (Surface target : request.getTargets()) {
                if (!outputs.contains(target)) {
                    throw new IllegalArgumentException("unconfigured Input/Output Surface");
                }
            }
        }
        BURSTS.add(new Burst(List.copyOf(requests), repeating));
        final Handler target = handler != null ? handler : new Handler(Looper.getMainLooper());
        // Each request is reported once, even in a repeating burst, which a device repeats frame
        // after frame until it is stopped.
        for (CaptureRequest request : requests) {
            final long frame = ++frameNumber;
            target.post(() -> {
                callback.onCaptureStarted(session, request, SystemClock.elapsedRealtimeNanos(), frame);
                callback.onCaptureCompleted(session, request,
                        ShadowTotalCaptureResult.newTotalCaptureResult());
            });
        }
        return BURSTS.size();
    }
}
