/*
 * Turns stored menu choices and the device's identity into camera settings. The constructor keeps
 * the preferences per instance and in a static slot, and resets the host's device config. It then
 * fills static device flags from android.os.Build and static values such as bitrate and frame lock
 * from preferences. Finally it writes the photo config, burst, mode and one image-mode flag into
 * that device config. Later getters read integer menu values, stored as numeric strings and 0 when
 * absent, and apply device overrides from the static flags; several let a local preference or a
 * ConfigReader value replace a computed default.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.SharedPreferences;

public final class CameraPreferences {
    public final ContentResolver resolver;
    public final CameraConfigHost configHost;
    private SharedPreferences prefs = null;
    /**
     * Read by staticMenuValue. It is assigned only in the constructor, so each new instance
     * replaces the preferences that the static getters see.
     */
    private static SharedPreferences sSharedPref;
    /**
     * Device flags hold 1 or 0 and are written by the is* methods that the constructor calls.
     * Because they are static, every instance and static caller sees the values from the most
     * recent construction, and they stay 0 until a constructor has run.
     */
    public static int isGoogle = 0;
    public static int isHero = 0;
    public static int isSD845 = 0;
    public static int isSammy = 0;
    public static int isSamsungA = 0;
    public static int isSnapdragon = 0;
    public static int isXiaomi = 0;
    public static int isXiaomiNote = 0;
    /**
     * lockFrames, sBitrate, sHexagon and sLibs are set during construction. sFrames changes only
     * when getMaxHdrPlusBurstFrameCount runs, and it holds that method's fallback value, not the
     * ConfigReader result.
     */
    public static int lockFrames = 0;
    public static int sBitrate = 0;
    public static int sFrames = 0;
    public static int sHexagon = 0;
    public static int sLibs = 0;
    public final CameraParamsHolder params;


    public CameraPreferences(ContentResolver resolver, CameraConfigHost configHost, SharedPreferences prefs) {
        this.resolver = resolver;
        this.configHost = configHost;
        this.prefs = prefs;
        CameraPreferences.sSharedPref = prefs;
        this.params = new CameraParamsHolder(configHost);
        // The reset comes before any device-config field is written, so the assignments below land
        // on the reset state.
        this.configHost.deviceConfig.reset();
        // Read here but stored only at the end, after the static flags and values are initialised.
        int lphoto = this.cgc();
        // Later overrides in getBackModel, setMBLEnable, setsFrontHDRFix and setsblpf depend on
        // the flags set in this sequence.
        lockFrames();
        loadHexagon();
        this.initBitrate();
        isHero();
        isSnapdragon();
        isSamsungA();
        isXiaomi();
        isSammy();
        isGoogle();
        setlibs();
        isXiaomiNote();
        isSD845();
        this.configHost.deviceConfig.lphoto = lphoto;
        this.configHost.deviceConfig.smartBurstEnabled = (this.sbe() != 0);
        this.configHost.deviceConfig.pmodeEnabled = (this.pmode() != 0);
        // ims() returns only 5 or 7, so this call sets imageModeFive when cgc() is 3 and
        // imageModeSeven otherwise; the other cases are not reached from here.
        switch(this.ims()) {
            case 1: this.configHost.deviceConfig.imageModeOne = true; break;
            case 2: this.configHost.deviceConfig.imageModeTwo = true; break;
            case 3: this.configHost.deviceConfig.imageModeThree = true; break;
            case 4: this.configHost.deviceConfig.imageModeFour = true; break;
            case 5: this.configHost.deviceConfig.imageModeFive = true; break;
            case 6: this.configHost.deviceConfig.imageModeSix = true; break;
            case 7: this.configHost.deviceConfig.imageModeSeven = true; break;
            default: break;
        }
    }

    /**
     * Each static getter goes through staticMenuValue, so it needs a CameraPreferences to have
     * been constructed first.
     */
    public static int getLiveHDR() { return staticMenuValue("pref_livehdr_key"); }

    public static  int getLiveHDRVideo() { return staticMenuValue("pref_livehdrvideo_key"); }

    public static int getManualFocus() { return staticMenuValue("manualfocus_onoff"); }

    public static int getManualIso() { return staticMenuValue("manualIso_onoff"); }

    public static int getMeteringMode() { return staticMenuValue("pref_meteringmode_key"); }

    public static int getOpticalStabi() { return staticMenuValue("pref_opticalstabi_key"); }

    /**
     * Always 1; no preference is read.
     */
    public static int getPhaseAF() { return 1;  }

    public static int getPortraitSingleFolder() { return staticMenuValue("pref_portraitsinglefolder_key"); }

    public static int getPortraitZoom() { return staticMenuValue("pref_portraitzoom_key"); }

    /**
     * An absent key gives 0. A key that is present must hold a string of digits: Integer.parseInt
     * throws NumberFormatException on other text, and getString throws ClassCastException on a
     * non-string value. If no instance was constructed, sSharedPref is null and the call throws
     * NullPointerException.
     */
    public static int staticMenuValue(String n) {
        return sSharedPref.contains(n) ? Integer.parseInt(sSharedPref.getString(n, null)) : 0;
    }

    /**
     * Same parsing rules as staticMenuValue, but against this instance's preferences.
     */
    public int MenuValue(String n) {
        return this.prefs.contains(n) ? Integer.parseInt(this.prefs.getString(n, null)) : 0;
    }

    public final String getBlacklistedResolutions() {
        // The default list holds one resolution only when imageModeTwo is set; otherwise it is the
        // empty string.
        String defaultValue = this.configHost.deviceConfig.imageModeTwo ? "2592x1458" : "";
        return ConfigReader.getString(this.resolver, "camera:blacklisted_resolutions_back", defaultValue);
    }

    /**
     * A locally stored key wins even when it equals the default. Only when the key is absent is
     * ConfigReader asked, with the same key and default.
     */
    public final boolean getBooleanSetting(ContentResolver cr, String key, boolean defaultValue) {
        return this.prefs.contains(key) ? this.prefs.getBoolean(key, defaultValue) : ConfigReader.getBoolean(cr, key, defaultValue);
    }

    public final boolean isSmartBurstEnabled() {
        boolean defaultValue = this.sbe() != 0;
        return getBooleanSetting(this.resolver, "camera:smartburst_enabled", defaultValue);
    }

    /**
     * Since ims() returns 5 or 7, the ims() >= 5 test always passes, and the default reduces to
     * sbe() being nonzero.
     */
    public final boolean isHybridBurstEnabled() {
        boolean defaultValue = false;
        if (this.sbe() != 0) {
            if (this.ims() >= 5) {
                defaultValue = true;
            }
        }
        return getBooleanSetting(this.resolver, "camera:hybrid_burst_enabled", defaultValue);
    }

    public int cdng() {
        return this.MenuValue("pref_compress_dng_key");
    }

    public int cgc() {
        return this.MenuValue("pref_config_camera_key");
    }

    public int cpc() {
        return this.MenuValue("pref_parameters_camera_key");
    }

    /**
     * The default is true if any of image modes one to five, gcamDevice or supportsGcam() is set;
     * supportsGcam() is called only when all the flags are false. Modes six and seven are not
     * checked.
     */
    public final boolean isGcamEnabled() {
        boolean defaultValue;
        if (!configHost.deviceConfig.imageModeThree) {
            if (!configHost.deviceConfig.imageModeTwo) {
                if (!configHost.deviceConfig.imageModeFour) {
                    if (!configHost.deviceConfig.imageModeOne) {
                        if (!configHost.deviceConfig.imageModeFive) {
                            if (!configHost.deviceConfig.gcamDevice) {
                                if (!configHost.supportsGcam()) {
                                    defaultValue = false;
                                    return getBooleanSetting(this.resolver, "camera:gcam_enabled", defaultValue);
                                }
                            }
                        }
                    }
                }
            }
        }
        defaultValue = true;
        return getBooleanSetting(this.resolver, "camera:gcam_enabled", defaultValue);
    }

    /**
     * The cpc() choice picks a base, and 2 is added to give the fallback. For example, cpc 5 gives
     * 22 + 2 = 24, cpc 6 or 7 gives -1 + 2 = 1, and an unset or unknown value gives 5 + 2 = 7.
     */
    public final int getMaxImageReaderImageCount() {
        int i = 5;
        switch (this.cpc()) {
            case 1: i = 3; break;
            case 2: i = 4; break;
            case 3: i = 5; break;
            case 4: i = 6; break;
            case 5: i = 22; break;
            case 6: i = -1; break;
            case 7: i = -1; break;
            case 8: i = 3; break;
            default: break;
        }
        return ConfigReader.getInt(this.resolver, "camera:max_imagereader_image_count", (2 + i));
    }

    /**
     * For example, cpc 5 gives 24 frames; 0 or any unlisted value keeps 8.
     */
    public final int getMaxHdrPlusBurstFrameCount() {
        int i = 8;
        switch (this.cpc()) {
            case 1: i = 3; break;
            case 2: i = 5; break;
            case 3: i = 7; break;
            case 4: i = 9; break;
            case 5: i = 24; break;
            case 6: i = 8; break;
            case 7: i = 8; break;
            case 8: i = 8; break;
            default: break;
        }
        // Records the fallback before ConfigReader may replace it.
        sFrames = i;
        return ConfigReader.getInt(this.resolver, "camera:max_hdr_plus_burst_frame_count", i);
    }

    /**
     * Uses the possibly overridden burst count and adds 4 slots above 8 frames, else 2. For
     * example, 24 frames gives 28 and 7 frames gives 9. Calling this also updates sFrames.
     */
    public final int getMaxHdrPlusImageReaderImageCount() {
        int i = this.getMaxHdrPlusBurstFrameCount();
        int imageCount = 2 + i;
        if (i > 8) {
            imageCount = 4 + i;
        }
        return ConfigReader.getInt(this.resolver, "camera:max_hdr_plus_imagereader_image_count", imageCount);
    }

    /**
     * When the isXiaomi flag is 1, the stored preference is ignored and 6 is returned.
     */
    public int getBackModel() {
        int bM = this.MenuValue("pref_back_model_key");
        if (CameraPreferences.isXiaomi == 1) {
            bM = 6;
        }
        return bM;
    }

    /**
     * An id of 0 selects the back-camera key and any other id the front-camera key. The per-camera
     * getters below follow the same pattern.
     */
    public int getBackNoiseModelAo(int id) {
        return id == 0 ? this.MenuValue("pref_back_noise_model_ao_key") : this.MenuValue("pref_front_noise_model_ao_key");
    }

    public int getBackNoiseModelAs(int id) {
        return id == 0 ? this.MenuValue("pref_back_noise_model_as_key") : this.MenuValue("pref_front_noise_model_as_key");
    }

    public int getBackNoiseModelBo(int id) {
        return id == 0 ? this.MenuValue("pref_back_noise_model_bo_key") : this.MenuValue("pref_front_noise_model_bo_key");
    }

    public int getBackNoiseModelBs(int id) {
        return id == 0 ? this.MenuValue("pref_back_noise_model_bs_key") : this.MenuValue("pref_front_noise_model_bs_key");
    }

    public int getBackTuningMode() {
        return this.MenuValue("pref_back_tuningmode_key");
    }

    public int getCustomDenoiseParam(int id) {
        return id == 0 ? this.MenuValue("pref_back_customdenoiseparam_key") : this.MenuValue("pref_front_customdenoiseparam_key");
    }

    public int getCustomNoiseModel(int id) {
        return id == 0 ? this.MenuValue("pref_back_customnoisemodel_key") : this.MenuValue("pref_front_customnoisemodel_key");
    }

    /**
     * The type is spliced into the key; for example, id 0 with type 2 reads
     * "pref_back_denoise_chroma_2_key".
     */
    public int getDenoiseChroma(int id, int type) {
        return id == 0 ? this.MenuValue("pref_back_denoise_chroma_" + type + "_key") : this.MenuValue("pref_front_denoise_chroma_" + type + "_key");
    }

    public int getDenoiseLuma(int id, int type) {
        return id == 0 ? this.MenuValue("pref_back_denoise_luma_" + type + "_key") : this.MenuValue("pref_front_denoise_luma_" + type + "_key");
    }

    public int getDenoiseRevert(int id, int type) {
        return id == 0 ? this.MenuValue("pref_back_denoise_revert_" + type + "_key") : this.MenuValue("pref_front_denoise_revert_" + type + "_key");
    }

    public int getFrontModel() {
        int fM = this.MenuValue("pref_front_model_key");
        if (CameraPreferences.isXiaomi == 1) {
            fM = 6;
        }
        return fM;
    }

    public int getFrontTuningMode() {
        return this.MenuValue("pref_front_tuningmode_key");
    }

    public int getHDRPlusDenoiseBack() {
        return this.MenuValue("pref_hdrdenoiseback_key");
    }

    public int getHDRPlusDenoiseFront() {
        return this.MenuValue("pref_hdrdenoisefront_key");
    }

    public int getHDRPlusMulti() {
        return this.MenuValue("pref_hdrplusmulti_key");
    }

    public int getWBBlue() {
        return this.MenuValue("pref_wbblue_key");
    }

    public int getWBGreen1() {
        return this.MenuValue("pref_wbgreen1_key");
    }

    public int getWBGreen2() {
        return this.MenuValue("pref_wbgreen2_key");
    }

    public int getWBRed() {
        return this.MenuValue("pref_wbred_key");
    }

    public final boolean isZslEnabled() {
        return getBooleanSetting(this.resolver, "camera:zsl_enabled", false);
    }

    /**
     * Shares its key with isZslEnabled; only the fallback used when nothing is stored differs.
     */
    public final boolean isZslEnabledDefaultTrue() {
        return getBooleanSetting(this.resolver, "camera:zsl_enabled", true);
    }

    /**
     * A cgc() value of 3 maps to 5, and every other value, including an absent preference, maps to
     * 7.
     */
    public int ims() {
        return this.cgc() == 3 ? 5 : 7;
    }
    
    /**
     * The is* methods compare with equals, which is case-sensitive, so the Build string must match
     * exactly.
     */
    public void isGoogle() {
        CameraPreferences.isGoogle = "Google".equals(android.os.Build.MANUFACTURER) ? 1 : 0;
    }
    
    public void isHero() {
        CameraPreferences.isHero = "herolte".equals(android.os.Build.DEVICE) || "hero2lte".equals(android.os.Build.DEVICE) || "sagit".equals(android.os.Build.DEVICE) ? 1 : 0;
    }

    public void isSD845() {
        CameraPreferences.isSD845 = "starqlte".equals(android.os.Build.DEVICE) || "star2qlte".equals(android.os.Build.DEVICE) ? 0 : 1;
    }

    public void isSammy() {
        CameraPreferences.isSammy = "samsung".equals(android.os.Build.MANUFACTURER) ? 1 : 0;
    }
    
    public void isSamsungA() {
        CameraPreferences.isSamsungA = "a5xelte".equals(android.os.Build.DEVICE) || "a7xelte".equals(android.os.Build.DEVICE) ||
            "a5y17lte".equals(android.os.Build.DEVICE) || "a7y17lte".equals(android.os.Build.DEVICE) ||
            "a5ulte".equals(android.os.Build.DEVICE) || "jackpotlte".equals(android.os.Build.DEVICE) ||
            "jackpot2lte".equals(android.os.Build.DEVICE) ? 1 : 0;
    }
    
    /**
     * Set to 1 either by one of the listed device codes or by either of the two manufacturer
     * strings.
     */
    public void isSnapdragon() {
        CameraPreferences.isSnapdragon = "dreamqlte".equals(android.os.Build.DEVICE) || "dream2qlte".equals(android.os.Build.DEVICE) ||
            "greatqltesq".equals(android.os.Build.DEVICE) || "starqlte".equals(android.os.Build.DEVICE) ||
            "star2qlte".equals(android.os.Build.DEVICE) || "Xiaomi".equals(android.os.Build.MANUFACTURER) ||
            "Google".equals(android.os.Build.MANUFACTURER) ? 1 : 0;
    }
    
    public void isXiaomi() {
        CameraPreferences.isXiaomi = "Xiaomi".equals(android.os.Build.MANUFACTURER) ? 1 : 0;
    }
    
    public void isXiaomiNote() {
        CameraPreferences.isXiaomiNote = "kenzo".equals(android.os.Build.DEVICE) || "kate".equals(android.os.Build.DEVICE) ? 1 : 0;
    }

    public void loadHexagon() { CameraPreferences.sHexagon = this.MenuValue("pref_hexagon_key");  }

    public void lockFrames() {  CameraPreferences.lockFrames = this.MenuValue("pref_lock_frames_key");  }

    /**
     * A missing preference or a stored "0" both give 40000000; any other value is used as stored.
     */
    public void initBitrate() {
        final int bitrate = this.MenuValue("pref_bitrate_key");
        if (bitrate == 0) {
            CameraPreferences.sBitrate = 40000000;
            return;
        }
        CameraPreferences.sBitrate = bitrate;
    }
    
    public int pmode() {
        return this.MenuValue("pref_pmode_key");
    }

    public int qhdrf() {
        return this.MenuValue("pref_qhdrf_key");
    }

    public int qjpg() {
        return this.MenuValue("pref_qjpg_key");
    }

    public int refocusmp() {
        return this.MenuValue("pref_refocusmb_key");
    }
    
    public int sbe() {
        return this.MenuValue("pref_sbe_key");
    }

    public int setBlue() {
        return this.MenuValue("pref_b_key");
    }

    public int setDGreen() {
        return this.MenuValue("pref_dg_key");
    }

    public int setLGreen() {
        return this.MenuValue("pref_lg_key");
    }

    /**
     * Forced to 1 when isSamsungA or isXiaomiNote is set, whatever the preference holds.
     */
    public int setMBLEnable() {
        int mblEnable = this.MenuValue("pref_enable_sblp_key");
        if (CameraPreferences.isSamsungA == 1 || CameraPreferences.isXiaomiNote == 1) {
            mblEnable = 1;
        }
        return mblEnable;
    }

    public int setRed() {
        return this.MenuValue("pref_r_key");
    }

    public void setlibs() {
        CameraPreferences.sLibs = this.MenuValue("pref_lib_key");
    }

    public int setsAEMode() {
        return this.MenuValue("pref_aemode_key");
    }

    public int setsAWBMode() {
        return this.MenuValue("pref_awbmode_key");
    }

    public int setsAntibandingMode() {
        return this.MenuValue("pref_antibandingmode_key");
    }

    /**
     * Any nonzero preference gives 5 extra buffers; 0 or an absent key gives 0.
     */
    public int setsExtraZSLBuffers() {
        int zslbuffers = 0;
        if (this.MenuValue("pref_portraitzsl_key") != 0) {
            zslbuffers = 5;
        }
        return zslbuffers;
    }

    /**
     * Forced to 1 when isHero is set.
     */
    public int setsFrontHDRFix() {
        int hdrFix = this.MenuValue("pref_fronthdrfix_key");
        if (CameraPreferences.isHero == 1) {
            hdrFix = 1;
        }
        return hdrFix;
    }

    public int setsblpf() {
        // Device overrides take precedence in this order; the preference is read only otherwise
        if (CameraPreferences.isSamsungA == 1) {
            return 6400;
        }
        // A device flagged by both isXiaomiNote and isXiaomi gets 1690, because this check runs
        // first.
        if (CameraPreferences.isXiaomiNote == 1) {
            return 1690;
        }
        if (CameraPreferences.isXiaomi == 1) {
            return 6400;
        }
        if (CameraPreferences.isGoogle == 1) {
            return 6400;
        }
        // Reached only when none of the four flags is 1.
        return this.MenuValue("pref_sblpf_key");
    }

    public int setsiwl() {
        return this.MenuValue("pref_siwl_key");
    }

    public int setsmas() {
        return this.MenuValue("pref_smas_key");
    }
}
