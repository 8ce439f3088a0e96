/*
 * Body for createOrder, which passes money, order type, channel id and coupon id in the
 * constructor's order.
 */
package com.evbetor.iapp.data.source.remote.bean;

import com.google.gson.annotations.SerializedName;

public class OrderBean {

  @SerializedName(value = "order_fee")
  public String money;
  @SerializedName(value = "type")
  public String orderType;
  @SerializedName(value = "channel_id")
  public String channelId;
  @SerializedName(value = "user_coupon_id")
  public String couponId;

  /**
   * Fields are assigned by meaning rather than by position; orderFee fills money, which is sent as
   * order_fee.
   */
  public OrderBean(String orderFee, String type, String channelId, String couponId) {
    this.money = orderFee;
    this.channelId = channelId;
    this.orderType = type;
    this.couponId = couponId;
  }
}
