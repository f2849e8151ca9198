/*
 * Serves as its own output for every request, with one fixed surface and no listener.
 */
package unnamed;

import android.view.Surface;

import java.util.Collections;
import java.util.Set;

/**
 * Outputs on one plain surface, such as the preview's. The surface belongs to its view, so
 * releasing an output leaves it as it is.
 */
public final class SurfaceOutputSource implements CaptureOutputSource, CaptureOutput {

    private final Surface surface;

    public SurfaceOutputSource(Surface surface) {
        this.surface = surface;
    }

    @Override
    public CaptureOutput createOutput() {
        return this;
    }

    @Override
    public CaptureOutput createRepeatingOutput() {
        return this;
    }

    @Override
    public Set<Surface> getSurfaces() {
        // Returns a new one-element immutable set on each call.
        return Collections.singleton(surface);
    }

    @Override
    public Object getListener() {
        // Null: no listener hears of requests on this output.
        return null;
    }

    /**
     * Does nothing, so the same object can be handed out again after release.
     */
    @Override
    public void release() {
    }
}
