package com.evbetor.iapp.data.job;

/**
 * The app's name for android-job's JobCreator, so JobManager takes AppJobCreator as it is.
 */
public interface JobCreator extends com.evernote.android.job.JobCreator {
}
