// Stand-in for the emulator detector's EmulatorDetectUtil: the real one is a native check that
// cannot run here, so its answer is the public static emulator flag, which a test may set.
package com.snail.antifake.jni;

import android.content.Context;

public final class EmulatorDetectUtil {
    /** What isEmulator answers. */
    public static boolean emulator = false;

    private EmulatorDetectUtil() {
    }

    public static boolean isEmulator(Context context) {
        return emulator;
    }
}
