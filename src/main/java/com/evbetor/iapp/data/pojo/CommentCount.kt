/*
 * Gson model keeping the "comment_count" JSON value as a String.
 */
package com.evbetor.iapp.data.pojo

import com.google.gson.annotations.SerializedName

class CommentCount(@SerializedName("comment_count") var count: String)
