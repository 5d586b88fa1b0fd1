/*
 * Global ad cooldown kept in static fields shared by every caller. startCooldown sets the cooldown
 * length and the first deadline, resetCooldown moves the deadline out by a scaled cooldown, and
 * isCooldownOver reports whether the current time has passed that deadline. Times are logged
 * formatted in GMT+8.
 */
package cn.cyrono.iaa;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import cn.cyrono.util.LogUtil;

public class AdCounter {
    static final String TAG = "ADCounter";
    /**
     * Epoch millis after which an ad may show; it stays 0 until a start or reset, so
     * isCooldownOver is true from the start.
     */
    private static long nextTime;
    private static int cdSeconds = 30;

    /**
     * getTimeInMillis is epoch millis whatever the calendar's zone, so GMT+8 changes nothing in
     * the value returned.
     */
    static long nowMillis() {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        return cal.getTimeInMillis();
    }

    public static boolean isCooldownOver() {
        long now = nowMillis();

        LogUtil.log(TAG, "isCD...nextTime=" + formatTime(nextTime) + ", now=" + formatTime(now));

        return now > nextTime;
    }

    public static void resetCooldown(float k) {
        long now = nowMillis();
        // Example: cdSeconds 30 and k 1.5 give 45000 ms; the float product is truncated toward
        // zero when cast to long.
        long addTime = (long) (cdSeconds * k * 1000f);
        nextTime = now + addTime;
        LogUtil.log(TAG,String.valueOf(nextTime-now));
        LogUtil.logFormat(TAG, "resetCD cd=%s,addTime=%s,k=%s,nextTime=%s(%s),now=%s(%s),chk=%s", cdSeconds, addTime, k
        , formatTime(nextTime), nextTime
                , formatTime(now), now,
                nextTime-now);
    }

    public static void startCooldown(int cd) {
        cdSeconds = cd;
        // Example: cd 30 puts the deadline 30000 ms after now; the product is computed as an int
        // before it is added to the long.
        nextTime = nowMillis() + cdSeconds * 1000;
        LogUtil.log(TAG, "startCD cd=" + cdSeconds);
    }

    static String formatTime(long utc) {
        final SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date(utc));
    }
}
