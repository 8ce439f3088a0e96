/*
 * Background job that blocks on reporting reading statistics and asks for a retry while the report
 * yields false.
 */
package com.evbetor.iapp.data.job

import com.evernote.android.job.Job
import com.evbetor.iapp.data.RepositoryProvider

class SingleCheckJob : Job() {
  override fun onRunJob(params: Job.Params): Job.Result {
    // Once params.failureCount exceeds 2, fail instead of rescheduling.
    if (params.failureCount > 2) {
      return Job.Result.FAILURE
    }

    val dataSource = RepositoryProvider.getInstance(context)
    // blockingFirst waits for the first Boolean; three false results reschedule, and the fourth
    // run then fails.
    val signedIn = dataSource.reportReadingStatistics().blockingFirst()

    if (signedIn) {
      return Job.Result.SUCCESS
    }
    return Job.Result.RESCHEDULE
  }

  companion object
}
