package com.evbetor.iapp.ui.bookrecommend;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evbetor.iapp.R;
import com.evbetor.iapp.ui.MainActivity;
import com.evbetor.iapp.ui.search.SearchActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * Bookstore host screen: a toolbar with a search action and a tab strip tied to a pager of
 * recommendation pages.
 */
public class RecommendFragment extends Fragment
        implements MainActivity.ScrollToTopListener {

    @BindView(R.id.recommend_type_tab)
    TabLayout mTabLayout;
    @BindView(R.id.recommend_pager)
    ViewPager mViewPager;
    @BindView(R.id.toolbar)
    Toolbar mToolBar;

    private BookRecommendPagerAdapter pagerAdapter;
    private View rootView;

    /**
     * Reads the tab count and titles from pagerAdapter, so setupPager must run first.
     */
    private void setupTabs() {
        for (int i = 0; i < pagerAdapter.b(); i++) {
            TabLayout.e tabAt = mTabLayout.a(i);
            if (tabAt != null) {
                tabAt.a(R.layout.item_recommend_tab);

                View customView = tabAt.a();
                if (customView != null) {
                    TextView text = (TextView) customView.findViewById(R.id.tab_text);
                    TextView select = (TextView) customView.findViewById(R.id.tab_select);
                    TextView selectShadow = (TextView) customView.findViewById(R.id.tab_select_shadow);
                    TextView textShadow = (TextView) customView.findViewById(R.id.tab_text_shadow);
                    // Tab 0 starts in the selected style here. The listener below restyles tabs
                    // only when the selection changes later.
                    if (i == 0) {
                        text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        textShadow.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        select.setBackgroundResource(R.drawable.bg_border_round_write);
                        selectShadow.setBackgroundResource(R.drawable.bg_border_round_black);
                    }
                    // Each tab has a text view and a shadow copy. Both get the same title and the
                    // same weight so they stay matched.
                    text.setText(pagerAdapter.b(i));
                    textShadow.setText(pagerAdapter.b(i));
                }
            }
        }
        // The selected tab gets bold text and the white and black border backgrounds. A tab that
        // loses selection goes back to normal weight and transparent backgrounds.
        mTabLayout.a(new TabLayout.b() {
            @Override
            public void a(TabLayout.e tab) {
                // Tabs without a custom view are ignored.
                if (tab == null || tab.a() == null) return;
                ((TextView) tab.a().findViewById(R.id.tab_text))
                        .setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                ((TextView) tab.a().findViewById(R.id.tab_text_shadow))
                        .setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tab.a().findViewById(R.id.tab_select)
                        .setBackgroundResource(R.drawable.bg_border_round_write);
                tab.a().findViewById(R.id.tab_select_shadow)
                        .setBackgroundResource(R.drawable.bg_border_round_black);
            }

            @Override
            public void b(TabLayout.e tab) {
                if (tab == null || tab.a() == null) return;
                ((TextView) tab.a().findViewById(R.id.tab_text))
                        .setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                ((TextView) tab.a().findViewById(R.id.tab_text_shadow))
                        .setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tab.a().findViewById(R.id.tab_select)
                        .setBackgroundColor(Color.TRANSPARENT);
                tab.a().findViewById(R.id.tab_select_shadow)
                        .setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void c(TabLayout.e tab) {

            }
        });


    }

    private void setupToolbar() {
        mToolBar.a(R.menu.recommend);
        mToolBar.setOnMenuItemClickListener(menuItem -> {
            int id = menuItem.getItemId();

            if (id == R.id.recommend_search) {
                SearchActivity.start(l());
                MobclickAgent.onEvent(k(), "bookstore_search");
            }
            // Every item click is reported as handled, even for ids other than search.
            return true;
        });
    }

    public static Fragment newInstance() {
        return new RecommendFragment();
    }

    private void setupPager() {
        pagerAdapter = new BookRecommendPagerAdapter(r());
        mTabLayout.a(mViewPager, true);
        mViewPager.setAdapter(pagerAdapter);
        // Keeps two pages alive on each side of the current one.
        mViewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onScrollToTop() {

    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated, bound and set up only once per fragment instance. Later calls
        // return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bookrecommend_frag, container, false);
            ButterKnife.a(this, rootView);
            setupToolbar();
            setupPager();
            setupTabs();
        }
        return rootView;
    }

    @Override
    public void g() {
        // The root view is reused, so it is detached from its old parent here. Adding a view that
        // still has a parent throws.
        super.g();
        ViewParent parent = rootView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(rootView);
        }
    }

    @Override
    public void y() {
        super.y();
        // The same page name is used for the start and end events so that the two pair up.
        MobclickAgent.onPageStart("jingxuan");
    }

    @Override
    public void z() {
        super.z();
        MobclickAgent.onPageEnd("jingxuan");
    }
}
