/*
 * Background job that, when signed in, blocks on refreshing liked books and turns the outcome into
 * a job result.
 */
package com.evbetor.iapp.data.job

import com.evernote.android.job.Job
import com.evbetor.iapp.data.RepositoryProvider

class ErrorReportJob : Job() {
  override fun onRunJob(params: Job.Params): Job.Result {
    val dataSource = RepositoryProvider.getInstance(context)
    // Signed out, there is nothing to fetch, so succeed.
    if (dataSource.isSignedIn()) {
      // blockingGet returns the error, or null once the refresh completes; an error fails without
      // retry.
      val ret = dataSource.refreshLikedBooks().blockingGet()

      if (ret == null) {
        return Job.Result.SUCCESS
      } else {
        ret.printStackTrace()
        return Job.Result.FAILURE
      }
    }
    return Job.Result.SUCCESS
  }

  companion object
}
