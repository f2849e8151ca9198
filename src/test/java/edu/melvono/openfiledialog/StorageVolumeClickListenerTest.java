/*
 * Checks that StorageVolumeClickListener, on a dialog click, looks up the storage service through
 * the context it was given. A failure in that lookup must become a long toast carrying the
 * exception message, plus a stack trace on standard error. StorageContext sits between the
 * listener and the Robolectric application: it records each service class asked for and throws a
 * preset exception when one is given.
 */
package edu.melvono.openfiledialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Process;
import android.os.storage.StorageManager;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
public class StorageVolumeClickListenerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Wraps the application. asked records every class passed to getSystemServiceName in call
     * order, and a non-null failure is thrown before any lookup.
     */
    private static final class StorageContext extends ContextWrapper {
        final List<Class<?>> asked = new ArrayList<>();
        final RuntimeException failure;

        StorageContext(Application app, RuntimeException failure) {
            super(app);
            this.failure = failure;
        }

        @Override
        public String getSystemServiceName(Class<?> serviceClass) {
            asked.add(serviceClass);
            // With failure null the call goes through to the application, so the StorageManager
            // shadow is used.
            if (failure != null) {
                throw failure;
            }
            return super.getSystemServiceName(serviceClass);
        }
    }

    @Test
    public void clickReadsVolumesWithoutToast() {
        // Registers one mounted volume so the lookup returns a manager that has a volume to read.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "sd", new File("/storage/sd"), "SD card", Process.myUserHandle(), "mounted").build());
        StorageContext context = new StorageContext(app, null);
        // The dialog argument is null, so this passes only if onClick does not use it for this
        // button.
        new StorageVolumeClickListener(context).onClick(null, DialogInterface.BUTTON_POSITIVE);
        // Exactly one lookup, for StorageManager, and no toast show that the click finished
        // without an error.
        assertEquals(List.of(StorageManager.class), context.asked);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failingLookupShowsLongToastWithMessage() {
        StorageContext context = new StorageContext(app, new IllegalStateException("no storage"));
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        // Standard error is swapped for a buffer so the printed stack trace can be read. The
        // finally block restores it even if onClick throws, so later tests write to the real
        // stream.
        System.setErr(new PrintStream(err, true));
        try {
            new StorageVolumeClickListener(context).onClick(null, DialogInterface.BUTTON_POSITIVE);
        } finally {
            System.setErr(stderr);
        }
        // The trace names the exception class with its message, while the toast shows the message
        // alone.
        assertTrue(err.toString().contains("java.lang.IllegalStateException: no storage"));
        assertEquals("no storage", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }
}
