/*
 * Body for downloadChapters, which sets each field directly; ids is sent as chapter_ids.
 */
package com.evbetor.iapp.data.source.remote.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DownloadBean {

  @SerializedName(value = "book_id")
  public int bookId;

  @SerializedName(value = "start_chapter_id")
  public int startChapterId;

  @SerializedName(value = "chapter_ids")
  public List<Integer> ids;
}
