/*
 * Holds scan and connection settings that callers set through its accessors and then commit with
 * save. save passes this whole object to ConfigHolder. It then builds a ScanConfig from the scan
 * timeout, a connect timeout raised to 3000 ms when it is positive but lower, and the enhance
 * flag, installs that in ScanConfigManager and reports OK. The constructor is package-private, so
 * instances can only be created inside com.qn.device.out.
 */
package com.qn.device.out;

import androidx.annotation.NonNull;

import com.dravanex.qnble.scanner.ScanConfig;
import com.dravanex.qnble.scanner.ScanConfigManager;
import com.dravanex.qnble.utils.QNLogUtils;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNResultCallback;

import internal.sdk.core.config.ConfigHolder;

/**
 * 1. 扫描超时时间
 * 2. 连接超时时间
 * 设置秤的默认单位
 * 3. 是否只打开屏幕扫描
 * 4. 是否允许重复扫描
 * 5. 扫描周期
 * 6. 是否开启检测GPS
 */
public class QNConfig {
    /**
     * The default of 0 ms reaches ScanConfig unchanged, because save clamps only the connect
     * timeout.
     */
    private long scanOutTime = 0;
    /**
     * The default is 30000 ms, which is above the 3000 ms floor, so save passes it through as is.
     */
    private long connectOutTime = 30 * 1000;
    private int unit;
    private boolean onlyScreenOn;
    private boolean allowDuplicates;
    private int duration;
    private boolean enhanceBleBroadcast;//增强扫描模式

    private boolean notCheckGPS;

    QNConfig() {

    }

    public boolean isNotCheckGPS() {
        return notCheckGPS;
    }

    public void setNotCheckGPS(boolean notCheckGPS) {
        this.notCheckGPS = notCheckGPS;
    }

    public int getUnit() {
        return unit;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public long getScanOutTime() {
        return scanOutTime;
    }

    /**
     * 设置扫描超时时间,单位ms
     */
    public void setScanOutTime(long scanOutTime) {
        this.scanOutTime = scanOutTime;
    }

    /**
     * 返回连接超时时间,单位ms
     */
    public long getConnectOutTime() {
        return connectOutTime;
    }

    /**
     * 设置连接的超时时间,单位ms
     * 保存时若大于0且小于3000ms则按3000ms处理
     */
    public void setConnectOutTime(long connectOutTime) {
        this.connectOutTime = connectOutTime;
    }

    public boolean isOnlyScreenOn() {
        return onlyScreenOn;
    }

    public void setOnlyScreenOn(boolean onlyScreenOn) {
        this.onlyScreenOn = onlyScreenOn;
    }

    public boolean isAllowDuplicates() {
        return allowDuplicates;
    }

    public void setAllowDuplicates(boolean allowDuplicates) {
        this.allowDuplicates = allowDuplicates;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * 保存配置
     */
    public void save(@NonNull QNResultCallback callback) {
        // With a null callback, save returns after one log line and updates neither ConfigHolder
        // nor ScanConfigManager. The @NonNull annotation does not stop a null at runtime.
        if (callback == null) {
            QNLogUtils.logAndWrite("QNConfig", "save--callback为null");
            return;
        }
        // ConfigHolder receives the unclamped values, including the fields that the ScanConfig
        // built below does not take.
        ConfigHolder.getInstance().setConfig(this);
        // The clamp works on a local copy, so the field and getConnectOutTime keep the caller's
        // value. For example, 1500 sends 3000 to ScanConfig while the getter still returns 1500,
        // and 0, negative values and exactly 3000 pass through unchanged.
        long saveConnectOutTime = connectOutTime;
        if (saveConnectOutTime > 0 && saveConnectOutTime < 3 * 1000) {
            saveConnectOutTime = 3 * 1000;
        }
        ScanConfig config = ScanConfig.builder()
                .scanOutTime(scanOutTime)
                .connectOutTime(saveConnectOutTime)
                .setEnhanceBleBroadcast(enhanceBleBroadcast)
                .build();
        // ScanConfigManager is updated after ConfigHolder. Nothing in this method reports failure,
        // so once the null check passes the callback always receives CheckStatus.OK.
        ScanConfigManager.getInstance().setConfig(config);
        callback.onResult(CheckStatus.OK.getCode(), CheckStatus.OK.getMsg());
    }

    public boolean isEnhanceBleBroadcast() {
        return enhanceBleBroadcast;
    }

    /**
     * Unlike the other setters, this one returns this so that calls can be chained.
     */
    public QNConfig setEnhanceBleBroadcast(boolean enhanceBleBroadcast) {
        this.enhanceBleBroadcast = enhanceBleBroadcast;
        return this;
    }
}
