/*
 * Process-wide publish/subscribe hub. The single instance keeps listeners in registration order,
 * and post hands each event to every listener in turn, synchronously on the caller's thread. A
 * listener's boolean result is ignored and its exception is only logged, so one listener never
 * stops delivery to the next. No listener is ever removed here.
 */
package cn.cyrono.util.evt;

import android.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 事件总线：每个监听者都收到每个事件
 */
public class EventHub {
    private static final String TAG = "EventHub";
    private static final EventHub instance = new EventHub();

    // Iteration runs on a snapshot, so registering or posting from inside a listener is safe.
    private final CopyOnWriteArrayList<EventListener2> listeners = new CopyOnWriteArrayList<>();

    public static EventHub getInstance() {
        return instance;
    }

    public void register(EventListener2 listener) {
        listeners.add(listener);
    }

    public void post(Event evt) {
        for (EventListener2 listener : listeners) {
            try {
                listener.onEvt(evt);
            } catch (Exception e) {
                Log.e(TAG, "onEvt(" + evt.getCode() + ") failed", e);
            }
        }
    }

    public interface EventListener2 {
        boolean onEvt(Event evt) throws Exception;
    }

    public static class Event {
        private final int code;
        private final Object[] data;

        /**
         * Because data is a varargs parameter, new Event(code) stores an empty array while
         * (Object[]) null stores null, so getData can return null.
         */
        public Event(int code, Object... data) {
            this.code = code;
            this.data = data;
        }

        public int getCode() {
            return code;
        }

        public Object[] getData() {
            return data;
        }
    }
}
