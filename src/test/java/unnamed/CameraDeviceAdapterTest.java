/*
 * Exercises CameraDeviceAdapter over a back camera opened through AppLauncher. When the
 * manufacturer matches, request building picks up vendor keys from stored preferences. Each
 * session creation method must reach its callback, and platform failures on a closed device must
 * come out wrapped in CameraRequestException. Session callbacks are posted to the main looper
 * through handler, so tests idle that looper before counting what recorder collected.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraConstrainedHighSpeedCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.InputConfiguration;
import android.hardware.camera2.params.OutputConfiguration;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Size;
import android.view.Surface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

import standin.AppLauncher;

@RunWith(RobolectricTestRunner.class)
public class CameraDeviceAdapterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Callbacks go to the main looper, which Robolectric runs only when the test idles it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A surface on a fresh texture, passed as the only output of the plain and reprocessable
     * sessions.
     */
    private final Surface surface = new Surface(new SurfaceTexture(0));
    private final List<CameraCaptureSession> configured = new ArrayList<>();
    /**
     * Collects every session configured through the plain callback type; four of the five creation
     * calls below report here.
     */
    private final SessionStateCallback recorder = new SessionStateCallback() {
        public void onConfigured(CameraCaptureSession session) { configured.add(session); }
        public void onConfigureFailed(CameraCaptureSession session) {}
    };
    private CameraDeviceAdapter adapter;

    @Before
    public void setUp() throws Exception {
        adapter = new CameraDeviceAdapter(AppLauncher.openBackCamera(app));
    }

    @Test
    public void samsungRequestCarriesVendorKeysFromPreferences() {
        // The manufacturer string is set first so that request building takes the vendor-key path.
        ShadowBuild.setManufacturer("samsung");
        // Stored strings are read as numbers: metering mode 2, live HDR level 3 and optical
        // stabilization 1.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_meteringmode_key", "2")
                .putString("pref_livehdr_key", "3").putString("pref_opticalstabi_key", "1").commit();
        // Constructed only for its effect. The instance is not kept, yet the request below still
        // carries the stored values.
        new CameraPreferences(app.getContentResolver(), new CameraConfigHost(app.getContentResolver()),
                PreferenceManager.getDefaultSharedPreferences(app));

        final CaptureRequest request = adapter.createRequest(CameraDevice.TEMPLATE_PREVIEW).build();

        assertEquals(Integer.valueOf(2), request.get(SamsungKeys.METERING_MODE));
        // Phase AF mode 1 is expected even though no preference for it is stored.
        assertEquals(Integer.valueOf(1), request.get(SamsungKeys.PHASE_AF_MODE));
        assertEquals(Integer.valueOf(3), request.get(SamsungKeys.CONTROL_LIVE_HDR_LEVEL));
        assertEquals(Integer.valueOf(1), request.get(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE));
    }

    @Test
    public void everySessionKindReachesOnConfigured() throws Exception {
        // One output configuration at 640x480 for a SurfaceTexture, shared by the two
        // configuration-based calls.
        final List<OutputConfigurationHolder> configs = List.of(new OutputConfigurationHolder(
                new OutputConfiguration(new Size(640, 480), SurfaceTexture.class)));
        // The reprocessable sessions take a YUV_420_888 input at the same size.
        final InputConfiguration input = new InputConfiguration(640, 480, ImageFormat.YUV_420_888);
        final List<CameraConstrainedHighSpeedCaptureSession> highSpeed = new ArrayList<>();

        adapter.createSession(List.of(surface), recorder, handler);
        adapter.createSessionByOutputConfigurations(configs, recorder, handler);
        adapter.createReprocessableSession(input, List.of(surface), recorder, handler);
        adapter.createReprocessableSessionByConfigurations(input, configs, recorder, handler);
        // High-speed sessions report through their own callback type with the constrained session
        // class, so they are counted apart.
        adapter.createHighSpeedSession(List.of(surface), new HighSpeedSessionCallback() {
            public void onConfigured(CameraConstrainedHighSpeedCaptureSession session) { highSpeed.add(session); }
            public void onConfigureFailed(CameraCaptureSession session) {}
        }, handler);
        // Runs the posted callbacks; before this both lists are empty.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, configured.size());
        assertEquals(1, highSpeed.size());
    }

    @Test
    public void platformErrorsComeOutAsCameraRequestException() {
        // Closing and then idling lets the close finish, so later calls reach a closed device.
        adapter.close();
        shadowOf(Looper.getMainLooper()).idle();

        // The platform's IllegalStateException stays reachable as the cause.
        final CameraRequestException thrown = assertThrows(CameraRequestException.class,
                () -> adapter.createSession(List.of(surface), recorder, handler));
        assertTrue(thrown.getCause() instanceof IllegalStateException);
        // Checked with try/catch and a fail call, so returning a builder from a closed device also
        // fails the test.
        try {
            adapter.createRequest(CameraDevice.TEMPLATE_PREVIEW);
            fail("createRequest on a closed device returned a builder");
        } catch (Exception e) {
            assertTrue(e instanceof CameraRequestException);
            assertTrue(e.getCause() instanceof IllegalStateException);
        }
    }
}
