/*
 * Shows a sign-in screen with a button, a status label and a three-column grid of recommended
 * books. The presenter is created in onAttach and starts loading in onCreateView. onViewCreated
 * sets up the views and subscribes to recommendations, user status and throttled button clicks. A
 * click while logged out opens the login flow instead; a click while logged in opens
 * LotteryFlipFragment as a dialog. The user's sign-in flag sets the label and disables the button
 * once the user has signed in.
 */
package com.evbetor.iapp.ui.lottery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.jakewharton.rxbinding2.view.RxView;
import com.evbetor.iapp.R;
import com.evbetor.iapp.data.RepositoryProvider;
import com.evbetor.iapp.data.pojo.Book;
import com.evbetor.iapp.data.pojo.User;
import com.evbetor.iapp.ui.bookdetail.BookDetailActivity;
import com.evbetor.iapp.util.LoginHelper;
import com.evbetor.iapp.widget.SpacingItemDecoration;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import vcokey.io.component.utils.DensityUtils;

public class LotteryFragment extends Fragment {
    @BindView(R.id.lottery_button)
    View mButton;
    @BindView(R.id.lottery_recommends_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.lottery_status)
    TextView mStatusTextView;
    /**
     * Read from the "checked" argument in onAttach, and false when that argument is absent.
     */
    private boolean isChecked;
    private LotteryRecommendAdapter adapter;

    private CompositeDisposable disposables;
    private LotteryPresenter presenter;

    /**
     * The flag goes into the arguments bundle, so it is restored when the system recreates the
     * fragment.
     */
    public static LotteryFragment newInstance(boolean checked) {
        final LotteryFragment fragment = new LotteryFragment();
        final Bundle args = new Bundle(1);
        args.putBoolean("checked", checked);

        fragment.setArguments(args);
        return fragment;
    }

    private void bindData() {
        disposables.add(presenter.observeRecommends()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::showRecommends).subscribe());

        disposables.add(RxView.clicks(mButton)
                .observeOn(AndroidSchedulers.mainThread())
                .throttleFirst(300L, TimeUnit.MILLISECONDS)
                // Clicks pass only when logged in; otherwise the login flow opens
                .filter(o -> {
                    if (!presenter.isLoggedIn()) {
                        LoginHelper.startLogin(getContext());
                        return false;
                    }
                    return true;
                })
                .doOnNext(o -> showFlipDialog()).subscribe());

        disposables.add(presenter.observeUser()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::showUserStatus)
                .subscribe());
    }

    private void setupViews() {
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new LotteryRecommendAdapter();
        mRecyclerView.addItemDecoration(new SpacingItemDecoration(3, DensityUtils.dp2px(16), true));
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setNestedScrollingEnabled(false);
        // Item taps open the book detail screen, with the item id narrowed to int.
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(final BaseQuickAdapter adapter, final View view, final int position) {
                // The outer adapter is named explicitly because the callback parameter of the same
                // name shadows the field.
                long id = LotteryFragment.this.adapter.getItemId(position);
                BookDetailActivity.Launcher.start(getContext(), (int) id);
            }
        });

        mToolbar.setTitle("签到领福利");
        mToolbar.setNavigationOnClickListener((v) -> {
            // Returns to the parent activity. CLEAR_TOP closes any activities above it if it is
            // already in the task.
            NavUtils.navigateUpTo(getActivity(), NavUtils.getParentActivityIntent(getActivity()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        });
    }

    private void showUserStatus(User user) {
        mStatusTextView.setText(user.signIn ? "已签到" : "签到");
        // A signed-in user gets a disabled button, so the dialog cannot be opened a second time
        // from here.
        mButton.setEnabled(!user.signIn);
    }

    private void showFlipDialog() {
        // The class's simple name is used as the dialog's tag in the fragment manager.
        LotteryFlipFragment.newInstance().show(getFragmentManager(), LotteryFlipFragment.class.getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // presenter is already set here, because onAttach runs before onCreateView.
        presenter.loadData();

        final View view = inflater.inflate(R.layout.lottery_frag, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        presenter = new LotteryPresenter(RepositoryProvider.getInstance(context));
        disposables = new CompositeDisposable();

        final Bundle args = getArguments();
        if (args != null) {
            isChecked = args.getBoolean("checked", false);
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews();
        bindData();
    }

    public void showRecommends(List<Book> books) {
        adapter.setNewData(books);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.dispose();
        // Clearing keeps the composite usable, since it is not recreated if the view is built
        // again while the fragment stays attached.
        disposables.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
