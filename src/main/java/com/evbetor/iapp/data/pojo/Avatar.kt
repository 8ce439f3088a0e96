/*
 * Gson model holding an avatar image address read from "url".
 */
package com.evbetor.iapp.data.pojo

import com.google.gson.annotations.SerializedName

class Avatar(@SerializedName("url") var url: String)
