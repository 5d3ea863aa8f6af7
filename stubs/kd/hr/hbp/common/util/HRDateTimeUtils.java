// Stand-in for the HR layer's date helpers.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.util.Date;

public class HRDateTimeUtils {
    public static String format(Date date, String pattern) { return new SimpleDateFormat(pattern).format(date); }

    /** True when the first date falls on an earlier day than the second. */
    public static boolean dayBefore(Date first, Date second) {
        ZoneId zone = ZoneId.systemDefault();
        return first.toInstant().atZone(zone).toLocalDate().isBefore(second.toInstant().atZone(zone).toLocalDate());
    }
}
