/*
 * Serializable holder of the profile a scale needs for one user: sex, height, birthday, algorithm
 * and the slot values that tie the user to a place on a Wi-Fi scale. It only stores values. No
 * setter checks a range, so callers must keep each value within the limits its readers expect.
 */
package com.dravanex.scale.model;

import java.io.Serializable;
import java.util.Date;

/**
 * The user as a scale takes it. gender: 1 male, 0 female. indicate: bit0 weight, bit1 fat,
 * bit2 BMI, bit3 heart rate.
 */
public class BleUser implements Serializable {
    private int gender;
    private double height;
    /**
     * Read only as a whole age, through DateUtils.getAge, where the profile is sent to a scale or
     * used to compute results.
     */
    private Date birthday;
    private int athleteType;
    private int algorithm;
    private double clothesWeight;
    /**
     * Slot number on the scale. When it is -1, the Wi-Fi service sends a register frame instead of
     * a login frame, unless the key is also -1.
     */
    private int userIndex;
    /**
     * Secret paired with the slot. Only its low 16 bits are sent, high byte first. A key of -1
     * together with index -1 marks the placeholder user, for whom no user frame is written.
     */
    private int userKey;
    /**
     * When set, the Wi-Fi service sends the one-byte visitor head, whatever the index and key are.
     */
    private boolean visitorMode;
    /**
     * Sent as the last head byte of a login frame: 1 when set, 0 otherwise.
     */
    private boolean needSyncUserInfo;
    private int indicate;

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public int getAthleteType() {
        return athleteType;
    }

    public void setAthleteType(int athleteType) {
        this.athleteType = athleteType;
    }

    public int getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public double getClothesWeight() {
        return clothesWeight;
    }

    public void setClothesWeight(double clothesWeight) {
        this.clothesWeight = clothesWeight;
    }

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }

    public int getUserKey() {
        return userKey;
    }

    public void setUserKey(int userKey) {
        this.userKey = userKey;
    }

    public boolean isVisitorMode() {
        return visitorMode;
    }

    public void setVisitorMode(boolean visitorMode) {
        this.visitorMode = visitorMode;
    }

    public boolean isNeedSyncUserInfo() {
        return needSyncUserInfo;
    }

    public void setNeedSyncUserInfo(boolean needSyncUserInfo) {
        this.needSyncUserInfo = needSyncUserInfo;
    }

    public int getIndicate() {
        return indicate;
    }

    public void setIndicate(int indicate) {
        this.indicate = indicate;
    }
}
