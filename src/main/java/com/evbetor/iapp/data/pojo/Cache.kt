/*
 * Gson model of a string key-value pair with a Long expire.
 */
package com.evbetor.iapp.data.pojo

import com.google.gson.annotations.SerializedName

class Cache(@SerializedName("key") val key: String,
            @SerializedName("value") val value: String,
            @SerializedName("expire") val expire: Long)
