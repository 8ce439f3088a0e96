/*
 * Gson model of one home-page recommendation item. It carries book fields such as book_id and
 * read_num alongside ad fields such as ad_type and ad_link, plus the width and height of its
 * cover.
 */
package com.evbetor.iapp.data.pojo;

import com.google.gson.annotations.SerializedName;

public class MainRecommends {

    @SerializedName("title")
    public String title;

    @SerializedName("type")
    public String type;

    @SerializedName("desc")
    public String desc;

    @SerializedName("ad_type")
    public String adType;

    @SerializedName("cover")
    public String cover;

    /**
     * book_id is a String here, unlike Book's int id, and read_num is a String as well.
     */
    @SerializedName("book_id")
    public String id;

    @SerializedName("add_time")
    public String addTime;

    @SerializedName("read_num")
    public String readNum;

    @SerializedName("ad_link")
    public String adLink;

    /**
     * width and height are ints that stay 0 when absent.
     */
    @SerializedName("width")
    public int width;

    @SerializedName("height")
    public int height;
}
