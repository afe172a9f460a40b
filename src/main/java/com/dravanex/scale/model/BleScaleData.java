/*
 * A serializable measurement record, carried inside ScaleMeasuredBean in broadcast extras.
 * ScaleBroadcastService fills measureTime, weight and the 50/500 pair; the computed fields are set
 * by generate. Accessors store and return values with no checks or unit conversion. Numeric fields
 * start at zero, except heartRate, which starts at -1. encryptResistance is the only method with
 * logic.
 */
package com.dravanex.scale.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One measurement: the scale's raw inputs and the values ScaleMeasuredBean.generate() computes.
 * resistance50/500 are the pair used, trueResistance50/500 the pair measured.
 */
public class BleScaleData implements Serializable {
    // inputs
    private Date measureTime;
    /**
     * ScaleBroadcastService stores the advert's hundredths divided by 100, so a raw 6700 is kept
     * as 67.0.
     */
    private double weight;
    private double height;
    private int heightMode;
    /**
     * ScaleBroadcastService copies the advert's values straight into this pair and leaves the true
     * pair at 0.
     */
    private int resistance50;
    private int resistance500;
    private int trueResistance50;
    private int trueResistance500;
    /**
     * Starts at -1, not 0, so a record whose heart rate was never set reads -1.
     */
    private int heartRate = -1;
    // segment impedances, 20 kHz then 100 kHz
    private double resistanceRH20;
    /**
     * All ten segment values stay 0.0 unless a setter is called; nothing here fills them.
     */
    private double resistanceLH20;
    private double resistanceT20;
    private double resistanceRF20;
    private double resistanceLF20;
    private double resistanceRH100;
    private double resistanceLH100;
    private double resistanceT100;
    private double resistanceRF100;
    private double resistanceLF100;
    // computed
    private double bmi;
    private double bodyfat;
    private double subfat;
    /**
     * An int, unlike most computed values, so a fractional result cannot be kept here.
     */
    private int visfat;
    private double water;
    private double muscle;
    private double bone;
    /**
     * Also an int; only whole values are kept.
     */
    private int bmr;
    /**
     * A code stored as a plain int; this class gives its values no meaning.
     */
    private int bodyShape;
    private double protein;
    private double lbm;
    private double muscleMass;
    private int bodyAge;
    private double score;
    private double heartIndex;
    // segment muscle and fat mass (kg)
    private double muscleRH;
    private double muscleLH;
    private double muscleT;
    private double muscleRF;
    private double muscleLF;
    private double fatRH;
    private double fatLH;
    private double fatT;
    private double fatRF;
    private double fatLF;

