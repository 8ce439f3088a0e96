/*
 * Opens the shelf manager screen as a full-screen host for BookshelfManagerFragment. The fragment
 * is added only on a fresh start, because after a recreation the fragment manager restores it and
 * adding it again would stack a second copy.
 */
package com.evbetor.iapp.ui.bookshelf.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evbetor.iapp.ui.bookshelf.BookshelfManagerFragment;

/**
 * The shelf manager: hosts BookshelfManagerFragment, where shelf books are selected and deleted.
 */
public class BookshelfManagerActivity extends AppCompatActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, BookshelfManagerActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new BookshelfManagerFragment())
                    .commit();
        }
    }
}
