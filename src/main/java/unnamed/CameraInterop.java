/*
 * Unwraps holders through their package-private fields, giving back platform objects for the
 * platform's own calls.
 */
package unnamed;

import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.OutputConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the app's holders back into the platform objects they hold.
 */
public final class CameraInterop {

    private CameraInterop() {
    }

    public static TotalCaptureResult unwrapResult(CaptureResultHolder holder) {
        return holder.result;
    }

    public static List<OutputConfiguration> unwrapOutputConfigurations(List holders) {
        final List<OutputConfiguration> configurations = new ArrayList<>(holders.size());
        // The raw list is cast unchecked, so an element that is not an OutputConfigurationHolder
        // throws ClassCastException here; list order is kept.
        for (OutputConfigurationHolder holder : (List<OutputConfigurationHolder>) holders) {
            configurations.add(holder.configuration);
        }
        return configurations;
    }
}
