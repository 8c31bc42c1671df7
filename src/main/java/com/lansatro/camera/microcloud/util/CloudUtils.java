package com.lansatro.camera.microcloud.util;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a cloud container listing into a month calendar. Recordings are stored under one
 * directory per UTC hour, "yyyy-MM-dd-HH/", each holding clips named by their UTC start second;
 * the listing holds blob names or directory URIs that contain that hour.
 */
public class CloudUtils {

    /** One day: status and each of its 24 local hours are 0 (none), 1 (recording) or 2 (event). */
    public static class CloudMDayStatus {
        public int status;
        public int[] hour = new int[24];
    }

    /**
     * The lookahead needs "/" or the end right after the hour, so a clip's start-second digits
     * after the hour are never taken as an hour.
     */
    private static final Pattern HOUR_DIR = Pattern.compile("(\\d{4})-(\\d{2})-(\\d{2})-(\\d{2})(?=/|$)");

    /**
     * Builds the 31 days of the month the listing is for (the UTC month of its first entry),
     * moving each UTC hour to local time; hours that fall outside that month are left out.
     * Hours found are marked 2 when event is set, otherwise 1.
     */
    public CloudMDayStatus[] getMonthStatus(List<String> names, boolean event) {
        // Always 31 slots; days past the month's end stay 0.
        CloudMDayStatus[] days = new CloudMDayStatus[31];
        for (int i = 0; i < days.length; i++) {
            days[i] = new CloudMDayStatus();
        }
        int mark = event ? 2 : 1;
        int year = -1, month = -1;
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Calendar local = Calendar.getInstance();
        for (String name : names) {
            // The last match is the hour directory; a URI may hold other digits before it.
            int[] found = null;
            Matcher m = HOUR_DIR.matcher(name);
            while (m.find()) {
                // Calendar months are 0-based, hence the -1. The groups hold only digits, so
                // parseInt cannot fail.
                found = new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1,
                        Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4))};
            }
            if (found == null) continue;
            // The month comes from the first matching entry; entries of any other month are
            // skipped.
            if (year < 0) {
                year = found[0];
                month = found[1];
            }
            // clear() zeroes the milliseconds that set() leaves from the previous time.
            utc.clear();
            utc.set(found[0], found[1], found[2], found[3], 0, 0);
            local.setTimeInMillis(utc.getTimeInMillis());
            // In UTC+8, hour 20 UTC of the month's last day becomes 04:00 on day 1 of the next
            // month and is dropped.
            if (local.get(Calendar.YEAR) != year || local.get(Calendar.MONTH) != month) continue;
            CloudMDayStatus day = days[local.get(Calendar.DAY_OF_MONTH) - 1];
            int h = local.get(Calendar.HOUR_OF_DAY);
            // max makes duplicate entries for one hour harmless.
            day.hour[h] = Math.max(day.hour[h], mark);
            day.status = Math.max(day.status, mark);
        }
        return days;
    }
}
