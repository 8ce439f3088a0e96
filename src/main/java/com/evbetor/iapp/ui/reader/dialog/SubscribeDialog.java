/*
 * Shows a chapter purchase whose data comes from SubscribeDialogPresenter. onStart subscribes to
 * the presenter's info, balance, message and subscribed streams and then calls start; onStop
 * clears those subscriptions and calls stop, so each showing binds the views again. The two
 * buttons clear the message and ask the presenter to buy one chapter or a batch. When the
 * subscribed stream emits, the dialog closes and runs the runnable given to setOnSubscribed.
 */
package com.evbetor.iapp.ui.reader.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evbetor.iapp.R;
import com.evbetor.iapp.data.DataRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Bottom dialog for a VIP chapter not bought yet: its price and the balance, and buying this
 * chapter or every VIP chapter from it on. The listener runs once the purchase went through.
 */
public class SubscribeDialog extends Dialog {

    private final SubscribeDialogPresenter presenter;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Run without a null check when a purchase succeeds, so it has to be set before the dialog is
     * shown.
     */
    private Runnable onSubscribed;

    public SubscribeDialog(Context context, DataRepository repository, int bookId, int chapterId) {
        super(context, R.style.BottomDialog);
        presenter = new SubscribeDialogPresenter(repository, bookId, chapterId);
    }

    public void setOnSubscribed(Runnable onSubscribed) {
        this.onSubscribed = onSubscribed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_subscribe);
        setCanceledOnTouchOutside(true);
        // Full width at the bottom, set after setContentView so the window is laid out as a bottom
        // sheet.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

        TextView message = findViewById(R.id.subscribe_message);
        findViewById(R.id.subscribe_chapter).setOnClickListener(v -> {
            // Clears the old message before each request so only the latest result shows.
            message.setText("");
            presenter.subscribe(false);
        });
        findViewById(R.id.subscribe_batch).setOnClickListener(v -> {
            message.setText("");
            presenter.subscribe(true);
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        TextView title = findViewById(R.id.subscribe_title);
        TextView summary = findViewById(R.id.subscribe_summary);
        TextView price = findViewById(R.id.subscribe_price);
        TextView balance = findViewById(R.id.subscribe_balance);
        TextView message = findViewById(R.id.subscribe_message);
        TextView chapter = findViewById(R.id.subscribe_chapter);
        View batch = findViewById(R.id.subscribe_batch);

        // All streams are subscribed before presenter.start, so the views are listening when start
        // begins its work.
        disposables.add(presenter.observeSubscribeInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(info -> {
                    title.setText(info.getTitle());
                    summary.setText(info.getSummary());
                    price.setText(getContext().getString(R.string.reader_subscribe_price, info.getPrice()));
                    // A book sold whole has one purchase only.
                    chapter.setText(info.getWhole() == 1 ? R.string.reader_subscribe_whole : R.string.reader_subscribe_chapter);
                    // A book sold whole hides the batch purchase.
                    batch.setVisibility(info.getWhole() == 1 ? View.GONE : View.VISIBLE);
                }));
        disposables.add(presenter.observeSurplus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(surplus -> balance.setText(getContext().getString(
                        R.string.reader_subscribe_balance, surplus.getCoin(), surplus.getPremium()))));
        disposables.add(presenter.observeMessage()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(message::setText));
        disposables.add(presenter.observeSubscribed()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // The dialog closes before the runnable runs, so the reader reopens the
                    // chapter with the dialog gone.
                    dismiss();
                    onSubscribed.run();
                }));
        presenter.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dropping the view subscriptions before presenter.stop keeps a hidden dialog from being
        // updated.
        disposables.clear();
        presenter.stop();
    }
}
