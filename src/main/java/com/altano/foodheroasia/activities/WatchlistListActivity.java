/*
 * Shows the user's Watch Later, Favorites and History lists as three tabs. It hands
 * TabPagerActivity a title, the tab labels and one fragment per tab, listed in the same order as
 * the labels. newIntent builds the intent that opens it, and getScreenName returns its screen
 * label.
 */
package com.altano.foodheroasia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.altano.foodheroasia.fragments.BookmarkTabTableFragment;
import com.altano.foodheroasia.fragments.FavoriteTabTableFragment;
import com.altano.foodheroasia.fragments.HistoryTabTableFragment;

/**
 * The logged-in user's Watch Later, Favorites and History lists, one tab each.
 */
public class WatchlistListActivity extends TabPagerActivity {
    private static final String TAG = "WatchlistListActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setUpTabs("Watchlists", new String[] { "Watch Later", "Favorites", "History" },
                new BookmarkTabTableFragment(), new FavoriteTabTableFragment(), new HistoryTabTableFragment());
    }

    /**
     * Only the target class is set; the intent carries no extras.
     */
    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, WatchlistListActivity.class);
    }

    @Override
    public String getScreenName() {
        return "Watchlists Screen";
    }
}
