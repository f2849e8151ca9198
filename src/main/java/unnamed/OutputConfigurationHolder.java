/*
 * The field is package-private; CameraInterop.unwrapOutputConfigurations pulls it out and keeps
 * list order.
 */
package unnamed;

import android.hardware.camera2.params.OutputConfiguration;

/**
 * Holds one platform output configuration of a session.
 */
public final class OutputConfigurationHolder {

    final OutputConfiguration configuration;

    public OutputConfigurationHolder(OutputConfiguration configuration) {
        this.configuration = configuration;
    }
}
