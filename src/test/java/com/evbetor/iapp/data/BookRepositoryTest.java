/*
 * Checks book data in DataRepository under Robolectric: detail, chapter index and chapter text,
 * which Paper also stores under the book id. It also covers name search with offset paging, paid
 * subscription and comments. Seed book 10001 has four chapters. User 13800000000 pays 10 for
 * chapter 803 of book 10008, while 13900000000 is refused chapter 103 of book 10001 with code
 * 11601.
 */
package com.evbetor.iapp.data;

import com.evbetor.iapp.TestSupport;
import com.evbetor.iapp.data.pojo.Book;
import com.evbetor.iapp.data.pojo.Chapter;
import com.evbetor.iapp.data.pojo.Comment;
import com.evbetor.iapp.data.pojo.Surplus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import io.paperdb.Paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BookRepositoryTest {

    private DataRepository repository;

    @Before
    public void setUp() {
        repository = TestSupport.repository();
    }

    @Test
    public void detailIndexAndChapterAreCachedInPaper() {
        Book book = TestSupport.first(repository.getLocalBook(10001));
        assertEquals("星河长歌", book.name);

        List<Chapter> index = TestSupport.first(repository.getChapterList(10001, false));
        assertEquals(4, index.size());
        // The index sits in the Paper book named after the book id, under the key "index".
        assertEquals(4, Paper.book("10001").<List<Chapter>>read("index").size());

        Chapter chapter = TestSupport.first(repository.getChapterContent(10001, 101, false, false, 0));
        assertFalse(chapter.content.isEmpty());
        // Each chapter is stored under its own id, so the key "101" holds the text that was just
        // returned.
        assertEquals(chapter.content, Paper.book("10001").<Chapter>read("101").content);
    }

    @Test
    public void searchFindsBooksByNameAndPagesByOffset() {
        List<Book> books = TestSupport.first(repository.searchBooks("青云", 0));
        assertEquals("青云剑录", books.get(0).name);
        // Offset 25 lies past every match for "青云", so that page must be empty instead of
        // repeating the first results.
        assertTrue(TestSupport.first(repository.searchBooks("青云", 25)).isEmpty());
    }

    @Test
    public void subscribingSpendsTheBalanceAndUnlocksTheChapter() {
        TestSupport.first(repository.loginByPhone("13800000000", "123456", "device"));
        Surplus before = TestSupport.first(repository.getSurplus());

        TestSupport.first(repository.subscribeChapters(10008, 803, 1));

        Surplus after = TestSupport.first(repository.getSurplus());
        // The price is checked on coin plus premium together, so it does not matter which of the
        // two pays for the chapter.
        assertEquals(before.getCoin() + before.getPremium() - 10,
                after.getCoin() + after.getPremium());
        // Once bought, chapter 803 must come back with text.
        Chapter chapter = TestSupport.first(repository.getChapterContent(10008, 803, false, true, 0));
        assertFalse(chapter.content.isEmpty());
    }

    @Test
    public void subscribingWithTooLittleBalanceFails() {
        TestSupport.first(repository.loginByPhone("13900000000", "654321", "device"));
        assertTrue(TestSupport.apiError(repository.subscribeChapters(10001, 103, 1)).startsWith("11601 "));
    }

    @Test
    public void addedCommentIsListed() {
        TestSupport.signUpNewPhone(repository);
        TestSupport.first(repository.postComment(10002, 0, 1, "剑意写得真好"));

        // getComments is awaited through a test observer. The first list it emits must start with
        // the comment just posted by the new account.
        List<Comment> comments = TestSupport.await(repository.getComments(10002, 0, 20).test())
                .values().get(0);
        assertEquals("剑意写得真好", comments.get(0).content);
    }
}
