/*
 * Runs a card-flip lottery in a dialog that cannot be cancelled. After the presenter starts
 * loading, a tap on a card blocks further taps, remembers the position and asks the presenter to
 * draw. The result stream then fills the six coin views and the description, and starts the flip
 * at that position. When the flip ends, the banner changes and the info panel fades in. Only the
 * close and submit views dismiss the dialog.
 */
package com.evbetor.iapp.ui.lottery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import com.evbetor.iapp.R;
import com.evbetor.iapp.data.RepositoryProvider;
import com.evbetor.iapp.data.pojo.Lottery;
import com.evbetor.iapp.ui.lottery.widget.LotteryFlipLayout;
import com.evbetor.iapp.util.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.Locale;

public class LotteryFlipFragment extends DialogFragment {
    @BindView(R.id.lottery_flip_banner)
    ImageView mBannerView;
    @BindView(R.id.lottery_flip_dialog_close)
    View mCloseView;
    @BindView(R.id.lottery_flip_info)
    View mInfoView;
    @BindView(R.id.lottery_flip_tips)
    TextView mTipsView;
    @BindViews({R.id.lottery_coin_1, R.id.lottery_coin_2, R.id.lottery_coin_3, R.id.lottery_coin_4, R.id.lottery_coin_5, R.id.lottery_coin_6})
    TextView[] mCoinViews;
    @BindView(R.id.lottery_flip_desc)
    TextView mDescView;
    @BindView(R.id.lottery_flip_parent)
    LotteryFlipLayout mFlipParentView;
    @BindView(R.id.lottery_flip_submit)
    View mSubmit;

    /**
     * Set by the card click and read in showResult. Both run on the main thread, so the read sees
     * the tapped position.
     */
    private ThreadLocal<Integer> selectedPosition = new ThreadLocal<>();
    LotteryFlipPresenter presenter;
    /**
     * Created in onAttach together with the presenter, so both exist before onViewCreated runs.
     */
    CompositeDisposable disposables;

    public static LotteryFlipFragment newInstance() {
        return new LotteryFlipFragment();
    }

    private void subscribeData() {
        disposables.add(presenter.observeResult()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(result -> showResult(result)).subscribe());

        disposables.add(presenter.observeError()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(message -> ToastUtils.showToast(getContext(), message)).subscribe());
    }

    private void initListeners() {
        mFlipParentView.setItemClickListener((parent, v, position) -> {
            // Disabling the parent stops a second tap from starting another draw while this one is
            // pending.
            parent.setEnabled(false);
            selectedPosition.set(position);
            presenter.drawLottery(position);
        });
        mFlipParentView.setOnEndFlipListener(() -> {
            mBannerView.setImageResource(R.drawable.img_lottery_congratulation);
            // The animator starts from the alpha it reads now, so the fade starts from 0.
            mInfoView.setAlpha(0.0f);
            mInfoView.animate()
                    .setDuration(300)
                    .alpha(1.0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(final Animator animation) {
                            super.onAnimationStart(animation);
                            // The view starts as GONE from onCreateView, so it must be made
                            // visible for the fade to show.
                            mInfoView.setVisibility(View.VISIBLE);
                            mInfoView.setAlpha(0.0f);
                        }
                    });
        });
        mCloseView.setOnClickListener((v) -> dismiss());
        mSubmit.setOnClickListener(v -> dismiss());
    }

    /**
     * result.list must have at least as many entries as there are coin views (six), and entry i
     * goes to coin view i. The description formats the premium with Locale.CHINA and appends the
     * premium_unit string; for example, a premium of 50 prints 50 followed by that unit.
     */
    private void showResult(Lottery result) {
        for (int i = 0; i < mCoinViews.length; i++) {
            mCoinViews[i].setText(String.valueOf(result.list[i]));
            mDescView.setText(String.format(Locale.CHINA, "恭喜您获得了%d%s", result.premium, getString(R.string.premium_unit)));
        }
        // The flip starts at the tapped card only after the values are in place, so the revealed
        // faces already show them.
        mFlipParentView.startFlip(selectedPosition.get());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext(), R.style.TranslucentDialog);
        // Neither Back nor a touch outside closes the dialog; it ends only through the close or
        // submit view.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.lottery_flip_frag, container, false);
        ButterKnife.bind(this, view);

        // Hidden until the flip finishes and the end-of-flip listener fades it in.
        mInfoView.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        presenter = new LotteryFlipPresenter(RepositoryProvider.getInstance(context));
        disposables = new CompositeDisposable();
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.loadData();
        // Drops any subscriptions left from an earlier view before new ones are added.
        disposables.clear();

        initListeners();
        subscribeData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.dispose();
        disposables.clear();
        // Clears the stored position so a new view starts without one.
        selectedPosition.remove();
    }
}
