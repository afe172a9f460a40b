/*
 * Defines body-composition indicators as groups of interface constants: an int type code, a
 * display name and, for some codes, a unit string. Codes run 1–17, 21–34 and 101–120, and the
 * 101–120 block holds per-segment muscle, fat and impedance values for arms, trunk and legs. Every
 * code from 1 to 32 has a unit string, while 33, 34 and 101–120 have only a name. All members are
 * implicitly public static final, so the table is read by constant reference and is never
 * instantiated.
 */
package com.qn.device.constant;

public interface QNIndicator {
    /**
     * Each indicator is the int code plus the _NAME and _UNIT constants that share its prefix, so
     * a new indicator needs all three kept together under one unused code.
     */
    int TYPE_WEIGHT = 1;
    String TYPE_WEIGHT_NAME = "weight";
    String TYPE_WEIGHT_UNIT = "kg";
    int TYPE_BMI = 2;
    String TYPE_BMI_NAME = "BMI";
    /**
     * An empty unit string is how this table marks an indicator with no unit, as for BMI, visceral
     * fat, body type and health score.
     */
    String TYPE_BMI_UNIT = "";
    int TYPE_BODYFAT = 3;
    String TYPE_BODYFAT_NAME = "body fat rate";
    String TYPE_BODYFAT_UNIT = "%";
    int TYPE_SUBFAT = 4;
    String TYPE_SUBFAT_NAME = "subcutaneous fat";
    String TYPE_SUBFAT_UNIT = "%";
    int TYPE_VISFAT = 5;
    String TYPE_VISFAT_NAME = "visceral fat";
    String TYPE_VISFAT_UNIT = "";
    int TYPE_WATER = 6;
    String TYPE_WATER_NAME = "body water rate";
    String TYPE_WATER_UNIT = "%";
    int TYPE_MUSCLE = 7;
    String TYPE_MUSCLE_NAME = "muscle rate";
    String TYPE_MUSCLE_UNIT = "%";
    int TYPE_BONE = 8;
    String TYPE_BONE_NAME = "bone mass";
    String TYPE_BONE_UNIT = "kg";
    int TYPE_BMR = 9;
    String TYPE_BMR_NAME = "BMR";
    String TYPE_BMR_UNIT = "Kcal";
    int TYPE_BODY_SHAPE = 10;
    String TYPE_BODY_SHAPE_NAME = "body type";
    String TYPE_BODY_SHAPE_UNIT = "";
    int TYPE_PROTEIN = 11;
    String TYPE_PROTEIN_NAME = "protein";
    String TYPE_PROTEIN_UNIT = "%";
    int TYPE_LBM = 12;
    String TYPE_LBM_NAME = "lean body weight";
    String TYPE_LBM_UNIT = "kg";
    int TYPE_MUSCLE_MASS = 13;
    String TYPE_MUSCLE_MASS_NAME = "muscle mass";
    String TYPE_MUSCLE_MASS_UNIT = "kg";
    int TYPE_BODY_AGE = 14;
    String TYPE_BODY_AGE_NAME = "metabolic age";
    /**
     * This unit string, like the heart rate unit below, is non-ASCII text rather than a symbol
     * such as kg or %, so any code that displays, logs or encodes units must handle non-ASCII
     * characters.
     */
    String TYPE_BODY_AGE_UNIT = "岁";
    int TYPE_SCORE = 15;
    String TYPE_SCORE_NAME = "health score";
    String TYPE_SCORE_UNIT = "";
    int TYPE_HEART_RATE = 16;
    String TYPE_HEART_RATE_NAME = "heart rate";
    String TYPE_HEART_RATE_UNIT = "次/分";
    int TYPE_HEART_INDEX = 17;
    String TYPE_HEART_INDEX_NAME = "heart index";
    String TYPE_HEART_INDEX_UNIT = "";
    /**
     * Codes jump from 17 to 21, leaving 18–20 unassigned here. From this entry on, the code and
     * name constants end in _INDEX or _INDEX_NAME but the unit drops the INDEX part, so the unit
     * for TYPE_FAT_MASS_INDEX is TYPE_FAT_MASS_UNIT.
     */
    int TYPE_FAT_MASS_INDEX = 21;
    String TYPE_FAT_MASS_INDEX_NAME = "fat mass";
    String TYPE_FAT_MASS_UNIT = "kg";
    int TYPE_OBESITY_DEGREE_INDEX = 22;
    String TYPE_OBESITY_DEGREE_INDEX_NAME = "obesity degree";
    String TYPE_OBESITY_DEGREE_UNIT = "%";
    int TYPE_WATER_CONTENT_INDEX = 23;
    String TYPE_WATER_CONTENT_INDEX_NAME = "water content";
    String TYPE_WATER_CONTENT_UNIT = "kg";
    int TYPE_PROTEIN_MASS_INDEX = 24;
    String TYPE_PROTEIN_MASS_INDEX_NAME = "protein mass";
    String TYPE_PROTEIN_MASS_UNIT = "kg";
    int TYPE_MINERAL_SALT_INDEX = 25;
    String TYPE_MINERAL_SALT_INDEX_NAME = "mineral salt";
    String TYPE_MINERAL_SALT_UNIT = "";
    int TYPE_BEST_VISUAL_WEIGHT_INDEX = 26;
    String TYPE_BEST_VISUAL_WEIGHT_INDEX_NAME = "best visual weight";
    String TYPE_BEST_VISUAL_WEIGHT_UNIT = "kg";
    int TYPE_STAND_WEIGHT_INDEX = 27;
    String TYPE_STAND_WEIGHT_INDEX_NAME = "stand weight";
    String TYPE_STAND_WEIGHT_UNIT = "kg";
    int TYPE_WEIGHT_CONTROL_INDEX = 28;
    String TYPE_WEIGHT_CONTROL_INDEX_NAME = "weight control";
    String TYPE_WEIGHT_CONTROL_UNIT = "kg";
    int TYPE_FAT_CONTROL_INDEX = 29;
    String TYPE_FAT_CONTROL_INDEX_NAME = "fat control";
    String TYPE_FAT_CONTROL_UNIT = "kg";
    int TYPE_MUSCLE_CONTROL_INDEX = 30;
    String TYPE_MUSCLE_CONTROL_INDEX_NAME = "muscle control";
    String TYPE_MUSCLE_CONTROL_UNIT = "kg";
    int TYPE_MUSCLE_MASS_RATE_INDEX = 31;
    String TYPE_MUSCLE_MASS_RATE_INDEX_NAME = "muscle mass rate";
    String TYPE_MUSCLE_MASS_RATE_UNIT = "%";
    int TYPE_FATTY_LIVER_RISK = 32;//脂肪性肝病风险
    String TYPE_FATTY_LIVER_RISK_NAME = "fatty liver risk";
    /**
     * An empty unit is declared for code 32, which makes it the last code that has a unit constant
     * at all.
     */
    String TYPE_FATTY_LIVER_RISK_UNIT = "";
    /**
     * Codes 33 and 34 define a name but no unit constant, so a lookup that expects a _UNIT for
     * every code has to treat these as having none.
     */
    int TYPE_RESISTANCE_50KHZ = 33;
    String TYPE_RESISTANCE_50KHZ_NAME = "resistance 50khz";
    int TYPE_RESISTANCE_500KHZ = 34;
    String TYPE_RESISTANCE_500KHZ_NAME = "resistance 500khz";
    /**
     * Segmental values start at 101, leaving 35–100 unassigned. Muscle weights 101–105 follow the
     * order right arm, left arm, trunk, right leg, left leg, and fat 106–110 repeats that same
     * order, with no unit constants in this block.
     */
    int TYPE_RIGHT_ARM_MUSCLE_WEIGHT_INDEX = 101;
    String TYPE_RIGHT_ARM_MUSCLE_WEIGHT_NAME = "right upper limb muscle weight";
    int TYPE_LEFT_ARM_MUSCLE_WEIGHT_INDEX = 102;
    String TYPE_LEFT_ARM_MUSCLE_WEIGHT_NAME = "left upper limb muscle weight";
    int TYPE_TRUNK_MUSCLE_WEIGHT_INDEX = 103;
    String TYPE_TRUNK_MUSCLE_WEIGHT_NAME = "trunk muscle weight";
    int TYPE_RIGHT_LEG_MUSCLE_WEIGHT_INDEX = 104;
    String TYPE_RIGHT_LEG_MUSCLE_WEIGHT_NAME = "lower right muscle weight";
    int TYPE_LEFT_LEG_MUSCLE_WEIGHT_INDEX = 105;
    String TYPE_LEFT_LEG_MUSCLE_WEIGHT_NAME = "lower left muscle weight";
    int TYPE_RIGHT_ARM_FAT_INDEX = 106;
    String TYPE_RIGHT_ARM_FAT_NAME = "right upper limb fat";
    int TYPE_LEFT_ARM_FAT_INDEX = 107;
    String TYPE_LEFT_ARM_FAT_NAME = "left upper limb fat";
    int TYPE_TRUNK_FAT_INDEX = 108;
    String TYPE_TRUNK_FAT_NAME = "trunk fat";
    int TYPE_RIGHT_LEG_FAT_INDEX = 109;
    String TYPE_RIGHT_LEG_FAT_NAME = "right leg fat";
    int TYPE_LEFT_LEG_FAT_INDEX = 110;
    String TYPE_LEFT_LEG_FAT_NAME = "left leg fat";
    /**
     * Impedance codes 111–115 and 116–120 repeat the same five-segment order as the muscle and fat
     * groups. The two sets differ only by the 20 or 100 in their names.
     */
    int TYPE_RIGHT_ARM_RESISTANCE_20_INDEX = 111;
    String TYPE_RIGHT_ARM_RESISTANCE_20_NAME = "right arm impedance 20";
    int TYPE_LEFT_ARM_RESISTANCE_20_INDEX = 112;
    String TYPE_LEFT_ARM_RESISTANCE_20_NAME = "left arm impedance 20";
    int TYPE_TRUNK_RESISTANCE_20_INDEX = 113;
    String TYPE_TRUNK_RESISTANCE_20_NAME = "trunk impedance 20";
    int TYPE_RIGHT_LEG_RESISTANCE_20_INDEX = 114;
    String TYPE_RIGHT_LEG_RESISTANCE_20_NAME = "right leg impedance 20";
    int TYPE_LEFT_LEG_RESISTANCE_20_INDEX = 115;
    String TYPE_LEFT_LEG_RESISTANCE_20_NAME = "left leg impedance 20";
    int TYPE_RIGHT_ARM_RESISTANCE_100_INDEX = 116;
    String TYPE_RIGHT_ARM_RESISTANCE_100_NAME = "right arm impedance 100";
    int TYPE_LEFT_ARM_RESISTANCE_100_INDEX = 117;
    String TYPE_LEFT_ARM_RESISTANCE_100_NAME = "left arm impedance 100";
    int TYPE_TRUNK_RESISTANCE_100_INDEX = 118;
    String TYPE_TRUNK_RESISTANCE_100_NAME = "trunk impedance 100";
    int TYPE_RIGHT_LEG_RESISTANCE_100_INDEX = 119;
    String TYPE_RIGHT_LEG_RESISTANCE_100_NAME = "right leg impedance 100";
    int TYPE_LEFT_LEG_RESISTANCE_100_INDEX = 120;
    String TYPE_LEFT_LEG_RESISTANCE_100_NAME = "left leg impedance 100";
}
