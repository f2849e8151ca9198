/*
 * Passes each call to the platform builder, so a set, target or tag takes effect on every request
 * built after it.
 */
package unnamed;

import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

/**
 * Wraps the platform's CaptureRequest.Builder.
 */
public final class CaptureRequestBuilder {

    private final CaptureRequest.Builder builder;

    public CaptureRequestBuilder(CaptureRequest.Builder builder) {
        this.builder = builder;
    }

    public <T> void set(CaptureRequest.Key<T> key, T value) {
        builder.set(key, value);
    }

    public void addTarget(Surface surface) {
        builder.addTarget(surface);
    }

    public void setTag(Object tag) {
        builder.setTag(tag);
    }

    /**
     * Each build() makes a new request from the builder's current state.
     */
    public CaptureRequest build() {
        return builder.build();
    }
}
