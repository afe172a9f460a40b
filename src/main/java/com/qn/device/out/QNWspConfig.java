/*
 * A mutable settings bag read by the code that runs a WSP session. Its only logic keeps the delete
 * list non-null. The fields are independent, and nothing here checks how the regist, change and
 * visitor flags combine or whether curUser is set for them.
 */
package com.qn.device.out;

import java.util.ArrayList;
import java.util.List;

/**
 * One session with a WSP scale: Wi-Fi, users to delete, register / change / visitor for curUser,
 * OTA url and key, bow location, SN read, screen delay.
 */
public class QNWspConfig {
    private QNWiFiConfig wifiConfig;
    /**
     * Starts empty rather than null, and setDeleteUsers keeps it that way, so readers can iterate
     * without a null check.
     */
    private List<Integer> deleteUsers = new ArrayList<>();
    private boolean regist;
    private boolean change;
    private boolean visitor;
    private QNUser curUser;
    private String otaUrl;
    //16位密钥
    private String encryption;
    /**
     * Longitude and latitude are kept as strings, unparsed and unchecked.
     */
    private String longitude;
    private String latitude;
    private boolean readSN;
    private boolean delayScreenOff;

    public QNWiFiConfig getWifiConfig() {
        return wifiConfig;
    }

    public void setWifiConfig(QNWiFiConfig wifiConfig) {
        this.wifiConfig = wifiConfig;
    }

    public List<Integer> getDeleteUsers() {
        // Returns the stored list itself, so adding to it changes this config.
        return deleteUsers;
    }

    public void setDeleteUsers(List<Integer> deleteUsers) {
        // A null argument becomes a new empty list; a non-null list is kept by reference, not
        // copied.
        this.deleteUsers = deleteUsers == null ? new ArrayList<Integer>() : deleteUsers;
    }

    public boolean isRegist() {
        return regist;
    }

    public void setRegist(boolean regist) {
        this.regist = regist;
    }

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public boolean isVisitor() {
        return visitor;
    }

    public void setVisitor(boolean visitor) {
        this.visitor = visitor;
    }

    public QNUser getCurUser() {
        return curUser;
    }

    public void setCurUser(QNUser curUser) {
        this.curUser = curUser;
    }

    public String getOtaUrl() {
        return otaUrl;
    }

    public void setOtaUrl(String otaUrl) {
        this.otaUrl = otaUrl;
    }

    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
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
}
