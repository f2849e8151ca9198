/*
 * Checks that the DOGFOOD build names the RELEASE provider class and the ENG build names another.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class SpecialTypesProviderBuildTest {

    @Test
    public void dogfoodAndReleaseShareProviderUnlikeEng() {
        String release = SpecialTypesProviderBuild.RELEASE.providerClassName;
        // Both comparisons go in one list, so a failure shows both results.
        assertEquals(List.of(true, false), List.of(
                SpecialTypesProviderBuild.DOGFOOD.providerClassName.equals(release),
                SpecialTypesProviderBuild.ENG.providerClassName.equals(release)));
    }
}
