/*
 * Shows the tabbed home screen. The tabs are built only after the app-wide
 * "current_contest_check_complete" event fires, so a Contestants tab appears only if
 * App.hasCurrentContest is true at that moment. onCreate registers that listener before calling
 * App.checkForCurrentContest, adds page-change screen tracking, initializes Twitter through Fabric
 * and starts the GCM registration service. A push notification arrives as JSON in an intent extra.
 * onNewIntent stores a newer intent and raises hasIntentToHandle, and onResume shows the message
 * once in a dialog and then clears the flag.
 */
package com.altano.foodheroasia.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.altano.foodheroasia.App;
import com.altano.foodheroasia.GcmRegistrationIntentService;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.events.Event;
import com.altano.foodheroasia.events.EventDispatcher;
import com.altano.foodheroasia.events.IEventHandler;
import com.altano.foodheroasia.fragments.BannerTabTableFragment;
import com.altano.foodheroasia.fragments.ContestantTabTableFragment;
import com.altano.foodheroasia.fragments.EpisodeTabTableFragment;
import com.altano.foodheroasia.fragments.HostTabTableFragment;
import com.altano.foodheroasia.fragments.ShowTabTableFragment;
import com.altano.foodheroasia.models.PushNotification;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {

    private static final String TAG = "MainActivity";

    public static final String EXTRA_PUSH_NOTIFICATION_JSON = "com.altano.foodheroasia.push_notification_json";

    /**
     * Guards setupViewPager so the adapter and tabs are built at most once, even if the
     * contest-check event fires again.
     */
    private boolean hasSetupViewPager = false;

    /**
     * Starts true so the launch intent is inspected on the first onResume. onNewIntent sets it
     * again when a new push intent arrives, and onResume clears it after every check.
     */
    protected boolean hasIntentToHandle = true;

    private ViewPager mViewPager;
    private ViewPagerAdapter mAdapter;
    private TabLayout mTabLayout;

    @Override protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);

        App.getAuthToken(getApplicationContext());

        // Because appIsFirstLaunched is set false further down in onCreate, recreating this
        // activity schedules no second popup while that value stays false.
        if (App.appIsFirstLaunched && !App.userIsLoggedIn) {
            // Show login popup after a brief pause
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    App.displayLoginDialog(MainActivity.this);
                    overridePendingTransition(R.anim.slide_up_in, R.anim.null_anim);
                }
            }, 1000);
        }

        // Registered before checkForCurrentContest is called so the completion event is not
        // missed. The key "MainActivity" must match the one passed to removeEventListener in
        // onDestroy. The isFinishing check skips building tabs for an activity that is closing.
        EventDispatcher.getInstance().addEventListener("com.altano.foodheroasia.events.current_contest_check_complete", "MainActivity", new IEventHandler() {
            @Override
            public void callback(Event event) {
                if (!isFinishing() && !hasSetupViewPager) {
                    hasSetupViewPager = true;

                    // Tab 0 is always Home, so the first tracked name is "Home Screen (Home)".
                    // Later tab changes are tracked by the page-change listener.
                    setupViewPager(mViewPager);

                    // track the screen view of the first (home) tab
                    ((App) getApplication()).trackScreen(String.format("%s Screen (Home)", mAdapter.mFragmentTitleList.get(0)));
                }
            }
        });

        App.checkForCurrentContest(getApplicationContext());

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        if (mViewPager != null) {
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                // The title at the selected position picks the name. For example, position 2 gives
                // "Latest Screen (Home)" when a contest tab exists and "Shows Screen (Home)" when
                // it does not.
                @Override public void onPageSelected(int position) {
                    // track the screen view
                    ((App) getApplication()).trackScreen(String.format("%s Screen (Home)", mAdapter.mFragmentTitleList.get(position)));
                }

                @Override public void onPageScrollStateChanged(int state) {}
            });
        }

        // Initialize Twitter
        TwitterAuthConfig authConfig = new TwitterAuthConfig(App.twitterConsumerKey, App.twitterConsumerSecret);
        // Sets up the Twitter kit with the consumer key and secret held in App fields.
        Fabric.with(this, new Twitter(authConfig));

        // Cleared only after the delayed popup has been scheduled, so later onCreate calls skip
        // it.
        App.appIsFirstLaunched = false;

        // start the GCM service
        Intent intent = new Intent(this, GcmRegistrationIntentService.class);
        // Runs on every creation of this activity and hands GCM registration to a background
        // intent service.
        startService(intent);
    }

    @Override protected void onResume() {
        super.onResume();
        // Starts Facebook app-event session logging; onPause pairs it with deactivateApp.
        AppEventsLogger.activateApp(this);

        // handle any unhandled intents
        if (hasIntentToHandle) {
            // have we received a push notification?
            PushNotification pushNotification = new Gson().fromJson(getIntent().getStringExtra(EXTRA_PUSH_NOTIFICATION_JSON), PushNotification.class);
            // Gson returns null for a null JSON string, so a launch without the push extra shows
            // no dialog.
            if (pushNotification != null) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this, App.getDialogStyle())
                        .setTitle("Food Hero")
                        .setMessage(pushNotification.getMessage())
                        .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                // A View button is added only when the action URL is non-null and non-empty;
                // otherwise the dialog offers Close alone.
                if (pushNotification.getActionUrl() != null && !pushNotification.getActionUrl().isEmpty()) {
                    // we have an action URL, offer to open it
                    builder.setPositiveButton("View", new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                ((App) getApplication()).openUrl(MainActivity.this, pushNotification.getActionUrl());
                                dialog.dismiss();
                            }
                        });
                }

                builder.show();
            }

            // Cleared whether or not a dialog was shown, so later resumes holding the same intent
            // do not show it again.
            hasIntentToHandle = false;
        }
    }

    @Override protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
    }

    @Override protected void onDestroy() {
        super.onDestroy();

        // Uses the same event name and key as the registration in onCreate.
        EventDispatcher.getInstance().removeEventListener("com.altano.foodheroasia.events.current_contest_check_complete", "MainActivity");
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents that carry the push extra replace getIntent(); any other new intent is
        // ignored.
        if (intent.hasExtra(EXTRA_PUSH_NOTIFICATION_JSON)) {
            setIntent(intent);
            hasIntentToHandle = true;
        }
    }

    /**
     * Serializes the notification with Gson into the extra that onResume parses back.
     */
    public static Intent newIntent(Context packageContext, PushNotification notification) {
        Intent i = new Intent(packageContext, MainActivity.class);
        i.putExtra(EXTRA_PUSH_NOTIFICATION_JSON, new Gson().toJson(notification));
        return i;
    }

    private void setupViewPager(ViewPager viewPager) {
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        // There are at most five tabs, so a limit of 5 keeps every tab fragment alive while the
        // user swipes.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(mAdapter);

        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        if (mTabLayout != null) {
            // register with viewPager and show tabs if possible
            mTabLayout.setupWithViewPager(viewPager);
            // Without a contest there are four tabs, which fit as fixed tabs. With a contest there
            // are five, which switch the strip to scrolling.
            if (viewPager.getAdapter().getCount() <= 4) {
                mTabLayout.setTabMode(TabLayout.MODE_FIXED);
            } else {
                mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }
        }
    }

    /**
     * Builds its tab list once, in the constructor. mFragmentList and mFragmentTitleList are
     * parallel, so index n in one matches index n in the other.
     */
    class ViewPagerAdapter extends FragmentPagerAdapter {

        public final List<Fragment> mFragmentList = new ArrayList<>();
        public final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);

            // default tab list
            addFragment(new BannerTabTableFragment(), "Home");
            // Inserted at index 1 only if a current contest is known when the adapter is
            // constructed. This shifts Latest, Shows and Heroes one place to the right.
            if (App.hasCurrentContest) addFragment(new ContestantTabTableFragment(), "Contestants");
            addFragment(new EpisodeTabTableFragment(), "Latest");
            addFragment(new ShowTabTableFragment(), "Shows");
            addFragment(new HostTabTableFragment(), "Heroes");
        }

        @Override public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }
        
        @Override public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Adds to both lists together so fragments and titles stay aligned by index.
         */
        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }

    }
}
