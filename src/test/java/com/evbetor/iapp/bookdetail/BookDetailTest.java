/*
 * Exercises the book detail screen and the screens it opens under Robolectric against the test
 * server, using the seed data listed in the class comment. open and openIndex build a screen from
 * an intent and settle it. Tests then act through clicks and TestSupport's tap, rowOf and
 * shownTexts, and wait with waitUntil. Money paths set the user's coins on the server, act, and
 * read the balance back through getSurplus as coin plus premium. assertStarted waits for a start
 * of a given activity and consumes it, so the next check sees the following start.
 */
package com.evbetor.iapp.bookdetail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evbetor.iapp.R;
import com.evbetor.iapp.TestSupport;
import com.evbetor.iapp.data.DataRepository;
import com.evbetor.iapp.data.pojo.Book;
import com.evbetor.iapp.data.pojo.Surplus;
import com.evbetor.iapp.ui.authorization.LoginActivity;
import com.evbetor.iapp.ui.bookdetail.BookDetailActivity;
import com.evbetor.iapp.ui.bookdetail.CommentEditorActivity;
import com.evbetor.iapp.ui.bookdetail.index.BookIndexActivity;
import com.evbetor.iapp.ui.comment.CommentActivity;
import com.evbetor.iapp.ui.payment.PayActivity;
import com.evbetor.iapp.ui.reader.ReaderActivity;
import com.evbetor.iapp.ui.reader.dialog.RewardDialog;
import com.evbetor.iapp.util.NumberFormatUtil;
import com.evbetor.iapp.view.CommonHintDialog;
import com.evbetor.iapp.view.ShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.evbetor.iapp.TestSupport.rowOf;
import static com.evbetor.iapp.TestSupport.settle;
import static com.evbetor.iapp.TestSupport.shownTexts;
import static com.evbetor.iapp.TestSupport.tap;
import static com.evbetor.iapp.TestSupport.first;
import static com.evbetor.iapp.TestSupport.server;
import static com.evbetor.iapp.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The book detail screen and what it opens, against the API server replacement (seed book 10001 by
 * 墨青衫: chapters 101, 102 free, 103 and 104 VIP at 10 coins; three comments).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookDetailTest {

    /**
     * Reassigned from TestSupport before every test. Tests use it for sign-up and to read
     * server-backed results such as books, balances and comments.
     */
    private DataRepository repository;

    @Before
    public void setUp() {
        repository = TestSupport.repository();
    }

    @Test
    public void theDetailShowsTheServersBookAndItsComments() {
        BookDetailActivity detail = open(10001);
        TextView title = detail.findViewById(R.id.book_detail_title);
        // The title arriving marks the server's book as loaded. After that, the book is read from
        // local storage to compare its fields.
        assertTrue(waitUntil(() -> "星河长歌".contentEquals(title.getText())));
        Book book = first(repository.getLocalBook(10001));

        assertEquals("墨青衫", text(detail, R.id.book_detail_author));
        // The expected word count goes through the app's own formatter rather than a literal.
        assertEquals(NumberFormatUtil.formatCount(book.wordsCount) + "字", text(detail, R.id.book_detail_words));
        assertEquals(book.intro, text(detail, R.id.book_detail_desc));
        View list = detail.findViewById(R.id.book_detail_list);
        // Comments load separately from the book, so they get their own wait.
        assertTrue(waitUntil(() -> shownTexts(list).contains("求作者快更新！")));
    }

    @Test
    public void aLinkOpensTheBookOfItsLastPathSegment() {
        // The link has no book_id extra, so the activity must take the id from the path's last
        // segment, 10002.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://127.0.0.1/book/10002"));
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, link).setup().get();
        assertTrue(waitUntil(() -> "青云剑录".equals(text(detail, R.id.book_detail_title))));
    }

    @Test
    public void addToShelfPutsTheBookOnTheLocalShelf() {
        BookDetailActivity detail = open(10005);
        View add = detail.findViewById(R.id.book_detail_add);
        // The add button is enabled only once the book has loaded; clicking earlier would do
        // nothing.
        assertTrue(waitUntil(add::isEnabled));

        add.performClick();

        // The click writes the book to the local shelf asynchronously, so the test waits. The
        // label is checked afterwards.
        assertTrue(waitUntil(() -> first(repository.getLocalBooks()).stream().anyMatch(b -> b.id == 10005)));
        assertEquals("已在书架", text(detail, R.id.book_detail_add));
    }

    @Test
    public void praiseAndRewardSignedOutLeadToSignIn() {
        BookDetailActivity detail = open(10001);
        assertTrue(waitUntil(() -> "星河长歌".equals(text(detail, R.id.book_detail_title))));

        detail.findViewById(R.id.book_detail_praise).performClick();
        // assertStarted consumes each start, so the second click must produce its own
        // LoginActivity start to pass.
        assertStarted(detail, LoginActivity.class);
        detail.findViewById(R.id.book_detail_reward).performClick();
        assertStarted(detail, LoginActivity.class);
    }

    @Test
    public void aRewardSpendsCoins() {
        // Starts with 1000 coins. The toast reports a 100-coin default reward, so 1000 − 100
        // leaves 900.
        sendReward(1000);

        assertTrue(waitUntil(() -> "打赏成功，感谢您送出100书币".equals(ShadowToast.getTextOfLatestToast())));
        Surplus surplus = first(repository.getSurplus());
        // The sum is compared, so either balance may pay for the reward.
        assertEquals(900, surplus.getCoin() + surplus.getPremium());
    }

    @Test
    public void aRewardBeyondTheBalanceSaysSo() {
        // With 0 coins the reward is refused. The dialog stays added so the user can change it.
        RewardDialog dialog = sendReward(0);

        assertTrue(waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("余额不足")));
        assertTrue(dialog.isAdded());
    }

    /** Signed up with the given coins, sends the reward dialog's default reward on book 10001. */
    private RewardDialog sendReward(int coins) {
        String phone = TestSupport.signUpNewPhone(repository);
        // Coins are set before the screen opens, so the reward flow works from that balance.
        server().setCoins(phone, coins);
        BookDetailActivity detail = open(10001);
        assertTrue(waitUntil(() -> "星河长歌".equals(text(detail, R.id.book_detail_title))));
        detail.findViewById(R.id.book_detail_reward).performClick();
        // Lets the dialog fragment commit and show before it is looked up by its tag.
        settle();
        RewardDialog dialog = (RewardDialog) detail.getSupportFragmentManager().findFragmentByTag("reward");
        // Sends without changing the dialog's selection, so its default amount is used.
        dialog.getDialog().findViewById(R.id.reward_send).performClick();
        return dialog;
    }

    @Test
    public void theIndexListsTheChaptersAndSubscribingAVipChapterSpendsTheBalance() {
        String phone = TestSupport.signUpNewPhone(repository);
        // 50 coins against a 10-coin VIP chapter: a subscription should leave 50 − 10 = 40.
        server().setCoins(phone, 50);
        BookIndexActivity index = openIndex(10001);
        RecyclerView list = index.findViewById(R.id.book_index_list);
        assertTrue(waitUntil(() -> shownTexts(list).contains("第三章 万年回声")));
        // All four seed chapters must be listed.
        assertEquals(4, list.getAdapter().getItemCount());

        tap(list, rowOf(list, "第三章 万年回声"));

        assertTrue(waitUntil(() -> "订阅成功".equals(ShadowToast.getTextOfLatestToast())));
        Surplus surplus = first(repository.getSurplus());
        assertEquals(40, surplus.getCoin() + surplus.getPremium());
        assertStarted(index, ReaderActivity.class);
        // The row must switch to its subscribed label, which shows the list was refreshed after
        // the purchase.
        assertTrue(waitUntil(() -> shownTexts(rowOf(list, "第三章 万年回声")).contains("已订阅")));
    }

    @Test
    public void subscribingBeyondTheBalanceOffersTheTopUp() {
        String phone = TestSupport.signUpNewPhone(repository);
        // 5 coins is below the 10-coin price, so the subscription must fall back to the top-up
        // dialog.
        server().setCoins(phone, 5);
        BookIndexActivity index = openIndex(10001);
        RecyclerView list = index.findViewById(R.id.book_index_list);
        assertTrue(waitUntil(() -> shownTexts(list).contains("第三章 万年回声")));

        tap(list, rowOf(list, "第三章 万年回声"));

        assertTrue(waitUntil(() -> ShadowDialog.getLatestDialog() instanceof CommonHintDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog.findViewById(R.id.dialog_common_tip_text)).startsWith("余额不足"));
        // Lets the dialog lay out. A width above zero proves the button was really measured and
        // shown, not merely present.
        settle();
        View topUp = dialog.findViewById(R.id.dialog_common_button_positive);
        assertTrue(topUp.getWidth() > 0 && topUp.isShown());
        topUp.performClick();
        assertStarted(index, PayActivity.class);
        // Choosing top-up must both start PayActivity and close the dialog.
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void aLimitedFreeBookCountsDownAndItsVipChaptersOpenWithoutSubscribing() {
        BookDetailActivity detail = open(10006);
        View limitedFree = detail.findViewById(R.id.book_detail_limited_free);
        assertTrue(waitUntil(limitedFree::isShown));
        // The countdown must read two days and 23 hours plus minutes and seconds. This holds only
        // if the seed's end lies just under three days ahead and the timer has started.
        assertTrue(text(detail, R.id.book_detail_limited_chronometer).matches("2天 23:\\d\\d:\\d\\d"));

        BookIndexActivity index = openIndex(10006);
        RecyclerView list = index.findViewById(R.id.book_index_list);
        // Waits for rows and the limited-free banner. The VIP row is tapped with no sign-up and no
        // coins, yet the reader must start.
        assertTrue(waitUntil(() -> shownTexts(list).size() >= 3 && index.findViewById(R.id.book_index_limited_free).isShown()));
        tap(list, list.getChildAt(1));

        assertStarted(index, ReaderActivity.class);
    }

    @Test
    public void aCommentWrittenThroughTheEditorAppearsInTheList() {
        TestSupport.signUpNewPhone(repository);
        BookDetailActivity detail = open(10001);
        RecyclerView detailList = detail.findViewById(R.id.book_detail_list);
        assertTrue(waitUntil(() -> shownTexts(detailList).contains("查看全部评论")));
        // The show-all link sits inside a comment row and starts the full comment list.
        tap(detailList, rowOf(detailList, "查看全部评论").findViewById(R.id.comment_item_show_all));
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), started.getComponent().getClassName());
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, started).setup().get();
        RecyclerView list = comments.findViewById(R.id.comment_list);
        assertTrue(waitUntil(() -> shownTexts(list).contains("求作者快更新！")));

        comments.findViewById(R.id.comment_write).performClick();
        // The editor is started for a result; the intent is taken from that record.
        Intent editorIntent = shadowOf(comments).getNextStartedActivityForResult().intent;
        CommentEditorActivity editor = Robolectric.buildActivity(CommentEditorActivity.class, editorIntent).setup().get();
        // The nanoTime suffix makes the text unique, so finding it in the list proves this comment
        // arrived.
        String text = "第三章的结尾太震撼了 " + System.nanoTime();
        ((EditText) editor.findViewById(R.id.comment_editor_input)).setText(text);
        editor.findViewById(R.id.comment_editor_send).performClick();
        assertTrue(waitUntil(editor::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // Activities built separately here do not pass results to each other. receiveResult hands
        // RESULT_OK to the comment list, as a real return would.
        shadowOf(comments).receiveResult(editorIntent, Activity.RESULT_OK, null);
        assertTrue(waitUntil(() -> shownTexts(list).contains(text)));
    }

    @Test
    public void aLikeCountsOnceOnTheServer() {
        TestSupport.signUpNewPhone(repository);
        CommentActivity comments = Robolectric.buildActivity(CommentActivity.class,
                new Intent().putExtra("book_id", 10001)).setup().get();
        RecyclerView list = comments.findViewById(R.id.comment_list);
        assertTrue(waitUntil(() -> shownTexts(list).contains("求作者快更新！")));
        // Reads the vote count from the server before any tap.
        int votes = votesOf("求作者快更新！");

        View row = rowOf(list, "求作者快更新！");
        tap(list, row.findViewById(R.id.comment_item_like));
        // The row is found again for the second tap, since the first tap may rebind it. Two taps
        // must still count as one like.
        tap(list, rowOf(list, "求作者快更新！").findViewById(R.id.comment_item_like));

        // The row shows the new count straight after the taps, before the server's count is
        // awaited.
        assertTrue(shownTexts(rowOf(list, "求作者快更新！")).contains("已赞 " + (votes + 1)));
        assertTrue(waitUntil(() -> votesOf("求作者快更新！") == votes + 1));
    }

    @Test
    public void downloadStoresTheFreeAndSubscribedChaptersForReadingOffline() {
        String phone = TestSupport.signUpNewPhone(repository);
        server().setCoins(phone, 50);
        // Subscribes chapter 203 of 10002 through the repository, so the download has a paid
        // chapter to store.
        first(repository.subscribeBatch(10002, 203, 1, 0));
        BookIndexActivity index = openIndex(10002);
        RecyclerView list = index.findViewById(R.id.book_index_list);
        assertTrue(waitUntil(() -> shownTexts(list).contains("第一章 锈剑")));

        index.findViewById(R.id.book_index_download).performClick();

        assertTrue(waitUntil(() -> "下载已完成".equals(ShadowToast.getTextOfLatestToast())));
        // Paper keeps chapters in a book named by the book id. Key "203" shows the subscribed
        // chapter was stored.
        assertTrue(io.paperdb.Paper.book("10002").contains("203"));
        // With the server down, the reader can only show the chapter text from the local copy.
        TestSupport.whileServerDown(() -> {
            tap(list, rowOf(list, "第一章 锈剑"));
            View page = Robolectric.buildActivity(ReaderActivity.class, shadowOf(index).getNextStartedActivity())
                    .setup().get().findViewById(R.id.reader_page);
            assertTrue(waitUntil(() -> String.valueOf(page.getContentDescription()).contains("青云山脚的铁匠铺里")));
        });
    }

    private int votesOf(String content) {
        // Reads the first page of up to 20 comments and finds one by content; get() throws if it
        // is missing.
        return TestSupport.first(repository.getComments(10001, 0, 20).toObservable()).stream()
                .filter(c -> content.equals(c.content)).findFirst().get().voteCount;
    }

    @Test
    public void sharingToWechatWithoutWechatSaysSo() {
        BookDetailActivity detail = open(10001);
        assertTrue(waitUntil(() -> "星河长歌".equals(text(detail, R.id.book_detail_title))));

        detail.findViewById(R.id.book_detail_share).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog);
        // No WeChat app is installed in the test environment, so sharing must say so and dismiss
        // the dialog.
        dialog.findViewById(R.id.share_wx).performClick();

        assertTrue(waitUntil(() -> "您未安装微信无法进行分享".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(!dialog.isShowing());
    }

    private static BookDetailActivity open(int bookId) {
        // An explicit intent with the book_id extra, as the app's own callers send.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), BookDetailActivity.class)
                .putExtra("book_id", bookId);
        BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        settle();
        return detail;
    }

    /** The chapter index as reached from the detail screen's index row. */
    private static BookIndexActivity openIndex(int bookId) {
        BookDetailActivity detail = open(bookId);
        // Any title means the book has loaded, so the index row has data to pass on.
        assertTrue(waitUntil(() -> !text(detail, R.id.book_detail_title).isEmpty()));
        detail.findViewById(R.id.book_detail_index).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertNotNull(intent);
        BookIndexActivity index = Robolectric.buildActivity(BookIndexActivity.class, intent).setup().get();
        settle();
        return index;
    }

    private static void assertStarted(AppCompatActivity from, Class<? extends Activity> type) {
        assertTrue(waitUntil(() -> {
            // peek leaves the intent queued, so the wait can poll repeatedly. If a different start
            // is queued first, the wait fails instead of skipping it.
            Intent intent = shadowOf(from).peekNextStartedActivity();
            return intent != null && type.getName().equals(intent.getComponent().getClassName());
        }));
        // Consumes the matched start, so later checks see only newer starts.
        shadowOf(from).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View view) {
        // Views that are not TextViews throw ClassCastException here.
        return ((TextView) view).getText().toString();
    }
}
