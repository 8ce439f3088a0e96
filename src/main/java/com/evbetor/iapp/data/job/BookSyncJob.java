/*
 * Keeps the bookshelf synchronized by running syncBookshelf in the background, either on an hourly
 * periodic schedule or once on demand. Both kinds of request use the "bookshelf_sync_job" tag,
 * which AppJobCreator maps back to this class.
 */
package com.evbetor.iapp.data.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.data.RepositoryProvider;

import java.util.Set;
import java.util.concurrent.TimeUnit;

public class BookSyncJob extends Job {

    public static void scheduleSync() {
        Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag("bookshelf_sync_job");
        // Creates the periodic request only when none exists for the tag. It runs every 60 minutes
        // with a 55-minute flex window, and only on an unmetered network while the device is
        // charging and idle, with those requirements enforced.
        if (requests.isEmpty()) {
            new JobRequest.Builder("bookshelf_sync_job")
                    .setPeriodic(TimeUnit.MINUTES.toMillis(60), TimeUnit.MINUTES.toMillis(55))
                    .setRequiredNetworkType(JobRequest.NetworkType.UNMETERED)
                    .setRequiresCharging(true)
                    .setRequiresDeviceIdle(true)
                    .setRequirementsEnforced(true)
                    .build()
                    .schedule();
        }

        // requests was fetched before the build above, so on a first call this loop sees an empty
        // set. On later calls it reschedules each existing periodic request.
        for (JobRequest request : requests) {
            if (request.isPeriodic()) {
                request.schedule();
            }
        }
    }

    /**
     * Queues an immediate one-off run under the same tag as the periodic sync.
     */
    public static void runSyncNow() {
        new JobRequest.Builder("bookshelf_sync_job")
                .startNow()
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }

    @Override
    protected Result onRunJob(Params params) {
        DataRepository repository = RepositoryProvider.getInstance(getContext());
        // Completable.blockingGet returns the error instead of throwing it, so a failed sync is
        // logged and rescheduled rather than ending the job with an exception.
        Throwable error = repository
                .syncBookshelf()
                .blockingGet();
        if (error != null) {
            error.printStackTrace();
            return Result.RESCHEDULE;
        } else {
            return Result.SUCCESS;
        }
    }
}
