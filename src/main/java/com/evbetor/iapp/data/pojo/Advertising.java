/*
 * Gson model of one advertisement: an image, a display window given as start and end strings, a
 * type string, and a URL or book id.
 */
package com.evbetor.iapp.data.pojo;

import com.google.gson.annotations.SerializedName;

public class Advertising {

    @SerializedName("id")
    public int id;

    @SerializedName("image")
    public String cover;

    @SerializedName("end_time")
    public String endTime;

    @SerializedName("start_time")
    public String startTime;

    @SerializedName("type")
    public String type;

    @SerializedName("url")
    public String url;

    /**
     * book_id is a primitive int, so a response without it leaves 0.
     */
    @SerializedName("book_id")
    public int bookId;
}
