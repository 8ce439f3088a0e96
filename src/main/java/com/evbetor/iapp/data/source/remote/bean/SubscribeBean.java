/*
 * Body for subscribeChapters.
 */
package com.evbetor.iapp.data.source.remote.bean;

import com.google.gson.annotations.SerializedName;

public class SubscribeBean {

  @SerializedName(value = "book_id")
  public int bookId;
  @SerializedName(value = "limit")
  public int limit;
  /**
   * The constructor leaves whole at 0; subscribeChapters sets it afterwards from isWhole.
   */
  @SerializedName(value = "whole_subscribe")
  public int whole;
  @SerializedName(value = "start_chapter_id")
  public int start;

  /**
   * The second argument is the start chapter, which is sent as start_chapter_id.
   */
  public SubscribeBean(int bookId, int start, int limit) {
    this.bookId = bookId;
    this.limit = limit;
    this.start = start;
  }
}
