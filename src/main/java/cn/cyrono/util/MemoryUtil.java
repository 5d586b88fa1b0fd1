/*
 * Reads system memory state from ActivityManager to judge whether the device is short of memory.
 * isMemoryLow combines the system's low-memory flag with the share of memory still free.
 */
package cn.cyrono.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

public class MemoryUtil {
    public static float getAvailMemRatio(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(outInfo);
        // The cast to float comes before the division, so the ratio keeps its fraction; for
        // example, 1.5 GB free of 6 GB gives 0.25.
        return (float) outInfo.availMem / outInfo.totalMem;
    }

    public static boolean isLowMemory(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(outInfo);
        return outInfo.lowMemory;
    }

    public static boolean isMemoryLow(Activity activity) {
        //排查是否内存吃紧
        boolean memoryAlertRequired = isLowMemory(activity);
        // The ratio is checked only when the system flag is false: flag false with ratio 0.08
        // still gives true, while ratio 0.25 gives false.
        if (!memoryAlertRequired) {
            float availMem = getAvailMemRatio(activity);
            //可用内存高于10%，推定不是内存的原因。
            if (availMem < 0.1f) {
                memoryAlertRequired = true;
            }
        }
        return memoryAlertRequired;
    }
}
