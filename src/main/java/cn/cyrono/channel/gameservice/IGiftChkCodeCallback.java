/*
 * One-method callback that delivers a gift-code check's ok flag, result code and useTimes in a
 * single call.
 */
package cn.cyrono.channel.gameservice;

// 礼包码校验结果
public interface IGiftChkCodeCallback {
    void onGiftChkCodeResult(boolean ok, int result, int useTimes);
}
