/*
 * Gson body of a reading report: time goes out as date_day and duration as read_long.
 */
package com.evbetor.iapp.data.source.remote.bean

import com.google.gson.annotations.SerializedName

data class StatisticsReport(
        @SerializedName("date_day") val time: Long,
        @SerializedName("read_long") val duration: Int)
