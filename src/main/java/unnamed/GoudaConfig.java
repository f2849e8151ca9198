package unnamed;

/**
 * Gouda related feature flags and factories.
 */
public final class GoudaConfig {

    public static final FeatureFlag secureImageFlag = new FeatureFlag("camera.gouda_sec_img", false);
    public static final FeatureFlag debugImageFlag = new FeatureFlag("camera.gouda_debug_img", false);
    public static final FeatureFlag rawImageFlag = new FeatureFlag("camera.gouda.raw", false);
    /**
     * Unlike the other Gouda flags, this one defaults to on.
     */
    public static final FeatureFlag frontCameraFlag = new FeatureFlag("camera.gouda.front", true);

    /**
     * Creates a {@link BoundedInflightLimiter} with the configured maximum number of
     * inflight shots (5 by default).
     */
    public static InflightLimiter createInflightLimiter(CameraPreferences preferences) {

        // Reads the limit through preferences.resolver under this key and passes it to the
        // limiter as is.
        return new BoundedInflightLimiter(ConfigReader.getInt(
                preferences.resolver, "camera:max_gouda_inflight_shots", 5));
    }

    /**
     * Either the enabled check or the supported check is enough to continue.
     */
    public static ProviderResult resolveGoudaProvider(
                LazyProvider goudaProvider,
                CameraConfigHost configHost) {

        // Only resolve the provider if Gouda is enabled and an instance is present.
        if (!(configHost.isGoudaEnabled() || configHost.isGoudaSupported())) {

            return NoOpProviderResult.INSTANCE;
        }

        // goudaProvider.get() is reached only when GoudaState.current is non-null; otherwise the
        // provider is never asked.
        return (GoudaState.current == null) ? NoOpProviderResult.INSTANCE : (ProviderResult) goudaProvider.get();
    }
}
