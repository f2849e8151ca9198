/*
 * A copy takes later set() calls without changing the request it came from.
 */
package unnamed;

import android.hardware.camera2.CaptureRequest;

/**
 * A request under construction: values are set on it, and a copy can be changed apart from it.
 */
public interface RequestBuilder {

    <T> void set(CaptureRequest.Key<T> key, T value);

    RequestBuilder copy();
}
