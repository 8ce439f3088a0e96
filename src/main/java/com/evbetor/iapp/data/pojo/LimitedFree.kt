/*
 * Gson model pairing the limit_free flag with the Int limit_time.
 */
package com.evbetor.iapp.data.pojo

import com.google.gson.annotations.SerializedName

data class LimitedFree(
  @SerializedName("limit_free") val free: Boolean,
  @SerializedName("limit_time") val time: Int
)
