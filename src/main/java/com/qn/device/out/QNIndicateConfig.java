/*
 * Holds four on/off switches for what the scale displays, and every switch starts on. QNUser packs
 * them into a bit mask, so an untouched instance gives the same mask as having no config at all.
 */
package com.qn.device.out;

/**
 * Which values the scale shows: weight, fat, BMI, heart rate.
 */
public class QNIndicateConfig {
    private boolean showWeight = true;
    private boolean showFat = true;
    private boolean showBmi = true;
    private boolean showHeartRate = true;

    public boolean isShowWeight() {
        return showWeight;
    }

    public void setShowWeight(boolean showWeight) {
        this.showWeight = showWeight;
    }

    public boolean isShowFat() {
        return showFat;
    }

    public void setShowFat(boolean showFat) {
        this.showFat = showFat;
    }

    public boolean isShowBmi() {
        return showBmi;
    }

    public void setShowBmi(boolean showBmi) {
        this.showBmi = showBmi;
    }

    public boolean isShowHeartRate() {
        return showHeartRate;
    }

    public void setShowHeartRate(boolean showHeartRate) {
        this.showHeartRate = showHeartRate;
    }
}
