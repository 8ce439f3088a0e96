/*
 * Background job that, while signed in, sends the device's MiPush registration id through the
 * repository and waits for it to finish.
 */
package com.evbetor.iapp.data.job

import com.evernote.android.job.Job
import com.evbetor.iapp.data.RepositoryProvider

class PushTokenCheckJob : Job() {
  override fun onRunJob(params: Job.Params): Job.Result {
    val dataSource = RepositoryProvider.getInstance(context)

    // Only when signed in is the push registration id passed on.
    if (dataSource.isSignedIn()) {
      // ignoreElements drops any emitted values, so blockingGet returns only the error, or null
      // when the call completes.
      var ret = dataSource.registerPushId(com.xiaomi.mipush.sdk.MiPushClient.getRegId(context)).ignoreElements().blockingGet()

      if (ret == null) {
        return Job.Result.SUCCESS
      } else {
        return Job.Result.FAILURE
      }
    }
    return Job.Result.SUCCESS
  }

  companion object
}
