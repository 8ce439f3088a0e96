/*
 * Screen that shows a toolbar with an up arrow and places a new SubscribeRecordFragment into its
 * container; start() opens it with a plain intent.
 */
package com.evbetor.iapp.ui.accountcenter.record.subscribe;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evbetor.iapp.R;

public class SubscribeRecordActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    public static void start(Context context) {
        Intent intent = new Intent(context, SubscribeRecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide R.id.toolbar and R.id.container, since the binding and the
        // fragment transaction both look them up.
        setContentView(R.layout.activity_payment_cost);
        // Runs after setContentView because the binding reads views from the window's decor view.
        ButterKnife.bind(this);
        initToolbar();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, SubscribeRecordFragment.newInstance(), SubscribeRecordFragment.TAG)
                .commit();
    }

    private void initToolbar() {
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("订阅记录");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back; the item is still passed to the superclass afterwards.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
