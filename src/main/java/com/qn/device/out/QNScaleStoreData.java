/*
 * Rebuilds a full measurement from saved raw readings. Callers set the user, optionally the
 * device, and the raw values. generateScaleData then copies them into a BleScaleData, has
 * ScaleMeasuredBean compute with the user's profile, and converts the result into a QNScaleData.
 */
package com.qn.device.out;

import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;

import java.util.Date;

/**
 * A stored (or rebuilt) measurement: raw values, their user and device; generateScaleData computes it.
 */
public class QNScaleStoreData {

    private QNUser user;
    private QNBleDevice device;
    private Date measureTime;
    private double weight;
    private int resistance50;
    private int resistance500;
    /**
     * -1 stands for no heart rate measured, and it is what gets passed on unless setHeartRate is
     * called.
     */
    private int heartRate = -1;

    public void setUser(QNUser user) {
        this.user = user;
    }

    public void attachDevice(QNBleDevice device) {
        this.device = device;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(Date measureTime) {
        this.measureTime = measureTime;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public int getResistance50() {
        return resistance50;
    }

    public void setResistance50(int resistance50) {
        this.resistance50 = resistance50;
    }

    public int getResistance500() {
        return resistance500;
    }

    public void setResistance500(int resistance500) {
        this.resistance500 = resistance500;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public QNScaleData generateScaleData() {
        BleScaleData data = new BleScaleData();
        data.setMeasureTime(measureTime);
        data.setWeight(weight);
        data.setResistance50(resistance50);
        data.setResistance500(resistance500);
        data.setHeartRate(heartRate);
        // setUser must have been called before this point, because the profile is taken from that
        // user.
        BleUser bleUser = user.toScaleUser(user);
        // computed with the algorithm of the device's model
        if (device != null) {
            bleUser.setAlgorithm(device.getDefaultAlgorithm());
        }
        ScaleMeasuredBean bean = new ScaleMeasuredBean();
        // The bean gets the same BleScaleData object that convertData receives afterwards.
        bean.setData(data);
        bean.setUser(bleUser);
        bean.generate();
        return new QNScaleData().convertData(device, data, user);
    }
}
