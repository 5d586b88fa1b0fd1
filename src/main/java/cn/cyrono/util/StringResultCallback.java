/*
 * Single-method callback that delivers a string result together with the command and name it
 * belongs to.
 */
package cn.cyrono.util;

public interface StringResultCallback {
    void onResult(String cmd, String name, String result);
}
