/*
 * One shared constant, compared by identity, stands for using no provider.
 */
package unnamed;

/**
 * The result when no provider is used.
 */
public enum NoOpProviderResult implements ProviderResult {
    INSTANCE
}
