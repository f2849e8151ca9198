/*
 * Chooses between a repeating burst and a one-time burst.
 */
package unnamed;

/**
 * Whether a burst is sent once or repeats until replaced.
 */
public enum RequestType {
    REPEATING,
    NON_REPEATING
}
