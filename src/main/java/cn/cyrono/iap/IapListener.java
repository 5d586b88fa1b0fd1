/*
 * Callbacks an IAP manager uses to report the outcome of pay, consume and query requests back to
 * its caller.
 */
package cn.cyrono.iap;

import cn.cyrono.iap.vo.PayItemVo;
import cn.cyrono.iap.vo.PayOrderVo;

import java.util.List;

public interface IapListener {

      // pay
      void onCannel();
      void onErr(String err);
      /**
       * The second argument is whatever the manager passes; the default manager passes the
       * developer payload here.
       */
      void onPayFinish(PayOrderVo orderVo, String orderNo);

      // consume
      void onConsumeOrderFinish(PayOrderVo payOrderVo);

      // query
      void onQueryProductFinish(List<PayItemVo> itemVos);
      void onGetPayedOrders(List<PayOrderVo> itemVos);

}
