/*
 * Checks that constructing CameraPreferences derives the device configuration flags on the given
 * CameraConfigHost, and the static bitrate, from stored preferences. Its getters must read
 * preferences at call time, and a locally stored value must win over a global setting with the
 * same key. Each test builds its own host over the application's content resolver, while sBitrate
 * is static and is rewritten by every construction.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraPreferencesTest {

    private ContentResolver resolver;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Each call builds a new instance over the same resolver and preferences, so values written
     * before it are visible to construction.
     */
    private CameraPreferences create(CameraConfigHost host) {
        return new CameraPreferences(resolver, host, prefs);
    }

    @Test
    public void constructionDerivesDeviceConfigFromStoredValues() {
        CameraConfigHost host = new CameraConfigHost(resolver);
        // Camera config 3 is expected to select image mode five and not seven, and smart burst
        // pref 1 turns smart burst on.
        prefs.edit().putString("pref_config_camera_key", "3").putString("pref_sbe_key", "1").commit();
        create(host);
        assertTrue(host.deviceConfig.imageModeFive);
        assertFalse(host.deviceConfig.imageModeSeven);
        assertTrue(host.deviceConfig.smartBurstEnabled);
        // No bitrate is stored, so sBitrate takes 40000000.
        assertEquals(40000000, CameraPreferences.sBitrate);

        // Rebuilding with config 1, the smart burst pref removed and bitrate 20000000 flips both
        // image modes, turns smart burst off and parses the bitrate string into sBitrate. The same
        // host is reused, so its flags are overwritten rather than set on a new object.
        prefs.edit().putString("pref_config_camera_key", "1").remove("pref_sbe_key")
                .putString("pref_bitrate_key", "20000000").commit();
        create(host);
        assertFalse(host.deviceConfig.imageModeFive);
        assertTrue(host.deviceConfig.imageModeSeven);
        assertFalse(host.deviceConfig.smartBurstEnabled);
        assertEquals(20000000, CameraPreferences.sBitrate);
    }

    @Test
    public void countsFollowParametersPreference() {
        CameraPreferences cp = create(new CameraConfigHost(resolver));
        // Without the parameters pref the counts are 8, 10 and 7.
        assertEquals(8, cp.getMaxHdrPlusBurstFrameCount());
        assertEquals(10, cp.getMaxHdrPlusImageReaderImageCount());
        assertEquals(7, cp.getMaxImageReaderImageCount());

        // Changed after construction yet seen by the getters, so they read the pref on each call;
        // value 4 gives 9, 13 and 8.
        prefs.edit().putString("pref_parameters_camera_key", "4").commit();
        assertEquals(9, cp.getMaxHdrPlusBurstFrameCount());
        assertEquals(13, cp.getMaxHdrPlusImageReaderImageCount());
        assertEquals(8, cp.getMaxImageReaderImageCount());
    }

    @Test
    public void storedLocalPrefBeatsGlobalSetting() {
        CameraPreferences cp = create(new CameraConfigHost(resolver));
        // With no local value, the global setting 1 enables ZSL.
        Settings.Global.putString(resolver, "camera:zsl_enabled", "1");
        assertTrue(cp.isZslEnabled());
        // A stored local false under the same key overrides the global 1.
        prefs.edit().putBoolean("camera:zsl_enabled", false).commit();
        assertFalse(cp.isZslEnabled());
    }

    @Test
    public void nonNumericStoredValueThrows() {
        CameraPreferences cp = create(new CameraConfigHost(resolver));
        // The pref is parsed on read, so a non-numeric value makes the getter throw
        // NumberFormatException rather than fall back to a default.
        prefs.edit().putString("pref_parameters_camera_key", "high").commit();
        assertThrows(NumberFormatException.class, cp::getMaxImageReaderImageCount);
    }
}
