/*
 * Starts the sign-in screen with a checked flag in the intent and sets no layout of its own. It
 * passes that flag to the LotteryFragment it places in the window's content view, or false when
 * the flag is missing.
 */
package com.evbetor.iapp.ui.lottery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The daily sign-in: LotteryFragment fills the screen; its up button returns to the main screen.
 */
public class LotteryActivity extends AppCompatActivity {

    public static void start(Context context, boolean checked) {
        context.startActivity(new Intent(context, LotteryActivity.class).putExtra("checked", checked));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on the first creation; after recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, LotteryFragment.newInstance(getIntent().getBooleanExtra("checked", false)))
                    .commit();
        }
    }
}
