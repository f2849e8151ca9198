/*
 * Throws IllegalArgumentException with the given message when a condition is false, and returns
 * quietly otherwise.
 */
package unnamed;

/**
 * Argument checks.
 */
public final class FeatureFlagGuard {

    private FeatureFlagGuard() {
    }

    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }
}
