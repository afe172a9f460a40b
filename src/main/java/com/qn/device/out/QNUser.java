/*
 * Carries the profile of the person being measured and converts it to and from the scale layer's
 * BleUser. build sets every field at once. toBleUser maps gender to 1 or 0 and copies the body
 * values, index, secret and display switches, while fromBleUser copies back what BleUser carries.
 * The class is Parcelable so a profile can pass between Android components, and writeToParcel and
 * the Parcel constructor must keep the same field order.
 */
package com.qn.device.out;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravanex.scale.model.BleUser;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

import java.util.Date;

/**
 * The measured person, as buildUser checks it.
 */
public class QNUser implements Parcelable {
    private String userId;
    private int height;
    //male 或 female
    private String gender;
    private Date birthday;
    private int athleteType;
    private UserShape userShape = UserShape.SHAPE_NONE;
    private UserGoal userGoal = UserGoal.GOAL_NONE;
    private double clothesWeight;
    //wsp秤上的用户序号和密钥
    private int index;
    private int secret;
    private QNIndicateConfig indicateConfig;

    public QNUser() {
    }

    protected QNUser(Parcel in) {
        userId = in.readString();
        height = in.readInt();
        gender = in.readString();
        long time = in.readLong();
        birthday = time == -1 ? null : new Date(time);
        athleteType = in.readInt();
        int shape = in.readInt();
        // Enums travel as ordinals, so reordering UserShape or UserGoal changes what an existing
        // parcel reads back as; -1 restores null.
        userShape = shape == -1 ? null : UserShape.values()[shape];
        int goal = in.readInt();
        userGoal = goal == -1 ? null : UserGoal.values()[goal];
        clothesWeight = in.readDouble();
        index = in.readInt();
        secret = in.readInt();
        int indicate = in.readInt();
        // The display switches travel as the toBits mask; -1 restores null rather than an all-on
        // config.
        indicateConfig = indicate == -1 ? null : toConfig(indicate);
    }

    public static final Creator<QNUser> CREATOR = new Creator<QNUser>() {
        @Override
        public QNUser createFromParcel(Parcel in) {
            return new QNUser(in);
        }

        @Override
        public QNUser[] newArray(int size) {
            return new QNUser[size];
        }
    };

    /**
     * Returns this so it can be chained after new QNUser(); no value is checked here.
     */
    public QNUser build(String userId, int height, String gender, Date birthday, int athleteType,
                        UserShape userShape, UserGoal userGoal, double clothesWeight, int index,
                        int secret, QNIndicateConfig indicateConfig) {
        this.userId = userId;
        this.height = height;
        this.gender = gender;
        this.birthday = birthday;
        this.athleteType = athleteType;
        this.userShape = userShape;
        this.userGoal = userGoal;
        this.clothesWeight = clothesWeight;
        this.index = index;
        this.secret = secret;
        this.indicateConfig = indicateConfig;
        return this;
    }

    /**
     * Null for a gender other than "male" or "female".
     */
    public BleUser toBleUser(QNUser user) {
        // Reads only the user argument, not this instance; the gender "male" maps to 1 and
        // "female" to 0.
        BleUser bleUser = new BleUser();
        if ("male".equals(user.gender)) {
            bleUser.setGender(1);
        } else if ("female".equals(user.gender)) {
            bleUser.setGender(0);
        } else {
            return null;
        }
        bleUser.setHeight(user.height);
        bleUser.setBirthday(user.birthday);
        bleUser.setAthleteType(user.athleteType);
        bleUser.setClothesWeight(user.clothesWeight);
        bleUser.setUserIndex(user.index);
        bleUser.setUserKey(user.secret);
        bleUser.setIndicate(toBits(user.indicateConfig));
        return bleUser;
    }

    public BleUser toScaleUser(QNUser user) {
        // Gives the same result as toBleUser for the same argument.
        return toBleUser(user);
    }

    public QNUser fromBleUser(BleUser bleUser) {
        // Any code other than 1 becomes "female", so this direction never yields an unknown
        // gender.
        gender = bleUser.getGender() == 1 ? "male" : "female";
        // The cast to int drops any fractional part of the height.
        height = (int) bleUser.getHeight();
        birthday = bleUser.getBirthday();
        athleteType = bleUser.getAthleteType();
        clothesWeight = bleUser.getClothesWeight();
        index = bleUser.getUserIndex();
        secret = bleUser.getUserKey();
        // userId, shape, goal and display switches are not touched and keep their current values.
        return this;
    }

    // bit0 体重, bit1 体脂, bit2 BMI, bit3 心率; 未设置时全部显示
    private static int toBits(QNIndicateConfig config) {
        if (config == null) {
            return 0x0F;
        }
        // With weight and BMI on and the rest off, the mask is 1 | 4 = 5.
        return (config.isShowWeight() ? 1 : 0) | (config.isShowFat() ? 2 : 0)
                | (config.isShowBmi() ? 4 : 0) | (config.isShowHeartRate() ? 8 : 0);
    }

    /**
     * Reverses toBits; bits above the lowest four are ignored.
     */
    private static QNIndicateConfig toConfig(int bits) {
        QNIndicateConfig config = new QNIndicateConfig();
        config.setShowWeight((bits & 1) != 0);
        config.setShowFat((bits & 2) != 0);
        config.setShowBmi((bits & 4) != 0);
        config.setShowHeartRate((bits & 8) != 0);
        return config;
    }

    public String getUserId() {
        return userId;
    }

    public int getHeight() {
        return height;
    }

    public String getGender() {
        return gender;
    }

    public Date getBirthday() {
        return birthday;
    }

    public int getAthleteType() {
        return athleteType;
    }

    public UserShape getUserShape() {
        return userShape;
    }

    public UserGoal getUserGoal() {
        return userGoal;
    }

    public double getClothesWeight() {
        return clothesWeight;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Set when the scale registered this user.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public int getSecret() {
        return secret;
    }

    public QNIndicateConfig getIndicateConfig() {
        return indicateConfig;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeInt(height);
        dest.writeString(gender);
        // Must match the read order in the Parcel constructor, field for field.
        dest.writeLong(birthday == null ? -1 : birthday.getTime());
        dest.writeInt(athleteType);
        dest.writeInt(userShape == null ? -1 : userShape.ordinal());
        dest.writeInt(userGoal == null ? -1 : userGoal.ordinal());
        dest.writeDouble(clothesWeight);
        dest.writeInt(index);
        dest.writeInt(secret);
        dest.writeInt(indicateConfig == null ? -1 : toBits(indicateConfig));
    }

    @Override
    public String toString() {
        return "QNUser{userId=" + userId + ", height=" + height + ", gender=" + gender
                + ", athleteType=" + athleteType + ", shape=" + userShape + ", goal=" + userGoal
                + ", index=" + index + "}";
    }
}
