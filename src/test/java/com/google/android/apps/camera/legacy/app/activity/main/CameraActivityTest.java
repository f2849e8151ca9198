/*
 * Drives CameraActivity through its lifecycle under Robolectric and checks the camera traffic
 * recorded by CaptureSessionStandIn. After setup the four preset buttons must be visible. The
 * first burst must be a repeating preview request aimed at the preview texture. A tap on the
 * preview must send a cancel-then-start autofocus burst, and a tap after pause must send nothing.
 * The static BURSTS list is the only channel between the activity and the assertions, so it is
 * cleared before the activity starts.
 */
package com.google.android.apps.camera.legacy.app.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.preference.PreferenceManager;
import android.view.View;

import com.example.mdmitriev.gcam_protoryping.ManualFocusLayout;
import com.example.mdmitriev.gcam_protoryping.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.AppLauncher;
import standin.CaptureSessionStandIn;
import standin.CaptureSessionStandIn.Burst;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void startShowsPresetsRunsPreviewAndFocusesOnTap() {
        final Application app = RuntimeEnvironment.getApplication();
        // ManualFocusLayout reads its context from this static field, so it is set before the
        // activity inflates its layout.
        ReflectionHelpers.setStaticField(ManualFocusLayout.class, "app_context", app);
        // commit writes synchronously, so the flag is stored before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("is_restarted", 1).commit();
        // Grants CAMERA to the application so the activity's permission check passes.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AppLauncher.addBackCamera(app);
        // BURSTS is static and outlives a single test, so index 0 below is this activity's first
        // burst only if the list starts empty.
        CaptureSessionStandIn.BURSTS.clear();

        // setup() runs create, start, postCreate, resume and visible in that order.
        final ActivityController<CameraActivity> controller =
                Robolectric.buildActivity(CameraActivity.class).setup();
        final CameraActivity activity = controller.get();
        for (int id : new int[] {R.id.buttonAuto, R.id.buttonMacro, R.id.buttonPortrait, R.id.buttonInfinity}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // showPreview gives the activity a SurfaceTexture, and the repeating preview request is
        // expected to target this same texture.
        final SurfaceTexture preview = AppLauncher.showPreview(activity);

        // Index 0 is the first burst submitted once the preview appeared, and it must be
        // repeating.
        final Burst burst = CaptureSessionStandIn.BURSTS.get(0);
        assertTrue(burst.repeating());
        final CaptureRequest request = burst.requests().get(0);
        assertEquals(CameraMetadata.CONTROL_CAPTURE_INTENT_PREVIEW,
                (int) request.get(CaptureRequest.CONTROL_CAPTURE_INTENT));
        // The request has a single target surface, and its shadow exposes the texture it was built
        // on, which must be the preview.
        assertEquals(preview, shadowOf(request.getTargets().iterator().next()).getSurfaceTexture());
        assertEquals(CameraMetadata.CONTROL_AF_TRIGGER_IDLE, (int) request.get(CaptureRequest.CONTROL_AF_TRIGGER));

        // A tap submits a second burst of two requests, in order: AF cancel, then AF start.
        activity.findViewById(R.id.preview).performClick();
        final List<CaptureRequest> tap = CaptureSessionStandIn.BURSTS.get(1).requests();
        assertEquals(CameraMetadata.CONTROL_AF_TRIGGER_CANCEL, (int) tap.get(0).get(CaptureRequest.CONTROL_AF_TRIGGER));
        assertEquals(CameraMetadata.CONTROL_AF_TRIGGER_START, (int) tap.get(1).get(CaptureRequest.CONTROL_AF_TRIGGER));

        // After pause a tap must submit nothing, so the count stays at the two bursts recorded
        // before.
        controller.pause();
        activity.findViewById(R.id.preview).performClick();
        assertEquals(2, CaptureSessionStandIn.BURSTS.size());
    }
}
