/*
 * The start command's host (a device and its system are not rebuilt here): runs the app under
 * Robolectric as a person would try it. It grants the camera permission, adds a back camera,
 * stores the preferences given in -Dprefs (key=value,...), starts the manifest's launcher activity,
 * hands the preview its SurfaceTexture as the renderer would and lays the window out again as the
 * system does, then clicks the views named in -Dclicks (view ids, in order). When the app
 * relaunches itself, it stops the exit and starts the recorded intent as a fresh activity. It
 * prints what the screen shows, the stored preferences, the relaunches and the requests the
 * camera session received, and saves target/screenshot.png.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.mdmitriev.gcam_protoryping.ManualFocusLayout;
import com.google.android.apps.camera.legacy.app.activity.main.CameraActivity;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.Permission;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppLauncher {

    /** Preferences that the app reads as numbers; all others are stored as strings. */
    private static final Set<String> INT_KEYS =
            Set.of("is_restarted", "hdr_plus_processing", "button_selection");

    private static final String[] TEMPLATES =
            {"custom", "preview", "still capture", "record", "video snapshot", "zero shutter lag", "manual"};
    private static final String[] AF_TRIGGERS = {"idle", "start", "cancel"};
    private static final String[] AF_MODES =
            {"off", "auto", "macro", "continuous video", "continuous picture", "edof"};

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private int relaunches;
    private boolean printing;
    private final Set<SurfaceTexture> previews = new HashSet<>();

    @Test
    public void run() throws Exception {
        play(true);
        report();
    }

    /**
     * Draws the screen after the same run. Robolectric draws only in its native graphics mode, in
     * which a Surface made from a SurfaceTexture is never valid, so the preview stays dark there.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void screenshot() throws Exception {
        play(false);
        final View screen = activity.getWindow().getDecorView();
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Software drawing leaves the preview's area empty, as no frames arrive: show it black.
        final Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(bitmap, 0, 0, null);
        final File file = new File("target/screenshot.png");
        try (OutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }

    private void play(boolean printing) {
        this.printing = printing;
        // The layout's context was fixed when its class was first loaded: in this JVM, perhaps by
        // an earlier run. A device loads it anew in each process.
        ReflectionHelpers.setStaticField(ManualFocusLayout.class, "app_context", app);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        addBackCamera(app);
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
        for (String pair : System.getProperty("prefs", "").split(",")) {
            if (pair.contains("=")) {
                final String key = pair.substring(0, pair.indexOf('=')).trim();
                final String value = pair.substring(pair.indexOf('=') + 1).trim();
                if (INT_KEYS.contains(key)) {
                    editor.putInt(key, Integer.parseInt(value));
                } else {
                    editor.putString(key, value);
                }
            }
        }
        editor.commit();
        CaptureSessionStandIn.BURSTS.clear();

        final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        print("start: " + launch.getComponent().getClassName());
        act(() -> start(launch));
        for (String name : System.getProperty("clicks", "").split(",")) {
            if (!name.isBlank()) {
                print("click: " + name.trim());
                final int id = app.getResources().getIdentifier(name.trim(), "id", app.getPackageName());
                act(() -> activity.findViewById(id).performClick());
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void print(String line) {
        if (printing) {
            System.out.println(line);
        }
    }

    /** Adds camera 0, facing back. */
    public static void addBackCamera(Context context) {
        final CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadowOf(context.getSystemService(CameraManager.class)).addCamera("0", characteristics);
    }

    /** Adds camera 0, facing back, and opens it. */
    public static CameraDevice openBackCamera(Context context) throws CameraAccessException {
        addBackCamera(context);
        final CameraDevice[] opened = new CameraDevice[1];
        context.getSystemService(CameraManager.class).openCamera("0", new CameraDevice.StateCallback() {
            public void onOpened(CameraDevice device) { opened[0] = device; }
            public void onDisconnected(CameraDevice device) {}
            public void onError(CameraDevice device, int error) {}
        }, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        return opened[0];
    }

    /** Hands the activity's preview a SurfaceTexture, as the renderer would. */
    public static SurfaceTexture showPreview(Activity activity) {
        final TextureView preview = activity.findViewById(
                activity.getResources().getIdentifier("preview", "id", activity.getPackageName()));
        final SurfaceTexture texture = new SurfaceTexture(0);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(
                texture, preview.getWidth(), preview.getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        return texture;
    }

    /** Starts the activity, hands it the preview and lays the window out again, as a device does. */
    private void start(Intent intent) {
        final ActivityController<CameraActivity> controller =
                Robolectric.buildActivity(CameraActivity.class, intent);
        activity = controller.get();
        controller.setup();
        previews.add(showPreview(activity));
        // A device lays a new window out several times; the focus presets show their choice from
        // the second pass on, and the third measures them again.
        for (int pass = 0; pass < 2; pass++) {
            relayout(activity.getWindow().getDecorView());
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void relayout(View view) {
        view.forceLayout();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                relayout(((ViewGroup) view).getChildAt(i));
            }
        }
        view.requestLayout();
    }

    /**
     * Runs an action; when the app exits to relaunch itself, starts the intent it left, as the
     * system would, and does so again until a start ends without an exit.
     */
    private void act(Runnable action) {
        while (true) {
            if (!ExitGuard.stopsExit(action)) {
                return;
            }
            relaunches++;
            final Intent next = shadowOf(app).getNextStartedActivity();
            print("relaunch: the app exited and started " + next.getComponent().getClassName());
            action = () -> start(next);
        }
    }

    private void report() {
        System.out.println("relaunches: " + relaunches);
        for (String name : new String[] {"buttonAuto", "buttonMacro", "buttonPortrait", "buttonInfinity"}) {
            final Button button = activity.findViewById(
                    app.getResources().getIdentifier(name, "id", app.getPackageName()));
            final int color = button.getCurrentTextColor();
            System.out.println("button " + button.getText() + ": "
                    + (button.getVisibility() == View.VISIBLE ? "shown" : "hidden") + ", "
                    + (color == Color.BLACK ? "active" : button.getBackground() instanceof ColorDrawable
                            ? "greyed" : "untouched"));
        }
        System.out.println("stored preferences: "
                + new TreeMap<>(PreferenceManager.getDefaultSharedPreferences(app).getAll()));
        for (CaptureSessionStandIn.Burst burst : CaptureSessionStandIn.BURSTS) {
            System.out.println((burst.repeating() ? "repeating" : "single") + " burst:");
            for (CaptureRequest request : burst.requests()) {
                System.out.println("  template " + TEMPLATES[request.get(CaptureRequest.CONTROL_CAPTURE_INTENT)]
                        + ", target " + request.getTargets().stream().map(surface ->
                                previews.contains(shadowOf(surface).getSurfaceTexture()) ? "preview" : "other")
                                .collect(Collectors.joining(" and "))
                        + ", AF trigger " + AF_TRIGGERS[request.get(CaptureRequest.CONTROL_AF_TRIGGER)]
                        + ", AF mode " + AF_MODES[request.get(CaptureRequest.CONTROL_AF_MODE)]
                        + ", focus distance " + request.get(CaptureRequest.LENS_FOCUS_DISTANCE));
            }
        }
    }

    /** Stops System.exit while an action runs, as the test host cannot let the app end the JVM. */
    public static final class ExitGuard extends SecurityManager {

        /** Runs the action and tells whether it tried to exit. */
        @SuppressWarnings("removal")
        public static boolean stopsExit(Runnable action) {
            final SecurityManager previous = System.getSecurityManager();
            System.setSecurityManager(new ExitGuard());
            try {
                action.run();
                return false;
            } catch (ExitStopped stopped) {
                return true;
            } finally {
                System.setSecurityManager(previous);
            }
        }

        /**
         * Throws on every exit status, unlike SecurityManager's own checkExit, which throws only
         * when the exit permission is denied; the throw unwinds the app's call back to stopsExit.
         */
        @Override
        public void checkExit(int status) {
            throw new ExitStopped();
        }

        /**
         * Allows every permission, unlike SecurityManager, whose checkPermission throws when the
         * access controller denies it, so the app keeps running while the guard is installed.
         */
        @Override
        public void checkPermission(Permission permission) {
        }

        /**
         * Allows every permission in any context too, where SecurityManager throws for a context
         * that is not an AccessControlContext or whose checks deny it.
         */
        @Override
        public void checkPermission(Permission permission, Object context) {
        }
    }

    private static final class ExitStopped extends SecurityException {
    }
}
