/*
 * Pairs a flag's key with the value to use when nothing sets it.
 */
package unnamed;

/**
 * A named feature switch and its default.
 */
public final class FeatureFlag {

    public final String key;
    public final boolean defaultValue;

    public FeatureFlag(String key, boolean defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }
}
