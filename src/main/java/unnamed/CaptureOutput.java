/*
 * Gives the surfaces one request targets and a listener object; release ends the output's use.
 */
package unnamed;

import android.view.Surface;

import java.util.Set;

/**
 * The surfaces one request writes to, and who hears of it.
 */
public interface CaptureOutput {

    Set<Surface> getSurfaces();

    Object getListener();

    void release();
}
