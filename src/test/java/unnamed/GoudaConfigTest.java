/*
 * Checks GoudaConfig's two factories. The inflight limiter takes its bound from a global setting,
 * or 5 when the setting is unset. The provider resolver calls the lazy provider only when
 * GoudaState.current is set and either the supported or the enabled global flag is 1; otherwise it
 * returns NoOpProviderResult.INSTANCE.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.ContentResolver;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoudaConfigTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @After
    public void tearDown() {
        GoudaState.current = null;
    }

    @Test
    public void inflightLimiterUsesSettingOrFive() {
        CameraPreferences prefs = new CameraPreferences(resolver, new CameraConfigHost(resolver),
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        // The cast reaches maxInflightShots and fails if the factory returns another limiter type.
        // With the setting unset the bound is 5.
        assertEquals(5, ((BoundedInflightLimiter) GoudaConfig.createInflightLimiter(prefs)).maxInflightShots);
        // The setting is read on each factory call, so 3 takes effect without rebuilding prefs.
        Settings.Global.putString(resolver, "camera:max_gouda_inflight_shots", "3");
        assertEquals(3, ((BoundedInflightLimiter) GoudaConfig.createInflightLimiter(prefs)).maxInflightShots);
    }

    @Test
    public void goudaProviderResolvesOnlyWhenOnAndPresent() {
        CameraConfigHost host = new CameraConfigHost(resolver);
        ProviderResult result = new ProviderResult() { };
        LazyProvider<ProviderResult> provider = () -> result;
        GoudaState.current = new GoudaState();
        // Throws if called, which proves the resolver does not touch the provider when it returns
        // the no-op result.
        LazyProvider<ProviderResult> failing = () -> {
            throw new AssertionError("provider called");
        };
        // The state is set but neither flag is, so the no-op result comes back.
        assertSame(NoOpProviderResult.INSTANCE, GoudaConfig.resolveGoudaProvider(failing, host));

        Settings.Global.putString(resolver, "camera:gouda_supported", "1");
        assertSame(result, GoudaConfig.resolveGoudaProvider(provider, host));

        // With supported back at 0, enabled 1 alone is enough.
        Settings.Global.putString(resolver, "camera:gouda_supported", "0");
        Settings.Global.putString(resolver, "camera:gouda_enabled", "1");
        assertSame(result, GoudaConfig.resolveGoudaProvider(provider, host));
        // Clearing the state gives the no-op result even with enabled still at 1.
        GoudaState.current = null;
        assertSame(NoOpProviderResult.INSTANCE, GoudaConfig.resolveGoudaProvider(failing, host));
    }
}