    /**
     * The inverse of QNBleApi.generateScaleData's formulas: gives back the two measured values.
     */
    public String encryptResistance(double weight, int r50, int r500) {
        // Both terms are computed in double, so nothing is cut off by integer division, then
        // rounded half up. Example: r50=600 and r500=500 give round(200+500)=700 and
        // round(1100/2.0)=550, so "700,550". With r50=1 and r500=0, 0.333 rounds to 0 and 0.5 to
        // 1, so "0,1".
        return Math.round(r50 / 3.0 + r500) + "," + Math.round((r50 + r500) / 2.0);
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

    /**
     * Takes any double, zero or negative included; no range is enforced.
     */
    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public int getHeightMode() {
        return heightMode;
    }

    public void setHeightMode(int heightMode) {
        this.heightMode = heightMode;
    }

    public int getResistance50() {
        return resistance50;
    }

    /**
     * Stores the value unchanged; setTrueResistance50 is separate, so the two pairs can differ.
     */
    public void setResistance50(int resistance50) {
        this.resistance50 = resistance50;
    }

    public int getResistance500() {
        return resistance500;
    }

    public void setResistance500(int resistance500) {
        this.resistance500 = resistance500;
    }

    public int getTrueResistance50() {
        return trueResistance50;
    }

    /**
     * Stays 0 when only the used pair is filled, as ScaleBroadcastService does.
     */
    public void setTrueResistance50(int trueResistance50) {
        this.trueResistance50 = trueResistance50;
    }

    public int getTrueResistance500() {
        return trueResistance500;
    }

    public void setTrueResistance500(int trueResistance500) {
        this.trueResistance500 = trueResistance500;
    }

    public int getHeartRate() {
        return heartRate;
    }

    /**
     * Pass -1 to mark the heart rate as not set again, matching the field's default.
     */
    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public double getResistanceRH20() {
        return resistanceRH20;
    }

    /**
     * The 20 kHz values sit apart from the 100 kHz ones, so each segment keeps a value at both
     * frequencies.
     */
    public void setResistanceRH20(double resistanceRH20) {
        this.resistanceRH20 = resistanceRH20;
    }

    public double getResistanceLH20() {
        return resistanceLH20;
    }

    public void setResistanceLH20(double resistanceLH20) {
        this.resistanceLH20 = resistanceLH20;
    }

    public double getResistanceT20() {
        return resistanceT20;
    }

    public void setResistanceT20(double resistanceT20) {
        this.resistanceT20 = resistanceT20;
    }

    public double getResistanceRF20() {
        return resistanceRF20;
    }

    public void setResistanceRF20(double resistanceRF20) {
        this.resistanceRF20 = resistanceRF20;
    }

    public double getResistanceLF20() {
        return resistanceLF20;
    }

    public void setResistanceLF20(double resistanceLF20) {
        this.resistanceLF20 = resistanceLF20;
    }

    public double getResistanceRH100() {
        return resistanceRH100;
    }

    public void setResistanceRH100(double resistanceRH100) {
        this.resistanceRH100 = resistanceRH100;
    }

    public double getResistanceLH100() {
        return resistanceLH100;
    }

    public void setResistanceLH100(double resistanceLH100) {
        this.resistanceLH100 = resistanceLH100;
    }

    public double getResistanceT100() {
        return resistanceT100;
    }

    public void setResistanceT100(double resistanceT100) {
        this.resistanceT100 = resistanceT100;
    }

    public double getResistanceRF100() {
        return resistanceRF100;
    }

    public void setResistanceRF100(double resistanceRF100) {
        this.resistanceRF100 = resistanceRF100;
    }

    public double getResistanceLF100() {
        return resistanceLF100;
    }

    public void setResistanceLF100(double resistanceLF100) {
        this.resistanceLF100 = resistanceLF100;
    }

    public double getBmi() {
        return bmi;
    }

    /**
     * Computed values are only stored here; the setter does not recompute or check them.
     */
    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    public double getBodyfat() {
        return bodyfat;
    }

    public void setBodyfat(double bodyfat) {
        this.bodyfat = bodyfat;
    }

    public double getSubfat() {
        return subfat;
    }

    public void setSubfat(double subfat) {
        this.subfat = subfat;
    }

    public int getVisfat() {
        return visfat;
    }

    public void setVisfat(int visfat) {
        this.visfat = visfat;
    }

    public double getWater() {
        return water;
    }

    public void setWater(double water) {
        this.water = water;
    }

    public double getMuscle() {
        return muscle;
    }

    public void setMuscle(double muscle) {
        this.muscle = muscle;
    }

    public double getBone() {
        return bone;
    }

    public void setBone(double bone) {
        this.bone = bone;
    }

    public int getBmr() {
        return bmr;
    }

    /**
     * An int; a fractional result must be rounded before it is stored.
     */
    public void setBmr(int bmr) {
        this.bmr = bmr;
    }

    public int getBodyShape() {
        return bodyShape;
    }

    public void setBodyShape(int bodyShape) {
        this.bodyShape = bodyShape;
    }

    public double getProtein() {
        return protein;
    }

    public void setProtein(double protein) {
        this.protein = protein;
    }

    public double getLbm() {
        return lbm;
    }

    public void setLbm(double lbm) {
        this.lbm = lbm;
    }

    public double getMuscleMass() {
        return muscleMass;
    }

    public void setMuscleMass(double muscleMass) {
        this.muscleMass = muscleMass;
    }

    public int getBodyAge() {
        return bodyAge;
    }

    public void setBodyAge(int bodyAge) {
        this.bodyAge = bodyAge;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public double getHeartIndex() {
        return heartIndex;
    }

    /**
     * A double stored as given, like score; unset, it reads 0.0.
     */
    public void setHeartIndex(double heartIndex) {
        this.heartIndex = heartIndex;
    }

    public double getMuscleRH() {
        return muscleRH;
    }

    /**
     * Segment masses are kept one per field, with no total derived from them.
     */
    public void setMuscleRH(double muscleRH) {
        this.muscleRH = muscleRH;
    }

    public double getMuscleLH() {
        return muscleLH;
    }

    public void setMuscleLH(double muscleLH) {
        this.muscleLH = muscleLH;
    }

    public double getMuscleT() {
        return muscleT;
    }

    public void setMuscleT(double muscleT) {
        this.muscleT = muscleT;
    }

    public double getMuscleRF() {
        return muscleRF;
    }

    public void setMuscleRF(double muscleRF) {
        this.muscleRF = muscleRF;
    }

    public double getMuscleLF() {
        return muscleLF;
    }

    public void setMuscleLF(double muscleLF) {
        this.muscleLF = muscleLF;
    }

    public double getFatRH() {
        return fatRH;
    }

    /**
     * Segment fat fields mirror the muscle fields; each stays 0.0 unless set.
     */
    public void setFatRH(double fatRH) {
        this.fatRH = fatRH;
    }

    public double getFatLH() {
        return fatLH;
    }

    public void setFatLH(double fatLH) {
        this.fatLH = fatLH;
    }

    public double getFatT() {
        return fatT;
    }

    public void setFatT(double fatT) {
        this.fatT = fatT;
    }

    public double getFatRF() {
        return fatRF;
    }

    public void setFatRF(double fatRF) {
        this.fatRF = fatRF;
    }

    public double getFatLF() {
        return fatLF;
    }

    /**
     * The last segment field; no check that the segments add up to any overall value.
     */
    public void setFatLF(double fatLF) {
        this.fatLF = fatLF;
    }
}
