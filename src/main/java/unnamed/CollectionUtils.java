/*
 * Makes read-only snapshot lists from collections.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Collection helpers.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /** An unmodifiable copy, in the same order; null elements are kept. */
    public static <T> List<T> copyOf(Collection<? extends T> items) {
        // A snapshot: later changes to the source don't show, and changing the result throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(new ArrayList<>(items));
    }
}
