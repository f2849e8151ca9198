/*
 * Pairs each constant with the fully qualified name of a provider class, held in
 * providerClassName; DOGFOOD and RELEASE share the same name.
 */
package unnamed;

public enum SpecialTypesProviderBuild {
    ENG("com.google.android.apps.camera.specialtypes.SpecialTypesProviderEng"),
    FISHFOOD("com.google.android.apps.camera.specialtypes.SpecialTypesProviderNext"),
    DOGFOOD("com.google.android.apps.camera.specialtypes.SpecialTypesProviderExynosMod"),
    RELEASE("com.google.android.apps.camera.specialtypes.SpecialTypesProviderExynosMod");

    /**
     * Holds all four constants in declaration order, the same order values() gives.
     */
    private static SpecialTypesProviderBuild[] ALL_PROVIDERS = {ENG, FISHFOOD, DOGFOOD, RELEASE};

    public final String providerClassName;

    SpecialTypesProviderBuild(final String providerClassName) {
        this.providerClassName = providerClassName;
    }
}
