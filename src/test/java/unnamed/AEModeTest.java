/*
 * Checks AEMode's exposure arithmetic through FixedAeMode, whose calculate starts from the
 * constructor's exposure time and sensitivity and leaves all adjustment to doAntibandingAdjustment
 * with the upper exposure bound. Each case gives digital gain, analog gain, exposure time in ms,
 * the longest exposure in ns, an antibanding mode and a target. The expected results fit the
 * target divided by digital × analog × time as the factor to reach.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AEModeTest {

    private static final class FixedAeMode extends AEMode {
        FixedAeMode(float digital, float analog, float timeMs, long maxNs,
                AntibandingMode mode, float target) {
            super(digital, analog, timeMs, 100, 3200, 100_000L, maxNs, 800, mode, target);
        }

        @Override
        public void calculate() {
            // Takes the inputs as the starting point instead of the base class calculation, so
            // each expected value comes from doAntibandingAdjustment alone.
            calculatedExposureTime = exposure_time_ms;
            calculatedSensitivity = sensitivity;
            doAntibandingAdjustment(exposureRangeHighMs);
        }
    }

    private static AEMode calculated(float digital, float analog, float timeMs, long maxNs,
            AEMode.AntibandingMode mode, float target) {
        AEMode ae = new FixedAeMode(digital, analog, timeMs, maxNs, mode, target);
        ae.calculate();
        return ae;
    }

    @Test
    public void scalingUpPastLongestExposureMovesRestToAnalogGain() {
        // Target 60 over 1 × 1 × 10 asks for six times more. Time can only grow to 40 ms (four
        // times), so the remaining 1.5 shows up as sensitivity 150.
        AEMode ae = calculated(1f, 1f, 10f, 40_000_000L, AEMode.AntibandingMode.OFF, 60f);
        assertEquals(40_000_000L, ae.getCalculatedExposureTime());
        assertEquals(150, ae.getCalculatedSensitivity());
    }

    @Test
    public void scalingDownStopsEachGainAtOne() {
        AEMode.AntibandingMode off = AEMode.AntibandingMode.OFF;
        // The start is 4 × 2 × 10 = 80. Target 40 halves it by dropping digital gain from 4 to 2,
        // leaving 10 ms and sensitivity 400. Target 16 takes digital to 1 and analog from 2 to
        // 1.6, giving 160. Target 8 needs both gains at 1 and then shortens the time to 8 ms.
        AEMode digitalOnly = calculated(4f, 2f, 10f, 66_666_666L, off, 40f);
        assertEquals(10_000_000L, digitalOnly.getCalculatedExposureTime());
        assertEquals(400, digitalOnly.getCalculatedSensitivity());
        AEMode analogToo = calculated(4f, 2f, 10f, 66_666_666L, off, 16f);
        assertEquals(10_000_000L, analogToo.getCalculatedExposureTime());
        assertEquals(160, analogToo.getCalculatedSensitivity());
        AEMode timeToo = calculated(4f, 2f, 10f, 66_666_666L, off, 8f);
        assertEquals(8_000_000L, timeToo.getCalculatedExposureTime());
        assertEquals(100, timeToo.getCalculatedSensitivity());
    }

    @Test
    public void antibandingSnapsExposureToFlickerPeriod() {
        // Target 45 asks for 45 ms, but with 50 Hz antibanding the time snaps down to 40 ms, a
        // multiple of the 10 ms flicker period. The missing 45/40 = 1.125 becomes sensitivity
        // 112.5, expected rounded to 113 both here and in cokMod.setAutoIso.
        AEMode ae = calculated(1f, 1f, 10f, 66_666_666L, AEMode.AntibandingMode.HZ50, 45f);
        assertEquals(40_000_000L, ae.getCalculatedExposureTime());
        assertEquals(113, ae.getCalculatedSensitivity());
        assertEquals(113, cokMod.setAutoIso);
    }

    @Test
    public void gainSplitsAboveMaxAnalogGain() {
        // A total gain of 16 at unchanged time splits into analog 8 and digital 2, while
        // cokMod.setAutoIso gets the full 1600. A gain of 4 stays all analog.
        AEMode high = calculated(1f, 16f, 10f, 66_666_666L, AEMode.AntibandingMode.OFF, 160f);
        assertEquals(8f, high.getCalculatedAnalogGain(), 1e-6f);
        assertEquals(2f, high.getCalculatedDigitalGain(), 1e-6f);
        assertEquals(1600, cokMod.setAutoIso);
        AEMode low = calculated(1f, 4f, 10f, 66_666_666L, AEMode.AntibandingMode.OFF, 40f);
        assertEquals(4f, low.getCalculatedAnalogGain(), 1e-6f);
        assertEquals(1f, low.getCalculatedDigitalGain(), 1e-6f);
        assertEquals(100, low.getMinIso());
    }
}
