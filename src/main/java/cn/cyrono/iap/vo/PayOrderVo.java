/*
 * Mutable value object for one payment order: item id, order ids, amounts, currency, state, token
 * and extra data. The fields are public and also exposed through plain getters and setters, so
 * either path reads or writes the same value. Nothing validates the values or keeps them
 * consistent with one another.
 */
package cn.cyrono.iap.vo;

// 支付单
public class PayOrderVo {

    /**
     * Product id of the purchased item; together with u3dOrderId, it is the only field the default
     * manager fills.
     */
    public String iap_item_id;
    public String id;
    /**
     * Order id given by the caller of pay and echoed back in the result.
     */
    public String u3dOrderId;

    /**
     * Amounts are floats that stay 0 when a backend does not set them.
     */
    public float price;
    public float tax;
    public float fee;
    public String currency;
    public String state;
    /**
     * Purchase token; the abstract consumeOrder takes a token as its first argument.
     */
    public String token;
    public String extra;

    public String getIap_item_id() {
        return iap_item_id;
    }

    public String getId() {
        return id;
    }

    public String getU3dOrderId() {
        return u3dOrderId;
    }

    public float getPrice() {
        return price;
    }

    public float getTax() {
        return tax;
    }

    public float getFee() {
        return fee;
    }

    public String getCurrency() {
        return currency;
    }

    public String getState() {
        return state;
    }

    public String getToken() {
        return token;
    }

    public String getExtra() {
        return extra;
    }

    public void setIap_item_id(String iap_item_id) {
        this.iap_item_id = iap_item_id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setU3dOrderId(String u3dOrderId) {
        this.u3dOrderId = u3dOrderId;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setTax(float tax) {
        this.tax = tax;
    }

    public void setFee(float fee) {
        this.fee = fee;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
