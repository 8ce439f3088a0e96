/*
 * Body for vote.
 */
package com.evbetor.iapp.data.source.remote.bean;

import com.google.gson.annotations.SerializedName;

public class VoteBean {

  @SerializedName(value = "book_id")
  public String bookId;
  @SerializedName(value = "vote_num")
  public int quantity;
  /**
   * vote passes its ticketsType here: 0 for monthly tickets and 1 for recommendation tickets.
   */
  @SerializedName(value = "vote_type")
  public int type;

  /**
   * The empty constructor leaves bookId null and both counts at 0.
   */
  public VoteBean() {
  }

  public VoteBean(String bookId, int quantity, int type) {
    this.bookId = bookId;
    this.quantity = quantity;
    this.type = type;
  }
}
