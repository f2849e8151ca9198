/*
 * Asks the platform Surface whether it is still valid.
 */
package unnamed;

import android.view.Surface;

/**
 * Tells whether a surface can still take frames.
 */
public class SurfaceChecker {

    public boolean isValid(Surface surface) {
        return surface.isValid();
    }
}
