package unnamed;

/**
 * Base for auto-exposure modes. The constructor rescales the starting gains and exposure time to
 * match a target exposure product. Subclasses set calculatedExposureTime and calculatedSensitivity
 * in calculate(), and the getters convert those values.
 */
public abstract class AEMode {

    // Antibanding mode definitions
    public enum AntibandingMode { OFF, HZ50, HZ60 }

    // Min/max for ranges
    protected final double sensitivityRangeLow;
    protected final double sensitivityRangeHigh;
    protected final double exposureRangeLowMs;
    protected final double exposureRangeHighMs;

    // ISO value for max analog gain.
    protected final double maxAnalogGain;

    // Initial exposure settings, adjusted in case original target
    // would not have fit legal exposure values
    protected final double digital_gain;
    protected final double analog_gain;
    protected final double exposure_time_ms;
    protected final double sensitivity;

    // Derived constants
    protected final double tet;
    protected final AntibandingMode antibandingMode;
    private final double antibandingExposureMs;

    // Calculated values, set by calculate()
    protected double calculatedExposureTime;
    protected double calculatedSensitivity;

    public AEMode(final float digitalGain, final float analogGain, final float exposureTimeMs,
        final int sensitivityRangeLow, final int sensitivityRangeHigh,
        final long exposureRangeLowNs, final long exposureRangeHighNs,
        final int maxAnalogGain,
        final AntibandingMode antibandingMode, final float targetExposureProduct) {
        this.sensitivityRangeLow = sensitivityRangeLow;
        this.sensitivityRangeHigh = sensitivityRangeHigh;
        // Ranges arrive in ns and are kept in ms. For example, 33,333,333 ns becomes 33.333333 ms.
        exposureRangeLowMs = exposureRangeLowNs / 1000000.0;
        exposureRangeHighMs = exposureRangeHighNs / 1000000.0;
        this.maxAnalogGain = maxAnalogGain;

        // Correctly set the sensitivity components to their initial values.
        final float initialExposureProduct = digitalGain * analogGain * exposureTimeMs;
        // Example: digital 2, analog 1 and 10 ms give a product of 20, so a target of 40 gives a
        // ratio of 2. A zero starting product makes the float ratio infinite or NaN.
        final float gainRatio = targetExposureProduct / initialExposureProduct;

        if (targetExposureProduct > initialExposureProduct) {
            // Scale up exposure time
            final float newExposureTimeMs = gainRatio * exposureTimeMs;
            // If the time would pass the max, it is capped and the excess moves to analog gain.
            // Wanting 60 ms with a 40 ms max and analog 1 gives analog 1.5 at 40 ms.
            if (newExposureTimeMs > exposureRangeHighMs) {
                // Scale up analog gain too
                final double newAnalogGain = (double) analogGain * newExposureTimeMs / exposureRangeHighMs;
                this.analog_gain = newAnalogGain;
                this.exposure_time_ms = exposureRangeHighMs;
                this.digital_gain = digitalGain;
            } else {
                this.digital_gain = digitalGain;
                this.analog_gain = analogGain;
                this.exposure_time_ms = newExposureTimeMs;
            }
        } else if (targetExposureProduct < initialExposureProduct) {
            // Scale down gains
            if (digitalGain > 1.0f) {
                // We scale down digital gain, but we stop at 1.0
                final float newDigitalGain = gainRatio * digitalGain;
                if (newDigitalGain < 1.0f) {
                    // We scale down analog gain, but we stop at 1.0
                    final float newAnalogGain = newDigitalGain * analogGain;
                    if (newAnalogGain < 1.0f) {
                        // Finally we also scale exposure time
                        this.digital_gain = 1.0;
                        this.analog_gain = 1.0;
                        // newAnalogGain is below 1 here and serves as the remaining ratio for the
                        // time.
                        this.exposure_time_ms = newAnalogGain * exposureTimeMs;
                    } else {
                        this.digital_gain = 1.0;
                        this.analog_gain = newAnalogGain;
                        this.exposure_time_ms = exposureTimeMs;
                    }
                } else {
                    this.digital_gain = newDigitalGain;
                    this.analog_gain = analogGain;
                    this.exposure_time_ms = exposureTimeMs;
                }
            } else if (analogGain > 1.0f) {
                // We scale down analog gain, but we stop at 1.0
                final float newAnalogGain = gainRatio * analogGain;
                if (newAnalogGain < 1.0f) {
                    // Finally we also scale exposure time
                    this.digital_gain = 1.0;
                    this.analog_gain = 1.0;
                    this.exposure_time_ms = newAnalogGain * exposureTimeMs;
                } else {
                    this.digital_gain = 1.0;
                    this.analog_gain = newAnalogGain;
                    this.exposure_time_ms = exposureTimeMs;
                }
            } else {
                // Scale exposure time
                this.digital_gain = 1.0;
                this.analog_gain = 1.0;
                this.exposure_time_ms = gainRatio * exposureTimeMs;
            }
        } else {
            // No exposure value change
            this.digital_gain = digitalGain;
            this.analog_gain = analogGain;
            this.exposure_time_ms = exposureTimeMs;
        }

        // Total gain as ISO, scaled from the minimum ISO. Gains 2 and 1.5 with a minimum of 100
        // give 300, and at 10 ms tet is 3000. Antibanding divides tet by its chosen time so the
        // product is kept.
        sensitivity = this.digital_gain * this.analog_gain * this.sensitivityRangeLow;
        tet = this.exposure_time_ms * sensitivity;

        // OFF gets the 20 ms period too, but it is never read because the adjustment skips OFF.
        this.antibandingMode = antibandingMode;
        // Length of one flicker period in ms (60 Hz or 50 Hz)
        antibandingExposureMs = antibandingMode == AEMode.AntibandingMode.HZ60 ?
            16.666666666666668 : 20.0;
    }

