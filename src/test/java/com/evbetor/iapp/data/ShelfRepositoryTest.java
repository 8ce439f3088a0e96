/*
 * Checks that the shelf and read history kept by DataRepository reach the server, by reading the
 * server's answer back over plain HTTP. Each test signs up a new phone, saves data locally,
 * uploads it through the repository and then queries the server with the same auth token. server()
 * builds those direct requests and turns an I/O failure into a test failure.
 */
package com.evbetor.iapp.data;

import com.evbetor.iapp.TestSupport;
import com.evbetor.iapp.data.pojo.Book;
import com.evbetor.iapp.data.source.remote.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShelfRepositoryTest {

    private DataRepository repository;

    @Before
    public void setUp() {
        repository = TestSupport.repository();
    }

    @Test
    public void savedShelfIsSyncedWithTheServer() {
        TestSupport.signUpNewPhone(repository);
        Book book = TestSupport.first(repository.getLocalBook(10004));
        repository.saveBookshelf(Collections.singletonList(book));

        // blockingGet waits until the sync ends, and the test expects null from it. The local
        // shelf must then hold only book 10004.
        assertNull(repository.syncBookshelf().blockingGet());

        List<Book> shelf = TestSupport.first(repository.getLocalBooks());
        assertEquals(1, shelf.size());
        assertEquals(10004, shelf.get(0).id);
        // The server's shelf answer, asked for with an empty JSON body, must list the book id that
        // was uploaded.
        assertTrue(server("bookshelf_sync", "{}").contains("\"book_id\":10004"));
    }

    @Test
    public void readRecordIsSavedAndUploaded() throws Exception {
        TestSupport.signUpNewPhone(repository);
        TestSupport.first(repository.getLocalBook(10005));
        repository.saveReadRecord(10005, 502, "第二章", System.currentTimeMillis());

        Book read = TestSupport.first(repository.getHistoryBooks()).get(0);
        assertEquals(10005, read.id);
        // The saved record must make 10005 the first history book, with chapter 502 as the last
        // one read.
        assertEquals(502, read.lastReadChapter);

        assertNull(repository.uploadReadHistory(10005).blockingGet());
        // After the upload, the server's read log for book 10005 must contain chapter 502.
        assertTrue(server("get_read_log?book_id=10005", null).contains("\"chapter_id\":502"));
    }

    /** What the server answers the signed-in user for a path (a GET without a body). */
    private static String server(String path, String body) {
        try {
            // The request carries the repository's current auth token as it is, so the server
            // answers for whoever is signed in.
            Request.Builder request = new Request.Builder()
                    .url(TestSupport.server().baseUrl() + path)
                    .header("Authorization", ApiClient.getInstance().getAuthToken());
            if (body != null) {
                // A non-null body turns the request into a POST with no content type.
                request.post(okhttp3.RequestBody.create(null, body));
            }
            return new OkHttpClient().newCall(request.build()).execute().body().string();
        } catch (java.io.IOException e) {
            // An I/O failure is rethrown as AssertionError, so the calling test fails without
            // declaring checked exceptions.
            throw new AssertionError(e);
        }
    }
}
