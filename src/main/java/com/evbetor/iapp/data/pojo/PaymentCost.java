/*
 * Deprecated Gson model of a per-book cost total: coins and premium spent, chapter count, time,
 * user id and cost type.
 */
package com.evbetor.iapp.data.pojo;

import com.google.gson.annotations.SerializedName;

@Deprecated
public class PaymentCost {

    @SerializedName("book_id")
    public String bookId;

    @SerializedName("total_cost_coin")
    public int totalCoin;

    @SerializedName("cost_time")
    public String time;

    @SerializedName("total_cost_premium")
    public int totalPremium;

    @SerializedName("cost_num")
    public int chapterCount;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("cost_type")
    public String type;

    public Book book;
}
