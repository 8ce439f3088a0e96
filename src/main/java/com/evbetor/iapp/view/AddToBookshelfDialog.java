/*
 * Shows a full-width panel pinned to the bottom of the screen with an add button and a cancel
 * button, and reports the choice through one DialogInterface.OnClickListener. Each button first
 * dismisses the dialog and then calls the listener with 1 for add or 0 for cancel, so setListener
 * has to be called before either button can be pressed.
 */
package com.evbetor.iapp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.evbetor.iapp.R;

public class AddToBookshelfDialog extends Dialog {

    private DialogInterface.OnClickListener listener;

    public AddToBookshelfDialog(Context context) {
        super(context, R.style.BottomDialog);
    }

    public void setListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_to_bookshelf);

        // Tapping outside the panel closes it without calling the listener, since only the two
        // button handlers call it.
        setCanceledOnTouchOutside(true);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

        findViewById(R.id.add_bookshelf_add).setOnClickListener(v -> {
            dismiss();
            listener.onClick(AddToBookshelfDialog.this, 1);
        });

        findViewById(R.id.add_bookshelf_cancel).setOnClickListener(v -> {
            dismiss();
            listener.onClick(AddToBookshelfDialog.this, 0);
        });
    }
}
