/*
 * A serializable record of one scale and its session options. It travels between services as the
 * "extra_scale" intent extra. Accessors store and return values unchecked. toString, which the
 * services write to their logs, prints only mac, modelId, category and algorithm.
 */
package com.dravanex.scale.model;

import java.io.Serializable;

/**
 * The scale a service works with: mac, model, category (100, 120, 121, 124, 127, 130, 131, 160) and
 * its session settings.
 */
public class BleScale implements Serializable {
    /**
     * Used as the presenter's device address and compared by exact string with scan addresses.
     */
    private String mac;
    /**
     * QNAdvertiseManager.advertise parses it as hex and sends its low two bytes.
     */
    private String modelId;
    /**
     * Read by ScaleBleService.writeWiFi, which requires 130. The food scan sets it to the detected
     * type, 123 or 100.
     */
    private int scaleCategory;
    /**
     * ScaleBroadcastService copies it onto the user before computing results.
     */
    private int algorithm;
    private WSPWiFIInfo wspWiFIInfo;
    private boolean resistanceDisrupt;
    private boolean supportBow;
    /**
     * Stored as text; nothing here parses it.
     */
    private String longitude;
    private String latitude;
    private boolean readSN;
    private boolean delayScreenOff;
    private boolean supportWSPEight;
    private boolean supportWSPReadDeviceInfo;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public int getScaleCategory() {
        return scaleCategory;
    }

    public void setScaleCategory(int scaleCategory) {
        this.scaleCategory = scaleCategory;
    }

    public int getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public WSPWiFIInfo getWspWiFIInfo() {
        return wspWiFIInfo;
    }

    public void setWspWiFIInfo(WSPWiFIInfo wspWiFIInfo) {
        this.wspWiFIInfo = wspWiFIInfo;
    }

    public boolean isResistanceDisrupt() {
        return resistanceDisrupt;
    }

    public void setResistanceDisrupt(boolean resistanceDisrupt) {
        this.resistanceDisrupt = resistanceDisrupt;
    }

    public boolean isSupportBow() {
        return supportBow;
    }

    public void setSupportBow(boolean supportBow) {
        this.supportBow = supportBow;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public boolean isReadSN() {
        return readSN;
    }

    public void setReadSN(boolean readSN) {
        this.readSN = readSN;
    }

    public boolean isDelayScreenOff() {
        return delayScreenOff;
    }

    public void setDelayScreenOff(boolean delayScreenOff) {
        this.delayScreenOff = delayScreenOff;
    }

    public boolean isSupportWSPEight() {
        return supportWSPEight;
    }

    public void setSupportWSPEight(boolean supportWSPEight) {
        this.supportWSPEight = supportWSPEight;
    }

    public boolean isSupportWSPReadDeviceInfo() {
        return supportWSPReadDeviceInfo;
    }

    public void setSupportWSPReadDeviceInfo(boolean supportWSPReadDeviceInfo) {
        this.supportWSPReadDeviceInfo = supportWSPReadDeviceInfo;
    }

    @Override
    public String toString() {
        // Only four fields are printed; options, coordinates and Wi-Fi info are left out.
        return "BleScale{mac=" + mac + ", modelId=" + modelId + ", category=" + scaleCategory
                + ", algorithm=" + algorithm + "}";
    }
}
