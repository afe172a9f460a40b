/*
 * Holds the process-wide BleScaleConfig, which starts as a new default. Setting null puts a fresh
 * default back, so getScaleConfig never returns null.
 */
package com.dravanex.scale.config;

import com.dravanex.scale.model.BleScaleConfig;

public class ScaleConfigManager {
    private static final ScaleConfigManager instance = new ScaleConfigManager();
    private volatile BleScaleConfig scaleConfig = new BleScaleConfig();

    private ScaleConfigManager() {
    }

    public static ScaleConfigManager getInstance() {
        return instance;
    }

    public void setScaleConfig(BleScaleConfig scaleConfig) {
        this.scaleConfig = scaleConfig == null ? new BleScaleConfig() : scaleConfig;
    }

    public BleScaleConfig getScaleConfig() {
        return scaleConfig;
    }
}
