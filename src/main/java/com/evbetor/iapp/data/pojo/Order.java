/*
 * Pairs an id with the server order id taken from the order_id key.
 */
package com.evbetor.iapp.data.pojo;

import com.google.gson.annotations.SerializedName;

public class Order {

    public String id;

    @SerializedName("order_id")
    public String orderId;
}
