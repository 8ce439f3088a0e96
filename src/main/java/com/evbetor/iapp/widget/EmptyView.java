/*
 * Placeholder panel that switches between a loading spinner, an image with a message, and an image
 * with a message and a retry button, according to a Status. showStatus picks which child views are
 * visible and fills them, skipping the call when the status is unchanged, and setRetryListener
 * wires the retry button. When inflated from XML it starts in LOADING.
 */
package com.evbetor.iapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evbetor.iapp.R;

public class EmptyView extends FrameLayout {

    public enum Status {
        LOADING,//加载
        ERROR,//错误
        EMPTY,//空
        EMPTY_RETRY,//空+重试
    }

    /**
     * Null until the first showStatus, so the first call always applies.
     */
    private Status status;
    private ImageView imageView;
    private ContentLoadingView loadingView;
    private TextView textView;
    private TextView retryButton;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.widget_layout_empty_view, this);

        imageView = findViewById(R.id.empty_view_image);
        loadingView = findViewById(R.id.empty_view_loading);
        textView = findViewById(R.id.empty_view_text);
        retryButton = findViewById(R.id.empty_view_button);
    }

    public void showStatus(Status status, int resId, String text, String retry) {
        // A repeated status returns here even if resId, text or retry differ, so changing the
        // message within one status needs a different status in between.
        if (this.status == status) {
            return;
        }
        this.status = status;
        switch (status) {
            case LOADING:
                imageView.setVisibility(GONE);
                loadingView.showLoading(true);
                retryButton.setVisibility(GONE);
                textView.setVisibility(GONE);
                break;
            // EMPTY and ERROR lay out the same way: the image comes from resId, the text is shown
            // and the retry button is hidden.
            case EMPTY:
                imageView.setVisibility(VISIBLE);
                loadingView.hideLoading();
                imageView.setImageResource(resId);
                retryButton.setVisibility(GONE);
                textView.setVisibility(VISIBLE);
                textView.setText(text);
                break;
            case ERROR:
                imageView.setVisibility(VISIBLE);
                loadingView.hideLoading();
                imageView.setImageResource(resId);
                retryButton.setVisibility(GONE);
                textView.setVisibility(VISIBLE);
                textView.setText(text);
                break;
            // Only EMPTY_RETRY shows the retry button and uses the retry label.
            case EMPTY_RETRY:
                imageView.setVisibility(VISIBLE);
                loadingView.hideLoading();
                imageView.setImageResource(resId);
                retryButton.setText(retry);
                retryButton.setVisibility(VISIBLE);
                textView.setVisibility(VISIBLE);
                textView.setText(text);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs only for XML inflation, so a view built in code keeps the layout's
        // initial child visibility until showStatus is called.
        showStatus(Status.LOADING, 0, "", "");
    }

    private View.OnClickListener retryListener;

    public void setRetryListener(OnClickListener retryListener) {
        this.retryListener = retryListener;
        if (this.retryListener != null) {
            // The lambda reads the field on each click, so a later non-null listener replaces the
            // target, while passing null removes the click handler.
            retryButton.setOnClickListener(v -> this.retryListener.onClick(v));
        } else {
            retryButton.setOnClickListener(null);
        }
    }
}
