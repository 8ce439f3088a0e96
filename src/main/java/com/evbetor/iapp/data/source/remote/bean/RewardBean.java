/*
 * Body for reward; only book_id is annotated, so coin keeps its field name as its key.
 */
package com.evbetor.iapp.data.source.remote.bean;

import com.google.gson.annotations.SerializedName;

public class RewardBean {

  @SerializedName(value = "book_id")
  public int bookId;
  public int coin;

  public RewardBean(int bookId, int coin) {
    this.bookId = bookId;
    this.coin = coin;
  }
}
