/*
 * Drives SearchActivity by typing keywords into its search field and pressing the keyboard's
 * search key through submit. It covers a keyword matching a book name, an empty keyword that adds
 * no result fragment and keeps the hot words shown, and a keyword with no match that shows the
 * empty state. It also covers hot words with a submitted keyword's history, a tapped hot word's
 * list end, and paging for a second keyword after a first search ended. settle follows each action
 * so pending work runs before the assertions.
 */
package com.evbetor.iapp.store;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.evbetor.iapp.R;
import com.evbetor.iapp.TestSupport;
import com.evbetor.iapp.ui.search.SearchActivity;
import com.evbetor.iapp.ui.search.SearchFragment;
import com.evbetor.iapp.ui.search.SearchResultAdapter;
import com.evbetor.iapp.widget.StateView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.evbetor.iapp.TestSupport.waitUntil;
import static com.evbetor.iapp.TestSupport.settle;
import static com.evbetor.iapp.TestSupport.shownTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Book search: results, the empty cases, hot words and history, against the API server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private SearchActivity search;

    @Before
    public void setUp() {
        // Runs before the activity is built; its return value is not needed here.
        TestSupport.repository();
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        settle();
    }

    @Test
    public void aKeywordListsTheBooksWithItInTheirNames() {
        submit("青云");

        RecyclerView list = search.findViewById(R.id.search_result_list);
        SearchResultAdapter adapter = (SearchResultAdapter) list.getAdapter();
        assertTrue(waitUntil(() -> !adapter.getData().isEmpty()));
        assertEquals("青云剑录", adapter.getData().get(0).name);
        assertTrue(waitUntil(() -> shownTexts(list).contains("青云剑录")));
    }

    @Test
    public void anEmptyKeywordShowsNoResults() {
        submit("");

        // An empty keyword must add no fragment under SearchFragment.TAG, and the hint's hot words
        // must stay visible.
        assertNull(search.getSupportFragmentManager().findFragmentByTag(SearchFragment.TAG));
        assertTrue(search.findViewById(R.id.search_hint_hot).isShown());
    }

    @Test
    public void aKeywordWithNoMatchShowsTheEmptyState() {
        submit("没有这本书");

        StateView state = search.findViewById(R.id.search_result_status);
        assertTrue(waitUntil(() -> state.getStatus() == 1));
        assertEquals(search.getString(R.string.state_empty_hint), state.getHintView().getText().toString());
    }

    @Test
    public void theHintShowsTheHotWordsAndASubmittedKeywordInTheHistory() {
        ViewGroup hot = search.findViewById(R.id.search_hint_hot);
        assertTrue(waitUntil(() -> hot.getChildCount() > 0));
        assertTrue(shownTexts(hot).contains("星河长歌"));

        submit("长安");
        Fragment results = search.getSupportFragmentManager().findFragmentByTag(SearchFragment.TAG);
        assertTrue(results != null && results.isAdded());
        // Going back from the results must lead to the hint view, where the keyword just submitted
        // has to appear in the history.
        search.onBackPressed();
        settle();

        ViewGroup history = search.findViewById(R.id.search_hint_history);
        assertTrue(waitUntil(() -> shownTexts(history).contains("长安")));
    }

    @Test
    public void aTappedHotWordShowsItsBooksAndTheyStayShownAfterTheLastPage() {
        ViewGroup hot = search.findViewById(R.id.search_hint_hot);
        assertTrue(waitUntil(() -> shownTexts(hot).contains("青云剑录")));
        // Clicks every child of the hot-word group whose shown texts include the book, not only
        // the first match.
        for (int i = 0; i < hot.getChildCount(); i++) {
            if (shownTexts(hot.getChildAt(i)).contains("青云剑录")) {
                hot.getChildAt(i).performClick();
            }
        }
        settle();

        // The next page is empty: loading more ends, and the books found stay shown.
        RecyclerView list = search.findViewById(R.id.search_result_list);
        assertTrue(waitUntil(() -> shownTexts(list).contains("没有更多了")));
        assertTrue(shownTexts(list).contains("青云剑录"));
    }

    @Test
    public void aSecondKeywordAfterAFirstSearchReachedItsEndLoadsItsNextPage() {
        // 31 books named 星河长歌: a first page of 25 and a next one of 6.
        TestSupport.server().copyBook(10001, 30);
        // The finally block runs whileServerDown with an empty action whatever the outcome, after
        // the server was given 30 copies.
        try {
            submit("青云");
            RecyclerView list = search.findViewById(R.id.search_result_list);
            // The first search must reach its end before the second keyword is submitted, since
            // that is the case this test checks.
            assertTrue(waitUntil(() -> shownTexts(list).contains("没有更多了")));

            submit("星河");
            SearchResultAdapter adapter = (SearchResultAdapter) list.getAdapter();
            // The first page holds 25. Scrolling to the last item must bring the next page, and 25
            // + 6 = 31 proves that page was appended rather than replacing the first.
            assertTrue(waitUntil(() -> adapter.getData().size() == 25));
            list.scrollToPosition(adapter.getItemCount() - 1);
            settle();

            assertTrue(waitUntil(() -> adapter.getData().size() == 31));
        } finally {
            TestSupport.whileServerDown(() -> { });
        }
    }

    /** Types the keyword and presses the keyboard's search key. */
    private void submit(String keyword) {
        EditText field = search.findViewById(R.id.search_view);
        field.setText(keyword);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // settle lets the search's work finish before the caller reads the screen.
        settle();
    }
}
