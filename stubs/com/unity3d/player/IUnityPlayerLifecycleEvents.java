// Stand-in for the Unity engine's IUnityPlayerLifecycleEvents: the two lifecycle callbacks the
// engine makes on the activity that hosts its player.
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    /** The game has quit (Application.Quit). */
    void onUnityPlayerQuitted();

    /** The game has been unloaded but the process stays. */
    void onUnityPlayerUnloaded();
}
