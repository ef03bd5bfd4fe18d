/*
 * Shows a login dialog with Facebook, Twitter and email options over a background that cross-fades
 * through four images every 1.5 seconds. The Facebook and Twitter paths each gather profile data
 * through their SDK callbacks, then post credentials to loginWithSocialCredentials. A successful
 * reply stores the auth token in shared preferences, sets App.userIsLoggedIn and dispatches the
 * user_login_status_changed event, whose listener registered in onCreate finishes this activity. A
 * 422 reply instead opens SignupActivity prefilled from the gathered profile, while
 * onActivityResult must forward SDK results for either login flow to complete and onDestroy stops
 * the image cycle.
 */
package com.altano.foodheroasia.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.altano.foodheroasia.ApiService;
import com.altano.foodheroasia.App;
import com.altano.foodheroasia.LoginDialogImageSwitcher;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.events.Event;
import com.altano.foodheroasia.events.EventDispatcher;
import com.altano.foodheroasia.events.IEventHandler;
import com.altano.foodheroasia.models.Auth;
import com.altano.foodheroasia.models.User;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseDialogActivity {

    /**
     * Also serves as the listener key passed to EventDispatcher when subscribing to login status
     * changes.
     */
    private static String TAG = LoginActivity.class.getSimpleName();

    /**
     * Facebook login completes only through this manager, which onActivityResult feeds with the
     * login result so the callback registered in onCreate can run.
     */
    protected CallbackManager mFacebookCallbackManager;

    protected ImageButton mFaceBookButton;

    protected ImageButton mTwitterButton;

    protected ImageButton mEmailButton;

    /**
     * Set in onSuccess before the Graph request starts, because the Graph callback reads its token
     * string when building the login payload.
     */
    protected AccessToken mFacebookToken;

    /**
     * Runs the background image cycle; onDestroy clears every message it holds so the
     * self-reposting runnable stops.
     */
    protected Handler mAnimationHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);

        super.onCreate(savedInstanceState);

        // Initialises the Facebook SDK before the callback manager and LoginManager below are
        // used.
        FacebookSdk.sdkInitialize(getApplicationContext());
        mFacebookCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mFacebookCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        mFacebookToken = loginResult.getAccessToken();
                        // The progress dialog stays up only while the Graph request is pending; it
                        // is dismissed once the payload is built, before the server call starts.
                        App.showProgressDialog(LoginActivity.this);
                        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // Names, id and picture come from the SDK's current Profile rather
                                // than from the Graph JSON; only the email is read from the
                                // response object.
                                Profile profile = Profile.getCurrentProfile();
                                final HashMap<String, Object> data = new HashMap<String, Object>();

                                data.put("facebook_id", profile.getId());
                                data.put("first_name", profile.getFirstName());
                                data.put("last_name", profile.getLastName());
                                // The picture URI is requested at 500 by 500 pixels.
                                data.put("profile_pic", profile.getProfilePictureUri(500, 500));
                                data.put("facebook_access_token", mFacebookToken.getToken());
                                // getString throws JSONException when the email field is absent
                                // from the response, so the payload then carries an empty email
                                // string instead of failing.
                                try {
                                    data.put("email", object.getString("email"));
                                } catch (JSONException e) {
                                    data.put("email", "");
                                }
                                // The device token is sent only when non-empty, so the server may
                                // receive the payload without a device_token key.
                                if (!App.deviceToken.isEmpty()) {
                                    data.put("device_token", App.deviceToken);
                                }
                                App.dismissProgressDialog();
                                ApiService apiService = App.getApiService(getApplicationContext());
                                apiService.loginWithSocialCredentials(data).enqueue(new Callback<ApiService.Response<Auth>>() {
                                    @Override
                                    public void onResponse(Call<ApiService.Response<Auth>> call, Response<ApiService.Response<Auth>> response) {
                                        // Only a 2xx reply and a 422 reply are acted on; any other
                                        // status returns without a message and leaves the dialog
                                        // open.
                                        if (response.isSuccessful()) {
                                            String tokenString = response.body().getToken();
                                            SharedPreferences settings = getSharedPreferences(App.prefsFileName, MODE_PRIVATE);
                                            SharedPreferences.Editor editor = settings.edit();
                                            editor.putString("userAuthToken", tokenString);
                                            // commit writes synchronously, so the token is stored
                                            // before the login event reaches any listener.
                                            editor.commit();
                                            // The flag is set before dispatching because the
                                            // listener registered below finishes the activity only
                                            // when App.userIsLoggedIn is true; dispatching first
                                            // would leave this dialog open.
                                            App.userIsLoggedIn = true;
                                            EventDispatcher.getInstance().dispatchEvent(new Event("com.altano.foodheroasia.events.user_login_status_changed"));
                                        } else if (response.code() == 422) {
                                            // No account yet for this Facebook user: continue to sign-up with prefilled data
                                            User user = new User();
                                            // Each field comes from the same map sent to the
                                            // server, so email here is an empty string if the
                                            // Graph response lacked it.
                                            user.setFirstName(data.get("first_name").toString());
                                            user.setLastName(data.get("last_name").toString());
                                            user.setEmail(data.get("email").toString());
                                            user.setProfileImageUrl(data.get("profile_pic").toString());
                                            user.setFacebookId(data.get("facebook_id").toString());
                                            Intent i = SignupActivity.newIntent(getApplicationContext(), user);
                                            startActivity(i);
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<ApiService.Response<Auth>> call, Throwable t) {
                                        App.showFailureDialog(LoginActivity.this, "Login error");
                                    }
                                });
                            }
                        });
                        // Fields are attached after the callback is created but before
                        // executeAsync, which sends them with the request.
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id, first_name, last_name, picture.type(large), email");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    // Cancel and error from Facebook login leave the dialog as it is; no progress
                    // dialog has been shown at that point.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(FacebookException exception) {
                    }
                }
        );

        mFaceBookButton = (ImageButton)findViewById(R.id.login_facebook_button);
        mFaceBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests public_profile, user_friends and email read permissions; the result
                // arrives through onActivityResult and then the callback registered above.
                LoginManager.getInstance().logInWithReadPermissions(
                        LoginActivity.this,
                        Arrays.asList("public_profile", "user_friends", "email")
                );
            }
        });

        mTwitterButton = (ImageButton)findViewById(R.id.login_twitter_button);
        mTwitterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chains three asynchronous steps, sign-in, email request and account
                // verification, each callback starting the next; every failure after sign-in still
                // calls loginTwitter with whatever the shared profile map holds so far.
                Twitter.logIn(LoginActivity.this, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                    @Override
                    public void success(Result<TwitterSession> result) {
                        // Token and secret are captured as finals so the nested callbacks can pass
                        // them to loginTwitter.
                        final String authToken = result.data.getAuthToken().token;
                        final String authTokenSecret = result.data.getAuthToken().secret;
                        // Filled step by step by the nested callbacks and read by loginTwitter
                        // only to prefill sign-up on a 422 reply.
                        final HashMap<String, Object> profile= new HashMap<>();
                        // Shown here and dismissed inside loginTwitter's server callbacks.
                        App.showProgressDialog(LoginActivity.this);
                        TwitterAuthClient authClient = new TwitterAuthClient();
                        authClient.requestEmail(result.data, new com.twitter.sdk.android.core.Callback<String>() {
                            @Override
                            public void success(Result<String> result) {
                                profile.put("email", result.data);
                                Twitter.getApiClient().getAccountService().verifyCredentials(false, false, new com.twitter.sdk.android.core.Callback<com.twitter.sdk.android.core.models.User>() {
                                    @Override
                                    public void success(Result<com.twitter.sdk.android.core.models.User> result) {
                                        // The name is split on single spaces: "Jane Doe" gives
                                        // first "Jane" and last "Doe", "Cher" gives a null last
                                        // name, and for "Mary Ann Lee" only "Mary" and "Ann" are
                                        // kept.
                                        String[] nameParts = result.data.name.split(" ");
                                        profile.put("first_name", nameParts.length > 0 ? nameParts[0] : null);
                                        profile.put("last_name", nameParts.length > 1 ? nameParts[1] : null);
                                        profile.put("twitter_id", result.data.id);
                                        // Removing "_normal" requests the full-size avatar, e.g.
                                        // ".../abc_normal.jpg" becomes ".../abc.jpg".
                                        profile.put("profile_pic", result.data.profileImageUrl.replace("_normal", ""));
                                        loginTwitter(authToken, authTokenSecret, profile);
                                    }

                                    @Override
                                    public void failure(TwitterException exception) {
                                        // As when the email request fails, login goes ahead with
                                        // the tokens alone.
                                        loginTwitter(authToken, authTokenSecret, profile);
                                    }
                                });
                            }

                            @Override
                            public void failure(TwitterException exception) {
                                loginTwitter(authToken, authTokenSecret, profile);
                            }
                        });
                    }

                    // A failed sign-in ends here before any progress dialog is shown, so there is
                    // nothing to dismiss.
                    @Override
                    public void failure(TwitterException exception) {
                    }
                });
            }
        });

        mEmailButton = (ImageButton)findViewById(R.id.login_email_button);
        mEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = LoginEmailActivity.newIntent(LoginActivity.this);
                startActivity(i);
            }
        });

        // Closes the dialog without logging in.
        TextView proceedButton = (TextView)findViewById(R.id.proceed_button);
        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        final LoginDialogImageSwitcher imageSwitcher = (LoginDialogImageSwitcher)findViewById(R.id.image_switcher);
        imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
            @Override
            public View makeView() {
                ImageView iv = new ImageView(LoginActivity.this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return iv;
            }
        });
        // The index is post-incremented after the first image, so it is 1 when the runnable first
        // fires.
        imageSwitcher.mCurrentIndex = 0;
        imageSwitcher.mImageResources = new int[] {
                R.drawable.signin_sarah,
                R.drawable.signin_michele,
                R.drawable.signin_illi,
                R.drawable.signin_debbie
        };
        imageSwitcher.setImageResource(imageSwitcher.mImageResources[imageSwitcher.mCurrentIndex++]);


        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        Animation fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        imageSwitcher.setInAnimation(fadeInAnimation);
        imageSwitcher.setOutAnimation(fadeOutAnimation);

        mAnimationHandler = new Handler();
        // Cycle the background images every 1.5 seconds
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Modulo keeps the index in range while the counter keeps growing: with four
                // images the runnable shows indexes 1, 2, 3, then 4 % 4 = 0, and so on.
                imageSwitcher.setImageResource(imageSwitcher.mImageResources[imageSwitcher.mCurrentIndex % imageSwitcher.mImageResources.length]);
                imageSwitcher.mCurrentIndex++;
                // Reposts itself, so the cycle continues until onDestroy clears the handler.
                mAnimationHandler.postDelayed(this, 1500);
            }
        };
        mAnimationHandler.postDelayed(runnable, 1500);

        // The event is fired by the successful paths of this activity and of LoginEmailActivity,
        // so an email login also finishes this dialog.
        EventDispatcher.getInstance().addEventListener(
                "com.altano.foodheroasia.events.user_login_status_changed", TAG, new IEventHandler() {
                    @Override
                    public void callback(Event event) {
                        if (App.userIsLoggedIn) {
                            finish();
                        }
                    }
                }
        );
    }

    /**
     * Sends the Twitter token and secret, plus the device token when non-empty, to the social
     * login endpoint; the profile map is not sent and is read only for prefill on a 422 reply. On
     * success it stores the token and dispatches the login event in the same order as the Facebook
     * path.
     */
    protected void loginTwitter(String authToken, String authTokenSecret, final HashMap<String, Object> profile) {

        HashMap<String, Object> credentials = new HashMap<String, Object>();

        credentials.put("twitter_access_token", authToken);
        credentials.put("twitter_access_token_secret", authTokenSecret);
        if (!App.deviceToken.isEmpty()) {
            credentials.put("device_token", App.deviceToken);
        }
        ApiService apiService = App.getApiService(getApplicationContext());
        apiService.loginWithSocialCredentials(credentials).enqueue(new Callback<ApiService.Response<Auth>>() {
            @Override
            public void onResponse(Call<ApiService.Response<Auth>> call, Response<ApiService.Response<Auth>> response) {
                if (response.isSuccessful()) {
                    String tokenString = response.body().getToken();
                    SharedPreferences settings = getSharedPreferences(App.prefsFileName, MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("userAuthToken", tokenString);
                    editor.commit();
                    App.userIsLoggedIn = true;
                    EventDispatcher.getInstance().dispatchEvent(new Event("com.altano.foodheroasia.events.user_login_status_changed"));
                } else if (response.code() == 422) {
                    // No account yet for this Twitter user: continue to sign-up with prefilled data
                    User user = new User();
                    // Each value is null-checked because the profile map holds only what the email
                    // and verification steps managed to add before any failure.
                    user.setFirstName(profile.get("first_name") != null ? profile.get("first_name").toString() : null);
                    user.setLastName(profile.get("last_name") != null ? profile.get("last_name").toString() : null);
                    user.setEmail(profile.get("email") != null ? profile.get("email").toString() : null);
                    user.setProfileImageUrl(profile.get("profile_pic") != null ? profile.get("profile_pic").toString() : null);
                    user.setTwitterId(profile.get("twitter_id") != null ? profile.get("twitter_id").toString() : null);
                    Intent i = SignupActivity.newIntent(getApplicationContext(), user);
                    startActivity(i);
                }
                // Dismisses the dialog shown in the Twitter success callback whichever status came
                // back.
                App.dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<ApiService.Response<Auth>> call, Throwable t) {
                App.dismissProgressDialog();
                App.showFailureDialog(LoginActivity.this, "Login error");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CallbackManager.onActivityResult returns true when the result belonged to Facebook
        // login; only otherwise is the request code compared with the Twitter client's, so each
        // result reaches at most one SDK.
        if (!mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data)) {
            TwitterAuthClient twitterAuthClient = new TwitterAuthClient();
            if (twitterAuthClient.getRequestCode() == requestCode) {
                twitterAuthClient.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message, including the reposting
        // runnable, which would otherwise keep running after destruction.
        mAnimationHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Other screens open this dialog through this factory.
     */
    public static Intent newIntent(Context packageContext) {
        return new Intent(packageContext, LoginActivity.class);
    }

    @Override
    public String getScreenName() {
        return "Login Screen";
    }
}
