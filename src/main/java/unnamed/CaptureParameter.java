/*
 * Pairs a request key with its value; both share one type, so only a matching value fits, and both
 * are final.
 */
package unnamed;

import android.hardware.camera2.CaptureRequest;

/**
 * One value that a request sets.
 */
public final class CaptureParameter<T> {

    public final CaptureRequest.Key<T> key;
    public final T value;

    public CaptureParameter(CaptureRequest.Key<T> key, T value) {
        this.key = key;
        this.value = value;
    }
}
