/*
 * Contract for objects that are handed a base Context through attachBaseContext.
 */
package cn.cyrono.gameframework;

import android.content.Context;

public interface ContextAttacher {
    void attachBaseContext(Context base);
}
