/*
 * Asks for exit confirmation in a full-width panel at the bottom of the screen. The ok button
 * reports 1 and the cancel button reports 0 to the listener given to setListener, each after
 * dismissing the dialog.
 */
package com.evbetor.iapp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.evbetor.iapp.R;

public class ExitDialog extends Dialog {

    private DialogInterface.OnClickListener listener;

    public ExitDialog(Context context) {
        super(context, R.style.BottomDialog);
    }

    public void setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);

        // This runs after setContentView, so the window spans the screen width, sizes to its
        // content and sits on the bottom edge.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

        findViewById(R.id.exit_ok).setOnClickListener(v -> {
            dismiss();
            listener.onClick(ExitDialog.this, 1);
        });

        findViewById(R.id.exit_cancel).setOnClickListener(v -> {
            dismiss();
            listener.onClick(ExitDialog.this, 0);
        });
    }
}
