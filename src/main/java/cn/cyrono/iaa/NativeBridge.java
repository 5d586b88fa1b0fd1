/*
 * Bridge contract: set it up, then send a string call and get a string reply; it also exposes its
 * class.
 */
package cn.cyrono.iaa;

public interface NativeBridge {
    void  initBridge() throws Exception;
    String callBridge(String str) throws Exception;
    Class getBridgeClass();
}
