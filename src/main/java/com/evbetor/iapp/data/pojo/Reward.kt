/*
 * Gson model of a reward entry tied to a book; every field, costs and time included, is a String.
 */
package com.evbetor.iapp.data.pojo

import com.google.gson.annotations.SerializedName

class Reward(@SerializedName("id") var id: String, @SerializedName("cost_time") var costTime: String, @SerializedName("cost_coin") var costCoin: String, @SerializedName("cost_premium") var costPremium: String, @SerializedName("book_id") var bookId: String, @SerializedName("book_name") var bookName: String)
