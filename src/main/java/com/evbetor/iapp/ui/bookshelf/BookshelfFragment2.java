/*
 * Bookshelf screen: inflates its layout once and keeps rootView across view recreations, binding
 * views with ButterKnife and building the toolbar menu, the tabbed shelf ViewPager and a
 * reading-benefit header. The presenter is created and started in onAttach and stopped in
 * onDestroy. subscribeData connects presenter streams and click streams on every onCreateView, and
 * onDestroyView clears them. onResume asks the presenter for benefit state, which reaches
 * renderBenefit through handleBenefitResult. renderBenefit's fallback reads the userStatistics
 * that updateReadTime stores.
 */
package com.evbetor.iapp.ui.bookshelf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jakewharton.rxbinding2.view.RxView;
import com.evbetor.iapp.R;
import com.evbetor.iapp.data.RepositoryProvider;
import com.evbetor.iapp.data.pojo.BenefitDetail;
import com.evbetor.iapp.data.pojo.BenefitStatistics;
import com.evbetor.iapp.data.pojo.Book;
import com.evbetor.iapp.data.pojo.User;
import com.evbetor.iapp.data.pojo.UserStatistics;
import com.evbetor.iapp.domain.Resource;
import com.evbetor.iapp.transform.IconTransformation;
import com.evbetor.iapp.ui.authorization.LoginActivity;
import com.evbetor.iapp.ui.benefits.BenefitsActivity;
import com.evbetor.iapp.ui.bookshelf.manager.BookshelfManagerActivity;
import com.evbetor.iapp.ui.lottery.LotteryActivity;
import com.evbetor.iapp.ui.search.SearchActivity;
import com.evbetor.iapp.util.EqualityUtils;
import com.evbetor.iapp.util.ToastUtils;
import com.evbetor.iapp.view.AiRecommendDialogFragment;
import com.umeng.analytics.MobclickAgent;
import com.vcokey.component.tab.CuteTabLayout;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import vcokey.io.component.graphic.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class BookshelfFragment2 extends Fragment {

    BookshelfPresenter2 presenter;
    BookshelfPagerAdapter pagerAdapter;

    private View rootView;
    /**
     * Null until the first statistics emission reaches updateReadTime.
     */
    private UserStatistics userStatistics;

    /**
     * Created in onAttach, which runs before onCreateView, so it exists before any subscription is
     * added.
     */
    private CompositeDisposable disposables;

    @BindView(R.id.bookshelf_benefit_read_time)
    TextView readTime;
    @BindView(R.id.bookshelf_benefit_progress_group)
    ConstraintLayout mBenefitProgress;
    @BindView(R.id.bookshelf_benefit_read_time_continue)
    TextView readTimeContinue;
    @BindView(R.id.bookshelf_benefit_progress)
    ProgressBar benefitProgressBar;
    @BindView(R.id.bookshelf_benefit_read_schedule)
    TextView readTimeSchedule;
    @BindView(R.id.bookshelf_shelf_viewpager)
    ViewPager mViewPager;
    @BindView(R.id.shelf_tab)
    CuteTabLayout mTab;
    @BindView(R.id.book_shelf_title)
    TextView mTitleView;
    @BindView(R.id.bookshelf_userlike)
    View mUserLikeView;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    public static BookshelfFragment2 newInstance() {
        return new BookshelfFragment2();
    }

    /**
     * Chooses the hint under the read time. When readTasks is null or empty it falls back to a
     * fixed 10-minute goal, which needs userStatistics to be stored by updateReadTime first.
     */
    private void renderBenefit(BenefitStatistics statistics) {
        if (statistics.readTasks != null && !statistics.readTasks.isEmpty()) {
            List<BenefitDetail> benefitDetails = statistics.readTasks;
            // stays true when no task status decided the hint text
            boolean hintUnset = true;
            // A day with totalCount 0 never counts as finished, so 0/0 falls through to the status
            // checks.
            if (statistics.accomplishCount == statistics.totalCount && statistics.totalCount != 0) {
                readTimeContinue.setText("今天的福利都领完啦，明天继续领吧~");
            } else {
                // With no next milestone, only a task that is ready to claim can set the hint; the
                // first such task in list order wins.
                if (statistics.nextMilestoneTime == -1) {
                    for (int i = 0; i < benefitDetails.size(); i++) {
                        BenefitDetail benefitDetail = benefitDetails.get(i);
                        if (EqualityUtils.isEqual(benefitDetail.statusCode, "receive")) {
                            readTimeContinue.setText(String.format("%s目标达成啦，进入福利中心领取福利吧", benefitDetail.taskName));
                            hintUnset = false;
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < benefitDetails.size(); i++) {
                        BenefitDetail benefitDetail = benefitDetails.get(i);
                        if (EqualityUtils.isEqual(benefitDetail.statusCode, "receive")) {
                            readTimeContinue.setText(String.format("%s目标达成啦，进入福利中心领取福利吧", benefitDetail.taskName));
                            hintUnset = false;
                            break;
                        } else if (EqualityUtils.isEqual(benefitDetail.statusCode, "hang_in_the_air")) {
                            // A pending task at index i counts as unclaimed when more than i tasks
                            // are done and some reward is available: index 1 with accomplishCount
                            // 2 and availableCount 1 shows the unclaimed hint. Otherwise the hint
                            // gives nextMilestoneTime / 60 in whole minutes, so 650 shows 10.
                            if (statistics.accomplishCount > i && statistics.availableCount > 0) {
                                readTimeContinue.setText("还有福利没有领取哦，快来看看吧");
                            } else {
                                readTimeContinue.setText(String.format("继续阅读%s分钟，即可领取福利哦", statistics.nextMilestoneTime / 60));
                            }
                            hintUnset = false;
                            break;
                        }
                    }
                }
                if (hintUnset) {
                    readTimeContinue.setText("还有福利没有领取哦，快来看看吧");
                }
            }
            // Text and bar both use accomplishCount over totalCount, so 2 of 5 shows (2/5) and a
            // bar at 2 with a maximum of 5; the fallback branch leaves both unchanged.
            readTimeSchedule.setText(String.format("每日福利(%s/%s)", statistics.accomplishCount, statistics.totalCount));
            benefitProgressBar.setMax(statistics.totalCount);
            benefitProgressBar.setProgress(statistics.accomplishCount);
        } else {
            // A daily duration of 7 asks for 3 more minutes; 10 or more shows the goal as reached.
            int min = userStatistics.getDailyDuration();
            if (min < 10) {
                readTimeContinue.setText(String.format("继续阅读%s分钟，即可领取福利哦", 10 - min));
            } else {
                readTimeContinue.setText("阅读10分钟目标达成啦，进入福利中心领取福利吧");
            }
        }
    }

    /**
     * Loads the lottery drawable and puts it on the sign-in menu item once ready; the menu must
     * already be inflated by initToolbar, or findItem finds nothing.
     */
    private void loadSignInIcon(boolean signedIn) {
        RequestBuilder<Drawable> request = ImageLoader.with(this)
                .load(R.drawable.ic_lottery);
        if (!signedIn) {
            // the icon is transformed until the user has signed in
            request.apply(
                    new RequestOptions().transform(
                            new IconTransformation()))
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            mToolbar.getMenu().findItem(R.id.bookshelf_signin).setIcon(resource);
                        }
                    });
        } else {
            // Signed-in users get the drawable untransformed.
            request.into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    mToolbar.getMenu().findItem(R.id.bookshelf_signin).setIcon(resource);
                }
            });
        }
    }

    private void initToolbar() {
        mToolbar.setTitle("");
        mToolbar.inflateMenu(R.menu.bookshelf);
        // The listener returns true for every item, including ids not in the switch, so every
        // click counts as handled.
        mToolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.bookshelf_manager:
                    BookshelfManagerActivity.start(getContext());
                    HashMap<String, String> params = new HashMap<>();
                    params.put("type", "manager");
                    MobclickAgent.onEvent(getContext(), "bookshelf_menu", params);
                    break;
                case R.id.bookshelf_signin:
                    LotteryActivity.start(getContext(), false);
                    break;
                case R.id.bookshelf_search:
                    SearchActivity.start(getContext());
                    MobclickAgent.onEvent(getContext(), "bookshelf_search");
                    break;
            }
            return true;
        });
        // The transformed icon is shown until observeUser delivers a user.
        loadSignInIcon(false);
    }

    private void updateReadTime(UserStatistics statistics) {
        // Kept for renderBenefit's fallback, which reads the daily duration again.
        this.userStatistics = statistics;
        int min = statistics.getDailyDuration();
        // Caps the shown minutes at 4 * 60 = 240, so 300 shows 240.
        min = min < 4 * 60 ? min : 4 * 60;
        readTime.setText(String.valueOf(min));
        // Logged-out users see a login prompt in place of the hint; a later renderBenefit call can
        // overwrite it.
        if (!presenter.isLoggedIn()) {
            readTimeContinue.setText("登录领取每日福利吧~");
        }
    }

    private void handleBenefitResult(Resource<BenefitStatistics> resource) {
        switch (resource.getState()) {
            case SUCCESS:
                // A success without data leaves the header as it was; states other than SUCCESS
                // and ERROR are ignored.
                if (resource.getData() != null) {
                    renderBenefit(resource.getData());
                }
                break;
            case ERROR:
                ToastUtils.showToast(getContext(), resource.getMessage());
                break;
        }
    }

    private void showUserLikeView() {
        mUserLikeView.setVisibility(View.VISIBLE);
    }

    private void updateSignIn(User user) {
        loadSignInIcon(user.signIn);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, binding and view setup run only the first time; later calls reuse the cached
        // view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.bookshelf_newshelf_frag, container, false);
            ButterKnife.bind(this, rootView);
            disposables.clear();
            setupViews(rootView, savedInstanceState);
        }
        // Runs on every call, because onDestroyView cleared the previous subscriptions.
        subscribeData();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A new composite and a new started presenter on each attach; onDestroy stops the
        // presenter.
        disposables = new CompositeDisposable();
        presenter = new BookshelfPresenter2(RepositoryProvider.getInstance(getContext()));
        presenter.start();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void showBookPushDialog(List<Book> list) {
        new BookPushBottomDialog().show(getFragmentManager(), list);
    }

    void subscribeData() {
        disposables.add(presenter.observeUserStatistics()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(statistics -> updateReadTime(statistics)));

        disposables.add(presenter.observeUser()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(user -> user != null)
                .doOnNext(this::updateSignIn)
                .subscribe());

        disposables.add(presenter.observeBookshelfPush()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showBookPushDialog));

        disposables.add(presenter.observeBenefitState()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleBenefitResult));

        // Tapping the progress group opens the benefits center when logged in and the login screen
        // otherwise.
        disposables.add(RxView.clicks(mBenefitProgress).subscribe(o -> {
            if (presenter.isLoggedIn()) {
                BenefitsActivity.Companion.start(requireContext());
            } else {
                LoginActivity.start(requireContext());
            }
        }));
        // Tapping the hint does something only when logged out.
        disposables.add(RxView.clicks(readTimeContinue).subscribe(o -> {
            if (!presenter.isLoggedIn()) {
                LoginActivity.start(requireContext());
            }
        }));
        // The view is shown once a non-empty liked list arrives and is never hidden here.
        Disposable userLikeShown = presenter.observeLikedBooks()
                .observeOn(AndroidSchedulers.mainThread())
                .filter(books -> !books.isEmpty())
                .doOnNext(books -> showUserLikeView())
                .subscribe();

        // Each click opens a new recommendation dialog.
        Disposable userLikeClicks = RxView.clicks(mUserLikeView)
                .doOnNext(o -> {
                    AiRecommendDialogFragment.newInstance()
                            .showDialog(getFragmentManager());
                })
                .subscribe();
        // Both are added to the composite so onDestroyView disposes them with the rest.
        disposables.addAll(userLikeShown, userLikeClicks);
    }

    public void setupViews(View root, Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        pagerAdapter = new BookshelfPagerAdapter(getChildFragmentManager());
        initToolbar();
        // Keeps two pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(2);
        mTab.setupWithViewPager(mViewPager, true);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // An analytics event is sent each time a drag starts, whichever page is shown.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("type", "latest");
                    MobclickAgent.onEvent(getContext(), "bookshelf_readlog", params);
                }
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached view must leave its old parent before onCreateView returns it again, since
        // Android refuses to add a view that already has a parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        // Stops presenter and click updates from reaching views that are no longer shown.
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause.
        MobclickAgent.onPageStart("bookshelf");
        // Benefit state is reloaded on every resume; its result arrives through
        // observeBenefitState.
        presenter.loadBenefitState();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("bookshelf");
    }
}
