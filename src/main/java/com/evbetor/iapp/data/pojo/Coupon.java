/*
 * Gson model of a user coupon: name, type, value, add and expiry times, validity, status label and
 * background colour, all as strings, plus the event it belongs to.
 */
package com.evbetor.iapp.data.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Coupon implements Serializable {

    public String id;

    @SerializedName("coupon_name")
    public String couponName;

    @SerializedName("coupon_type")
    public String couponType;

    @SerializedName("coupon_value")
    public String couponValue;

    @SerializedName("add_time")
    public String addTime;

    @SerializedName("expiry_time")
    public String expiredTime;

    @SerializedName("valid_day")
    public String validDay;

    @SerializedName("valid_desc")
    public String validDesc;

    @SerializedName("status_name")
    public String statusDesc;

    @SerializedName("coupon_type_bgcolor")
    public String bgColor;

    @SerializedName("event_id")
    public String eventId;


    /**
     * status is the only int field and, like id, is matched by its field name; statusDesc carries
     * the readable status text.
     */
    public int status;
}
