package com.altano.foodheroasia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.altano.foodheroasia.activities.LoginActivity;
import com.altano.foodheroasia.activities.MainMenuActivity;
import com.altano.foodheroasia.events.Event;
import com.altano.foodheroasia.events.EventDispatcher;
import com.altano.foodheroasia.events.IEventHandler;
import com.altano.foodheroasia.models.Contest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application: app-wide state (login, current contest, device token), the API services,
 * shared dialogs, link opening and screen tracking.
 */
public class App extends Application {

    private static final String TAG = "App";

    public static boolean userIsLoggedIn = false;
    /**
     * When there is no contest, currentContest is an empty Contest (no id, no phase) rather than
     * null: ContestMenuFragment reads its phase whenever the main menu opens.
     */
    public static boolean hasCurrentContest = false;
    public static Contest currentContest = new Contest();
    public static boolean userIsContestant = false;
    public static String userContestVideoId = null;
    /**
     * "" until GcmRegistrationIntentService has a token; written from its worker thread.
     */
    public static volatile String deviceToken = "";
    public static String prefsFileName = "com.altano.foodheroasia.prefs";
    public static boolean appIsFirstLaunched = true;
    public static String twitterConsumerKey;
    public static String twitterConsumerSecret;
    /**
     * Set from R.string.api_base_url in onCreate; may be overwritten afterwards (tests do), so the
     * services are built lazily for the value current at the time.
     */
    public static String apiBaseUrl;

    private static final String PREF_AUTH_TOKEN = "userAuthToken";

