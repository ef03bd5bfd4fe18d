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
import com.altano.foodheroasia.fragments.AppInfoFragment;
import com.altano.foodheroasia.fragments.AppTermsConditionsFragment;
import com.altano.foodheroasia.fragments.AppPrivacyPolicyFragment;

/**
 * The app's About, Terms & Conditions and Privacy Policy pages, one tab each.
 */
public class AppInfoActivity extends BaseActivity {
    private static final String TAG = "AppInfoActivity";

    private ViewPager mViewPager;
    private TabLayout mTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_app_info);

        super.onCreate(savedInstanceState);

        setToolbarTitle("App Info");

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
        private final Fragment[] mFragments = { new AppInfoFragment(), new AppTermsConditionsFragment(), new AppPrivacyPolicyFragment() };
        private final String[] mTitles = { "About", "Terms", "Privacy" };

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
        return new Intent(packageContext, AppInfoActivity.class);
    }

    @Override
    public String getScreenName() {
        return "App Info Screen";
    }
}
