package com.evbetor.iapp.data.job

import com.evernote.android.job.Job
import com.evbetor.iapp.data.RepositoryProvider

class AccountCheckJob : Job() {
  override fun onRunJob(params: Job.Params): Job.Result {
    // Once params.failureCount exceeds 2, fail rather than reschedule again.
    if (params.failureCount > 2) {
      return Job.Result.FAILURE
    }

    val dataSource = RepositoryProvider.getInstance(context)
    // A null result (no error) counts as success.
    val synced = dataSource.reportActivation().ignoreElements().blockingGet() == null

    if (synced) {
      return Job.Result.SUCCESS
    }
    return Job.Result.RESCHEDULE
  }

  companion object
}
