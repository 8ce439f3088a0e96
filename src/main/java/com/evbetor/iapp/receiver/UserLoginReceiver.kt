/*
 * On any broadcast, ignoring the intent, prints a marker line to standard output and then calls
 * scheduleReadingReport, schedulePushIdRegister and scheduleFetchLikeBooks on JobScheduler, in
 * that order.
 */
package com.evbetor.iapp.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class UserLoginReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        println("-------------------------- user login ----------------------------")
        com.evbetor.iapp.data.job.JobScheduler.scheduleReadingReport()
        com.evbetor.iapp.data.job.JobScheduler.schedulePushIdRegister()
        com.evbetor.iapp.data.job.JobScheduler.scheduleFetchLikeBooks()
    }
}
