/*
 * Shows a five-page swipeable onboarding sequence for contest entry, with dot indicators, a
 * dismiss button and a skip button that jumps to the last page. onCreate wires the pager, its
 * page-change listener and both buttons. The listener keeps the dots in step with the selected
 * page by matching each dot's tag to the page index. Each resume reports the screen name to App. A
 * RESULT_OK result with request code 1 turns the returned video URI into a file path and opens
 * ContestFormActivity; request code 2 just closes the screen.
 */
package com.altano.foodheroasia.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.RealPathUtil;
import com.altano.foodheroasia.fragments.ContestOnboardingPage1Fragment;
import com.altano.foodheroasia.fragments.ContestOnboardingPage2Fragment;
import com.altano.foodheroasia.fragments.ContestOnboardingPage3Fragment;
import com.altano.foodheroasia.fragments.ContestOnboardingPage4Fragment;
import com.altano.foodheroasia.fragments.ContestOnboardingPage5Fragment;

import java.util.ArrayList;

public class ContestOnboardingActivity extends FragmentActivity {
    private static String TAG = "ContestOnboardingActivity";

    protected PagerAdapter mPagerAdapter;
    protected ViewPager mViewPager;
    protected ImageButton mDismissButton;
    protected Button mSkipToEndButton;
    protected LinearLayout mPageIndicatorGroup;

    public ContestOnboardingActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contest_onboarding);

        super.onCreate(savedInstanceState);

        // Translucent status bar on older devices; keep the status bar visible
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop is API 21, so only API 20 and lower get the translucent status bar; the
            // flag after it applies on every version.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // Set the transition of the activity
        getWindow().setWindowAnimations(R.style.DialogAnimationFade);

        // Instantiate a ViewPager and a PagerAdapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter builds all five page fragments up front, so the pager gets the same
        // instances whenever it asks for a page.
        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each dot's tag must be its page index as a string: for position 2,
                // String.format("%s", 2) gives "2", so the dot tagged "2" turns active and every
                // other dot is reset to normal. mPageIndicatorGroup is assigned at the end of
                // onCreate, before any selection is delivered.
                for(int i = 0; i < mPageIndicatorGroup.getChildCount(); i++) {
                    ImageView iv = (ImageView)mPageIndicatorGroup.getChildAt(i);
                    if(iv.getTag().equals(String.format("%s", position))) {
                        iv.setImageResource(R.drawable.pager_dot_active);
                    } else {
                        iv.setImageResource(R.drawable.pager_dot_normal);
                    }
                }
                // With five pages the last index is 4; reaching it by swiping or by the skip
                // button fades the skip button to fully transparent.
                if(position == (mPagerAdapter.getCount()-1)) {
                    mSkipToEndButton.animate().alpha(0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mDismissButton = (ImageButton)findViewById(R.id.dismiss_button);
        mDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSkipToEndButton = (Button) findViewById(R.id.skip_button);
        mSkipToEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Smooth-scrolls to index getCount()-1, which also fires onPageSelected for the
                // last page.
                mViewPager.setCurrentItem(mPagerAdapter.getCount()-1, true);
                mSkipToEndButton.animate().alpha(0);
            }
        });

        mPageIndicatorGroup = (LinearLayout) findViewById(R.id.page_indicator);
    }

    @Override
    protected void onResume() {
        // After the base resume, getScreenName is sent to App.trackScreen, so a view is counted on
        // every return to this screen.
        super.onResume();

        ((App) getApplication()).trackScreen(getScreenName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored and leave onboarding open.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                // data is used without a null check, so a code 1 result must carry an Intent with
                // a content URI.
                Uri videoUri = data.getData();

                String videoPath = null;
                // KitKat itself (API 19) takes the first branch; only API 20 and later take the
                // second converter.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) { //Android 4.4 or lower
                    videoPath = RealPathUtil.getRealPathFromURI_API11to18(ContestOnboardingActivity.this, videoUri);
                } else { //Above Android 4.4
                    videoPath = RealPathUtil.getRealPathFromURI_API19(ContestOnboardingActivity.this, videoUri);
                }

                // The resolved path goes to ContestFormActivity and this screen finishes, so back
                // from the form does not return to onboarding.
                Intent i = ContestFormActivity.newIntent(ContestOnboardingActivity.this, videoPath);
                startActivity(i);
                finish();
            }
            if (requestCode == 2) {
                finish();
            }
        }
    }

    /**
     * Although a state adapter may destroy and restore pages, getItem always returns the instances
     * made in the constructor; the page count is the list size, five.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {
        protected ArrayList<android.support.v4.app.Fragment> mFragments;

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);

            mFragments = new ArrayList<android.support.v4.app.Fragment>();
            mFragments.add(new ContestOnboardingPage1Fragment());
            mFragments.add(new ContestOnboardingPage2Fragment());
            mFragments.add(new ContestOnboardingPage3Fragment());
            mFragments.add(new ContestOnboardingPage4Fragment());
            mFragments.add(new ContestOnboardingPage5Fragment());
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }

    public static Intent newIntent(Context packageContext) {
        Intent i = new Intent(packageContext, ContestOnboardingActivity.class);
        return i;
    }

    /**
     * Read by onResume for screen tracking.
     */
    public String getScreenName() {
        return "Contest Tips Screen";
    }
}
