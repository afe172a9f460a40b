/*
 * Holds immutable timeouts and the enhanced-broadcast switch, built through Builder and read via
 * ScanConfigManager. BleScanService uses scanOutTime for each scan id, and
 * BleProfileServiceManager uses connectOutTime for each connection.
 */
package com.dravanex.qnble.scanner;

/**
 * Scan and connect timeouts in ms (0: no scan timeout) and the enhanced broadcast switch.
 */
public class ScanConfig {
    private final long scanOutTime;
    private final long connectOutTime;
    private final boolean enhanceBleBroadcast;

    /**
     * The values are copied, so changing the builder afterwards leaves a built config as it was.
     */
    private ScanConfig(Builder builder) {
        scanOutTime = builder.scanOutTime;
        connectOutTime = builder.connectOutTime;
        enhanceBleBroadcast = builder.enhanceBleBroadcast;
    }

    public static Builder builder() {
        return new Builder();
    }

    public long getScanOutTime() {
        return scanOutTime;
    }

    public long getConnectOutTime() {
        return connectOutTime;
    }

    public boolean isEnhanceBleBroadcast() {
        return enhanceBleBroadcast;
    }

    public static class Builder {
        /**
         * Negative values also mean no scan timeout, since only values above 0 arm one.
         */
        private long scanOutTime = 0;
        /**
         * 30 * 1000 gives a 30 s connect timeout by default; 0 or less disables it.
         */
        private long connectOutTime = 30 * 1000;
        private boolean enhanceBleBroadcast;

        public Builder scanOutTime(long scanOutTime) {
            this.scanOutTime = scanOutTime;
            return this;
        }

        public Builder connectOutTime(long connectOutTime) {
            this.connectOutTime = connectOutTime;
            return this;
        }

        public Builder setEnhanceBleBroadcast(boolean enhanceBleBroadcast) {
            this.enhanceBleBroadcast = enhanceBleBroadcast;
            return this;
        }

        public ScanConfig build() {
            return new ScanConfig(this);
        }
    }
}
