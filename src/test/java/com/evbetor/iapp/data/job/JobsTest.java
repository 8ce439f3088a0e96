/*
 * Runs the app's background jobs the way the platform would, after the app's own code has
 * scheduled them through JobManager, then checks their effect through DataRepository. Each test
 * first triggers the scheduling and only then calls run(). run() picks the newest request for a
 * tag, executes it at once through JobProxy.Common and returns the result, which must be SUCCESS.
 * The tags cover shelf sync, read progress per book, user info sync, the activation report and the
 * jobs scheduled after the sign-in broadcast.
 */
package com.evbetor.iapp.data.job;

import com.evbetor.iapp.TestSupport;
import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.data.pojo.Book;
import com.evbetor.iapp.data.pojo.User;
import com.evbetor.iapp.util.UserLoginSender;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The background jobs, scheduled by the app's own code and run through JobManager. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    private DataRepository repository;

    @Before
    public void setUp() {
        repository = TestSupport.repository();
    }

    /** Runs the newest request with this tag as the platform's job service would. */
    private static Job.Result run(String tag) {
        Set<JobRequest> requests = JobManager.instance().getAllJobRequestsForTag(tag);
        // With no request for the tag, the test fails with a message that names the tag.
        assertFalse("nothing scheduled for " + tag, requests.isEmpty());
        // Several requests can share one tag, and the one with the largest job id is taken as the
        // newest.
        JobRequest request = Collections.max(requests,
                (a, b) -> Integer.compare(a.getJobId(), b.getJobId()));
        // A service created through Robolectric gives the job proxy a context to run in. The null
        // passed below means no transient extras.
        PlatformJobService service = Robolectric.buildService(PlatformJobService.class).create().get();
        return new JobProxy.Common(service, new JobCat("JobsTest"), request.getJobId())
                .executeJobRequest(request, null);
    }

    @Test
    public void shelfSyncSendsTheLocalShelfAndStoresTheServersAnswer() {
        TestSupport.signUpNewPhone(repository);
        Book book = TestSupport.first(repository.getLocalBook(10007));
        repository.saveBookshelf(Collections.singletonList(book));

        BookSyncJob.runSyncNow();
        // runSyncNow only schedules the job, so run() is what executes it.
        assertEquals(Job.Result.SUCCESS, run("bookshelf_sync_job"));

        List<Book> shelf = TestSupport.first(repository.getLocalBooks());
        assertEquals(10007, shelf.get(0).id);
        // A dirty value of 0 on the stored entry means the server's answer replaced the locally
        // saved one.
        assertEquals(0, shelf.get(0).dirty);
    }

    @Test
    public void readProgressJobUploadsTheReadRecord() {
        TestSupport.signUpNewPhone(repository);
        TestSupport.first(repository.getLocalBook(10002));
        repository.saveReadRecord(10002, 202, "第二章", System.currentTimeMillis());

        // The read-progress tag ends in the book id, so each book gets its own request.
        repository.schedulePostReadProgress(10002);
        assertEquals(Job.Result.SUCCESS, run("PostReadProgressJob:10002"));
    }

    @Test
    public void userInfoSyncFetchesTheUserFromTheServer() {
        TestSupport.first(repository.loginByPhone("13900000000", "654321", "device"));

        // The job is scheduled through its companion object. After it runs, the stored user must
        // carry the server's nick for 13900000000, "夜读人".
        UserInfoSyncJob.Companion.schedule(true);
        assertEquals(Job.Result.SUCCESS, run("user_info_sync"));

        User user = TestSupport.first(repository.getUserInfo());
        assertEquals("夜读人", user.nick);
    }

    @Test
    public void appStartSchedulesThePeriodicSyncAndTheActivationReport() {
        TestSupport.signUpNewPhone(repository);

        // This test only signs up a phone, yet a shelf sync request must already exist and an
        // activation report request must run.
        assertFalse(JobManager.instance().getAllJobRequestsForTag("bookshelf_sync_job").isEmpty());
        assertEquals(Job.Result.SUCCESS, run("ActivationReportJob"));
    }

    @Test
    public void signInBroadcastSchedulesItsThreeJobs() {
        TestSupport.signUpNewPhone(repository);
        UserLoginSender.sendLoginBroadcast(RuntimeEnvironment.getApplication());
        // The broadcast's jobs are polled for instead of checked at once. Once
        // FetchUseLikeBooksJob appears, the other two tags are expected to be there too.
        TestSupport.waitUntil(() -> !JobManager.instance()
                .getAllJobRequestsForTag("FetchUseLikeBooksJob").isEmpty());

        assertFalse(JobManager.instance().getAllJobRequestsForTag("ReadingReportJob").isEmpty());
        assertFalse(JobManager.instance().getAllJobRequestsForTag("register_push_id_job").isEmpty());
        assertEquals(Job.Result.SUCCESS, run("FetchUseLikeBooksJob"));
        // Running FetchUseLikeBooksJob must leave liked books in the repository.
        assertFalse(TestSupport.first(repository.getLikedBooks()).isEmpty());
    }
}
