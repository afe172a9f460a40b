package com.dravanex.scale.model;

import com.dravanex.scale.config.ResistanceAdjust;
import com.dravanex.scale.config.ResistanceAdjustManager;
import com.qn.device.constant.QNMethod;

import java.io.Serializable;

import internal.sdk.core.util.DateUtils;

/**
 * One measurement with its user; generate() computes the body composition into the data.
 */
public class ScaleMeasuredBean implements Serializable {

    private BleScaleData data;
    private BleUser user;

    public BleScaleData getData() {
        return data;
    }

    public void setData(BleScaleData data) {
        this.data = data;
    }

    public BleUser getUser() {
        return user;
    }

    public void setUser(BleUser user) {
        this.user = user;
    }

    public void generate() {
        BleScaleData d = data;
        double w = d.getWeight();
        // a scale without height takes the user's
        if (d.getHeight() <= 0) {
            d.setHeight(user.getHeight());
        }
        double h = d.getHeight();
        int sex = user.getGender() == 1 ? 1 : 0;
        int age = DateUtils.getAge(user.getBirthday());
        // BMI: WHO, kg/m^2
        double bmi = w / (h / 100 * h / 100);
        d.setBmi(round(bmi));

        // the measured pair is kept in trueResistance; the first run takes it from resistance
        if (d.getTrueResistance50() <= 0) {
            d.setTrueResistance50(d.getResistance50());
            d.setTrueResistance500(d.getResistance500());
        }
        int r50 = d.getTrueResistance50();
        int r500 = d.getTrueResistance500();
        // the adapter's pair is used when its fat % differs from the measured one by more than its threshold
        ResistanceAdjust adjust = ResistanceAdjustManager.getInstance().getAdjustAdapter();
        if (adjust != null && r50 > 0 && Math.abs(fat(w, lbm(h, w, sex, adjust.getResistance50()))
                - fat(w, lbm(h, w, sex, r50))) > adjust.getFatThreshold()) {
            r50 = adjust.getResistance50();
            r500 = adjust.getResistance500();
        }
        d.setResistance50(r50);
        d.setResistance500(r500);
        if (r50 <= 0) {
            return;
        }

        double lbm = lbm(h, w, sex, r50);
        double bodyfat = fat(w, lbm);
        // water: 73 % of lean mass (Pace & Rathbun 1945); double frequency takes the 500 kHz lean mass
        int alg = user.getAlgorithm();
        double water = 73 * ((alg == QNMethod.DOUBLE_FREQUENCY_V1 || alg == QNMethod.DOUBLE_FREQUENCY_V2) && r500 > 0
                ? lbm(h, w, sex, r500) : lbm) / w;
        // bone: 4.2 % of lean mass (own rule); muscle mass is the rest of the lean mass
        double bone = 0.042 * lbm;
        double muscleMass = lbm - bone;
        double stdFat = sex == 1 ? 15 : 25;
        d.setLbm(round(lbm));
        d.setBodyfat(round(bodyfat));
        d.setWater(round(water));
        d.setBone(round(bone));
        d.setMuscleMass(round(muscleMass));
        d.setMuscle(round(muscleMass / w * 100));
        // protein: muscle mass less its water (own rule)
        d.setProtein(round((muscleMass - 0.73 * lbm) / w * 100));
        // BMR: Katch-McArdle
        d.setBmr((int) Math.round(370 + 21.6 * lbm));
        // subcutaneous fat: 80 % of body fat (own rule)
        d.setSubfat(round(bodyfat * 0.8));
        // visceral fat level: a third of body fat, plus a level per ten years past 30 (own rule)
        d.setVisfat((int) Math.max(1, Math.round(bodyfat / 3 + (age - 30) / 10.0)));
        // body shape 1-9: fat level (low, normal, high around the standard) x 3 + BMI level + 1 (own rule)
        int fatLevel = bodyfat < stdFat - 5 ? 0 : bodyfat <= stdFat + 5 ? 1 : 2;
        d.setBodyShape(fatLevel * 3 + (bmi < 18.5 ? 0 : bmi < 25 ? 1 : 2) + 1);
        // body age: a year per 2 % of fat over the standard (own rule)
        d.setBodyAge((int) Math.round(age + (bodyfat - stdFat) / 2));
        // score: 100 less the distance from BMI 22 and the standard fat (own rule)
        d.setScore(round(Math.max(0, Math.min(100, 100 - 2 * Math.abs(bmi - 22) - Math.abs(bodyfat - stdFat)))));
        // heart index: cardiac index with a 70 ml stroke volume over Mosteller's body surface area
        if (d.getHeartRate() > 0) {
            d.setHeartIndex(round(d.getHeartRate() * 0.07 / Math.sqrt(h * w / 3600)));
        }

        // segments: each part's share follows its conductance (muscle at 100 kHz, fat at 20 kHz)
        if (d.getResistanceRH20() > 0 && d.getResistanceRH100() > 0) {
            double[] m = shares(d.getResistanceRH100(), d.getResistanceLH100(), d.getResistanceT100(),
                    d.getResistanceRF100(), d.getResistanceLF100());
            double[] f = shares(d.getResistanceRH20(), d.getResistanceLH20(), d.getResistanceT20(),
                    d.getResistanceRF20(), d.getResistanceLF20());
            double fatMass = w - lbm;
            d.setMuscleRH(round(muscleMass * m[0]));
            d.setMuscleLH(round(muscleMass * m[1]));
            d.setMuscleT(round(muscleMass * m[2]));
            d.setMuscleRF(round(muscleMass * m[3]));
            d.setMuscleLF(round(muscleMass * m[4]));
            d.setFatRH(round(fatMass * f[0]));
            d.setFatLH(round(fatMass * f[1]));
            d.setFatT(round(fatMass * f[2]));
            d.setFatRF(round(fatMass * f[3]));
            d.setFatLF(round(fatMass * f[4]));
        }
    }

    // lean mass: Kyle et al. 2001, without the reactance term
    private static double lbm(double h, double w, int sex, int r) {
        return 0.518 * h * h / r + 0.231 * w + 4.229 * sex - 4.104;
    }

    private static double fat(double w, double lbm) {
        return (w - lbm) / w * 100;
    }

    private static double[] shares(double... r) {
        double sum = 0;
        for (double v : r) {
            sum += 1 / v;
        }
        double[] s = new double[r.length];
        for (int i = 0; i < r.length; i++) {
            s[i] = 1 / r[i] / sum;
        }
        return s;
    }

    private static double round(double v) {
        return Math.round(v * 10) / 10.0;
    }
}
