package com.evbetor.iapp.data.pojo

import com.google.gson.annotations.SerializedName

/**
 * whole is read from the JSON key "whole_subscribe" as an Int.
 */
data class SubscribeInfo(
  @SerializedName("title") val title: String,
  @SerializedName("summary") val summary: String,
  @SerializedName("price") val price: Int,
  @SerializedName("whole_subscribe") val whole: Int)