    public abstract void calculate();

    /**
     * Reads calculatedExposureTime, so that value must be set first. Snaps the time to whole
     * fractions or multiples of the flicker period and derives sensitivity from tet. Times at or
     * below period/2.99 (about 6.7 ms at 50 Hz) are left unchanged.
     */
    protected void doAntibandingAdjustment(final double maxExposureTimeMs) {
        if (antibandingMode != AntibandingMode.OFF &&
            (calculatedExposureTime > antibandingExposureMs / 2.99)) {
            // Quantize exposure time to harmonics of the antibanding period
            if (calculatedExposureTime >= (antibandingExposureMs * 3.0)) {
                // >= 3 periods
                double adjustedSensitivity = tet / (antibandingExposureMs * 3.0);
                // Check that we didn't take the exposure time below min.
                double newExposureTime;
                if (((antibandingExposureMs * 3.0) < exposureRangeLowMs)) {
                    newExposureTime = exposureRangeLowMs;
                } else {
                    newExposureTime = (antibandingExposureMs * 3.0);
                }

                calculatedExposureTime = newExposureTime;
                calculatedSensitivity = adjustedSensitivity;
            } else if (calculatedExposureTime >= (antibandingExposureMs * 2.5)) {
                // >= 2.5 periods
                double adjustedSensitivity =
                    tet / (antibandingExposureMs * 2.5);
                // Check that we didn't take the exposure time below min.
                double newExposureTime;
                if (((antibandingExposureMs * 2.5) < exposureRangeLowMs)) {
                    newExposureTime = exposureRangeLowMs;
                } else {
                    newExposureTime = (antibandingExposureMs * 2.5);
                }

                calculatedExposureTime = newExposureTime;
                calculatedSensitivity = adjustedSensitivity;
            } else {
                double exposureTimeLimit;
                if (calculatedExposureTime >= antibandingExposureMs) {
                    exposureTimeLimit = antibandingExposureMs * 2.0;
                    // >= 1 period
                } else {
                    exposureTimeLimit = antibandingExposureMs; // < 1 period
                }

                // Example at 50 Hz with 7 ms: the limit is 20, floor(20/7) = 2 and the base is 10
                // ms, so the sensitivity becomes tet/10.
                final double harmonicsBelow = Math.floor(exposureTimeLimit / calculatedExposureTime);
                final double baseTime = exposureTimeLimit / harmonicsBelow;

                final double adjustedSensitivity = tet / baseTime;
                if ((adjustedSensitivity < (sensitivityRangeLow))
                    // Make sure we don't go over the max exposure
                    || (baseTime > maxExposureTimeMs)) {
                    // Sensitivity would fall below the lower limit or exposure
                    // would exceed the max: use one more harmonic instead
                    // and cap the sensitivity at the upper limit.
                    calculatedExposureTime = exposureTimeLimit / (harmonicsBelow + 1.0);
                    calculatedSensitivity = tet / calculatedExposureTime;
                    if (calculatedSensitivity > (sensitivityRangeHigh)) {
                        calculatedSensitivity = (sensitivityRangeHigh);
                    }
                } else {
                    // Quantize to nearest lower harmonic
                    // Also check that we don't set the exposure time below min.
                    double newExposureTime;
                    if ((baseTime < exposureRangeLowMs)) {
                        newExposureTime = exposureRangeLowMs;

                    } else {
                        newExposureTime = baseTime;
                    }

                    calculatedExposureTime = newExposureTime;
                    calculatedSensitivity = adjustedSensitivity;
                }
            }
        }
    }



    /**
     * Return the analog gain from a calculated ISO.
     *
     * @return the analog gain
     */
    public float getCalculatedAnalogGain() {
        final double adjustedSensitivity = getCalculatedSensitivity();
        double calculatedAnalogGain;
        // Analog gain stops at maxAnalogGain (an ISO value) and the remainder goes to digital
        // gain. With a minimum of 100, a max analog of 800 and ISO 1600, analog is 8 and digital
        // is 2.
        if (adjustedSensitivity > maxAnalogGain) {
            calculatedAnalogGain = maxAnalogGain / (sensitivityRangeLow);
        } else {
            calculatedAnalogGain = adjustedSensitivity / (sensitivityRangeLow);
        }
        return (float) calculatedAnalogGain;
    }

    /**
     * Return the digital gain from a calculated ISO.
     *
     * @return the digital gain
     */
    public float getCalculatedDigitalGain() {
        final double adjustedSensitivity = getCalculatedSensitivity();
        double digitalGain;
        if (adjustedSensitivity > maxAnalogGain) {
            digitalGain = Math.max(adjustedSensitivity / maxAnalogGain, 1.0);
        } else {
            digitalGain = 1.0;
        }
        return (float) digitalGain;
    }

    /**
     * Return the exposure time computed at calculate() in ns units.
     *
     * @return the exposure time in ns units.
     */
    public long getCalculatedExposureTime() {
        // ms to ns, rounded: 16.6667 ms becomes 16,666,667 ns.
        return Math.round(calculatedExposureTime * 1000000);
    }

    /**
     * Return the sensitivity computed at calculate(), rounded, and store it
     * as the auto ISO.
     *
     * @return the sensitivity (ISO) units.
     */
    public int getCalculatedSensitivity() {
        // Every call also assigns the rounded ISO to cokMod.setAutoIso, including the calls made
        // by both gain getters.
        return cokMod.setAutoIso = (int) Math.round(calculatedSensitivity);
    }

    /**
     * Returns the minimum sensitivity (ISO).
     *
     * @return the minimum sensitivity units.
     */
    public int getMinIso() {
        return (int) sensitivityRangeLow;
    }
}
