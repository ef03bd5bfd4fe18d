/*
 * Shows one host's profile as a set of swipeable tabs. onCreate rebuilds the Host from the JSON
 * string in the intent extra, titles the toolbar with the host's name, enables the up button and
 * builds the pager. Every tab fragment gets the same host JSON as its arguments. Which tabs exist
 * depends on which feeds the host has. Each selected tab is tracked under a screen name built from
 * its title and the host name, starting with the first tab when the screen opens.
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

import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.fragments.HostBioFragment;
import com.altano.foodheroasia.fragments.HostBlogTabTableFragment;
import com.altano.foodheroasia.fragments.HostInstagramTabTableFragment;
import com.altano.foodheroasia.fragments.HostRecipesTabTableFragment;
import com.altano.foodheroasia.fragments.HostVideosTabTableFragment;
import com.altano.foodheroasia.models.Host;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class HostDetailActivity extends BaseActivity {

    private static String TAG = "HostDetailActivity";

    /**
     * Extra key used both by the intent that opens this screen and by each tab fragment's
     * arguments.
     */
    public static final String EXTRA_HOST_JSON = "com.altano.foodheroasia.host_json";

    private ViewPager mViewPager;
    private ViewPagerAdapter mAdapter;
    private TabLayout tabLayout;

    private Host mHost;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_host_detail);


        super.onCreate(savedInstanceState);

        // Get content details
        String json = getIntent().getStringExtra(EXTRA_HOST_JSON);
        // mHost is read by the toolbar title, the tab setup, tracking and getScreenName, so this
        // parse must stay ahead of all of them.
        mHost = new Gson().fromJson(json, Host.class);

        // set toolbar title
        setToolbarTitle(mHost.getFullName());

        // Show Back Button in toolbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        //
        // View Pager and Tab
        //
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(mViewPager);



        ((App) getApplication()).trackScreen(String.format("%s Screen (Host: %s)", mAdapter.mFragmentTitleList.get(0), mHost.getFullName()));

        // Each selected tab is tracked by the title at its position, and the open-time call just
        // above covers the first tab. Example: selecting position 1 tracks "Videos Screen (Host: "
        // followed by the host's full name.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                ((App) getApplication()).trackScreen(String.format("%s Screen (Host: %s)", mAdapter.mFragmentTitleList.get(position), mHost.getFullName()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void setupViewPager(ViewPager viewPager) {

        // Keeps up to five pages on each side of the current one; with at most five tabs, every
        // tab fragment stays loaded.
        viewPager.setOffscreenPageLimit(5);

        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        // One Bundle carrying the host JSON becomes the arguments of every fragment. Arguments
        // have to be set before the fragments are attached, which is why this happens before
        // setAdapter.
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_HOST_JSON, new Gson().toJson(mHost));

        // Bio and Videos are always present and the other three depend on the host's data, giving
        // two to five tabs. Index 0 is always the bio tab tracked at open.
        mAdapter.addFragment(new HostBioFragment(), "Hero's Bio");
        mAdapter.addFragment(new HostVideosTabTableFragment(), "Videos");
        if (mHost.hasRecipeFeedUrl()) {
            mAdapter.addFragment(new HostRecipesTabTableFragment(), "Recipes");
        }
        if (mHost.hasBlogFeedUrl()) {
            mAdapter.addFragment(new HostBlogTabTableFragment(), "Blog");
        }
        if (mHost.hasInstagramId()) {
            mAdapter.addFragment(new HostInstagramTabTableFragment(), "Instagram");
        }

        for (int i=0; i<mAdapter.mFragmentList.size(); i++) {
            mAdapter.mFragmentList.get(i).setArguments(bundle);
        }



        viewPager.setAdapter(mAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);

            // Change TabMode dynamically
            if (mAdapter.mFragmentList.size() <= 3) {
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            } else {
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
        }

    }

    /**
     * Holds the fragments and their titles as two lists kept index-aligned by addFragment. The
     * activity reads mFragmentTitleList directly for tracking, so fill both lists only through
     * addFragment.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> mFragmentList = new ArrayList<>();
        public final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    public static Intent newIntent(Context packageContext, Host host) {
        Intent i = new Intent(packageContext, HostDetailActivity.class);
        i.putExtra(EXTRA_HOST_JSON, new Gson().toJson(host));
        return(i);
    }

    @Override
    public String getScreenName() {
        // Depends on mHost, which exists only after onCreate has parsed it.
        return String.format("Host: %s", mHost.getFullName());
    }
}
