/*
 * Background job that blocks on getBookPush and reports success when the Maybe emits a list or
 * completes empty; an error is thrown out of blockingGet.
 */
package com.evbetor.iapp.data.job;

import com.evernote.android.job.Job;
import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.data.RepositoryProvider;

public class BookPushJob extends Job {

    @Override
    protected Result onRunJob(Params params) {
        DataRepository repository = RepositoryProvider.getInstance(getContext());
        repository.getBookPush().blockingGet();
        return Result.SUCCESS;
    }
}
