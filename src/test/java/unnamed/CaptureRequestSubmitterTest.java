/*
 * Drives CaptureRequestSubmitter against a real session on a back camera opened through
 * AppLauncher, reading what reached the session from CaptureSessionStandIn.BURSTS. Each test
 * submits a list of CaptureRequestBundle objects. The submitter drops bundles without a usable
 * surface and gives their failure listeners -1, releases outputs when the session rejects a
 * surface, and applies manual-focus preferences at submit time. It also tags requests so that
 * SubmitCallback can route capture failures back to the bundle's listeners. setUp must finish
 * configuring the session before building the submitter, since the submitter holds that session.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Surface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTotalCaptureResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import standin.AppLauncher;
import standin.CaptureSessionStandIn;

@RunWith(RobolectricTestRunner.class)
public class CaptureRequestSubmitterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final Surface surface = new Surface(new SurfaceTexture(0));
    /**
     * Failure reasons reported to listener, in arrival order.
     */
    private final List<Integer> failures = new ArrayList<>();
    private final RequestFailureListener listener = failures::add;
    private CameraDeviceAdapter adapter;
    private CameraCaptureSession session;
    private CaptureRequestSubmitter submitter;

    @Before
    public void setUp() throws Exception {
        // BURSTS is static, so it is cleared for each test to make index 0 this test's first
        // burst.
        CaptureSessionStandIn.BURSTS.clear();
        // Constructed only for its effect, before the adapter and submitter exist; the instance is
        // not kept.
        new CameraPreferences(app.getContentResolver(), new CameraConfigHost(app.getContentResolver()), prefs);
        adapter = new CameraDeviceAdapter(AppLauncher.openBackCamera(app));
        // The callback captures the session, and it runs only once the main looper is idled below.
        adapter.createSession(List.of(surface), new SessionStateCallback() {
            public void onConfigured(CameraCaptureSession configured) { session = configured; }
            public void onConfigureFailed(CameraCaptureSession configured) {}
        }, handler);
        shadowOf(Looper.getMainLooper()).idle();
        // If configuration had failed, session would still be null here.
        submitter = new CaptureRequestSubmitter(new CameraSessionHolder(session, adapter),
                new SurfaceChecker(), handler, new TraceSection());
    }

    /**
     * Builds a preview bundle with one output source or none, one failure listener and no
     * reprocess result. Exposure compensation 2 marks the bundle so tests can see its parameters
     * carried into the built request.
     */
    private CaptureRequestBundle bundle(CaptureOutputSource output, RequestFailureListener failed) {
        final CaptureRequestBundle bundle = new CaptureRequestBundle(CameraDevice.TEMPLATE_PREVIEW,
                output == null ? Set.of() : Set.of(output), Set.of(failed), Optional.empty());
        bundle.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, 2);
        return bundle;
    }

    /**
     * Returns a surface that is already released, which the submitter treats as having no valid
     * surface.
     */
    private static Surface releasedSurface() {
        final Surface released = new Surface(new SurfaceTexture(0));
        released.release();
        return released;
    }

    /**
     * Acts as both source and output and returns itself from both create methods, so a test can
     * see whether the submitter released the output it created; released turns true on release.
     */
    private static final class RecordingSource implements CaptureOutputSource, CaptureOutput {
        final Surface target;
        boolean released;

        RecordingSource(Surface target) { this.target = target; }
        public CaptureOutput createOutput() { return this; }
        public CaptureOutput createRepeatingOutput() { return this; }
        public Set<Surface> getSurfaces() { return Set.of(target); }
        public Object getListener() { return null; }
        public void release() { released = true; }
    }

    @Test
    public void repeatingSubmitReachesSessionAsOneTaggedBurst() throws Exception {
        // A repeating submit of a single bundle.
        submitter.submitRequest(List.of(bundle(new SurfaceOutputSource(surface), listener)), RequestType.REPEATING);

        assertEquals(1, CaptureSessionStandIn.BURSTS.size());
        final CaptureSessionStandIn.Burst burst = CaptureSessionStandIn.BURSTS.get(0);
        assertTrue(burst.repeating());
        assertEquals(1, burst.requests().size());
        final CaptureRequest request = burst.requests().get(0);
        // The target set holds exactly the bundle's surface, and a tag is attached for routing
        // callbacks.
        assertEquals(List.of(surface), new ArrayList<>(request.getTargets()));
        assertNotNull(request.getTag());
        assertEquals(Integer.valueOf(2), request.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
        // Once the posted callbacks run, pendingCount is 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, submitter.pendingCount.get());
    }

    @Test
    public void manualFocusReplacesFocusDistanceAndTurnsAutofocusOff() throws Exception {
        // Stores focus distance 3, manual distance 7 and manual mode 1; manual focus itself is not
        // yet on for the first submit.
        prefs.edit().putString("pref_focus_distance_key", "3").putString("pref_manual_focus_distance_key", "7")
                .putString("pref_manual_focus_mode_key", "1").commit();
        submitter.submitRequest(List.of(bundle(new SurfaceOutputSource(surface), listener)), RequestType.NON_REPEATING);
        // Turned on between submits on the same submitter, so the submitter reads the switch on
        // each submit.
        prefs.edit().putString("manualfocus_onoff", "1").commit();
        final CaptureRequestBundle ownFocus = bundle(new SurfaceOutputSource(surface), listener);
        // This bundle sets its own AF mode, and a JPEG quality, and the test expects that AF mode
        // to survive manual focus.
        ownFocus.set(CaptureRequest.CONTROL_AF_MODE, 1);
        ownFocus.set(CaptureRequest.JPEG_QUALITY, (byte) 90);
        submitter.submitRequest(List.of(bundle(new SurfaceOutputSource(surface), listener), ownFocus),
                RequestType.NON_REPEATING);

        final CaptureRequest off = CaptureSessionStandIn.BURSTS.get(0).requests().get(0);
        final CaptureRequest on = CaptureSessionStandIn.BURSTS.get(1).requests().get(0);
        // With manual focus off, the stored distance 3 is used. With it on, the manual distance 7
        // replaces it and AF mode goes to 0, except in the bundle that set AF mode 1 itself.
        assertEquals(Float.valueOf(3f), off.get(CaptureRequest.LENS_FOCUS_DISTANCE));
        assertEquals(Float.valueOf(7f), on.get(CaptureRequest.LENS_FOCUS_DISTANCE));
        assertEquals(Integer.valueOf(0), on.get(CaptureRequest.CONTROL_AF_MODE));
        assertEquals(Integer.valueOf(1), CaptureSessionStandIn.BURSTS.get(1).requests().get(1)
                .get(CaptureRequest.CONTROL_AF_MODE));
    }

    @Test
    public void bundlesWithoutValidSurfaceAreNotSentAndFailAndReleaseTheirOutputs() throws Exception {
        final List<Integer> sent = new ArrayList<>();
        // deferred has only a released surface, while kept has the configured one.
        final RecordingSource deferred = new RecordingSource(releasedSurface());
        final RecordingSource kept = new RecordingSource(surface);

        // The first bundle has no output at all, the second only an invalid surface, the third a
        // valid one.
        submitter.submitRequest(List.of(bundle(null, listener), bundle(deferred, listener),
                bundle(kept, sent::add)), RequestType.NON_REPEATING);

        // Only the dropped bundle's output is released; kept stays open for its request.
        assertTrue(deferred.released);
        assertFalse(kept.released);
        // Each dropped bundle reports -1 and kept's listener hears nothing, and a single burst
        // carries only kept's request.
        assertEquals(List.of(-1, -1), failures);
        assertEquals(List.of(), sent);
        assertEquals(1, CaptureSessionStandIn.BURSTS.size());
        assertEquals(1, CaptureSessionStandIn.BURSTS.get(0).requests().size());
    }

    @Test
    public void unconfiguredSurfaceReleasesEveryOutputAndThrows() {
        // configured uses the session's surface, unconfigured a valid surface the session was not
        // created with, and deferred a released one.
        final RecordingSource configured = new RecordingSource(surface);
        final RecordingSource unconfigured = new RecordingSource(new Surface(new SurfaceTexture(0)));
        final RecordingSource deferred = new RecordingSource(releasedSurface());
        final List<Integer> sent = new ArrayList<>();

        // The session rejects the unconfigured surface, and the resulting IllegalArgumentException
        // comes out wrapped.
        final CameraRequestException thrown = assertThrows(CameraRequestException.class,
                () -> submitter.submitRequest(List.of(bundle(configured, sent::add), bundle(unconfigured, sent::add),
                        bundle(deferred, listener)), RequestType.NON_REPEATING));

        assertTrue(thrown.getCause() instanceof IllegalArgumentException);
        // Every output is released, including the configured one.
        assertTrue(configured.released && unconfigured.released && deferred.released);
        // Only the bundle dropped for its released surface reports -1; the bundles that failed at
        // the session get no failure call and no burst is recorded.
        assertEquals(List.of(-1), failures);
        assertEquals(List.of(), sent);
        assertEquals(0, CaptureSessionStandIn.BURSTS.size());
    }

    @Test
    public void repeatingReprocessIsRefused() {
        // A bundle with a capture result attached is a reprocess request.
        final CaptureRequestBundle reprocess = new CaptureRequestBundle(CameraDevice.TEMPLATE_PREVIEW,
                Set.of(new SurfaceOutputSource(surface)), Set.of(listener),
                Optional.of(new CaptureResultHolder(ShadowTotalCaptureResult.newTotalCaptureResult())));

        // Refused for REPEATING with a bare IllegalArgumentException, not one wrapped in
        // CameraRequestException.
        assertThrows(IllegalArgumentException.class,
                () -> submitter.submitRequest(List.of(reprocess), RequestType.REPEATING));
    }

    @Test
    public void captureFailureReachesTheRequestsFailureListeners() {
        final CaptureRequestBuilder builder = adapter.createRequest(CameraDevice.TEMPLATE_PREVIEW);
        // Tag 5 links the request to its entry in the map given to SubmitCallback.
        builder.setTag(5L);
        final CaptureRequest request = builder.build();
        // The entry's list mixes the failure listener with a plain object, and only the listener
        // receives the reason.
        final SubmitCallback callback = new SubmitCallback(submitter, Map.of(5L, List.of(listener, "output")));

        // Started and then failed for the same request: REASON_FLUSHED reaches the listener and
        // pendingCount ends at 0.
        callback.onCaptureStarted(session, request, 0L, 1L);
        callback.onCaptureFailed(session, request,
                new CaptureFailure(request, CaptureFailure.REASON_FLUSHED, false, 1, 1L, null));

        assertEquals(List.of(CaptureFailure.REASON_FLUSHED), failures);
        assertEquals(0, submitter.pendingCount.get());
    }
}
