/*
 * Puts off making a value until get() is called.
 */
package unnamed;

/**
 * Makes its value only when asked.
 */
public interface LazyProvider<T> {

    T get();
}
