// Stand-in for the Unity engine's MultiWindowSupport: tells whether the player runs in a resizable
// (multi-window) mode. Here the player never does.
package com.unity3d.player;

import android.app.Activity;

public final class MultiWindowSupport {
    private MultiWindowSupport() {
    }

    /**
     * Always false: the stand-in player is not resizable, so it is paused and resumed with the
     * activity's onPause/onResume.
     */
    public static boolean getAllowResizableWindow(Activity activity) {
        return false;
    }
}
