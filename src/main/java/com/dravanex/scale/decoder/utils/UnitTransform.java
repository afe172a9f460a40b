package com.dravanex.scale.decoder.utils;

import com.qn.device.constant.QNUnit;

import internal.sdk.core.config.UnitConverter;

public class UnitTransform {

    /**
     * Food scale code (0 g, 1 ml, 2 oz, 3 lb.oz) to QNUnit; others g.
     */
    public static int foodietBleToFoodietProtocol(int unit) {
        switch (unit) {
            case 1:
                return QNUnit.WEIGHT_UNIT_ML;
            case 2:
                return QNUnit.WEIGHT_UNIT_OZ;
            case 3:
                return QNUnit.WEIGHT_UNIT_LB_OZ;
            default:
                return QNUnit.WEIGHT_UNIT_G;
        }
    }

    /**
     * QNUnit to the broadcast's unit code, the same as the scale's.
     */
    public static int bleToBroadcast(int qnUnit) {
        return UnitConverter.toScaleUnit(qnUnit);
    }
}
