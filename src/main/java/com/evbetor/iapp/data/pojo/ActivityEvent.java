/*
 * Gson model of a promotional event: its name, a gift image URL, the coupons it hands out, and its
 * active and expiry times as strings.
 */
package com.evbetor.iapp.data.pojo;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ActivityEvent implements Serializable {

    @SerializedName("event_id")
    public String id;

    @SerializedName("event_name")
    public String name;

    @SerializedName("gift_image_url")
    public String giftUrl;

    /**
     * The JSON key "items" holds the coupons; each Coupon also carries its own event_id.
     */
    @SerializedName("items")
    public List<Coupon> coupons;

    @SerializedName("active_time")
    public String activeTime;

    @SerializedName("expiry_time")
    public String expiredTime;
}
