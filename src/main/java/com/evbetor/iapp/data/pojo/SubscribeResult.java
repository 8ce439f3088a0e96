package com.evbetor.iapp.data.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of subscribe: the chapters bought in this call and what they cost in each balance.
 */
public class SubscribeResult {

    @SerializedName("chapter_ids")
    public List<Integer> chapterIds;

    @SerializedName("cost_coin")
    public int costCoin;

    @SerializedName("cost_premium")
    public int costPremium;
}
