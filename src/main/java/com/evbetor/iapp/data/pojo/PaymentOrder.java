package com.evbetor.iapp.data.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * One top-up order of the payment log (order_list). The fee is a String, as sent in OrderBean;
 * status 0 is unpaid.
 */
public class PaymentOrder {

    @SerializedName("id")
    public String id;

    @SerializedName("order_id")
    public String orderId;

    @SerializedName("order_fee")
    public String fee;

    @SerializedName("channel_id")
    public String channelId;

    @SerializedName("order_status")
    public int status;

    @SerializedName("add_time")
    public String time;
}
