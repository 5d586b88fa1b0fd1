/*
 * Logging entry points with empty bodies, so every call does nothing and no format string is
 * applied.
 */
package cn.cyrono.util;

public class LogUtil {

    public static void log(String tag, String msg) {
    }

    public static void logFormat(String tag, String format, Object... args) {
    }
}
