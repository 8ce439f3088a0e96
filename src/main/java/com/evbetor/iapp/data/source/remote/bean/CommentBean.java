/*
 * Body for postComment, which fills all four fields after construction.
 */
package com.evbetor.iapp.data.source.remote.bean;

import com.google.gson.annotations.SerializedName;

public class CommentBean {

  @SerializedName(value = "book_id")
  public int bookId;
  @SerializedName(value = "chapter_id")
  public int chapterId;
  /**
   * The comment type travels under comment_type, not type.
   */
  @SerializedName(value = "comment_type")
  public int type;
  @SerializedName(value = "comment_content")
  public String content;
}
