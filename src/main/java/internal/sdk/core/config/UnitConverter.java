package internal.sdk.core.config;

import com.qn.device.constant.QNUnit;

public class UnitConverter {

    /**
     * App unit (QNUnit) to the scale's code: kg 1, lb 2, jin 4, st 8; others kg.
     */
    public static int toScaleUnit(int qnUnit) {
        switch (qnUnit) {
            case QNUnit.WEIGHT_UNIT_LB:
                return 2;
            case QNUnit.WEIGHT_UNIT_JIN:
                return 4;
            case QNUnit.WEIGHT_UNIT_ST:
                return 8;
            default:
                return 1;
        }
    }
}
