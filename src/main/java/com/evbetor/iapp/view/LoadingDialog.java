/*
 * Shows a cancelable loading dialog whose text comes from setMessage, with a fixed default when no
 * message was set.
 */
package com.evbetor.iapp.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.evbetor.iapp.R;

public class LoadingDialog extends Dialog {

    private CharSequence message;
    private TextView messageView;

    public LoadingDialog(Context context) {
        this(context, false);
        // Only the one-argument constructor centers the window; the two-argument one keeps the
        // gravity the theme gives.
        getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
    }

    public LoadingDialog(Context context, boolean shadow) {
        super(context, R.style.Theme_AppCompat_Dialog_Loading_Fullscreen);

        setCancelable(true);
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);

        messageView = findViewById(R.id.dialog_loading_text);
    }

    @Override
    public void show() {
        // super.show() goes first because on the first show it runs onCreate, which is where
        // messageView is assigned; setting the text any earlier would find no view.
        super.show();
        if (message != null) {
            messageView.setText(message);
        } else {
            messageView.setText("加载中…");
        }
    }
}
