/*
 * Purchase backend that does no real payment: every request answers at once, on the calling
 * thread, through the listener. The listener must therefore be set first, or each of these calls
 * throws NullPointerException. initialize, init, onActivityResult and onEvt do nothing.
 */
package cn.cyrono.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.cyrono.iap.vo.PayOrderVo;
import cn.cyrono.util.evt.EventHub;

public class DefaultIapManager extends AbstractIapManager{

    @Override
    public void initialize(Activity context) {

    }

    @Override
    public void pay(Activity context, String itemId, String u3dOrderId, String developerPayLoad) {
        // Reports success right away with an order holding only the item id and the caller's order
        // id, so price, tax and fee stay 0 and the other fields stay null. developerPayLoad goes
        // out as the listener's second argument.
        PayOrderVo payedOrder = new PayOrderVo();
        payedOrder.setIap_item_id(itemId);
        payedOrder.setU3dOrderId(u3dOrderId);
        listener.onPayFinish(payedOrder,developerPayLoad);
    }

    @Override
    public void consumeOrder(String itemId, String purchaseToken){
      // Consume, product query and order query all report null rather than an empty list, so
      // listeners must handle null.
      listener.onConsumeOrderFinish(null);
    }

    @Override
    public void queryProducts(String[] productIds){
      listener.onQueryProductFinish(null);
    }

    @Override
    public void queryPayedOrders(String applicationUserName) {
      listener.onGetPayedOrders(null);
    }

    public static void init(Context ctx) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onEvt(EventHub.Event evt) throws Exception {
        return false;
    }
}
