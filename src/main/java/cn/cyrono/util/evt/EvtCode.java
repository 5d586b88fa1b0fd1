/*
 * Constants for event codes posted through EventHub.
 */
package cn.cyrono.util.evt;

public class EvtCode {
    // Internal event, next after ArpuHelper's 100000006..100000009.
    public static final int IPU_REACHED = 100000010;
}
