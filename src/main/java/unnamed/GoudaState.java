/*
 * The field is volatile and static, so a write on one thread shows to readers on other threads.
 */
package unnamed;

/**
 * The running Gouda instance, or null while there is none.
 */
public final class GoudaState {

    public static volatile GoudaState current;
}
