/*
 * Shows the back camera's preview on the view's texture and turns taps on it into focus requests.
 * Setup runs through chained platform callbacks on the main looper. An available texture is
 * wrapped in a Surface and, with the camera permission, the first back-facing camera opens. The
 * open device gets a session whose only output is that surface, and the configured session gets a
 * submitter, a preview bundle and a repeating burst. focus() does nothing until the submitter
 * exists, so taps before the preview starts or after a pause are ignored.
 */
package com.google.android.apps.camera.legacy.app.activity.main;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.example.mdmitriev.gcam_protoryping.R;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import unnamed.AfTriggerSequence;
import unnamed.CameraConfigHost;
import unnamed.CameraDeviceAdapter;
import unnamed.CameraPreferences;
import unnamed.CameraRequestException;
import unnamed.CameraSessionHolder;
import unnamed.CaptureRequestBundle;
import unnamed.CaptureRequestSubmitter;
import unnamed.RequestType;
import unnamed.SessionStateCallback;
import unnamed.SurfaceChecker;
import unnamed.SurfaceOutputSource;
import unnamed.TraceSection;

/**
 * The launcher activity: shows the preview with the focus presets, and keeps the back camera's
 * preview running; a tap on the preview focuses.
 */
public class CameraActivity extends Activity implements TextureView.SurfaceTextureListener {

    private static final String TAG = "CameraActivity";

    /**
     * Every camera and session callback is posted to the main looper, the same thread as clicks
     * and lifecycle calls, so the fields below need no locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AfTriggerSequence afTrigger = new AfTriggerSequence();
    private CameraPreferences preferences;
    private Surface previewSurface;
    private CameraDeviceAdapter device;
    /**
     * Null until the session is configured, and null again after onPause; focus() checks it.
     */
    private CaptureRequestSubmitter submitter;
    /**
     * Uses the preview template, with the preview surface as its only output and no failure
     * listeners; the repeating burst and every focus burst are built from it.
     */
    private CaptureRequestBundle previewBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // First, since the device adapter and the submitter read its static getters.
        preferences = new CameraPreferences(getContentResolver(),
                new CameraConfigHost(getContentResolver()),
                PreferenceManager.getDefaultSharedPreferences(this));
        setContentView(R.layout.activity_camera);
        final TextureView preview = findViewById(R.id.preview);
        preview.setSurfaceTextureListener(this);
        preview.setOnClickListener(v -> focus());
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        previewSurface = new Surface(texture);
        // Without the permission, the camera opens from onRequestPermissionsResult once it is
        // granted; previewSurface is set before either path runs.
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openBackCamera();
        } else {
            requestPermissions(new String[] {Manifest.permission.CAMERA}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // Only the first result matters, since one permission was asked for. The request code is
        // not checked, and a denial or an empty result leaves the camera closed.
        if (results.length > 0 && results[0] == PackageManager.PERMISSION_GRANTED) {
            openBackCamera();
        }
    }

    private void openBackCamera() {
        final CameraManager manager = getSystemService(CameraManager.class);
        try {
            // Opens the first back-facing camera in the platform's id order and then returns, so
            // only one device opens.
            for (String id : manager.getCameraIdList()) {
                final Integer facing =
                        manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                // LENS_FACING may be absent; the null check keeps the unboxing comparison from
                // throwing.
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    manager.openCamera(id, new CameraDevice.StateCallback() {
                        @Override
                        public void onOpened(CameraDevice camera) {
                            startSession(camera);
                        }

                        @Override
                        public void onDisconnected(CameraDevice camera) {
                            camera.close();
                        }

                        @Override
                        public void onError(CameraDevice camera, int error) {
                            Log.e(TAG, "Camera error " + error);
                            camera.close();
                        }
                    }, handler);
                    return;
                }
            }
            Log.e(TAG, "No back camera");
        } catch (CameraAccessException | SecurityException e) {
            Log.e(TAG, "Could not open the camera", e);
        }
    }

    private void startSession(CameraDevice camera) {
        device = new CameraDeviceAdapter(camera);
        try {
            // The preview surface is the session's single output, so requests built from
            // previewBundle may target only that surface.
            device.createSession(Collections.singletonList(previewSurface),
                    new SessionStateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            startPreview(session);
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            Log.e(TAG, "Session configuration failed");
                        }
                    }, handler);
        } catch (CameraRequestException e) {
            Log.e(TAG, "Could not create the session", e);
        }
    }

    private void startPreview(CameraCaptureSession session) {
        submitter = new CaptureRequestSubmitter(new CameraSessionHolder(session, device),
                new SurfaceChecker(), handler, new TraceSection());
        previewBundle = new CaptureRequestBundle(CameraDevice.TEMPLATE_PREVIEW,
                Collections.singleton(new SurfaceOutputSource(previewSurface)),
                Collections.emptySet(), Optional.empty());
        // Sends a one-request repeating burst, the idle AF trigger form of the bundle, which keeps
        // streaming until it is replaced.
        submit(Collections.singletonList(afTrigger.idleAfTrigger(previewBundle)),
                RequestType.REPEATING);
    }

    private void focus() {
        if (submitter != null) {
            // List order is burst order, so cancel is sent before start; NON_REPEATING sends the
            // pair once and leaves the repeating preview in place.
            submit(List.of(afTrigger.cancelAfTrigger(previewBundle),
                    afTrigger.startAfTrigger(previewBundle)), RequestType.NON_REPEATING);
        }
    }

    /**
     * Failures are logged and swallowed: the caller never sees them and nothing retries.
     */
    private void submit(List bundles, RequestType type) {
        try {
            submitter.submitRequest(bundles, type);
        } catch (CameraRequestException e) {
            Log.e(TAG, "Request failed", e);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pause before the camera opened, or a second pause, does nothing; clearing submitter
        // turns taps into no-ops.
        if (device != null) {
            device.close();
            device = null;
            submitter = null;
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Returning true lets the TextureView release the SurfaceTexture itself after this call.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
