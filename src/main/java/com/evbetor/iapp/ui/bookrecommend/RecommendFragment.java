/*
 * Builds the recommend screen: a toolbar with a search action, and a TabLayout whose tabs mirror
 * the pages of BookRecommendPagerAdapter in a ViewPager. Each tab uses a custom layout with a text
 * view, a shadow copy and two selection backgrounds. A listener swaps bold text and round borders
 * onto the selected tab, and restores normal text and transparent backgrounds on the one left. The
 * root view is built once and kept across view recreation, and page start and end are reported to
 * MobclickAgent in onResume and onPause.
 */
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

    private void setupTabs() {
        // Must run after setupPager(): tabs only exist once the pager has its adapter, and
        // pagerAdapter is null before that.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            TabLayout.Tab tabAt = mTabLayout.getTabAt(i);
            if (tabAt != null) {
                tabAt.setCustomView(R.layout.item_recommend_tab);

                View customView = tabAt.getCustomView();
                if (customView != null) {
                    TextView text = customView.findViewById(R.id.tab_text);
                    TextView select = customView.findViewById(R.id.tab_select);
                    TextView selectShadow = customView.findViewById(R.id.tab_select_shadow);
                    TextView textShadow = customView.findViewById(R.id.tab_text_shadow);
                    // Tab 0 starts out selected, and the listener below is only added afterwards,
                    // so its selected look is applied here by hand.
                    if (i == 0) {
                        text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        textShadow.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        select.setBackgroundResource(R.drawable.bg_border_round_write);
                        selectShadow.setBackgroundResource(R.drawable.bg_border_round_black);
                    }
                    // The shadow view gets the same title so both layers show identical text.
                    text.setText(pagerAdapter.getPageTitle(i));
                    textShadow.setText(pagerAdapter.getPageTitle(i));
                }
            }
        }
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab == null || tab.getCustomView() == null) return;
                ((TextView) tab.getCustomView().findViewById(R.id.tab_text))
                        .setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                ((TextView) tab.getCustomView().findViewById(R.id.tab_text_shadow))
                        .setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                tab.getCustomView().findViewById(R.id.tab_select)
                        .setBackgroundResource(R.drawable.bg_border_round_write);
                tab.getCustomView().findViewById(R.id.tab_select_shadow)
                        .setBackgroundResource(R.drawable.bg_border_round_black);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab == null || tab.getCustomView() == null) return;
                ((TextView) tab.getCustomView().findViewById(R.id.tab_text))
                        .setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                ((TextView) tab.getCustomView().findViewById(R.id.tab_text_shadow))
                        .setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                tab.getCustomView().findViewById(R.id.tab_select)
                        .setBackgroundColor(Color.TRANSPARENT);
                tab.getCustomView().findViewById(R.id.tab_select_shadow)
                        .setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });


    }

    private void setupToolbar() {
        mToolBar.inflateMenu(R.menu.recommend);
        mToolBar.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.recommend_search) {
                SearchActivity.start(getActivity());
                MobclickAgent.onEvent(getContext(), "bookstore_search");
            }
            // Returns true for every item, so a click counts as handled even when it is not the
            // search item.
            return true;
        });
    }

    public static Fragment newInstance() {
        return new RecommendFragment();
    }

    private void setupPager() {
        pagerAdapter = new BookRecommendPagerAdapter(getChildFragmentManager());
        // With autoRefresh true the tabs follow the pager's adapter, so they are created when
        // setAdapter runs on the next line.
        mTabLayout.setupWithViewPager(mViewPager, true);
        mViewPager.setAdapter(pagerAdapter);
        // Keeps up to two pages on each side of the current one attached instead of recreating
        // them on swipe.
        mViewPager.setOffscreenPageLimit(2);
    }

    @Override
    public void onScrollToTop() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view, its bindings, toolbar, pager and tabs are built only on the first call. Later
        // calls return the kept view as it was.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bookrecommend_frag, container, false);
            ButterKnife.bind(this, rootView);
            setupToolbar();
            setupPager();
            setupTabs();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The kept view is removed from its old container so the next onCreateView can attach it
        // again; a view that still has a parent cannot be added to another.
        ViewParent parent = rootView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeView(rootView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same page name is used in onPause, so each start has a matching end.
        MobclickAgent.onPageStart("jingxuan");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("jingxuan");
    }
}
