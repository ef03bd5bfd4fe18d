/*
 * Runs a three-page signup form for a user passed in as JSON, then creates the account, uploads a
 * profile picture and logs in. The pages sit in a ViewPager with swiping blocked. gotoPage and
 * getSignupUser expose page changes and the user being built. The picture comes either from an
 * image picker result or from the user's existing image URL. doSignup posts the user; if the
 * server returns an upload URL, it sends the picked file or the loaded bitmap there. It then calls
 * doLogin, which stores the token, announces the login change and finishes with RESULT_OK.
 */
package com.altano.foodheroasia.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.altano.foodheroasia.ApiService;
import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.events.Event;
import com.altano.foodheroasia.events.EventDispatcher;
import com.altano.foodheroasia.fragments.SignupPage1Fragment;
import com.altano.foodheroasia.fragments.SignupPage2Fragment;
import com.altano.foodheroasia.fragments.SignupPage3Fragment;
import com.altano.foodheroasia.models.Auth;
import com.altano.foodheroasia.models.User;
import com.altano.foodheroasia.widgets.SignupFormViewPager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.StringSignature;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SignupActivity extends FragmentActivity {

    /**
     * Key for the user passed as a Gson JSON string; newIntent writes it and onCreate reads it
     * back.
     */
    protected static final String EXTRA_USER_JSON = "com.altano.foodheroasia.user_json";

    private static String TAG = "SignupActivity";

    /**
     * The user the form builds. doSignup posts it, and doLogin reuses its username and password.
     */
    protected User mUser;
    protected TextView mViewPagerHeaderTextView;
    protected SignupFormViewPager mViewPager;
    /**
     * Set from the image picker result; when present, it takes priority over mProfileImageBitmap
     * for the upload.
     */
    protected Uri mProfileImageUri;
    /**
     * Bitmap loaded from the user's existing profile image URL; it is uploaded only when no picked
     * image is set.
     */
    protected Bitmap mProfileImageBitmap;
    protected ViewPagerAdapter mPagerAdapter;
    protected ImageButton mDismissButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_signup);
        super.onCreate(savedInstanceState);

        // Below Lollipop, a window flag makes the status bar translucent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

            // Translucent status bar
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            );
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); // Keep the status bar visible.
        getWindow().setWindowAnimations(R.style.DialogAnimationFade); // Fade in/out animation style.

        final String userJson = getIntent().getStringExtra(EXTRA_USER_JSON);
        // The intent must carry the extra: Gson returns null for a null string, and mUser is
        // dereferenced on the next line.
        mUser = new Gson().fromJson(userJson, User.class);

        if (mUser.getProfileImageUrl() != null) {

            try {

                // The random signature gives each load a new cache key, so Glide fetches the image
                // again rather than reusing a cached copy. SIZE_ORIGINAL keeps full resolution for
                // the upload.
                Glide.with(this).load(mUser.getProfileImageUrl()).asBitmap().signature(new StringSignature(UUID.randomUUID().toString())).into(new SimpleTarget<Bitmap>(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL) {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation glideAnimation) {
                        mProfileImageBitmap = bitmap;

                        // Page 3 shows the bitmap at once, or when its view is made. Either way
                        // the bitmap stays in mProfileImageBitmap for doSignup.
                        if (mPagerAdapter != null) {

                            // Index 2 is page 3, one of the fragment instances the adapter created
                            // when it was built.
                            SignupPage3Fragment fragment = (SignupPage3Fragment) mPagerAdapter.mFragments.get(2);
                            if (fragment != null) {
                                fragment.setProfilePicImageView(mProfileImageBitmap);
                            }
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                    }
                });

            } catch (Exception e) {}
        }

        mViewPagerHeaderTextView = (TextView) findViewById(R.id.pager_header_text);

        mViewPager = (SignupFormViewPager) findViewById(R.id.pager);

        if (mViewPager != null) {

            mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
            mViewPager.setAdapter(mPagerAdapter);

            if (mViewPagerHeaderTextView != null) {

                mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                    @Override
                    public void onPageSelected(int position) {
                        // The header shows the 1-based page number; position 0 gives "1 of 3".
                        mViewPagerHeaderTextView.setText(String.format("%s of 3", position + 1));
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {}
                });
            }

            // Block swiping; pages change only through gotoPage().
            mViewPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }

        mDismissButton = (ImageButton) findViewById(R.id.dismiss_button);
        mDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }

    public void doSignup() {

        Log.d(TAG, "doSignupdoSignupdoSignupdoSignupdoSignup");

        // Setting an image name marks the user as carrying a picture whenever one was picked or
        // the user already had one. Whether an upload actually happens depends on the upload URL
        // in the server's reply.
        if ((mProfileImageUri != null) || (mUser.getProfileImageUrl() != null)) {
            mUser.setImageUpload("picture.jpg");
        }

        App.getApiService(this).createUser(mUser).enqueue(new Callback<ApiService.Response<User>>() {

            @Override
            public void onResponse(Call<ApiService.Response<User>> call, Response<ApiService.Response<User>> response) {

                if (response.isSuccessful()) {

                    final User user = response.body().getData();

                    // With no upload URL returned, login follows at once.
                    if (user.getImageUploadUrl() != null) {

                        RequestBody requestBody = null;

                        if (mProfileImageUri != null) {

                            // The picked image is read from the file at the URI's path, so a file
                            // URI is required here.
                            File imageFile = new File(mProfileImageUri.getPath());
                            requestBody = RequestBody.create(MediaType.parse("image/jpeg"), imageFile);

                        } else if (mProfileImageBitmap != null) {

                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            // The bitmap is encoded as JPEG at quality 100 into memory and sent as
                            // a byte array.
                            mProfileImageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                            byte[] byteArray = stream.toByteArray();

                            requestBody = RequestBody.create(MediaType.parse("image/jpeg"), byteArray);
                        }

                        if (requestBody != null) {

                            App.getS3Service().upload(user.getImageUploadUrl(), requestBody).enqueue(new Callback<ResponseBody>() {

                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    // Login follows any upload response, including a non-2xx
                                    // status, and a network failure too: the account exists.
                                    doLogin();
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    doLogin();
                                }
                            });

                        } else {

                            // Neither a picked file nor a loaded bitmap exists, for example when
                            // the URL load failed, so nothing is sent.
                            doLogin();
                        }

                    } else {

                        doLogin();
                    }

                } else {

                    // A failed create shows an error dialog, and the screen stays open.
                    App.showResponseErrorDialog(SignupActivity.this, "Sign up error", response);
                }
            }

            @Override
            public void onFailure(Call<ApiService.Response<User>> call, Throwable t) {
                App.showFailureDialog(SignupActivity.this, "Sign up error");
            }
        });
    }

    public void doLogin() {

        // Login reuses the credentials that were just posted with the new account.
        HashMap<String, Object> data = new HashMap<>();
        data.put("username", mUser.getUsername());
        data.put("password", mUser.getPassword());

        App.getApiService(getApplicationContext()).login(data).enqueue(new Callback<ApiService.Response<Auth>>() {

            @Override
            public void onResponse(Call<ApiService.Response<Auth>> call, Response<ApiService.Response<Auth>> response) {

                if (response.isSuccessful()) {

                    final String tokenString = response.body().getToken();
                    SharedPreferences settings = getSharedPreferences(App.prefsFileName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("userAuthToken", tokenString);
                    // commit writes synchronously, so the token is stored before the event is
                    // dispatched and the screen finishes.
                    editor.commit();

                    App.userIsLoggedIn = true;

                    // The event is dispatched after the logged-in flag is set, so listeners see
                    // the new state.
                    EventDispatcher.getInstance().dispatchEvent(new Event("com.altano.foodheroasia.events.user_login_status_changed"));

                    // RESULT_OK tells the caller that both signup and login succeeded.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    App.showResponseErrorDialog(SignupActivity.this, "Login error", response);
                }
            }

            @Override
            public void onFailure(Call<ApiService.Response<Auth>> call, Throwable t) {
                App.showFailureDialog(SignupActivity.this, "Login error");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        ((App) getApplication()).trackScreen(getScreenName());
    }

    public void gotoPage(int page) {

        // Callers use 1-based page numbers: gotoPage(1) selects index 0, and with three pages
        // gotoPage(0) or gotoPage(4) is ignored.
        --page;
        if ((page < 0) || (page >= mPagerAdapter.getCount())) return;

        mViewPager.setCurrentItem(page);
    }

    public User getSignupUser() {
        return mUser;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                // Request code 1 returns the picked image under the image_uri extra; on RESULT_OK,
                // data must be non-null and carry extras.
                case 1: // Profile image picker

                    Uri returnUri = (Uri) data.getExtras().get("com.altano.foodheroasia.image_uri");

                    if (returnUri != null) {
                        // The picture is shown before mProfileImageUri is set, and the field is
                        // set even if showing the picture fails.
                        setProfilePicImageView(returnUri);
                        mProfileImageUri = returnUri;
                    }

                    break;

                default:
                    break;
            }
        }
    }

    protected void setProfilePicImageView(Uri uri) {

        // Loads the picked image into page 3's image view; any exception is dropped, which leaves
        // the picture unshown.
        try {

            SignupPage3Fragment fragment = (SignupPage3Fragment) mPagerAdapter.mFragments.get(2);
            Glide.with(this).load(uri).into(fragment.mProfilePicImageView);

        } catch (Exception e) {}
    }

    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Fragment instances are created once and returned by getItem, which lets the activity
         * reach page 3 by index.
         */
        protected ArrayList<Fragment> mFragments = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager fm) {

            super(fm);

            mFragments.add(new SignupPage1Fragment());
            mFragments.add(new SignupPage2Fragment());
            mFragments.add(new SignupPage3Fragment());
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }

    public static Intent newIntent(Context packageContext, User user) {

        final Intent i = new Intent(packageContext, SignupActivity.class);
        // The user is serialized to JSON so it can travel as a string extra.
        i.putExtra(EXTRA_USER_JSON, new Gson().toJson(user));

        return i;
    }

    public String getScreenName() {
        return "Sign Up Screen";
    }
}
