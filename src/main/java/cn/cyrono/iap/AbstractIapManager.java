/*
 * Abstract contract for an in-app purchase backend. A subclass implements initialize, pay, product
 * and order queries, consumption and activity-result handling, and reports each outcome through
 * the IapListener given to setListener. That listener must be set before any call that reports
 * back. The class also takes part in EventHub event delivery as an EventListener2.
 */
package cn.cyrono.iap;

import android.app.Activity;
import android.content.Intent;

import cn.cyrono.gameframework.ContextAttacher;
import cn.cyrono.util.evt.EventHub;

public abstract class AbstractIapManager implements EventHub.EventListener2 {

    /**
     * Receives every result callback; it stays null until setListener is called.
     */
    protected IapListener listener;

    public void setListener(IapListener listener){
      this.listener = listener;
    }

    /**
     * Static flag shared by every manager; nothing in this class changes it from false.
     */
    public static boolean available = false;
    public static final String TAG = "IAPMgr";

    public abstract void initialize(Activity activity);
    public abstract void pay(Activity activity, String itemId, String u3dOrderId, String developerPayLoad);
    public abstract void queryProducts(String[] itemIds);
    public abstract void queryPayedOrders(String requestId);
    public abstract void consumeOrder(String token, String productId);
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);


    /**
     * Static hook shared by all managers and assigned from outside this class.
     */
    public static ContextAttacher frameworkListener;
}
