/*
 * Maps each tag a job is scheduled under to the Job subclass the android-job library should run
 * for it.
 */
package com.evbetor.iapp.data.job;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class AppJobCreator implements JobCreator {
	@Override
	public Job create(String tag)
	{
		switch (tag){
			case "bookshelf_sync_job":
				return new BookSyncJob();
			case "bookshelf_push_job":
				return new BookPushJob();
			case "user_info_sync":
				return new UserInfoSyncJob();

			case "ReadingReportJob":
				return new SingleCheckJob();
			case "ActivationReportJob":
				return new AccountCheckJob();
			case "register_push_id_job":
				return new PushTokenCheckJob();
			case "FetchUseLikeBooksJob":
				return new ErrorReportJob();
			default:
				// Read-progress requests are tagged "PostReadProgressJob:" plus a book id, so they
				// are matched by prefix; for example "PostReadProgressJob:42" yields a
				// PostReadProgressJob. Any other unknown tag yields null.
				if (tag.startsWith("PostReadProgressJob"))
					return new PostReadProgressJob();
				return null;
		}
	}
}
