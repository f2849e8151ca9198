/*
 * A public static int that any code writes and reads without locking.
 */
package unnamed;

/**
 * Values shared across the camera code.
 */
public final class cokMod {

    /** The last ISO that an auto-exposure mode calculated. */
    public static int setAutoIso;

    private cokMod() {
    }
}
