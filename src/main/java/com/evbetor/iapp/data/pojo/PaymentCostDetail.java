/*
 * Gson model of one spending record: when it happened, the coins and premium spent, cost type,
 * source and channel, and the book, author and chapter it was for.
 */
package com.evbetor.iapp.data.pojo;

import com.google.gson.annotations.SerializedName;

public class PaymentCostDetail {

    @SerializedName("id")
    public String id;

    @SerializedName("cost_time")
    public String time;

    /**
     * Every field here, amounts included, is a String, unlike the int totals of the deprecated
     * PaymentCost, so coin and premium must be parsed before any arithmetic.
     */
    @SerializedName("cost_coin")
    public String coin;

    @SerializedName("user_id")
    public String userId;

    @SerializedName("cost_type")
    public String costType;

    @SerializedName("cost_premium")
    public String premium;

    @SerializedName("cost_from")
    public String from;

    @SerializedName("book_id")
    public String bookId;

    @SerializedName("book_name")
    public String bookName;

    @SerializedName("author_name")
    public String author;

    @SerializedName("chapter_id")
    public String chapterId;

    @SerializedName("chapter_title")
    public String chapterTitle;

    @SerializedName("cost_channel")
    public String channel;

}
