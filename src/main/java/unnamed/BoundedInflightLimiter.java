/*
 * Holds a maximum count of shots in flight, fixed at construction and read through a public final
 * field.
 */
package unnamed;

/**
 * An {@link InflightLimiter} with a fixed maximum of shots in flight.
 */
public final class BoundedInflightLimiter implements InflightLimiter {

    public final int maxInflightShots;

    public BoundedInflightLimiter(int maxInflightShots) {
        this.maxInflightShots = maxInflightShots;
    }
}
