/*
 * Takes bundles as a raw list together with a RequestType; refusals throw CameraRequestException.
 */
package unnamed;

import java.util.List;

/**
 * Sends lists of {@link CaptureRequestBundle}s to the camera.
 */
public interface RequestSubmitter {

    void submitRequest(List requestBundles, RequestType requestType) throws CameraRequestException;
}
