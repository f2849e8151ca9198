/*
 * Turns a list of request bundles into camera2 capture requests and submits them as one burst
 * through CameraSessionHolder, either once or as a repeating burst. For each bundle it builds a
 * request from the device and gathers the outputs its sources create. If their surfaces pass the
 * check, it adds focus values, then the bundle's own parameters, and tags the request with a fresh
 * key mapped to its listeners. Bundles with no surfaces or invalid surfaces are deferred, and
 * their listeners are told of failure with -1. The method is synchronized, so submissions on one
 * instance run one at a time.
 */
package unnamed;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.view.Surface;

import deeznutz.lol;
import deeznutz.lol1;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public final class CaptureRequestSubmitter implements RequestSubmitter
{

    /**
     * Supplies a new key object for each bundle; that key becomes both the request tag and the
     * lookup key in the map passed to SubmitCallback.
     */
    private final RequestKeyFactory requestKeyFactory = new RequestKeyFactory();
    private CameraSessionHolder sessionHolder;
    private SurfaceChecker surfaceChecker;
    private Handler handler;
    public final TraceSection tracer;


    public CaptureRequestSubmitter(CameraSessionHolder holder,
                            SurfaceChecker surfaceChecker, Handler handler,
                            TraceSection tracer)
    {
        this.sessionHolder = holder;
        this.surfaceChecker = surfaceChecker;
        this.handler = handler;
        this.tracer = tracer;
        this.pendingCount = new AtomicInteger(0);
    }

    /**
     * Static, so it is shared by every submitter and overwritten for each bundle with parameters.
     */
    public static int setIsoVal;

    public final AtomicInteger pendingCount;


    /**
     * Checks every surface with the {@link SurfaceChecker}. Requests whose surfaces
     * are not all valid are deferred.
     *
     * @param surfaces The surfaces used by the request.
     * @return True if all surfaces are valid, false otherwise.
     */
    private boolean allSurfacesValid(Set surfaces)
    {
        // Stops at the first invalid surface. An empty set returns true, which is why
        // submitRequest tests for emptiness separately.
        for (Surface surface : (Set<Surface>) surfaces)
        {
            if (!this.surfaceChecker.isValid(surface))
            {
                return false;
            }
        }

        return true;
    }

    @Override
    public synchronized void submitRequest(List requestBundles,
                                           RequestType requestType)
            throws CameraRequestException
    {
        // The matching end() runs in the finally block, so the trace section closes on every exit,
        // whether normal or thrown.
        tracer.begin("submitRequest");
        try
        {
            final Map keys = new HashMap<>();
            final List requests =
                    new ArrayList<>(requestBundles.size());

            final List outputs = new ArrayList();
            final List deferredRequests = new ArrayList();


            for (CaptureRequestBundle bundle : (List<CaptureRequestBundle>) requestBundles) {
                final Object requestKey = this.requestKeyFactory.createKey();

                final List captureTargets = new ArrayList();
                // The bundle's own listeners come first, followed by one listener for each output
                // added below; keys maps the request to this combined list.
                captureTargets.addAll(bundle.listeners);

                final CaptureRequestBuilder requestBuilder;
                // A present reprocess input builds the request from that earlier capture result.
                // The guard is given a condition that is false when the type is REPEATING.
                if (bundle.reprocessInput.isPresent()) {
                    //Reprocess.
                    FeatureFlagGuard.checkArgument(!requestType.equals(RequestType.REPEATING),
                            "Repeating reprocessing requests are not supported.");

                    requestBuilder = sessionHolder.getDevice().
                            createReprocessRequest(bundle.reprocessInput.get());
                } else {
                    requestBuilder = this.sessionHolder.getDevice().createRequest(bundle.templateType);
                }

                // Marks where this bundle's outputs start in the shared outputs list, so a
                // deferral can remove exactly its own outputs and no others.
                final int firstOutput = outputs.size();
                final Set surfaces = new HashSet();
                for (CaptureOutputSource captureOutputSource
                        : bundle.outputSources)
                {
                    final CaptureOutput captureOutput;
                    // NON_REPEATING asks each source for a one-shot output; REPEATING and any
                    // other type use createRepeatingOutput instead.
                    if (requestType == RequestType.NON_REPEATING) {
                        captureOutput = captureOutputSource.createOutput();
                    } else {
                        captureOutput = captureOutputSource.createRepeatingOutput();
                    }

                    // Outputs are collected before the surface check. Those of a bundle that
                    // ends up deferred are released and removed from the list below.
                    outputs.add(captureOutput);
                    captureTargets.add(captureOutput.getListener());
                    surfaces.addAll(captureOutput.getSurfaces());
                }

                // A bundle is deferred if its sources produced no surfaces or any surface fails
                // the check. Its request builder is then dropped without being built.
                if (surfaces.isEmpty() || !this.allSurfacesValid(surfaces))
                {
                    // subList is a view, so clear() removes these entries from outputs itself.
                    // Example: earlier bundles left outputs at size 2 and this bundle adds one,
                    // making 3; subList(2, 3) is released and cleared, and outputs is back to size
                    // 2.
                    final List unsent = outputs.subList(firstOutput, outputs.size());
                    for (CaptureOutput captureOutput : (List<CaptureOutput>) unsent) {
                        captureOutput.release();
                    }
                    unsent.clear();
                    deferredRequests.add(bundle);
                    continue;
                }

                // Add surfaces.
                for (Surface surface : (Set<Surface>) surfaces) {
                    // Each distinct surface is added once, because surfaces is a set even when two
                    // outputs share a surface.
                    requestBuilder.addTarget(surface);
                }

                // Apply parameters.
                // These values are set once, before the first parameter, so a bundle with no
                // parameters gets none of them. When the manual focus preference is non-zero,
                // the values from lol1 replace those from lol.
                if (!bundle.parameters.isEmpty()) {
                    if (lol.getFocusMode() > 0)
                        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF);
                    lol.getInstance();
                    requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, lol.getFocusDistance());


                    // This is a static field, so every submitter sees the last value written by
                    // any of them. It is recorded here and not set on this request.
                    setIsoVal = lol.getIsoVal();
                    if(CameraPreferences.getManualFocus() != 0) {
                        if (lol1.getFocusMode() > 0)
                            requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF);
                        lol1.getInstance();
                        requestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, lol1.getFocusDistance());
                    }
                }

                // These run after the preset focus values, so a bundle parameter with the same
                // key, such as LENS_FOCUS_DISTANCE, overwrites them.
                for (CaptureParameter parameter : bundle.parameters)
                {
                    requestBuilder.set(parameter.key, parameter.value);
                }

                // Add key for callback.
                keys.put(requestKey, CollectionUtils.copyOf(captureTargets));

                // The same key object is both the request tag and the map key in keys, which pairs
                // each built request with its targets.
                requestBuilder.setTag(requestKey);

                requests.add(requestBuilder.build());
            }

            try
            {
                try
                {
                    // When every bundle was deferred, nothing is sent to the session, but the
                    // deferred listeners are still failed below.
                    if (!requests.isEmpty())
                    {
                        // The REPEATING type goes to setRepeatingBurst; any other type goes to
                        // captureBurst. Both receive the same keys map through SubmitCallback.
                        if (requestType == RequestType.REPEATING) {
                            this.sessionHolder.setRepeatingBurst(requests, new SubmitCallback(this, keys), this.handler);
                        } else {
                            this.sessionHolder.captureBurst(requests, new SubmitCallback(this, keys), this.handler);
                        }
                    }
                }
                catch (final IllegalArgumentException exception)
                {
                    // Wrapping makes the caller see CameraRequestException, and the Throwable
                    // handler below still runs its cleanup first.
                    throw new CameraRequestException(exception);
                }
            }
            catch (final Throwable throwable)
            {
                // On failure, release the outputs and fail the deferred requests before rethrowing.
                for (CaptureOutput captureOutput : (List<CaptureOutput>) outputs) {
                    // Releases the outputs of every bundle that was to be sent. Those of deferred
                    // bundles were released when they were deferred.
                    captureOutput.release();
                }

                // No request was ever sent for the deferred bundles, so their listeners are failed
                // with -1 here before the error leaves the method.
                for (
                        CaptureRequestBundle deferredRequest : (List<CaptureRequestBundle>) deferredRequests
                        )
                {
                    for (RequestFailureListener failureListener
                            : deferredRequest.listeners)
                    {
                        failureListener.onFailed(-1);
                    }
                }
                // After cleanup, the original throwable, or the wrapped IllegalArgumentException,
                // propagates unchanged.
                throw throwable;
            }

            // On the success path, deferred bundles are also reported as failed with -1, after the
            // burst has been handed to the session.
            for (
                    CaptureRequestBundle deferredRequest : (List<CaptureRequestBundle>) deferredRequests
                    )
            {
                for (RequestFailureListener failureListener
                        : deferredRequest.listeners)
                {
                    failureListener.onFailed(-1);
                }
            }
        }
        catch (final CameraAccessException exception)
        {
            // A CameraAccessException from the body is converted to CameraRequestException, the
            // checked type this method declares.
            throw new CameraRequestException(exception);
        } finally
        {
            this.tracer.end();
        }
    }

}
