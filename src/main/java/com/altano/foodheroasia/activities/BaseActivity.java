/*
 * Base screen that sets up a shared toolbar, a main-menu button and a contest banner for
 * subclasses whose layouts contain them. Every view lookup is null-checked, so missing views are
 * skipped. Views are found in onCreate, so a subclass must set its content view before calling
 * super.onCreate. The banner's text and visibility follow the static contest fields on App.
 * Clicking the banner opens the user's own contest video or a phase-specific screen, and a
 * contest_status_changed listener keeps it in sync. Up can go to a parent named at runtime in an
 * intent extra, and screens with a non-empty getScreenName are tracked on every resume.
 */
package com.altano.foodheroasia.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.altano.foodheroasia.ApiService;
import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.events.Event;
import com.altano.foodheroasia.events.EventDispatcher;
import com.altano.foodheroasia.events.IEventHandler;
import com.altano.foodheroasia.models.Video;
import com.google.android.gms.analytics.Tracker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";
    /**
     * Holds the simple class name of the activity that Up should return to;
     * getSupportParentActivityIntent prefixes it with the activities package.
     */
    public static final String EXTRA_PARENT_ACTIVITY_CLASS_NAME = "com.altano.foodheroasia.parent_activity_class_name";

    protected Toolbar mToolbar;
    protected ImageButton mMainMenuButton;
    protected ImageButton mSearchButton;
    protected TextView mTitleTextView;
    protected FrameLayout mContestBanner;
    /**
     * Fetched once in onCreate for subclasses to send their own analytics hits.
     */
    protected Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A layout without R.id.toolbar skips all toolbar, title and button setup, but it still
        // gets the contest banner.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        mTracker = ((App) getApplication()).getDefaultTracker();

        if (mToolbar != null) {
            setSupportActionBar(mToolbar);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                // The built-in title is hidden, so titles go through mTitleTextView via
                // setToolbarTitle instead.
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setElevation(0);
                actionBar.setHomeAsUpIndicator(R.drawable.icon_back_chevron);
            }

            mTitleTextView = (TextView) findViewById(R.id.toolbar_title);

            // Below Lollipop the status bar is made translucent so the window draws beneath it,
            // and the toolbar is then resized to make room.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                );
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                );
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                );

                if (mToolbar != null) {
                    // The toolbar grows by the status-bar height and is top-padded by the same
                    // amount so its contents sit below the bar; for example, a 56px toolbar with a
                    // 24px bar becomes 80px tall with 24px of top padding.
                    ViewGroup.LayoutParams params = mToolbar.getLayoutParams();
                    params.height += ((App) getApplication()).getStatusBarHeight();
                    mToolbar.setLayoutParams(params);
                    mToolbar.setPadding(0, ((App) getApplication()).getStatusBarHeight(), 0, 0);
                }
            }

            mMainMenuButton = (ImageButton) findViewById(R.id.main_menu_button);
            if (mMainMenuButton != null) {
                mMainMenuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        App.displayMainMenu(BaseActivity.this);
                    }
                });
            }

            mSearchButton = (ImageButton) findViewById(R.id.search_button);
            // NOTE: Search functionality currently disabled...
            if (mSearchButton != null) mSearchButton.setVisibility(View.GONE);
        }

        mContestBanner = (FrameLayout) findViewById(R.id.contest_banner);

        if (mContestBanner != null) {
            // bringToFront keeps the banner drawn above its sibling views in the same parent.
            mContestBanner.bringToFront();
            setContestBannerText();

            // The initial visibility mirrors App.hasCurrentContest; later changes arrive through
            // the listener registered in onResume.
            if (App.hasCurrentContest) {
                mContestBanner.setVisibility(View.VISIBLE);
            } else {
                mContestBanner.setVisibility(View.GONE);
            }

            mContestBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (App.userIsContestant) {
                        // A contestant goes straight to their own entry: the video with
                        // App.userContestVideoId is fetched and opened in
                        // ContestVideoDetailActivity, with ContestantListActivity as the Up
                        // target. An unsuccessful response or a failure does nothing.
                        App.getApiService(getApplicationContext()).getVideo(App.userContestVideoId).enqueue(new Callback<ApiService.Response<Video>>() {
                            @Override
                            public void onResponse(Call<ApiService.Response<Video>> call, Response<ApiService.Response<Video>> response) {
                                if (response.isSuccessful()) {
                                    Video video = response.body().getData();

                                    Intent i = ContestVideoDetailActivity.newIntent(getApplicationContext(), video);
                                    i.putExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME, "ContestantListActivity");
                                    startActivity(i);
                                }
                            }

                            @Override
                            public void onFailure(Call<ApiService.Response<Video>> call, Throwable t) {}
                        });
                    } else {
                        Intent i;

                        // Other users are routed by contest phase. Submission opens
                        // ContestStartActivity, shortlist and award open the contestant list
                        // scoped to finalists or winners, and any other phase opens the unscoped
                        // list. This expects App.currentContest to be set, because it is read
                        // directly.
                        switch (App.currentContest.getPhase()) {
                            case "submission":
                                i = ContestStartActivity.newIntent(getApplicationContext());
                                break;
                            case "shortlist":
                                i = ContestantListActivity.newIntent(getApplicationContext());
                                i.putExtra("com.altano.foodheroasia.activities.default_scope", "finalists");
                                break;
                            case "award":
                                i = ContestantListActivity.newIntent(getApplicationContext());
                                i.putExtra("com.altano.foodheroasia.activities.default_scope", "winners");
                                break;
                            default:
                                i = ContestantListActivity.newIntent(getApplicationContext());
                                break;
                        }

                        startActivity(i);
                    }
                }
            });
        }
    }

    /**
     * Empty by default, which turns off screen tracking in onResume; subclasses return a name to
     * turn it on.
     */
    public String getScreenName() { return ""; }

    @Override
    protected void onResume() {
        super.onResume();

        if (!getScreenName().isEmpty()) {
            ((App) getApplication()).trackScreen(getScreenName());
        }

        if (mContestBanner != null) {
            // Registered under this screen's own key on every resume and removed only in onDestroy. The
            // handler rereads App state each time rather than using the event.
            EventDispatcher.getInstance().addEventListener("com.altano.foodheroasia.events.contest_status_changed", TAG + hashCode(), new IEventHandler() {
                @Override
                public void callback(Event event) {
                    if (mContestBanner != null) {
                        if (App.hasCurrentContest) {
                            setContestBannerText();
                            mContestBanner.setVisibility(View.VISIBLE);
                        } else {
                            mContestBanner.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mContestBanner != null) {
            // Removal uses the same TAG + hashCode key, so it matches the listener this instance
            // added in onResume.
            EventDispatcher.getInstance().removeEventListener("com.altano.foodheroasia.events.contest_status_changed", TAG + hashCode());
        }
    }

    /**
     * Does nothing on layouts without toolbar_title.
     */
    protected void setToolbarTitle(String title) {
        if (mTitleTextView != null) {
            mTitleTextView.setText(title);
        }
    }

    /**
     * mContestBanner must be non-null. In the submission phase a contestant sees "Play your video"
     * and everyone else sees the contest's own CTA text. Shortlist and award get fixed prompts, an
     * unknown phase leaves the current text unchanged, and no contest clears it.
     */
    protected void setContestBannerText() {
        TextView contestCtaTextView = (TextView) mContestBanner.findViewById(R.id.contest_cta_text);

        if (App.hasCurrentContest) {
            switch (App.currentContest.getPhase()) {
                case "submission":
                    if (App.userIsContestant) {
                        contestCtaTextView.setText("Play your video");
                    } else {
                        contestCtaTextView.setText(App.currentContest.getCtaText());
                    }
                    break;
                case "shortlist":
                    contestCtaTextView.setText("Check out the Finalists");
                    break;
                case "award":
                    contestCtaTextView.setText("Check out the Winner");
                    break;
                default:
                    break;
            }
        } else {
            contestCtaTextView.setText("");
        }
    }

    @Override
    @Nullable
    public Intent getSupportParentActivityIntent() {
        Intent intent;

        // For example, ContestantListActivity resolves to
        // com.altano.foodheroasia.activities.ContestantListActivity. If the extra is missing or
        // names no class in that package, the manifest-declared parent is used; in the second case
        // the stack trace is printed first.
        String parentActivityClassName = getIntent().getStringExtra(EXTRA_PARENT_ACTIVITY_CLASS_NAME);
        if (parentActivityClassName != null) {

            try {
                intent = new Intent(this,
                        Class.forName("com.altano.foodheroasia.activities." +
                                parentActivityClassName));
                return intent;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        return super.getSupportParentActivityIntent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                Intent upIntent = getSupportParentActivityIntent();
                if (upIntent != null) {
                    // CLEAR_TOP together with SINGLE_TOP returns to an existing instance of the
                    // parent in the task and hands the intent to it, instead of stacking a new
                    // copy.
                    upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    NavUtils.navigateUpTo(this, upIntent);
                } else {
                    // Used when neither the extra nor the manifest supplies a parent.
                    NavUtils.navigateUpFromSameTask(this);
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
