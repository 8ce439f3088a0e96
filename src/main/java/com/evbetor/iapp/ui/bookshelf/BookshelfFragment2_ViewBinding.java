/*
 * Binds BookshelfFragment2's annotated view fields by finding each id in the given root view and
 * casting it to the field's type, then nulls them again in unbind.
 */
package com.evbetor.iapp.ui.bookshelf;

import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evbetor.iapp.R;
import com.vcokey.component.tab.CuteTabLayout;

public class BookshelfFragment2_ViewBinding implements Unbinder {
    private BookshelfFragment2 target;

    /**
     * Each lookup uses ButterKnife's required-view helpers, which throw when the id is absent or
     * the view has the wrong type; the message names the field.
     */
    public BookshelfFragment2_ViewBinding(BookshelfFragment2 target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.bookshelf_shelf_viewpager, "field 'mViewPager'", ViewPager.class);
        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.book_shelf_title, "field 'mTitleView'", TextView.class);
        target.mTab = Utils.findRequiredViewAsType(source, R.id.shelf_tab, "field 'mTab'", CuteTabLayout.class);
        target.mBenefitProgress = Utils.findRequiredViewAsType(source, R.id.bookshelf_benefit_progress_group, "field 'mBenefitProgress'", ConstraintLayout.class);
        // Only this field is declared as a plain View, so no cast is needed.
        target.mUserLikeView = Utils.findRequiredView(source, R.id.bookshelf_userlike, "field 'mUserLikeView'");
        target.readTime = Utils.findRequiredViewAsType(source, R.id.bookshelf_benefit_read_time, "field 'readTime'", TextView.class);
        target.readTimeContinue = Utils.findRequiredViewAsType(source, R.id.bookshelf_benefit_read_time_continue, "field 'readTimeContinue'", TextView.class);
        target.readTimeSchedule = Utils.findRequiredViewAsType(source, R.id.bookshelf_benefit_read_schedule, "field 'readTimeSchedule'", TextView.class);
        target.benefitProgressBar = Utils.findRequiredViewAsType(source, R.id.bookshelf_benefit_progress, "field 'benefitProgressBar'", ProgressBar.class);
    }

    /**
     * Works once: target is cleared first, so a second call throws.
     */
    @Override
    public void unbind() {
        BookshelfFragment2 target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the target before the fields makes any further unbind fail rather than touch
        // the fragment again.
        this.target = null;

        target.mToolbar = null;
        target.mViewPager = null;
        target.mTitleView = null;
        target.mTab = null;
        target.mBenefitProgress = null;
        target.mUserLikeView = null;
        target.readTime = null;
        target.readTimeContinue = null;
        target.readTimeSchedule = null;
        target.benefitProgressBar = null;
    }
}
