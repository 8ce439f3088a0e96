package com.evbetor.iapp.data.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One book store section (main_recommends): a titled list of books; type names its layout
 * (grid, linear or mixed).
 */
public class Recommend {

    @SerializedName("id")
    public int id;

    @SerializedName("title")
    public String title;

    @SerializedName("type")
    public String type;

    @SerializedName("books")
    public List<Book> books;
}
