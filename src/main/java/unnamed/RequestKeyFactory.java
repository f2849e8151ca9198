/*
 * Counts up from 1 in an AtomicLong, so each key is a distinct boxed Long, even across threads.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Makes the keys that tag requests, a new one on each call.
 */
public final class RequestKeyFactory {

    private final AtomicLong nextKey = new AtomicLong();

    public Object createKey() {
        return nextKey.incrementAndGet();
    }
}
