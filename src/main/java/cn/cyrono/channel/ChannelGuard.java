/*
 * An event-hub listener that also reports readiness and gates a Runnable behind an Activity-bound
 * check.
 */
package cn.cyrono.channel;

import android.app.Activity;

import cn.cyrono.util.evt.EventHub;

public interface ChannelGuard extends EventHub.EventListener2 {
    void checkThenRun(Activity act, Runnable actorWhenOk);

    boolean isReady();
}
