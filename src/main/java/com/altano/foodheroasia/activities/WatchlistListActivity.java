package com.altano.foodheroasia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import com.altano.foodheroasia.R;
import com.altano.foodheroasia.fragments.BookmarkTabTableFragment;
import com.altano.foodheroasia.fragments.FavoriteTabTableFragment;
import com.altano.foodheroasia.fragments.HistoryTabTableFragment;

/**
 * The logged-in user's Watch Later, Favorites and History lists, one tab each.
 */
public class WatchlistListActivity extends BaseActivity {
    private static final String TAG = "WatchlistListActivity";

    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_watchlist_list);

        super.onCreate(savedInstanceState);

        setToolbarTitle("Watchlists");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // A limit of 2 keeps all three tabs alive.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));

        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        if (mTabLayout != null) {
            mTabLayout.setupWithViewPager(mViewPager);
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
    }

    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final Fragment[] mFragments = { new BookmarkTabTableFragment(), new FavoriteTabTableFragment(), new HistoryTabTableFragment() };
        private final String[] mTitles = { "Watch Later", "Favorites", "History" };

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments[position];
        }

        @Override
        public int getCount() {
            return mFragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }

    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, WatchlistListActivity.class);
    }

    @Override
    public String getScreenName() {
        return "Watchlists Screen";
    }
}
