/*
 * Holds one public boolean flag, false until some caller sets it.
 */
package cn.cyrono.analytics;

public class SaveData {
    public boolean arpuTargetOK;
}
