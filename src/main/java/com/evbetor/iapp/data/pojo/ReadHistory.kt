/*
 * Gson model of a reading spot in a chapter; syncTime is @Transient, so Gson neither reads nor
 * writes it.
 */
package com.evbetor.iapp.data.pojo

import com.google.gson.annotations.SerializedName

class ReadHistory(
  @SerializedName("book_id") val bookId: Int,
  @SerializedName("chapter_id") val chapterId: Int,
  @SerializedName("chapter_title") val chapterTitle: String,
  val position: Int,
  @SerializedName("readtime") val readTime: Long,
  @Transient val syncTime: Long)
