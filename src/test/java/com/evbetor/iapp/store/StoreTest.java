/*
 * Checks MainActivity's store tab and the screens it opens, using the data that setUp prepares
 * through TestSupport.repository(). The boutique list's first page and load-more are checked by
 * adapter size and titles, and tapping the shown store tab again must bring the list back to its
 * first row. On the book store tab, the header, banners, navigations and three sections are
 * counted, and their texts are collected by scrolling each position into view. A book from each
 * section must start BookDetailActivity with its id, and navigation entries open RankingActivity
 * and ActWebActivity, which are built from the started intent.
 */
package com.evbetor.iapp.store;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.evbetor.iapp.R;
import com.evbetor.iapp.TestSupport;
import com.evbetor.iapp.ui.MainActivity;
import com.evbetor.iapp.ui.bookdetail.BookDetailActivity;
import com.evbetor.iapp.ui.bookrecommend.boutique.BoutiqueAdapter;
import com.evbetor.iapp.ui.common.ActWebActivity;
import com.evbetor.iapp.ui.ranking.RankingActivity;
import com.evbetor.iapp.ui.ranking.RankingFragment;
import com.evbetor.iapp.ui.search.SearchResultAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.evbetor.iapp.TestSupport.settle;
import static com.evbetor.iapp.TestSupport.shownTexts;
import static com.evbetor.iapp.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The store tab (boutique list, book store page), the rankings and the web page, against the API server replacement. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Before
    public void setUp() {
        TestSupport.repository();
    }

    @Test
    public void theBoutiqueListsTheServersRecommendationsAndALoadMoreAppendsTheNextPage() {
        MainActivity main = storeTab();
        RecyclerView list = main.findViewById(R.id.boutique_list_view);
        BoutiqueAdapter adapter = (BoutiqueAdapter) list.getAdapter();
        // The first page: ten books with the ad after the first.
        assertTrue(waitUntil(() -> adapter.dataSize() == 11));
        settle();
        assertEquals("都市小医仙", title(adapter, 0));
        // The entry at position 1, the ad, has the CompactBookEntity type, unlike the BookEntity
        // rows that title reads.
        assertTrue(adapter.getData().get(1) instanceof BoutiqueAdapter.CompactBookEntity);
        assertTrue(shownTexts(list).contains("都市小医仙"));

        // Scrolling to the last item must load the next page. Two books arrive at positions 11 and
        // 12, taking the size from 11 to 13.
        list.scrollToPosition(adapter.getItemCount() - 1);
        settle();

        assertTrue(waitUntil(() -> adapter.dataSize() == 13));
        assertEquals("剑胆琴心", title(adapter, 11));
        assertEquals("铁甲雄关", title(adapter, 12));
    }

    @Test
    public void tappingTheStoreTabAgainScrollsTheBoutiqueListToItsFirstRow() {
        MainActivity main = storeTab();
        RecyclerView list = main.findViewById(R.id.boutique_list_view);
        BoutiqueAdapter adapter = (BoutiqueAdapter) list.getAdapter();
        assertTrue(waitUntil(() -> adapter.dataSize() == 11));
        list.scrollToPosition(adapter.getItemCount() - 1);
        settle();
        LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        // A first visible position above 0 proves the list did scroll, so the later return to 0
        // comes from the tab tap.
        assertTrue(layout.findFirstVisibleItemPosition() > 0);

        // Taps the store tab, the one shown, again.
        ViewGroup tabs = main.findViewById(com.ashokvarma.bottomnavigation.R.id.bottom_navigation_bar_item_container);
        // Child 1 of the bar's item container is the store tab, the same index storeTab selects.
        tabs.getChildAt(1).performClick();

        assertTrue(waitUntil(() -> {
            // settle runs inside each poll, so the scroll the tap starts can advance between
            // checks.
            settle();
            return layout.findFirstCompletelyVisibleItemPosition() == 0;
        }));
    }

    @Test
    public void theBookStorePageShowsTheBannersTheNavigationAndEachSection() {
        MainActivity main = storeTab();
        TabLayout tabs = main.findViewById(R.id.recommend_type_tab);
        tabs.getTabAt(1).select();
        RecyclerView list = main.findViewById(R.id.store_list);
        RecyclerView banners = main.findViewById(R.id.store_banners);
        RecyclerView navigations = main.findViewById(R.id.store_navigations);

        // The header row, then a title row and the books of each of the three sections.
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 1 + 4 + 4 + 5));
        assertTrue(waitUntil(() -> banners.getAdapter().getItemCount() == 3));
        assertTrue(waitUntil(() -> navigations.getAdapter().getItemCount() == 3));
        settle();
        assertTrue(shownTexts(list).contains("排行"));
        List<String> texts = new ArrayList<>();
        // shownTexts only sees rows in view, so each position is scrolled to and settled before
        // its texts are added. The section titles and books may lie below the first screen.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            settle();
            texts.addAll(shownTexts(list));
        }
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("主编力荐", "星河长歌", "热门连载", "都市小医仙", "完本精品", "第七号观测站")));
        // The grid's first book (after the header and the title), in its detailed row: its intro and category.
        list.scrollToPosition(2);
        settle();
        // findViewByPosition needs position 2 laid out, which the scroll and settle above provide.
        // Only that row's texts are searched.
        List<String> first = shownTexts(list.getLayoutManager().findViewByPosition(2));
        assertTrue(first.toString(), first.containsAll(Arrays.asList("星河长歌", "星际文明",
                "公元二四七〇年，人类舰队在银河旋臂的尽头收到一段古老的歌声。年轻的领航员沈遥奉命追寻歌声的源头，却发现那是一场跨越万年的告别。")));
    }

    @Test
    public void aBookTappedInEachSectionOfTheBookStorePageOpensItsDetail() {
        MainActivity main = storeTab();
        ((TabLayout) main.findViewById(R.id.recommend_type_tab)).getTabAt(1).select();
        RecyclerView list = main.findViewById(R.id.store_list);
        assertTrue(waitUntil(() -> list.getAdapter().getItemCount() == 1 + 4 + 4 + 5));
        // A book of the grid, of the linear and of the mixed section.
        String[] names = {"山海异闻录", "都市小医仙", "第七号观测站"};
        // ids[k] is the book id expected in the detail intent for names[k], so the two arrays must
        // stay in the same order.
        int[] ids = {10007, 10004, 10008};
        for (int k = 0; k < names.length; k++) {
            // Scrolls one position at a time and stops as soon as the name is among the shown
            // texts, so the row is in view before it is tapped.
            for (int i = 0; i < list.getAdapter().getItemCount() && !shownTexts(list).contains(names[k]); i++) {
                list.scrollToPosition(i);
                settle();
            }
            TestSupport.tap(list, TestSupport.rowOf(list, names[k]));
            // getNextStartedActivity takes the intent off Robolectric's queue, so each loop round
            // reads only the activity its own tap started.
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(ids[k], next.getIntExtra("book_id", 0));
        }
    }

    @Test
    public void theRankingEntryOfTheStoreOpensTheRankingsAndARankingListsItsBooks() {
        MainActivity main = storeTab();
        RecyclerView navigations = main.findViewById(R.id.store_navigations);
        assertTrue(waitUntil(() -> navigations.getAdapter().getItemCount() == 3));
        settle();
        // Position 0 of the navigations is the ranking entry; the next test uses position 2, the
        // entry with a web link.
        navigations.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(RankingActivity.class.getName(), next.getComponent().getClassName());

        RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class, next).setup().get();
        TabLayout tabs = ranking.findViewById(R.id.ranking_tab);
        assertTrue(waitUntil(() -> tabs.getTabCount() == 4));
        assertEquals("畅销榜", tabs.getTabAt(0).getText().toString());
        settle();
        // Only the visible ranking fragment's list is checked.
        RecyclerView books = shownRanking(ranking).getView().findViewById(R.id.ranking_list);
        SearchResultAdapter adapter = (SearchResultAdapter) books.getAdapter();
        // The best sellers, most read first: every book of the server, on one page.
        assertTrue(waitUntil(() -> adapter.getData().size() == 12));
        assertEquals("都市小医仙", adapter.getData().get(0).name);
        settle();
        assertTrue(shownTexts(books).contains("都市小医仙"));
    }

    @Test
    public void aNavigationEntryWithALinkOpensItsPageInTheWebScreen() {
        MainActivity main = storeTab();
        RecyclerView navigations = main.findViewById(R.id.store_navigations);
        assertTrue(waitUntil(() -> navigations.getAdapter().getItemCount() == 3));
        settle();
        navigations.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActWebActivity.class.getName(), next.getComponent().getClassName());

        ActWebActivity web = Robolectric.buildActivity(ActWebActivity.class, next).setup().get();
        WebView page = web.findViewById(R.id.act_web_view);
        assertEquals(TestSupport.server().baseUrl() + "page/about", shadowOf(page).getLastLoadedUrl());
    }

    /**
     * Builds a fresh MainActivity and selects bottom tab 1, the store. It settles so the tab's
     * first load can start before the caller waits on adapters.
     */
    private static MainActivity storeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationBar) main.findViewById(R.id.main_navigation)).selectTab(1);
        settle();
        return main;
    }

    private static RankingFragment shownRanking(RankingActivity ranking) {
        // Returns the first RankingFragment whose user-visible hint is set. If there is none, the
        // test fails with an AssertionError.
        for (Fragment fragment : ranking.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RankingFragment && fragment.getUserVisibleHint()) {
                return (RankingFragment) fragment;
            }
        }
        throw new AssertionError("no ranking shown");
    }

    private static String title(BoutiqueAdapter adapter, int position) {
        // Reads the recommendation title of a BookEntity row. The tests use positions 0, 11 and 12
        // and skip the ad at 1.
        return ((BoutiqueAdapter.BookEntity) adapter.getData().get(position)).getRecommends().title;
    }
}
