/*
 * Holds one body-composition measurement from a scale and turns the raw BleScaleData reading into
 * a list of typed indicator items that callers look up by type. convertData copies weight, height
 * and time from the reading, stores encrypted resistance values, fills the item list according to
 * the device model's display rules, and packs the resistance values into an encrypted hmac string.
 * setFatThreshold takes the hmac of an earlier measurement, installs a global resistance-adjust
 * adapter built from it, recomputes the same reading and runs convertData again, so convertData
 * must already have run on this object. Only the scalar fields, the user and the hmac cross a
 * Parcel; the item list, the raw reading and the device stay behind.
 */
package com.qn.device.out;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.kitnew.ble.utils.EncryptUtils;
import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.config.ResistanceAdjust;
import com.dravanex.scale.config.ResistanceAdjustManager;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNIndicator;
import com.qn.device.listener.QNResultCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.internal.impl.adjust.ResistanceAdjustAdapter;
import sdk.internal.impl.data.ItemDataFactory;
import internal.sdk.core.util.ModelRegistry;

public class QNScaleData implements Parcelable {

    /**
     * User the reading belongs to, replaced by each convertData call. setFatThreshold calls
     * toScaleUser on it, so a null user ends in its NullPointerException branch and reports an
     * illegal argument.
     */
    private QNUser user;
    private Date measureTime;
    /**
     * Indicator items in the order convertData adds them. The list starts empty and stays empty on
     * an instance rebuilt from a Parcel, so every lookup on such a copy finds nothing.
     */
    private List<QNScaleItemData> items = new ArrayList<>();
    /**
     * Encrypted JSON of resistance and adjust values, written by convertData and null until a call
     * succeeds; an earlier measurement's hmac is the input setFatThreshold expects.
     */
    private String hmac;
    private double height;
    private double weight;
    /**
     * Holds the parsed output of encryptResistance, not the raw reading; on a new object both
     * values stay 0 if that output does not split into exactly two parts.
     */
    private int resistance50;
    private int resistance500;
    private int heightMode;

    /**
     * Adjust values decoded from the hmac passed to setFatThreshold, both 0 until then;
     * convertData writes them into the new hmac under the last_resistance keys.
     */
    private int lastResistance50Adjust;
    private int lastResistance500Adjust;
    //完整的测量数据
    private BleScaleData scaleData;
    //测量时连接的设备
    private QNBleDevice bleDevice;
    /**
     * Log tag for every message this class writes.
     */
    private final String tag = QNScaleData.class.getSimpleName();

    public QNScaleData() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so changing one side without
     * the other shifts every later value. A stored -1 turns back into a null time.
     */
    protected QNScaleData(Parcel in) {
        this.user = in.readParcelable(QNUser.class.getClassLoader());
        long tmpMeasureTime = in.readLong();
        this.measureTime = tmpMeasureTime == -1 ? null : new Date(tmpMeasureTime);
        this.hmac = in.readString();
        this.height = in.readDouble();
        this.heightMode = in.readInt();
        this.weight = in.readDouble();
        this.resistance50 = in.readInt();
        this.resistance500 = in.readInt();
    }

    /**
     * Factory Android uses to rebuild instances from a Parcel; newArray only allocates an array of
     * nulls.
     */
    public static final Creator<QNScaleData> CREATOR = new Creator<QNScaleData>() {
        @Override
        public QNScaleData createFromParcel(Parcel in) {
            return new QNScaleData(in);
        }

        @Override
        public QNScaleData[] newArray(int size) {
            return new QNScaleData[size];
        }
    };

    /**
     * 根据体成分条目type值获取相关选项
     *
     * @param type 条目的type
     */
    public QNScaleItemData getItem(int type) {
        // Linear scan returning the first item whose type matches, or null when none does, as on a
        // Parcel-built copy or for an indicator the model hid.
        for (QNScaleItemData item : items) {
            if (item.getType() == type) {
                return item;
            }
        }
        return null;
    }