    private static Context sContext;
    private static ApiService sApiService;
    private static String sApiServiceBaseUrl;
    private static S3Service sS3Service;
    private static ProgressDialog sProgressDialog;

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        apiBaseUrl = getString(R.string.api_base_url);
        twitterConsumerKey = getString(R.string.twitter_consumer_key);
        twitterConsumerSecret = getString(R.string.twitter_consumer_secret);
        // The user's contest entry follows every login and logout.
        EventDispatcher.getInstance().addEventListener(Event.USER_LOGIN_STATUS_CHANGED, TAG, new IEventHandler() {
            @Override
            public void callback(Event event) {
                checkForCurrentContest(sContext);
            }
        });
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Every request carries "Authorization: Bearer <token>" while a token is stored.
     */
    public static synchronized ApiService getApiService(Context ctx) {
        if (sApiService == null || !apiBaseUrl.equals(sApiServiceBaseUrl)) {
            final Context appContext = ctx.getApplicationContext();
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    String token = readAuthToken(appContext);
                    if (token != null && !token.isEmpty()) {
                        request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                    }
                    return chain.proceed(request);
                }
            }).build();
            sApiService = new Retrofit.Builder()
                    .baseUrl(apiBaseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService.class);
            sApiServiceBaseUrl = apiBaseUrl;
        }
        return sApiService;
    }

    /**
     * Uploads go to absolute pre-signed URLs, so the base URL is only a formality. No auth header
     * is added: the URL itself authorises the upload.
     */
    public static synchronized S3Service getS3Service() {
        if (sS3Service == null) {
            sS3Service = new Retrofit.Builder()
                    .baseUrl(apiBaseUrl)
                    .build()
                    .create(S3Service.class);
        }
        return sS3Service;
    }

    /**
     * Reads the stored token; the user counts as logged in while there is one.
     */
    public static String getAuthToken(Context ctx) {
        String token = readAuthToken(ctx);
        userIsLoggedIn = token != null && !token.isEmpty();
        return token;
    }

    private static String readAuthToken(Context ctx) {
        return ctx.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE).getString(PREF_AUTH_TOKEN, null);
    }

    public static void logout(Activity activity) {
        activity.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE).edit().remove(PREF_AUTH_TOKEN).commit();
        userIsLoggedIn = false;
        EventDispatcher.getInstance().dispatchEvent(new Event(Event.USER_LOGIN_STATUS_CHANGED));
    }

    /**
     * Callers may follow this with their own overridePendingTransition.
     */
    public static void displayLoginDialog(Activity activity) {
        activity.startActivity(LoginActivity.newIntent(activity));
    }

    public static void displayMainMenu(Activity activity) {
        activity.startActivity(MainMenuActivity.newIntent(activity));
    }

    /**
     * One progress dialog for the whole app; showing a new one closes the previous.
     */
    public static void showProgressDialog(Context ctx) {
        dismissProgressDialog();
        sProgressDialog = new ProgressDialog(ctx, getDialogStyle());
        sProgressDialog.setMessage("Please wait...");
        sProgressDialog.setIndeterminate(true);
        sProgressDialog.setCancelable(false);
        sProgressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (sProgressDialog != null) {
            try {
                if (sProgressDialog.isShowing()) sProgressDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // its window has already gone with its activity
            }
            sProgressDialog = null;
        }
    }

    /**
     * Lists the messages one per line, with an OK button.
     */
    public static void showErrorDialog(Activity activity, String title, ArrayList<String> errors) {
        if (activity.isFinishing()) return;
        new AlertDialog.Builder(activity, getDialogStyle())
                .setTitle(title)
                .setMessage(TextUtils.join("\n", errors))
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Shows the "errors" of a failed reply's body, or a generic message when it has none.
     */
    public static void showResponseErrorDialog(Activity activity, String title, retrofit2.Response<?> response) {
        ArrayList<String> errors = null;
        if (response.errorBody() != null) {
            try {
                ApiService.Response<?> body = new Gson().fromJson(response.errorBody().string(), ApiService.Response.class);
                if (body != null) errors = body.getErrors();
            } catch (IOException | RuntimeException e) {
                Log.w(TAG, "Unreadable error body", e);
            }
        }
        if (errors == null || errors.isEmpty()) {
            errors = new ArrayList<>();
            errors.add("Something went wrong. Please try again.");
        }
        showErrorDialog(activity, title, errors);
    }

    /**
     * For a request that got no reply at all (no network, a timeout).
     */
    public static void showFailureDialog(Activity activity, String title) {
        ArrayList<String> errors = new ArrayList<>();
        errors.add("Could not reach the server. Please check your connection and try again.");
        showErrorDialog(activity, title, errors);
    }

    public static int getDialogStyle() {
        return R.style.AlertDialogStyle;
    }

    /**
     * Asks the server for the running contest and updates the contest state, then dispatches
     * current_contest_check_complete (on failure too) and contest_status_changed. A failed
     * request leaves the previous state as it was.
     */
    public static void checkForCurrentContest(Context ctx) {
        getApiService(ctx).getCurrentContest().enqueue(new Callback<ApiService.Response<Contest>>() {
            @Override
            public void onResponse(Call<ApiService.Response<Contest>> call, retrofit2.Response<ApiService.Response<Contest>> response) {
                Contest contest = null;
                if (response.isSuccessful() && response.body() != null) {
                    contest = response.body().getData();
                }
                setCurrentContest(contest);
                dispatchContestCheckComplete();
            }

            @Override
            public void onFailure(Call<ApiService.Response<Contest>> call, Throwable t) {
                Log.w(TAG, "Current contest check failed", t);
                dispatchContestCheckComplete();
            }
        });
    }

    private static void setCurrentContest(Contest contest) {
        hasCurrentContest = contest != null;
        currentContest = contest != null ? contest : new Contest();
        userIsContestant = contest != null && contest.isUserIsContestant();
        userContestVideoId = contest != null ? contest.getUserVideoId() : null;
    }

    private static void dispatchContestCheckComplete() {
        EventDispatcher.getInstance().dispatchEvent(new Event(Event.CURRENT_CONTEST_CHECK_COMPLETE));
        EventDispatcher.getInstance().dispatchEvent(new Event(Event.CONTEST_STATUS_CHANGED));
    }

    /**
     * Opens the link in whatever app handles it (the browser for web links).
     */
    public void openUrl(Activity activity, String url) {
        if (url == null || url.isEmpty()) return;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "Nothing opens " + url, e);
        }
    }

    public int getStatusBarHeight() {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * The analytics tracker, in dry-run mode: hits are built but never sent.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            analytics.setDryRun(true);
            mTracker = analytics.newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }

    public void trackScreen(String screenName) {
        Tracker tracker = getDefaultTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
