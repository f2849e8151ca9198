/*
 * Checks that AfTriggerSequence's idle, start and cancel builders each return a bundle with auto
 * control and AF modes and the matching autofocus trigger. The template passed in must stay empty,
 * so every call works on a copy.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AfTriggerSequenceTest {

    /**
     * Reads a bundle's parameters into a map keyed by capture key. The cast throws
     * ClassCastException if the returned builder is not a CaptureRequestBundle. Map equality
     * ignores order, so only the key-value pairs are compared.
     */
    private static Map<CaptureRequest.Key<?>, Object> values(RequestBuilder rb) {
        Map<CaptureRequest.Key<?>, Object> map = new LinkedHashMap<>();
        for (CaptureParameter<?> p : ((CaptureRequestBundle) rb).parameters) {
            map.put(p.key, p.value);
        }
        return map;
    }

    /**
     * Idle and start also turn AE on and unlocked, while cancel sets only control mode, AF mode
     * and the trigger.
     */
    private static Map<CaptureRequest.Key<?>, Object> expected(int trigger, boolean withAe) {
        Map<CaptureRequest.Key<?>, Object> map = new LinkedHashMap<>();
        map.put(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        map.put(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_AUTO);
        if (withAe) {
            map.put(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
            map.put(CaptureRequest.CONTROL_AE_LOCK, false);
        }
        map.put(CaptureRequest.CONTROL_AF_TRIGGER, trigger);
        return map;
    }

    @Test
    public void triggersSetTheirValuesOnCopies() {
        // An empty preview template with no outputs, no failure listeners and no reprocess result.
        CaptureRequestBundle template = new CaptureRequestBundle(CameraDevice.TEMPLATE_PREVIEW,
                Set.of(), Set.of(), Optional.empty());
        AfTriggerSequence sequence = new AfTriggerSequence();

        assertEquals(expected(CameraMetadata.CONTROL_AF_TRIGGER_IDLE, true),
                values(sequence.idleAfTrigger(template)));
        assertEquals(expected(CameraMetadata.CONTROL_AF_TRIGGER_START, true),
                values(sequence.startAfTrigger(template)));
        assertEquals(expected(CameraMetadata.CONTROL_AF_TRIGGER_CANCEL, false),
                values(sequence.cancelAfTrigger(template)));
        // Any of the three calls above would leave parameters here if it wrote to the template
        // itself.
        assertTrue(template.parameters.isEmpty());
    }
}
