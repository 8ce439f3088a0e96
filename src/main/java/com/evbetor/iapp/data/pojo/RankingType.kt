/*
 * Pairs a ranking type string with a name; equality compares both.
 */
package com.evbetor.iapp.data.pojo

data class RankingType(val type: String, val name: String)
