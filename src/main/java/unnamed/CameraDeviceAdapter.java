package unnamed;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.InputConfiguration;
import android.os.Build;
import android.os.Handler;

import java.util.List;

/**
 * Adapts a CameraDevice. Each platform exception from request or session creation is rethrown as
 * CameraRequestException.
 */
public final class CameraDeviceAdapter implements CameraDeviceWrapper
{
    private CameraDevice device;

    /**
     * Constructs a new CameraDeviceAdapter
     *
     * @param device The device to adapt calls to.
     */
    public CameraDeviceAdapter(CameraDevice device)
    {
        this.device = device;
    }

    /**
     * Create a new CaptureRequestBuilder to build a Capture request.
     *
     * @param templateType The capture request template.
     * @return A builder for the new request.
     */
    @Override
    @SuppressWarnings("unchecked")
    public CaptureRequestBuilder createRequest(int templateType)
    {
        int failedAttempts = 0;
        do
        {
            try
            {
                final CaptureRequest.Builder builder =
                        this.device.createCaptureRequest(templateType);
                final CaptureRequestBuilder wrappedBuilder =
                        new CaptureRequestBuilder(builder);
                // Vendor keys are set only on Samsung devices, with values read from
                // CameraPreferences on every new request. Other devices get the template
                // unchanged.
                if ("samsung".equals(Build.MANUFACTURER))
                {
                    wrappedBuilder.set(
                            CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE,Integer.valueOf(CameraPreferences.getOpticalStabi()));
                    wrappedBuilder.set(SamsungKeys.METERING_MODE,
                            CameraPreferences.getMeteringMode());
                    wrappedBuilder.set(
                            SamsungKeys.PHASE_AF_MODE,
                            Integer.valueOf(
                                    CameraPreferences.getPhaseAF()));
                    wrappedBuilder.set(
                            SamsungKeys.CONTROL_LIVE_HDR_LEVEL,
                            CameraPreferences.getLiveHDR());
                }
                return wrappedBuilder;
            }
            catch (final RuntimeException | CameraAccessException exception)
            {
                // The count starts at 0, so the first failure makes it 1 and throws. Each call
                // makes a single attempt.
                failedAttempts++;
                if (failedAttempts > 0)
                {
                    // CameraRequestException escapes through sneakyThrow although this method
                    // declares no checked exception. The throw keyword only satisfies the
                    // compiler, since the call never returns.
                    throw sneakyThrow(new CameraRequestException(exception));
                }

                if (templateType > 0)
                {
                    templateType--;
                }
                else
                {
                    templateType++;
                }
            }
        }
        while (true);
        // do-while loop has no exit condition.
    }

    /**
     * Create a new CaptureRequest to reprocess a single image.
     * @param inputResult Result associated with the intermediate image.
     * @return A new CaptureRequestBuilder to reprocess an image.
     */
    @Override
    @SuppressWarnings("unchecked")
    public CaptureRequestBuilder createReprocessRequest(CaptureResultHolder inputResult)
            throws CameraRequestException
    {
        try
        {
            final CaptureRequest.Builder builder =
                    this.device.createReprocessCaptureRequest(CameraInterop.unwrapResult(inputResult));
            return new CaptureRequestBuilder(builder);
        }
        catch (CameraAccessException | IllegalArgumentException |
                IllegalStateException | SecurityException exception)
        {
            throw new CameraRequestException(exception);
        }
    }

    /**
     * Create a new reprocessable session for a set of output surfaces.
     *
     * @param inputConfig Input image configuration.
     * @param configSet   Output surfaces for the session.
     * @param callback    Callback for to be invoked when the session has been created.
     * @param handler     Handler to be used
     * @throws CameraRequestException if parameters are invalid.
     */
    @Override
    public void createReprocessableSession(InputConfiguration inputConfig,
                                           List configSet,
                                           SessionStateCallback callback,
                                           Handler handler)
            throws CameraRequestException
    {
        try
        {
            // The callback is wrapped so platform session events reach the SessionStateCallback.
            this.device.createReprocessableCaptureSession(inputConfig,
                    configSet,
                    SessionCallbackAdapter.wrap(callback),
                    handler);
        }
        catch (IllegalArgumentException | IllegalStateException |
                CameraAccessException | SecurityException |
                UnsupportedOperationException exception)
        {
            // UnsupportedOperationException is included alongside the platform's checked and state
            // exceptions, so callers handle a single type.
            throw new CameraRequestException(exception);
        }
    }

