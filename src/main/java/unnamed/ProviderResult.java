package unnamed;

/**
 * What a provider resolution gives.
 */
public interface ProviderResult {
}
