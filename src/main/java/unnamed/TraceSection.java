/*
 * Each end() closes the latest begin() on the same thread, so calls must pair in order.
 */
package unnamed;

import android.os.Trace;

/**
 * Marks a section of work in the system trace.
 */
public class TraceSection {

    public void begin(String name) {
        Trace.beginSection(name);
    }

    public void end() {
        Trace.endSection();
    }
}
