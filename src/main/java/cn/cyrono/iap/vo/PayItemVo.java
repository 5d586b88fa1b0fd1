package cn.cyrono.iap.vo;

// 商品
public class PayItemVo {
}
