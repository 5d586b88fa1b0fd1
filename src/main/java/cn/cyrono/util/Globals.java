/*
 * Holds two process-wide static strings that any code can read or overwrite; both start as null.
 */
package cn.cyrono.util;

public class Globals {

    public static String primaryValue;
    public static String secondaryValue;

    public Globals() {
    }
}
