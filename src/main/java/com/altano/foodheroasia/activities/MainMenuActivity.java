/*
 * Shows a full-window, two-page menu: the main menu fragment at page 0 and the contest menu
 * fragment at page 1, held in a custom pager. gotoMainMenu and gotoContestMenu switch the page and
 * swap the back and dismiss header buttons, so only one of the two is visible. The profile button
 * fetches the current user through the API when logged in and opens ProfileMenuActivity with that
 * user; otherwise it shows the login dialog. Each resume records a screen view under
 * getScreenName().
 */
package com.altano.foodheroasia.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.altano.foodheroasia.ApiService;
import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.fragments.ContestMenuFragment;
import com.altano.foodheroasia.fragments.MainMenuFragment;
import com.altano.foodheroasia.models.User;
import com.altano.foodheroasia.widgets.MenuViewPager;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainMenuActivity extends FragmentActivity {

    private static final String TAG = "MainMenuActivity";

    protected MenuViewPager mViewPager;
    protected ViewPagerAdapter mPagerAdapter;

    /**
     * Creates both menu fragments once, in the constructor, and getItem returns those same
     * instances by position.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        protected ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);

            mFragments.add(new MainMenuFragment());
            mFragments.add(new ContestMenuFragment());
        }

        @Override public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override public int getCount() {
            return mFragments.size();
        }
    }

    protected ImageButton mBackButton;
    protected ImageButton mDismissButton;
    protected ImageButton mProfileButton;

    @Override protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main_menu);
        super.onCreate(savedInstanceState);

        // setup window flags: translucent status bar on older versions, never fullscreen
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        // Fades the window in and out instead of using the default activity animation.
        getWindow().setWindowAnimations(R.style.DialogAnimationFade);

        mViewPager = (MenuViewPager) findViewById(R.id.pager);

        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        mProfileButton = (ImageButton) findViewById(R.id.profile_button);
        mProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // if the user is logged in, display the profile menu, otherwise display the dialog
                if (App.userIsLoggedIn) {
                    // get user data
                    App.showProgressDialog(MainMenuActivity.this);
                    // A progress dialog is shown before the request and dismissed in both
                    // callbacks, so it does not stay up after a success or an error.
                    App.getApiService(getApplicationContext()).getCurrentUser().enqueue(new Callback<ApiService.Response<User>>() {
                        @Override public void onResponse(Call<ApiService.Response<User>> call, Response<ApiService.Response<User>> response) {
                            App.dismissProgressDialog();

                            // Any non-successful HTTP status is treated as an invalid session and
                            // logs the user out. A network failure (onFailure) only dismisses the
                            // progress dialog and leaves the user logged in.
                            if (response.isSuccessful()) {
                                // The user payload is passed to ProfileMenuActivity.newIntent,
                                // which serializes it into the intent as JSON.
                                User user = response.body().getData();

                                Intent i = ProfileMenuActivity.newIntent(getApplicationContext(), user);
                                startActivity(i);
                            } else {
                                // request failed, force the user to log out
                                App.logout(MainMenuActivity.this);
                            }
                        }

                        @Override public void onFailure(Call<ApiService.Response<User>> call, Throwable t) {
                            App.dismissProgressDialog();
                        }
                    });
                } else {
                    App.displayLoginDialog(MainMenuActivity.this);
                }
            }
        });

        mDismissButton = (ImageButton) findViewById(R.id.dismiss_button);
        mDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        mBackButton = (ImageButton) findViewById(R.id.back_button);
        // Hidden at start because the pager opens on page 0, where dismiss is the only header
        // action.
        mBackButton.setVisibility(View.INVISIBLE);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                gotoMainMenu();
            }
        });
    }

    @Override protected void onResume() {
        super.onResume();

        // track the screen view
        ((App) getApplication()).trackScreen(getScreenName());
    }

    /**
     * Page 0 shows dismiss and hides back, which is the same state onCreate sets up.
     */
    public void gotoMainMenu() {
        mViewPager.setCurrentItem(0);

        mBackButton.setVisibility(View.INVISIBLE);
        mDismissButton.setVisibility(View.VISIBLE);
    }

    /**
     * On the contest page the header offers only back, which returns to page 0 through
     * gotoMainMenu.
     */
    public void gotoContestMenu() {
        mViewPager.setCurrentItem(1);

        mBackButton.setVisibility(View.VISIBLE);
        mDismissButton.setVisibility(View.INVISIBLE);
    }

    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, MainMenuActivity.class);
    }

    /**
     * Public and overridable. onResume passes this name to trackScreen on every resume.
     */
    public String getScreenName() {
        return "Main Menu";
    }
}
