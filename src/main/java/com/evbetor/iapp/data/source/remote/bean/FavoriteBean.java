/*
 * Wraps a single book id, sent under the key book_id.
 */
package com.evbetor.iapp.data.source.remote.bean;

import com.google.gson.annotations.SerializedName;

public class FavoriteBean {

  public FavoriteBean(int bookId ) {
    this.bookId = bookId;
  }

  @SerializedName(value = "book_id")
  public int bookId;
}
