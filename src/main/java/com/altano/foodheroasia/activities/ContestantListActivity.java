/*
 * Shows contestants, finalists and winners as three tabs over a ViewPager, plus a search button
 * that opens ContestantSearchActivity. newIntent may carry a scope of "finalists" or "winners",
 * which onCreate turns into the starting tab; with no scope the list opens on Contestants. Each
 * tab is a fragment created once by the adapter, with titles kept in a parallel list.
 */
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
import android.view.View;

import com.altano.foodheroasia.R;
import com.altano.foodheroasia.fragments.ContestantTabTableFragment;
import com.altano.foodheroasia.fragments.FinalistTabTableFragment;
import com.altano.foodheroasia.fragments.WinnerTabTableFragment;

import java.util.ArrayList;
import java.util.List;

public class ContestantListActivity extends BaseActivity {
    private static final String TAG = "ContestantListActivity";
    /**
     * newIntent only ever stores "finalists" or "winners" under this key.
     */
    public static final String EXTRA_DEFAULT_SCOPE = "com.altano.foodheroasia.activities.default_scope";

    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contestant_list);

        super.onCreate(savedInstanceState);

        // Set the toolbar title
        setToolbarTitle("Contestants");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(mViewPager);

        // Set the default tab if provided as an intent parameter
        if(getIntent().hasExtra(EXTRA_DEFAULT_SCOPE)) {
            // Tab indexes follow the adapter's add order: 0 Contestants, 1 Finalists, 2 Winners;
            // matching is case-sensitive and any other value leaves tab 0. This runs after
            // setupViewPager because a ViewPager without an adapter ignores setCurrentItem.
            String scope = getIntent().getStringExtra(EXTRA_DEFAULT_SCOPE);

            if(scope.equals("finalists")) {
                mViewPager.setCurrentItem(1);
            }

            if(scope.equals("winners")) {
                mViewPager.setCurrentItem(2);
            }
        }

        // Show the search button
        mSearchButton.setVisibility(View.VISIBLE);
        // Search opens on top without finishing this list, so back returns to the same tab.
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = ContestantSearchActivity.newIntent(ContestantListActivity.this);
                startActivity(i);
            }
        });
    }

    private void setupViewPager(ViewPager viewPager) {
        // A limit of 2 keeps both neighbours of any page alive, so with three tabs all three
        // fragments are created at once and stay created.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));

        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tab strip is optional in the layout; when present, its labels come from
        // getPageTitle.
        if (mTabLayout != null) {
            mTabLayout.setupWithViewPager(viewPager);
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
    }

    /**
     * getItem returns the instances built in the constructor, and titles line up with fragments by
     * list index.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);

            addFragment(new ContestantTabTableFragment(), "Contestants");
            addFragment(new FinalistTabTableFragment(), "Finalists");
            addFragment(new WinnerTabTableFragment(), "Winners");
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Fragment and title are appended together so the two lists keep equal length and matching
         * indexes.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    public static Intent newIntent(Context packageContext) {
        // Delegates with a null scope, which adds no extra.
        return newIntent(packageContext, null);
    }

    public static Intent newIntent(Context packageContext, String scope) {
        Intent i = new Intent(packageContext, ContestantListActivity.class);

        // Any other scope is dropped rather than stored, so onCreate only ever sees the two values
        // it handles.
        if(scope != null && (scope.equals("finalists") || scope.equals("winners"))) {
            i.putExtra(EXTRA_DEFAULT_SCOPE, scope);
        }

        return i;
    }
}
