/*
 * Announces a user login to receivers in the same process by sending a local broadcast with a
 * fixed action.
 */
package com.evbetor.iapp.util

import android.content.Context
import android.content.Intent
import android.support.v4.content.LocalBroadcastManager

object UserLoginSender {
    @JvmStatic
    fun sendLoginBroadcast(context: Context) {
        val intent = Intent("vcokey.intent.action.USER_LOGIN")
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }
}
