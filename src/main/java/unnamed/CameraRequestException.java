/*
 * Checked, so callers must handle a refused request; getCause() gives the platform's exception.
 */
package unnamed;

/**
 * A camera request or session that the platform refused; the platform's exception is the cause.
 */
public class CameraRequestException extends Exception {

    public CameraRequestException(Throwable cause) {
        super(cause);
    }
}
