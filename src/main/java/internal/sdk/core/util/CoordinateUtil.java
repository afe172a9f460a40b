package internal.sdk.core.util;

import java.util.Locale;

public class CoordinateUtil {

    /**
     * A decimal within -180 to 180.
     */
    public static boolean isValid(String value) {
        try {
            return Math.abs(Double.parseDouble(value)) <= 180;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Six decimals, as the scale takes them.
     */
    public static String format(String value) {
        return String.format(Locale.US, "%.6f", Double.parseDouble(value));
    }
}
