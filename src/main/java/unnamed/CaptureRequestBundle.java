/*
 * Records a request's parts without touching the platform, so a bundle can be copied and adjusted
 * before a request is built from it.
 */
package unnamed;

import android.hardware.camera2.CaptureRequest;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * Everything one capture request needs: its template, outputs, listeners, parameters in the order
 * they are set, and for a reprocess request its input.
 */
public final class CaptureRequestBundle implements RequestBuilder {

    public final int templateType;
    public final Set<CaptureOutputSource> outputSources;
    public final Set<RequestFailureListener> listeners;
    public final List<CaptureParameter> parameters = new ArrayList<>();
    public final Optional<CaptureResultHolder> reprocessInput;

    public CaptureRequestBundle(int templateType, Set<CaptureOutputSource> outputSources,
            Set<RequestFailureListener> listeners, Optional<CaptureResultHolder> reprocessInput) {
        this.templateType = templateType;
        // The LinkedHashSet copies keep insertion order and drop duplicates. They also stop later
        // changes to the caller's sets from reaching this bundle.
        this.outputSources = new LinkedHashSet<>(outputSources);
        this.listeners = new LinkedHashSet<>(listeners);
        this.reprocessInput = reprocessInput;
    }

    @Override
    public <T> void set(CaptureRequest.Key<T> key, T value) {
        // Appends rather than replaces: setting one key twice keeps both entries, with the later
        // one last.
        parameters.add(new CaptureParameter<>(key, value));
    }

    @Override
    public CaptureRequestBundle copy() {
        final CaptureRequestBundle copy =
                new CaptureRequestBundle(templateType, outputSources, listeners, reprocessInput);
        // The copy owns its sets and its parameter list, so set() on it leaves this bundle as it
        // was.
        copy.parameters.addAll(parameters);
        return copy;
    }
}
