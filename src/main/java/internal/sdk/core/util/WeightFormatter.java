package internal.sdk.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A kg weight shown with one decimal in a scale unit (1 kg, 2 lb, 4 jin, 8 st).
 */
public class WeightFormatter {

    public static String format(double weight, int scaleUnit) {
        double value;
        switch (scaleUnit) {
            case 2:
                value = weight * 2.2046226;
                break;
            case 4:
                value = weight * 2;
                break;
            case 8:
                value = weight * 0.157473;
                break;
            default:
                value = weight;
                break;
        }
        return new BigDecimal(String.valueOf(value)).setScale(1, RoundingMode.HALF_UP).toString();
    }
}
