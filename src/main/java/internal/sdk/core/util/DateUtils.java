/*
 * Date helpers: age in whole years, and a yyyy-MM-dd string in the US locale.
 */
package internal.sdk.core.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * Whole years from birthday to now; negative for a future date.
     */
    public static int getAge(Date birthday) {
        Calendar now = Calendar.getInstance();
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthday);
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // Shifting the birthday forward by the year difference tests whether this year's birthday
        // has passed; for someone born in December, checked in June 24 calendar years later, the
        // shifted date is after now, so age drops to 23.
        birth.add(Calendar.YEAR, age);
        if (birth.after(now)) {
            age--;
        }
        return age;
    }

    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }
}
