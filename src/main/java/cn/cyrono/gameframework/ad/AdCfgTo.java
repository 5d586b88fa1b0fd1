/*
 * Holds one ad configuration as a Serializable bean that fastjson fills through @JSONField names.
 * Those names equal the field names, so the JSON keys stay fixed even if a Java field is renamed.
 * Every field except adShop has both a getter and a setter. The static curr field offers one
 * shared slot for an instance.
 */
package cn.cyrono.gameframework.ad;

import cn.cyrono.util.LogUtil;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 广告配置文件实体类
 */
public class AdCfgTo implements Serializable {
    /**
     * This is an instance field, not a static one, so each object holds its own final copy, set to
     * "AdCfgTo" in the constructor. Since it is not transient, Java serialization writes it as
     * well.
     */
    public final String TAG;

    @JSONField(name = "adAppId")
    private String adAppId;

    @JSONField(name = "adSCodeId")
    private String adSCodeId;

    @JSONField(name = "adBId")
    private String adBId;

    @JSONField(name = "adNId")
    private String adNId;

    @JSONField(name = "adIFId")
    private String adIFId;

    @JSONField(name = "adSId")
    private String adSId;

    /**
     * A primitive boolean, so it is false when the key is absent; adult18 behaves the same way.
     */
    @JSONField(name = "adSOnOff")
    private boolean adSOnOff;

    @JSONField(name = "adRId")
    private String adRId;

    /**
     * These initializers run when the no-arg constructor builds the object, so a key missing from
     * the JSON keeps its default: targetArpu 0, minCpm4AdCount 700, targetAdCount 1, targetIPU 3,
     * adResetCD 899, closeADDelay 3.
     */
    @JSONField(name = "targetArpu")
    private int targetArpu = 0;

    @JSONField(name = "minCpm4AdCount")
    private int minCpm4AdCount = 700;

    @JSONField(name = "targetAdCount")
    private int targetAdCount = 1;

    @JSONField(name = "targetIPU")
    private int targetIPU = 3;

    @JSONField(name = "adResetCD")
    private int adResetCD = 899;

    @JSONField(name = "closeADDelay")
    private int closeADDelay = 3;

    @JSONField(name = "adult18")
    private boolean adult18;

    /**
     * Filled from the nested adShop JSON object, mapped field by field as an AdShopVo.
     */
    @JSONField(name = "adShop")
    private AdShopVo adShop;

    /**
     * Static and mutable, so a single instance is shared across the whole process; assigning it
     * replaces the config for every reader.
     */
    public static AdCfgTo curr;

    /**
     * Logs each time an instance is constructed, so every parse that creates one leaves a log
     * line.
     */
    public AdCfgTo() {
        TAG = "AdCfgTo";

        LogUtil.log(TAG, "AdCfgTo()..");
    }

    public String getAdAppId() {
        return adAppId;
    }

    public String getAdBId() {
        return adBId;
    }

    public String getAdIFId() {
        return adIFId;
    }

    public String getAdNId() {
        return adNId;
    }

    public String getAdRId() {
        return adRId;
    }

    public int getAdResetCD() {
        return adResetCD;
    }

    public String getAdSCodeId() {
        return adSCodeId;
    }

    public String getAdSId() {
        return adSId;
    }

    public int getCloseADDelay() {
        return closeADDelay;
    }

    public int getMinCpm4AdCount() {
        return minCpm4AdCount;
    }

    public int getTargetAdCount() {
        return targetAdCount;
    }

    public int getTargetArpu() {
        return targetArpu;
    }

    public int getTargetIPU() {
        return targetIPU;
    }

    public boolean isAdSOnOff() {
        return adSOnOff;
    }

    public boolean isAdult18() {
        return adult18;
    }

    public void setAdAppId(String adAppId) {
        this.adAppId = adAppId;
    }

    public void setAdBId(String adBId) {
        this.adBId = adBId;
    }

    public void setAdIFId(String adIFId) {
        this.adIFId = adIFId;
    }

    public void setAdNId(String adNId) {
        this.adNId = adNId;
    }

    public void setAdRId(String adRId) {
        this.adRId = adRId;
    }

    public void setAdResetCD(int adResetCD) {
        this.adResetCD = adResetCD;
    }

    public void setAdSCodeId(String adSCodeId) {
        this.adSCodeId = adSCodeId;
    }

    public void setAdSId(String adSId) {
        this.adSId = adSId;
    }

    public void setAdSOnOff(boolean adSOnOff) {
        this.adSOnOff = adSOnOff;
    }

    public void setAdShop(AdShopVo adShop) {
        this.adShop = adShop;
    }

    public void setAdult18(boolean adult18) {
        this.adult18 = adult18;
    }

    public void setCloseADDelay(int closeADDelay) {
        this.closeADDelay = closeADDelay;
    }

    public void setMinCpm4AdCount(int minCpm4AdCount) {
        this.minCpm4AdCount = minCpm4AdCount;
    }

    public void setTargetAdCount(int targetAdCount) {
        this.targetAdCount = targetAdCount;
    }

    public void setTargetArpu(int targetArpu) {
        this.targetArpu = targetArpu;
    }

    public void setTargetIPU(int targetIPU) {
        this.targetIPU = targetIPU;
    }
}
