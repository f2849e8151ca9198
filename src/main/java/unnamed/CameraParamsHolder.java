/*
 * Ties the camera parameters to one CameraConfigHost, fixed at construction.
 */
package unnamed;

/**
 * The camera parameters of one configuration host.
 */
public final class CameraParamsHolder {

    public final CameraConfigHost configHost;

    public CameraParamsHolder(CameraConfigHost configHost) {
        this.configHost = configHost;
    }
}
