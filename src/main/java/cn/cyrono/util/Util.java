/*
 * Static helpers that read app, device and memory facts from an Android Context, and that end or
 * wipe the app. Most methods are independent lookups, but a few share state. RegDeviceId fills the
 * static deviceId once per process and getDeviceId calls it first, while the fallback ID and the
 * OAID both live in the private "device_info" preferences. The two memory methods share
 * getMemoryInfo, and lookups of the app's own package turn NameNotFoundException into a
 * RuntimeException.
 */
package cn.cyrono.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class Util {
    private static final String SP_NAME = "device_info";

    /**
     * Per-process cache that stays null until RegDeviceId first runs; only the fallback UUID is
     * persisted, not this field.
     */
    private static String deviceId;

    /**
     * 读取 AndroidManifest 中 application 的 meta-data，没有该 key 时返回 null
     */
    public static Object getManifestValue(String key, Context context, Class<?> type) {
        try {
            // GET_META_DATA is required: without it metaData is null and every key would read as
            // null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing meta-data block and a missing key both give null; non-String types are
            // returned as stored, so the type argument only matters for String.
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // A number or boolean written where a String is asked for comes back as its text.
            if (value != null && type == String.class && !(value instanceof String)) {
                value = String.valueOf(value);
            }
            return value;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package, so the checked exception is rethrown
            // unchecked instead of being declared.
            throw new RuntimeException(e);
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static String getVersionStr(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    // 语言代码，如 "zh"
    public static String getLang(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    public static int getApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    // 如 "1080x1920"
    public static String getDisplay(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * 生成设备ID（只生成一次）：ANDROID_ID，没有时用保存在本地的随机UUID
     */
    public static void RegDeviceId(Context context) {
        // Only the first call does any work; later calls keep the cached value for the life of the
        // process.
        if (deviceId != null) {
            return;
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID may come back null or empty; the UUID saved under "deviceId" is then reused,
        // so the fallback stays the same across restarts, and a new one is made only when none is
        // saved.
        if (TextUtils.isEmpty(id)) {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            id = sp.getString("deviceId", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                // apply writes asynchronously, but the in-memory preferences already hold the
                // value for later reads in this process.
                sp.edit().putString("deviceId", id).apply();
            }
        }
        deviceId = id;
    }

    public static String getDeviceId(Context context) {
        RegDeviceId(context);
        return deviceId;
    }

    // No OAID provider here: only an OAID stored earlier is returned, else "".
    public static String getOAID(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString("oaid", "");
    }

    // 可用内存(MB)
    public static long getMemory(Context context) {
        // Integer division truncates: 1,610,612,736 bytes free gives 1536, and 1,048,575 bytes
        // gives 0.
        return getMemoryInfo(context).availMem / (1024 * 1024);
    }

    public static String getNowStr(String pattern) {
        // A new formatter on every call, because SimpleDateFormat is not thread-safe; the pattern
        // comes from the caller, e.g. "yyyy-MM-dd".
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    public static long getUTC0() {
        // Epoch milliseconds, which count from UTC regardless of the device time zone.
        return System.currentTimeMillis();
    }

    // 总内存小于 gib GB
    public static boolean isLowMemory(Activity activity, int gib) {
        // 1024L makes the product a long: for gib = 2 it is 2,147,483,648, one past the int
        // maximum. A totalMem of 2,147,483,647 therefore counts as low.
        return getMemoryInfo(activity).totalMem < gib * 1024L * 1024 * 1024;
    }

    public static void ExitApp(Activity activity) {
        // Every activity in the task is finished first, and only then is the app's own process
        // killed.
        activity.finishAffinity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    // 清除应用全部数据
    public static void ClearAppAllData(Context context) {
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).clearApplicationUserData();
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        // Each call takes a fresh snapshot, which provides availMem for getMemory and totalMem for
        // isLowMemory.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(outInfo);
        return outInfo;
    }
}
