package com.qn.device.constant;

/**
 * Weight units of the app side (QNConfig.setUnit, convertWeightWithTargetUnit).
 */
public interface QNUnit {
    int WEIGHT_UNIT_KG = 0;
    int WEIGHT_UNIT_LB = 1;
    int WEIGHT_UNIT_JIN = 2;
    int WEIGHT_UNIT_ST = 3;
    int WEIGHT_UNIT_G = 4;
    int WEIGHT_UNIT_ML = 5;
    int WEIGHT_UNIT_OZ = 6;
    int WEIGHT_UNIT_LB_OZ = 7;
}
