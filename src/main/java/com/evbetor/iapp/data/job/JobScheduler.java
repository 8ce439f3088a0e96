/*
 * Static helpers that each queue an immediate one-off job under a fixed tag. AppJobCreator turns
 * each tag into the Job that actually runs; all four builders are identical apart from the tag.
 */
package com.evbetor.iapp.data.job;

import com.evernote.android.job.JobRequest;

public final class JobScheduler {
	/**
	 * A singleton instance exists alongside the static methods, and the private constructor
	 * prevents any other instance.
	 */
	public static final JobScheduler INSTANCE = new JobScheduler();
	private JobScheduler()
	{
		super();
	}

	/**
	 * AppJobCreator runs SingleCheckJob for this tag.
	 */
	public static final void scheduleReadingReport() {
		new JobRequest.Builder("ReadingReportJob")
				.startNow()
				.setUpdateCurrent(true)
				.build()
				.schedule();
	}
	/**
	 * AppJobCreator runs AccountCheckJob for this tag.
	 */
	public static final void scheduleActivationReport() {
		new JobRequest.Builder("ActivationReportJob")
				.startNow()
				.setUpdateCurrent(true)
				.build()
				.schedule();
	}
	public static final void schedulePushIdRegister() {
		new JobRequest.Builder("register_push_id_job")
				.startNow()
				.setUpdateCurrent(true)
				.build()
				.schedule();
	}
	/**
	 * AppJobCreator runs ErrorReportJob for this tag.
	 */
	public static final void scheduleFetchLikeBooks() {
		new JobRequest.Builder("FetchUseLikeBooksJob")
				.startNow()
				.setUpdateCurrent(true)
				.build()
				.schedule();
	}
}
