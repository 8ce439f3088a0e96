/*
 * Hosts one record list, chosen by the intent's "type" extra. Without it, the screen shows the
 * chapter subscription list; with it, it shows the cost log for that type. The whole extras bundle
 * becomes the fragment's arguments, so the fragment receives "bookId" or "type" directly.
 */
package com.evbetor.iapp.ui.accountcenter.record;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.evbetor.iapp.R;
import com.evbetor.iapp.ui.accountcenter.record.subscribe.ChapterSubscribeFragment;

/**
 * Hosts one record list: a book's chapter costs, the reward log or the book package log.
 */
public class RecordActivity extends AppCompatActivity {

    public static void start(Context context, String bookId) {
        context.startActivity(new Intent(context, RecordActivity.class).putExtra("bookId", bookId));
    }

    public static void startRewardLog(Context context) {
        context.startActivity(new Intent(context, RecordActivity.class).putExtra("type", CostLogPresenter.REWARD));
    }

    public static void startBookPackageLog(Context context) {
        context.startActivity(new Intent(context, RecordActivity.class).putExtra("type", CostLogPresenter.PACKAGE));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_cost);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The call cannot return null here because setSupportActionBar has just been given the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String type = getIntent().getStringExtra("type");
        Fragment fragment;
        // Of the three starters, only start leaves "type" unset.
        if (type == null) {
            setTitle("订阅详情");
            fragment = new ChapterSubscribeFragment();
        } else {
            // Every type other than the reward one gets the book package title.
            setTitle(CostLogPresenter.REWARD.equals(type) ? R.string.account_center_reward_log : R.string.account_center_book_package_log);
            fragment = new CostLogFragment();
        }
        fragment.setArguments(getIntent().getExtras());
        // After re-creation, the fragment manager restores the earlier fragment. The one built
        // above is then unused, and the restored fragment keeps its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
