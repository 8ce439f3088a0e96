/*
 * Background job that blocks until the user refresh finishes and always reports success; schedule
 * queues it under one tag.
 */
package com.evbetor.iapp.data.job

import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest
import com.evbetor.iapp.data.RepositoryProvider
import com.evbetor.iapp.data.pojo.User

class UserInfoSyncJob : Job() {
    override fun onRunJob(params: Params): Result {
        val dataSource = RepositoryProvider.getInstance(context)
        dataSource.refreshUser().blockingLast(User())
        return Result.SUCCESS
    }

    companion object {
        fun schedule(immediate: Boolean) {
            // Delay is 1 ms when immediate, else 5000 ms; setUpdateCurrent(true) replaces a
            // pending request with the same tag.
            val delay: Long = (if (immediate) 1 else 5000).toLong()

            JobRequest.Builder("user_info_sync")
                    .setExact(delay)
                    .setUpdateCurrent(true)
                    .build().schedule()
        }
    }
}