    /**
     * Create a new session for a set of output surfaces.
     *
     * @param outputs  Output surfaces for the session.
     * @param callback Callback to be invoked when configuration is ready.
     * @param handler  Handler to be used.
     * @throws CameraRequestException if parameters are invalid.
     */
    @Override
    public void createSession(List outputs,
                              SessionStateCallback callback,
                              Handler handler)
            throws CameraRequestException
    {
        try
        {
            this.device.createCaptureSession(outputs,
                    SessionCallbackAdapter.wrap(callback),
                    handler);
        }
        catch (IllegalArgumentException | IllegalStateException |
                CameraAccessException | SecurityException
                | UnsupportedOperationException exception)
        {
            throw new CameraRequestException(exception);
        }
    }

    /**
     * Create a new session for a set of output surfaces in high speed mode.
     *
     * @param outputs  Output surfaces for the session.
     * @param callback Callback to be invoked when configuration is ready.
     * @param handler  Handler to be used.
     * @throws CameraRequestException if parameters are invalid.
     */
    @Override
    public void createHighSpeedSession(List outputs,
                                       HighSpeedSessionCallback callback,
                                       Handler handler)
            throws CameraRequestException
    {
        try
        {
            // High-speed sessions use a dedicated callback adapter rather than
            // SessionCallbackAdapter.wrap.
            this.device.createConstrainedHighSpeedCaptureSession(outputs,
                    new HighSpeedSessionCallbackAdapter(callback),
                    handler);
        }
        catch (IllegalArgumentException | IllegalStateException |
                CameraAccessException | SecurityException
                | UnsupportedOperationException exception)
        {
            throw new CameraRequestException(exception);
        }
    }

    /**
     * Create a new reprocessable session for a set of output configurations.
     * @param inputConfig Input image configuration.
     * @param configSet Set of configurations for the image.
     * @param callback Callback for to be invoked when the session has been created.
     * @param handler Handler to be used
     * @throws CameraRequestException if failed to create the session.
     */
    @Override
    public void createReprocessableSessionByConfigurations(InputConfiguration inputConfig,
                                                          List configSet,
                                                          SessionStateCallback callback,
                                                          Handler handler)
            throws CameraRequestException
    {
        try
        {
            // The wrapped configurations are unwrapped into platform OutputConfiguration objects
            // before the call.
            this.device.createReprocessableCaptureSessionByConfigurations(inputConfig,
                    CameraInterop.unwrapOutputConfigurations(configSet),
                    SessionCallbackAdapter.wrap(callback),
                    handler);
        }
        catch (IllegalArgumentException | IllegalStateException |
                CameraAccessException | SecurityException
                | UnsupportedOperationException e)
        {
            throw new CameraRequestException(e);
        }
    }

    /**
     * Create a new session for a set of output imagery.
     * @param outputConfigs A list of configurations for capturing imagery.
     * @param callback Callback to be invoked when configuration is ready.
     * @param handler Handler to be used.
     * @throws CameraRequestException if failed to create the session.
     */
    @Override
    public void createSessionByOutputConfigurations(List outputConfigs,
                                                   SessionStateCallback callback,
                                                   Handler handler)
            throws CameraRequestException
    {
        try
        {
            this.device.createCaptureSessionByOutputConfigurations(CameraInterop.unwrapOutputConfigurations(outputConfigs),
                    SessionCallbackAdapter.wrap(callback),
                    handler);
        }
        catch (IllegalArgumentException | IllegalStateException |
                CameraAccessException | SecurityException
                | UnsupportedOperationException exception)
        {
            throw new CameraRequestException(exception);
        }
    }

    /**
     * Close the device. Call this method once the camera session is no longer needed.
     */
    @Override
    public void close()
    {
        this.device.close();
    }

    /**
     * Throws the given throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at the call site, and the cast is erased, so a checked
        // exception is thrown without being declared. The return type lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }
}