    /**
     * 根据体成分条目type值获取相关选项值
     *
     * @param type 条目的type
     */
    public Double getItemValue(int type) {
        // Same scan as getItem but returns the value; a missing type yields 0.0, so the result
        // alone cannot tell an absent indicator from one that measured zero.
        for (QNScaleItemData item : items) {
            if (item.getType() == type) {
                return item.getValue();
            }
        }
        return 0.0;
    }

    /**
     * 获取所有体成分值
     */
    public List<QNScaleItemData> getAllItem() {
        // Returns the internal list itself, not a copy, so caller edits change this object and a
        // later convertData clears and refills the very list the caller holds.
        return items;
    }

    /**
     * 获取测量的用户信息
     */
    public QNUser getQnUser() {
        return user;
    }

    /**
     * 获取当前体重秤测量的时间
     */
    public Date getMeasureTime() {
        return measureTime;
    }

    /**
     * 获取hmac
     */
    public String getHmac() {
        return hmac;
    }

    public double getHeight() {
        return height;
    }

    /**
     * Same value as the weight item, both taken from scaleData.getWeight in convertData.
     */
    public double getWeight() {
        return weight;
    }

    /**
     * 获取阻抗值50kHz
     */
    public int getResistance50() {
        return resistance50;
    }

    /**
     * 获取阻抗值500kHz
     */
    public int getResistance500() {
        return resistance500;
    }

    /**
     * Copied from the reading in convertData and carried across a Parcel between height and
     * weight.
     */
    public int getHeightMode() {
        return heightMode;
    }

