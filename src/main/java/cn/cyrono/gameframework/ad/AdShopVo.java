/*
 * JSON bean for the adShop object inside AdCfgTo, with public fields mapped to title, triggerUrl
 * and the urls array.
 */
package cn.cyrono.gameframework.ad;

import com.alibaba.fastjson.annotation.JSONField;

public class AdShopVo {
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "triggerUrl")
    public String triggerUrl;
    @JSONField(name = "urls")
    public String[] urls;
}
