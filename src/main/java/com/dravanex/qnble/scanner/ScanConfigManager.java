/*
 * Holds the single ScanConfig that scan and connect code read. It starts with the builder
 * defaults, and the volatile field lets a config set on one thread be seen by all others.
 */
package com.dravanex.qnble.scanner;

public class ScanConfigManager {
    private static final ScanConfigManager instance = new ScanConfigManager();
    private volatile ScanConfig config = ScanConfig.builder().build();

    private ScanConfigManager() {
    }

    public static ScanConfigManager getInstance() {
        return instance;
    }

    /**
     * Null puts the default config back, so getConfig never gives null.
     */
    public void setConfig(ScanConfig config) {
        this.config = config == null ? ScanConfig.builder().build() : config;
    }

    public ScanConfig getConfig() {
        return config;
    }
}
