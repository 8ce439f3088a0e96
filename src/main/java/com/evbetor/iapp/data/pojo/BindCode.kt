/*
 * Gson model carrying the binding code read from key "auth_code".
 */
package com.evbetor.iapp.data.pojo

import com.google.gson.annotations.SerializedName

class BindCode(@SerializedName("auth_code") val authCode: String)
