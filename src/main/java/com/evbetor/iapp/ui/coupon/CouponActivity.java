/*
 * Opens a screen whose toolbar up arrow acts as Back, and puts ValidCouponFragment into its
 * container on the first creation only.
 */
package com.evbetor.iapp.ui.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.evbetor.iapp.R;

/**
 * Hosts the usable coupons; their footer or empty hint puts the invalid ones on top.
 */
public class CouponActivity extends AppCompatActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, CouponActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the toolbar and container ids used below.
        setContentView(R.layout.activity_payment_cost);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.account_center_coupon);
        // On recreation the fragment manager restores the fragment it held, so replacing again
        // would build a new ValidCouponFragment in place of the restored one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, ValidCouponFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow arrives as android.R.id.home and is handled as Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
