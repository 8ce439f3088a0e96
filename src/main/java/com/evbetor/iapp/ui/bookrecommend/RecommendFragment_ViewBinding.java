/*
 * Binds RecommendFragment's tab layout, pager and toolbar fields to views found by id in the given
 * source view. findRequiredViewAsType fails if a view is absent or of the wrong type, naming the
 * field in its message. unbind() nulls those fields and the target, and works only once.
 */
package com.evbetor.iapp.ui.bookrecommend;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;

import com.evbetor.iapp.R;

public class RecommendFragment_ViewBinding implements Unbinder {
    private RecommendFragment target;

    public RecommendFragment_ViewBinding(RecommendFragment target, View source) {
        this.target = target;

        target.mTabLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recommend_type_tab, "field 'mTabLayout'", TabLayout.class);
        target.mViewPager = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recommend_pager, "field 'mViewPager'", ViewPager.class);
        target.mToolBar = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolBar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        RecommendFragment target = this.target;
        // A second unbind() finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTabLayout = null;
        target.mViewPager = null;
        target.mToolBar = null;
    }
}
