/*
 * Usage figures for one uid: daily duration and latest-use timestamp.
 */
package com.evbetor.iapp.data.pojo

data class UserStatistics(
  val uid: Int,
  val dailyDuration: Int,
  val latestUse: Long
)
