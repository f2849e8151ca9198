/*
 * Shares one counter with every burst the submitter sends, and looks up failure listeners by each
 * request's tag.
 */
package unnamed;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Hears the captures of one submitted burst. The submitter's pendingCount counts the captures
 * started and not yet completed or failed; a failure reaches the request's failure listeners,
 * found by the request's tag in keys.
 */
final class SubmitCallback extends CameraCaptureSession.CaptureCallback {

    private final CaptureRequestSubmitter submitter;
    private final Map keys;

    SubmitCallback(CaptureRequestSubmitter submitter, Map keys) {
        this.submitter = submitter;
        this.keys = keys;
    }

    @Override
    public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request,
            long timestamp, long frameNumber) {
        // Counts up at start, and completion and failure each count down, so a capture that starts
        // and then ends leaves the counter as it was.
        submitter.pendingCount.incrementAndGet();
    }

    @Override
    public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
            TotalCaptureResult result) {
        submitter.pendingCount.decrementAndGet();
    }

    @Override
    public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request,
            CaptureFailure failure) {
        submitter.pendingCount.decrementAndGet();
        // A tag missing from keys yields an empty list, so the failure is counted but reported to
        // no one; the raw map's values must be Lists.
        final List listeners = (List) keys.getOrDefault(request.getTag(), Collections.emptyList());
        for (Object listener : listeners) {
            // Elements that are not RequestFailureListeners are skipped; each of the others gets
            // failure.getReason(), in list order.
            if (listener instanceof RequestFailureListener) {
                ((RequestFailureListener) listener).onFailed(failure.getReason());
            }
        }
    }
}
