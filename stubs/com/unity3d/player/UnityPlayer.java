// Stand-in for the Unity engine's UnityPlayer: the game engine cannot run here, so this player
// owns a plain focusable View for the activity's game container and keeps in public fields what
// the activity hands it (lifecycle, focus, configuration, input). UnitySendMessage, the engine
// boundary, records every message in sentMessages.
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    /** Every message sent to the game, as {gameObject, method, message}, oldest first. */
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<>());

    /** True until resume() is called, and again after pause(). */
    public boolean paused = true;
    public boolean destroyed;
    public boolean windowFocused;
    public int lowMemoryCount;
    public Intent lastIntent;
    public Configuration lastConfiguration;
    /** The last key or motion event injected, whichever came last. */
    public InputEvent lastEvent;

    private final View view;

    /**
     * lifecycleEvents is ignored, so onUnityPlayerQuitted and onUnityPlayerUnloaded are never
     * called here, unlike Unity, which calls them when the game quits or is unloaded.
     */
    public UnityPlayer(Activity activity, IUnityPlayerLifecycleEvents lifecycleEvents) {
        this.view = new View(activity);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(new String[]{gameObject, method, message});
    }

    public View getView() {
        return view;
    }

    public boolean requestFocus() {
        return view.requestFocus();
    }

    public void newIntent(Intent intent) {
        lastIntent = intent;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        paused = true;
        destroyed = true;
    }

    public void windowFocusChanged(boolean hasFocus) {
        windowFocused = hasFocus;
    }

    public void configurationChanged(Configuration newConfig) {
        lastConfiguration = newConfig;
    }

    public void lowMemory() {
        lowMemoryCount++;
    }

    /** Takes the event; a destroyed player takes nothing and returns false. */
    public boolean injectEvent(KeyEvent event) {
        return inject(event);
    }

    public boolean injectEvent(MotionEvent event) {
        return inject(event);
    }

    private boolean inject(InputEvent event) {
        if (destroyed) {
            return false;
        }
        lastEvent = event;
        return true;
    }
}
