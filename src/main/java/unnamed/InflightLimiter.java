package unnamed;

/**
 * Bounds the shots being processed at once.
 */
public interface InflightLimiter {
}
