/*
 * Sets up a toolbar screen with tabs over a pager. onCreate installs the shared layout, and a
 * subclass then passes its titles and fragments to setUpTabs. setUpTabs wires the pager's adapter
 * to those arrays and binds the tab strip to the pager.
 */
package com.altano.foodheroasia.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;

import com.altano.foodheroasia.R;

/**
 * A toolbar screen with an Up arrow and fixed tabs over a pager. Subclasses call setUpTabs after
 * super.onCreate.
 */
public abstract class TabPagerActivity extends BaseActivity {

    protected ViewPager mViewPager;
    protected TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout goes in before super.onCreate, the order VideoDetailActivity also asks of its
        // subclasses, so the base class's onCreate runs with these views in place.
        setContentView(R.layout.activity_tab_pager);

        super.onCreate(savedInstanceState);
    }

    /**
     * tabTitles and fragments must match in length and order: getPageTitle indexes tabTitles by
     * pager position, so fewer titles than fragments fails with an out-of-bounds index.
     */
    protected void setUpTabs(String title, final String[] tabTitles, final Fragment... fragments) {
        setToolbarTitle(title);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // With the three tabs of the shown subclasses, the offscreen limit below is 2, so all
        // three pages stay created.
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps every tab alive.
        mViewPager.setOffscreenPageLimit(fragments.length - 1);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles[position];
            }
        });

        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        // The tab strip is optional; without it the pager still swipes between pages.
        if (mTabLayout != null) {
            mTabLayout.setupWithViewPager(mViewPager);
            mTabLayout.setTabMode(TabLayout.MODE_FIXED);
        }
    }
}