    /**
     * Fills this object from a reading and returns this for chaining. It can run more than once,
     * since setFatThreshold calls it again after recomputing. bleDevice may be null, in which case
     * the default model is used, but scaleData must not be, because its getters run on the first
     * lines.
     */
    public QNScaleData convertData(QNBleDevice bleDevice, BleScaleData scaleData, QNUser user) {
        this.user = user;
        this.measureTime = scaleData.getMeasureTime();
        this.scaleData = scaleData;
        this.bleDevice = bleDevice;
        this.height = scaleData.getHeight();
        this.heightMode = scaleData.getHeightMode();
        this.weight = scaleData.getWeight();
        // encryptResistance receives the weight and both raw resistances and returns
        // comma-separated text; only a two-part result is parsed, so for any other count
        // resistance50 and resistance500 keep their earlier values. A non-numeric part makes
        // Integer.valueOf throw NumberFormatException out of this method.
        String[] resistances = scaleData.encryptResistance(scaleData.getWeight(), scaleData.getResistance50(), scaleData.getResistance500()).split(",");
        if (resistances.length == 2) {
            this.resistance50 = Integer.valueOf(resistances[0]);
            this.resistance500 = Integer.valueOf(resistances[1]);
        }
        // Clearing first keeps a second call from appending a second copy of every indicator.
        items.clear();
        // 1：体重
        QNScaleItemData itemWeight = new QNScaleItemData();
        // Weight and BMI are added on every call, whatever the model allows.
        itemWeight.setName("weight");
        itemWeight.setType(QNIndicator.TYPE_WEIGHT);
        itemWeight.setValue(scaleData.getWeight());
        itemWeight.setValueType(0);
        items.add(itemWeight);
        // 2：BMI
        QNScaleItemData itemBMI = new QNScaleItemData();
        itemBMI.setName("BMI");
        itemBMI.setType(QNIndicator.TYPE_BMI);
        itemBMI.setValue(scaleData.getBmi());
        itemBMI.setValueType(0);
        items.add(itemBMI);
        FileData.ModelsBean currentModelBean;
        // The model decides which optional indicators appear. Without a device, the registry's
        // default model is used and the case is logged.
        if (bleDevice == null) {
            currentModelBean = ModelRegistry.getDefaultModel();
            QNLogUtils.log("QNScaleData", "构建测量数据时，当前设备为null");
        } else {
            currentModelBean = ModelRegistry.getModelById(bleDevice.getModeId());
        }

        // Each block below adds one indicator only when the model's isNeedShow accepts its type,
        // so the list length varies by model; the value comes from the matching getter on the
        // reading.
        if (currentModelBean.isNeedShow(QNIndicator.TYPE_BODYFAT)) {
            // 3：脂肪
            QNScaleItemData itemFat = new QNScaleItemData();
            itemFat.setName("body fat rate");
            itemFat.setType(QNIndicator.TYPE_BODYFAT);
            itemFat.setValue(scaleData.getBodyfat());
            itemFat.setValueType(0);
            items.add(itemFat);
        }

        if (currentModelBean.isNeedShow(QNIndicator.TYPE_SUBFAT)) {
            // 4：皮下脂肪
            QNScaleItemData itemSubfat = new QNScaleItemData();
            itemSubfat.setName("subcutaneous fat");
            itemSubfat.setType(QNIndicator.TYPE_SUBFAT);
            itemSubfat.setValue(scaleData.getSubfat());
            itemSubfat.setValueType(0);
            items.add(itemSubfat);
        }

        if (currentModelBean.isNeedShow(QNIndicator.TYPE_VISFAT)) {
            // 5：内脏脂肪
            QNScaleItemData itemVisfat = new QNScaleItemData();
            itemVisfat.setName("visceral fat");
            itemVisfat.setType(QNIndicator.TYPE_VISFAT);
            itemVisfat.setValue(scaleData.getVisfat());
            // valueType is 1 here and for BMR, body type, body age and heart rate, and 0 for every
            // other hand-built item.
            itemVisfat.setValueType(1);
            items.add(itemVisfat);
        }

        if (currentModelBean.isNeedShow(QNIndicator.TYPE_WATER)) {
            // 6：水分
            QNScaleItemData itemWater = new QNScaleItemData();
            itemWater.setName("body water rate");
            itemWater.setType(QNIndicator.TYPE_WATER);
            itemWater.setValue(scaleData.getWater());
            itemWater.setValueType(0);
            items.add(itemWater);
        }

        if (currentModelBean.isNeedShow(QNIndicator.TYPE_MUSCLE)) {
            // 7：肌肉率
            QNScaleItemData itemMuscle = new QNScaleItemData();
            itemMuscle.setName("muscle rate");
            itemMuscle.setType(QNIndicator.TYPE_MUSCLE);
            itemMuscle.setValue(scaleData.getMuscle());
            itemMuscle.setValueType(0);
            items.add(itemMuscle);
        }

        if (currentModelBean.isNeedShow(QNIndicator.TYPE_BONE)) {
            // 8：骨量
            QNScaleItemData itemBone = new QNScaleItemData();
            itemBone.setName("bone mass");
            itemBone.setType(QNIndicator.TYPE_BONE);
            itemBone.setValue(scaleData.getBone());
            itemBone.setValueType(0);
            items.add(itemBone);
        }

        if (currentModelBean.isNeedShow(QNIndicator.TYPE_BMR)) {
            // 9：基础代谢率
            QNScaleItemData itemBmr = new QNScaleItemData();
            itemBmr.setName("BMR");
            itemBmr.setType(QNIndicator.TYPE_BMR);
            itemBmr.setValue(scaleData.getBmr());
            itemBmr.setValueType(1);
            items.add(itemBmr);
        }

        if (currentModelBean.isNeedShow(QNIndicator.TYPE_BODY_SHAPE)) {
            // 10：体型
            QNScaleItemData itemBodyShape = new QNScaleItemData();
            itemBodyShape.setName("body type");
            itemBodyShape.setType(QNIndicator.TYPE_BODY_SHAPE);
            itemBodyShape.setValue(scaleData.getBodyShape());
            itemBodyShape.setValueType(1);
            items.add(itemBodyShape);
        }

        if (currentModelBean.isNeedShow(QNIndicator.TYPE_PROTEIN)) {
            // 11：蛋白质
            QNScaleItemData itemProtein = new QNScaleItemData();
            itemProtein.setName("protein");
            itemProtein.setType(QNIndicator.TYPE_PROTEIN);
            itemProtein.setValue(scaleData.getProtein());
            itemProtein.setValueType(0);
            items.add(itemProtein);
        }

        if (currentModelBean.isNeedShow(QNIndicator.TYPE_LBM)) {
            // 12：去脂体重
            QNScaleItemData itemLbm = new QNScaleItemData();
            itemLbm.setName("lean body weight");
            itemLbm.setType(QNIndicator.TYPE_LBM);
            itemLbm.setValue(scaleData.getLbm());
            itemLbm.setValueType(0);
            items.add(itemLbm);
        }

        if (currentModelBean.isNeedShow(QNIndicator.TYPE_MUSCLE_MASS)) {
            // 13：肌肉量
            QNScaleItemData itemMuscleMass = new QNScaleItemData();
            itemMuscleMass.setName("muscle mass");
            itemMuscleMass.setType(QNIndicator.TYPE_MUSCLE_MASS);
            itemMuscleMass.setValue(scaleData.getMuscleMass());
            itemMuscleMass.setValueType(0);
            items.add(itemMuscleMass);
        }

        if (currentModelBean.isNeedShow(QNIndicator.TYPE_BODY_AGE)) {
            // 14：身体年龄
            QNScaleItemData itemBodyAge = new QNScaleItemData();
            itemBodyAge.setName("metabolic age");
            itemBodyAge.setType(QNIndicator.TYPE_BODY_AGE);
            itemBodyAge.setValue(scaleData.getBodyAge());
            itemBodyAge.setValueType(1);
            items.add(itemBodyAge);
        }

        if (currentModelBean.isNeedShow(QNIndicator.TYPE_SCORE)) {
            // 15：健康评分
            QNScaleItemData itemScore = new QNScaleItemData();
            itemScore.setName("health score");
            itemScore.setType(QNIndicator.TYPE_SCORE);
            itemScore.setValue(scaleData.getScore());
            itemScore.setValueType(0);
            items.add(itemScore);
        }

        // Heart rate is added when the reading carries a non-negative rate even if the model hides
        // it, or when the model shows it even without a rate. Example: rate -1 with the model
        // showing it gives value 0 through the clamp below; rate 72 with the model hiding it still
        // gives 72.
        if (scaleData.getHeartRate() >= 0 || currentModelBean.isNeedShow(QNIndicator.TYPE_HEART_RATE)) {
            // 16：心率
            QNScaleItemData itemHeartRate = new QNScaleItemData();
            itemHeartRate.setName("heart rate");
            itemHeartRate.setType(QNIndicator.TYPE_HEART_RATE);
            itemHeartRate.setValue(scaleData.getHeartRate() >= 0 ? scaleData.getHeartRate() : 0);
            itemHeartRate.setValueType(1);
            items.add(itemHeartRate);
        }

        if (currentModelBean.isNeedShow(QNIndicator.TYPE_HEART_INDEX)) {
            // 17:心脏指数
            QNScaleItemData itemHeartIndex = new QNScaleItemData();
            itemHeartIndex.setName("heart index");
            itemHeartIndex.setType(QNIndicator.TYPE_HEART_INDEX);
            itemHeartIndex.setValue(scaleData.getHeartIndex());
            itemHeartIndex.setValueType(0);
            items.add(itemHeartIndex);
        }

        if (currentModelBean.isNeedShow(18)) {
            // These three items come from ItemDataFactory with the user and reading, and use the
            // same isNeedShow(18) check as the 20 kHz and 100 kHz impedance blocks further down,
            // so all of them appear or disappear together.
            items.add(ItemDataFactory.createItem(this.user, scaleData, QNIndicator.TYPE_RESISTANCE_50KHZ));
        }
        if (currentModelBean.isNeedShow(18)) {
            items.add(ItemDataFactory.createItem(this.user, scaleData, QNIndicator.TYPE_RESISTANCE_500KHZ));
        }
        if (currentModelBean.isNeedShow(18)) {
            items.add(ItemDataFactory.createItem(this.user, scaleData, QNIndicator.TYPE_FATTY_LIVER_RISK));
        }

        // 分段肌肉与脂肪
        QNScaleItemData rightUpperLimbMuscle25Kg = new QNScaleItemData();
        // The ten segment muscle and fat items are added unconditionally, so even a model that
        // hides other indicators gets them, holding whatever values the reading has.
        rightUpperLimbMuscle25Kg.setName("right upper limb muscle weight");
        rightUpperLimbMuscle25Kg.setType(QNIndicator.TYPE_RIGHT_ARM_MUSCLE_WEIGHT_INDEX);
        rightUpperLimbMuscle25Kg.setValue(scaleData.getMuscleRH());
        rightUpperLimbMuscle25Kg.setValueType(0);
        items.add(rightUpperLimbMuscle25Kg);

        QNScaleItemData leftUpperLimbMuscle25Kg = new QNScaleItemData();
        leftUpperLimbMuscle25Kg.setName("left upper limb muscle weight");
        leftUpperLimbMuscle25Kg.setType(QNIndicator.TYPE_LEFT_ARM_MUSCLE_WEIGHT_INDEX);
        leftUpperLimbMuscle25Kg.setValue(scaleData.getMuscleLH());
        leftUpperLimbMuscle25Kg.setValueType(0);
        items.add(leftUpperLimbMuscle25Kg);

        QNScaleItemData trunkMuscle25Kg = new QNScaleItemData();
        trunkMuscle25Kg.setName("trunk muscle weight");
        trunkMuscle25Kg.setType(QNIndicator.TYPE_TRUNK_MUSCLE_WEIGHT_INDEX);
        trunkMuscle25Kg.setValue(scaleData.getMuscleT());
        trunkMuscle25Kg.setValueType(0);
        items.add(trunkMuscle25Kg);

        QNScaleItemData rightLegMuscle25Kg = new QNScaleItemData();
        rightLegMuscle25Kg.setName("lower right muscle weight");
        rightLegMuscle25Kg.setType(QNIndicator.TYPE_RIGHT_LEG_MUSCLE_WEIGHT_INDEX);
        rightLegMuscle25Kg.setValue(scaleData.getMuscleRF());
        rightLegMuscle25Kg.setValueType(0);
        items.add(rightLegMuscle25Kg);

        QNScaleItemData leftLegMuscle25Kg = new QNScaleItemData();
        leftLegMuscle25Kg.setName("lower left muscle weight");
        leftLegMuscle25Kg.setType(QNIndicator.TYPE_LEFT_LEG_MUSCLE_WEIGHT_INDEX);
        leftLegMuscle25Kg.setValue(scaleData.getMuscleLF());
        leftLegMuscle25Kg.setValueType(0);
        items.add(leftLegMuscle25Kg);

        QNScaleItemData rightUpperLimbFat25Kg = new QNScaleItemData();
        rightUpperLimbFat25Kg.setName("right upper limb fat");
        rightUpperLimbFat25Kg.setType(QNIndicator.TYPE_RIGHT_ARM_FAT_INDEX);
        rightUpperLimbFat25Kg.setValue(scaleData.getFatRH());
        rightUpperLimbFat25Kg.setValueType(0);
        items.add(rightUpperLimbFat25Kg);

        QNScaleItemData leftUpperLimbFat25Kg = new QNScaleItemData();
        leftUpperLimbFat25Kg.setName("left upper limb fat");
        leftUpperLimbFat25Kg.setType(QNIndicator.TYPE_LEFT_ARM_FAT_INDEX);
        leftUpperLimbFat25Kg.setValue(scaleData.getFatLH());
        leftUpperLimbFat25Kg.setValueType(0);
        items.add(leftUpperLimbFat25Kg);

        QNScaleItemData trunkFat25Kg = new QNScaleItemData();
        trunkFat25Kg.setName("trunk fat");
        trunkFat25Kg.setType(QNIndicator.TYPE_TRUNK_FAT_INDEX);
        trunkFat25Kg.setValue(scaleData.getFatT());
        trunkFat25Kg.setValueType(0);
        items.add(trunkFat25Kg);

        QNScaleItemData rightLegFat25Kg = new QNScaleItemData();
        rightLegFat25Kg.setName("right leg fat");
        rightLegFat25Kg.setType(QNIndicator.TYPE_RIGHT_LEG_FAT_INDEX);
        rightLegFat25Kg.setValue(scaleData.getFatRF());
        rightLegFat25Kg.setValueType(0);
        items.add(rightLegFat25Kg);

        QNScaleItemData leftLegFat25Kg = new QNScaleItemData();
        leftLegFat25Kg.setName("left leg fat");
        leftLegFat25Kg.setType(QNIndicator.TYPE_LEFT_LEG_FAT_INDEX);
        leftLegFat25Kg.setValue(scaleData.getFatLF());
        leftLegFat25Kg.setValueType(0);
        items.add(leftLegFat25Kg);

        // ----------------- 20kHz -------------------
        if (currentModelBean.isNeedShow(18)) {
            // Segment impedances at 20 kHz, then at 100 kHz below, one item per arm, leg and
            // trunk, each behind the same isNeedShow(18) check.
            QNScaleItemData itemResistanceRH20 = new QNScaleItemData();
            itemResistanceRH20.setName("right arm impedance 20");
            itemResistanceRH20.setType(QNIndicator.TYPE_RIGHT_ARM_RESISTANCE_20_INDEX);
            itemResistanceRH20.setValue(scaleData.getResistanceRH20());
            itemResistanceRH20.setValueType(0);
            items.add(itemResistanceRH20);
        }

        if (currentModelBean.isNeedShow(18)) {
            QNScaleItemData itemResistanceLH20 = new QNScaleItemData();
            itemResistanceLH20.setName("left arm impedance 20");
            itemResistanceLH20.setType(QNIndicator.TYPE_LEFT_ARM_RESISTANCE_20_INDEX);
            itemResistanceLH20.setValue(scaleData.getResistanceLH20());
            itemResistanceLH20.setValueType(0);
            items.add(itemResistanceLH20);
        }

        if (currentModelBean.isNeedShow(18)) {
            QNScaleItemData itemResistanceT20 = new QNScaleItemData();
            itemResistanceT20.setName("trunk impedance 20");
            itemResistanceT20.setType(QNIndicator.TYPE_TRUNK_RESISTANCE_20_INDEX);
            itemResistanceT20.setValue(scaleData.getResistanceT20());
            itemResistanceT20.setValueType(0);
            items.add(itemResistanceT20);
        }

        if (currentModelBean.isNeedShow(18)) {
            QNScaleItemData itemResistanceRF20 = new QNScaleItemData();
            itemResistanceRF20.setName("right leg impedance 20");
            itemResistanceRF20.setType(QNIndicator.TYPE_RIGHT_LEG_RESISTANCE_20_INDEX);
            itemResistanceRF20.setValue(scaleData.getResistanceRF20());
            itemResistanceRF20.setValueType(0);
            items.add(itemResistanceRF20);
        }

        if (currentModelBean.isNeedShow(18)) {
            QNScaleItemData itemResistanceLF20 = new QNScaleItemData();
            itemResistanceLF20.setName("left leg impedance 20");
            itemResistanceLF20.setType(QNIndicator.TYPE_LEFT_LEG_RESISTANCE_20_INDEX);
            itemResistanceLF20.setValue(scaleData.getResistanceLF20());
            itemResistanceLF20.setValueType(0);
            items.add(itemResistanceLF20);
        }

        // ----------------- 100kHz -------------------
        if (currentModelBean.isNeedShow(18)) {
            QNScaleItemData itemResistanceRH100 = new QNScaleItemData();
            itemResistanceRH100.setName("right arm impedance 100");
            itemResistanceRH100.setType(QNIndicator.TYPE_RIGHT_ARM_RESISTANCE_100_INDEX);
            itemResistanceRH100.setValue(scaleData.getResistanceRH100());
            itemResistanceRH100.setValueType(0);
            items.add(itemResistanceRH100);
        }

        if (currentModelBean.isNeedShow(18)) {
            QNScaleItemData itemResistanceLH100 = new QNScaleItemData();
            itemResistanceLH100.setName("left arm impedance 100");
            itemResistanceLH100.setType(QNIndicator.TYPE_LEFT_ARM_RESISTANCE_100_INDEX);
            itemResistanceLH100.setValue(scaleData.getResistanceLH100());
            itemResistanceLH100.setValueType(0);
            items.add(itemResistanceLH100);
        }

        if (currentModelBean.isNeedShow(18)) {
            QNScaleItemData itemResistanceT100 = new QNScaleItemData();
            itemResistanceT100.setName("trunk impedance 100");
            itemResistanceT100.setType(QNIndicator.TYPE_TRUNK_RESISTANCE_100_INDEX);
            itemResistanceT100.setValue(scaleData.getResistanceT100());
            itemResistanceT100.setValueType(0);
            items.add(itemResistanceT100);
        }

        if (currentModelBean.isNeedShow(18)) {
            QNScaleItemData itemResistanceRF100 = new QNScaleItemData();
            itemResistanceRF100.setName("right leg impedance 100");
            itemResistanceRF100.setType(QNIndicator.TYPE_RIGHT_LEG_RESISTANCE_100_INDEX);
            itemResistanceRF100.setValue(scaleData.getResistanceRF100());
            itemResistanceRF100.setValueType(0);
            items.add(itemResistanceRF100);
        }

        if (currentModelBean.isNeedShow(18)) {
            QNScaleItemData itemResistanceLF100 = new QNScaleItemData();
            itemResistanceLF100.setName("left leg impedance 100");
            itemResistanceLF100.setType(QNIndicator.TYPE_LEFT_LEG_RESISTANCE_100_INDEX);
            itemResistanceLF100.setValue(scaleData.getResistanceLF100());
            itemResistanceLF100.setValueType(0);
            items.add(itemResistanceLF100);
        }
        // 附加指标
        if (currentModelBean.isAddedShow()) {
            // When the model enables added indicators, eleven more items are built by
            // ItemDataFactory from the user and reading and appended after everything above.
            items.add(ItemDataFactory.createItem(this.user, scaleData, QNIndicator.TYPE_FAT_MASS_INDEX));
            items.add(ItemDataFactory.createItem(this.user, scaleData, QNIndicator.TYPE_OBESITY_DEGREE_INDEX));
            items.add(ItemDataFactory.createItem(this.user, scaleData, QNIndicator.TYPE_WATER_CONTENT_INDEX));
            items.add(ItemDataFactory.createItem(this.user, scaleData, QNIndicator.TYPE_PROTEIN_MASS_INDEX));
            items.add(ItemDataFactory.createItem(this.user, scaleData, QNIndicator.TYPE_MINERAL_SALT_INDEX));
            items.add(ItemDataFactory.createItem(this.user, scaleData, QNIndicator.TYPE_BEST_VISUAL_WEIGHT_INDEX));
            items.add(ItemDataFactory.createItem(this.user, scaleData, QNIndicator.TYPE_STAND_WEIGHT_INDEX));
            items.add(ItemDataFactory.createItem(this.user, scaleData, QNIndicator.TYPE_WEIGHT_CONTROL_INDEX));
            items.add(ItemDataFactory.createItem(this.user, scaleData, QNIndicator.TYPE_FAT_CONTROL_INDEX));
            items.add(ItemDataFactory.createItem(this.user, scaleData, QNIndicator.TYPE_MUSCLE_CONTROL_INDEX));
            items.add(ItemDataFactory.createItem(this.user, scaleData, QNIndicator.TYPE_MUSCLE_MASS_RATE_INDEX));
        }
        // hmac计算
        JSONObject json = new JSONObject();
        // The hmac records getResistance50 and getResistance500 under the adjust keys, the true
        // resistances, and the last adjust values from an earlier setFatThreshold, which are 0 if
        // none ran. On a JSONException the method returns early with the items already rebuilt,
        // the hmac left at its previous value and the log line skipped.
        try {
            json.put("resistance_50_adjust", scaleData.getResistance50());
            json.put("resistance_500_adjust", scaleData.getResistance500());
            json.put("resistance_50", scaleData.getTrueResistance50());
            json.put("resistance_500", scaleData.getTrueResistance500());
            json.put("last_resistance_50_adjust", lastResistance50Adjust);
            json.put("last_resistance_500_adjust", lastResistance500Adjust);
            hmac = EncryptUtils.encrypt(json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return this;
        }
        // Logs the parsed encryptResistance values, not the raw resistances.
        QNLogUtils.logAndWrite(tag, "resistance50=" + resistance50 + ",resistance500=" + resistance500);
        return this;
    }

    /**
     * 设置阈值
     */
    public void setFatThreshold(@NonNull String hmac, @NonNull Double fatThreshold, QNResultCallback callback) {
        // Recomputes this measurement with the adjust values stored in an earlier hmac and the
        // given fat threshold, reporting the outcome through the callback as a CheckStatus code
        // and message. Every failure path reports ERROR_ILLEGAL_ARGUMENT, and every path calls the
        // callback, so it must not be null. An empty hmac is rejected before anything else.
        if (TextUtils.isEmpty(hmac)) {//hmac传入为空
            QNLogUtils.logAndWrite(tag, "setFatThreshold,hmac 传入为空");
            callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
            return;
        }
        if (scaleData == null) {// a copy made from a Parcel has no reading to recalculate
            QNLogUtils.logAndWrite(tag, "setFatThreshold,scaleData 为空");
            callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
            return;
        }
        try {
            // Decrypts the earlier hmac and reads the two adjust values it was written with; a
            // missing key throws JSONException and lands in the catch below. Both fields are
            // overwritten before the zero check, so even a rejected hmac changes what the next
            // convertData writes as last adjust values.
            JSONObject json = new JSONObject(EncryptUtils.decrypt(hmac));
            lastResistance50Adjust = json.getInt("resistance_50_adjust");
            lastResistance500Adjust = json.getInt("resistance_500_adjust");
            // Only a zero 50 kHz adjust value is rejected; the 500 kHz value is not checked.
            if (lastResistance50Adjust == 0) {
                QNLogUtils.logAndWrite(tag, "hmac 上一次传入值为0");
                callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
            } else {
                // The adapter goes onto the ResistanceAdjustManager singleton before generate, so
                // generate runs while it is installed.
                ResistanceAdjustManager.getInstance().setResistanceAdapter(new ResistanceAdjustAdapter(lastResistance50Adjust,
                        lastResistance500Adjust, fatThreshold));
                //尝试重算
                ScaleMeasuredBean scaleMeasuredBean = new ScaleMeasuredBean();
                // The bean wraps the same scaleData instance that convertData reads next. The user
                // is converted with toScaleUser, and a null user throws a NullPointerException
                // that the catch below turns into an error result.
                scaleMeasuredBean.setData(scaleData);
                scaleMeasuredBean.setUser(user.toScaleUser(this.user));
                scaleMeasuredBean.generate();
                // Rebuilds resistances, items and hmac from the reading; the new hmac now carries
                // the decoded values as its last adjust values.
                convertData(bleDevice, scaleData, user);
                // Afterwards the manager is reset to null, but only when the installed adapter is
                // still a ResistanceAdjustAdapter, so an adapter of any other type stays in place.
                ResistanceAdjust currentAdjustAdapter = ResistanceAdjustManager.getInstance().getAdjustAdapter();
                if (currentAdjustAdapter != null && currentAdjustAdapter instanceof ResistanceAdjustAdapter) {
                    ResistanceAdjustManager.getInstance().setResistanceAdapter(null);
                }
                callback.onResult(CheckStatus.OK.getCode(), CheckStatus.OK.getMsg());
            }
        } catch (JSONException | NullPointerException e) {
            // Undecryptable or malformed hmac text, missing keys and a null user all end here.
            QNLogUtils.logAndWrite(tag, "hmac 传入的加密字符串有错误");
            callback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(), CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
        }
    }


    /**
     * No file descriptors are written, so the contents mask is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * Writes the fields in the order the Parcel constructor reads them. A null time is stored as
     * -1, so a time of exactly -1 ms also comes back as null. items, scaleData, bleDevice and the
     * last adjust values are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.user, flags);
        dest.writeLong(this.measureTime != null ? this.measureTime.getTime() : -1);
        dest.writeString(this.hmac);
        dest.writeDouble(this.height);
        dest.writeInt(this.heightMode);
        dest.writeDouble(this.weight);
        dest.writeInt(this.resistance50);
        dest.writeInt(this.resistance500);
    }
}
