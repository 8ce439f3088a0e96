/*
 * Uploads one book's read history in the background. The scheduler stores the book id in the job
 * extras and puts it in the tag; onRunJob reads the id back, blocks on uploadReadHistory and
 * retries failures that are not HTTP errors.
 */
package com.evbetor.iapp.data.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.data.RepositoryProvider;

import retrofit2.HttpException;

public class PostReadProgressJob extends Job {

    public static void schedulePostReadProgress(int id) {
        System.out.println("start schedule job: " + id);
        PersistableBundleCompat bundle = new PersistableBundleCompat();
        bundle.putInt("id", id);
        // Putting the id in the tag, as in "PostReadProgressJob:42", gives each book its own tag
        // and lets AppJobCreator match the prefix.
        new JobRequest.Builder("PostReadProgressJob:" + id)
                .setExtras(bundle)
                .startNow()
                .setUpdateCurrent(true)
                .build()
                .schedule();
    }

    @Override
    protected Result onRunJob(Params params) {
        // -1 is the fallback when the extra is missing, and such a job fails at once with no
        // retry.
        int id = params.getExtras().getInt("id", -1);
        if (id == -1) {
            return Result.FAILURE;
        }
        DataRepository repository = RepositoryProvider.getInstance(getContext());
        // blockingGet returns the Completable's error rather than throwing it.
        Throwable error = repository.uploadReadHistory(id).blockingGet();
        if (error != null) {
            // Retry up to six times unless the server rejected the request
            if (params.getFailureCount() <= 6 && !(error instanceof HttpException)) {
                return Result.RESCHEDULE;
            }
            // An HttpException, or a failure count above 6, ends the job with FAILURE, so after
            // that even a network error is not retried.
            return Result.FAILURE;
        }
        return Result.SUCCESS;
    }
}
