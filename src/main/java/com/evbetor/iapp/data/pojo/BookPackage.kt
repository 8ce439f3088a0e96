/*
 * Gson model of a package entry whose ids, name, coin and premium costs and cost time are all kept
 * as strings.
 */
package com.evbetor.iapp.data.pojo

import com.google.gson.annotations.SerializedName

class BookPackage(@SerializedName("id") var id: String, @SerializedName("cost_time") var costTime: String, @SerializedName("cost_coin") var costCoin: String, @SerializedName("cost_premium") var costPremium: String, @SerializedName("package_id") var packageId: String, @SerializedName("package_name") var packageName: String)
