/*
 * Gson model of a pushed batch of books with its batch time string; toString prints the list
 * through each Book's toString.
 */
package com.evbetor.iapp.data.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BookPush {

    @SerializedName("batch_time")
    public String batchTime;

    @SerializedName("list")
    public List<Book> books;

    @Override
    public String toString() {
        return "BookPush{" +
                "batchTime='" + batchTime + '\'' +
                ", books=" + books +
                '}';
    }
}
