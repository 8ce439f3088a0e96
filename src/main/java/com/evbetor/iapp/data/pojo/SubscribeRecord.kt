/*
 * Gson model of a book subscription spending record, with Int coin and premium totals and string
 * site, chapter count and time.
 */
package com.evbetor.iapp.data.pojo

import com.google.gson.annotations.SerializedName

class SubscribeRecord(
    var book: Book,
    @SerializedName("user_id") var userId: String,
    @SerializedName("book_id") var bookId: String,
    @SerializedName("total_cost_coin") var totalCoin: Int,
    @SerializedName("total_cost_premium") var totalPremium: Int,
    @SerializedName("cost_site") var costSite: String,
    @SerializedName("cost_num") var chapterCount: String,
    @SerializedName("cost_time") var time: String,
    @SerializedName("whole_subscribe") var wholeSubscribe: Int) {

  /**
   * Named Int values 0 for chapter and 1 for whole-book subscription, matching the Int type of
   * wholeSubscribe.
   */
  companion object {
    public const val SUBSCRIBE_CHAPTER = 0
    public const val SUBSCRIBE_BOOK = 1
  }
}
