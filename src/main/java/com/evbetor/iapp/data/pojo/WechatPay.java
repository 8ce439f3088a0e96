package com.evbetor.iapp.data.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of wechat_order: the fields of a WeChat pay request for an order.
 */
public class WechatPay {

    @SerializedName("appid")
    public String appId;

    @SerializedName("partnerid")
    public String partnerId;

    @SerializedName("prepayid")
    public String prepayId;

    @SerializedName("package")
    public String packageValue;

    @SerializedName("noncestr")
    public String nonceStr;

    @SerializedName("timestamp")
    public String timestamp;

    @SerializedName("sign")
    public String sign;
}
