package com.altano.foodheroasia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.altano.foodheroasia.activities.LoginEmailActivity;
import com.altano.foodheroasia.events.EventDispatcher;
import com.altano.foodheroasia.models.Contest;
import com.altano.foodheroasia.stubserver.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/**
 * The app in Robolectric against the backend replacement, started in-process on a free port for
 * each test, with App's static state as a fresh process has it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendServer server;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = BackendServer.start(0);
        App.apiBaseUrl = server.getApiBaseUrl();
        shadowOf(app).declareActionUnbindable(AppStart.ADVERTISING_ID_SERVICE);
        App.userIsLoggedIn = false;
        App.appIsFirstLaunched = true;
        App.hasCurrentContest = false;
        App.currentContest = new Contest();
        App.userIsContestant = false;
        App.userContestVideoId = null;
        App.deviceToken = "";
    }

    /** The next test's App registers its own listeners again in onCreate. */
    @After
    public void stopBackend() {
        server.stop();
        EventDispatcher.getInstance().removeAllListeners();
    }

    /** Runs the main looper (and its clock) until the condition holds: replies come on OkHttp's threads. */
    protected void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** From now on the app's requests find no server (a port just closed), as when the device is offline. */
    protected static void goOffline() throws IOException {
        try (ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            App.apiBaseUrl = "http://localhost:" + closed.getLocalPort() + "/api/";
        }
    }

    /** From now on every API request is answered with an error status (404). */
    protected void breakApi() {
        App.apiBaseUrl = server.getBaseUrl() + "gone/api/";
    }

    /** Waits for the dialog of a request that got no reply, with that title; it is dismissed. */
    protected void waitForFailureDialog(String title) throws Exception {
        waitUntil(() -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            return latest != null && latest.isShowing() && !(latest instanceof android.app.ProgressDialog);
        });
        assertDialog(title, "Could not reach the server. Please check your connection and try again.");
    }

    /** Stores the user's token as a login does; App reads it as at a start. */
    protected void logIn(String username) {
        storeToken(server.getStore().tokenFor(username));
    }

    /** Stores a token as a login does; App reads it as at a start. */
    protected void storeToken(String token) {
        app.getSharedPreferences(App.prefsFileName, Context.MODE_PRIVATE).edit()
                .putString("userAuthToken", token).commit();
        App.getAuthToken(app);
    }

    /** The token the app keeps, or null. */
    protected String storedToken() {
        return app.getSharedPreferences(App.prefsFileName, Context.MODE_PRIVATE).getString("userAuthToken", null);
    }

    /** Runs the contest check as MainActivity does at a start. */
    protected void checkContest() throws Exception {
        final boolean[] done = {false};
        EventDispatcher.getInstance().addEventListener("com.altano.foodheroasia.events.current_contest_check_complete",
                "AppTestBase", new com.altano.foodheroasia.events.IEventHandler() {
                    @Override
                    public void callback(com.altano.foodheroasia.events.Event event) {
                        done[0] = true;
                    }
                });
        App.checkForCurrentContest(app);
        waitUntil(() -> done[0]);
        EventDispatcher.getInstance().removeEventListener("com.altano.foodheroasia.events.current_contest_check_complete", "AppTestBase");
    }

    /** Fills in LoginEmailActivity's fields and presses its login button. */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void submitLogin(LoginEmailActivity activity, String usernameEmail, String password) {
        type(activity, R.id.username_email, usernameEmail);
        type(activity, R.id.password, password);
        activity.findViewById(R.id.login_button).performClick();
    }

    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    protected Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The next started activity, which must be of that class. */
    protected Intent assertStarted(Class<?> activity) {
        Intent next = nextStartedActivity();
        assertNotNull("nothing started, expected " + activity.getSimpleName(), next);
        assertEquals(activity.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Waits until an activity is started, which must be of that class. */
    protected Intent waitForStarted(Class<?> activity) throws Exception {
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        return assertStarted(activity);
    }

    // ---- views ----------------------------------------------------------------------------------

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static List<String> tabTitles(Activity activity) {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        return titles;
    }

    /** A page of the R.id.viewpager's FragmentPagerAdapter by its position. */
    protected static Fragment page(FragmentActivity activity, int position) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + position);
    }

    /** The list (the first RecyclerView) of a page of the R.id.viewpager, or null while the page has no view. */
    protected static RecyclerView pageList(FragmentActivity activity, int position) {
        Fragment page = page(activity, position);
        return page == null || page.getView() == null ? null : find(page.getView(), RecyclerView.class);
    }

    /** The first view of that class in the tree (depth first), or null. */
    protected static <V extends View> V find(View view, Class<V> cls) {
        return find(view, cls, v -> true);
    }

    /** The first view of that class in the tree (depth first) that passes the test, or null. */
    protected static <V extends View> V find(View view, Class<V> cls, Predicate<? super V> test) {
        if (cls.isInstance(view) && test.test(cls.cast(view))) return cls.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), cls, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown popup menu's list (a shown ListView of menu items) in the newest window that has one, or null. */
    protected static ListView popupMenuList() {
        List<View> windows = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            ListView list = find(windows.get(i), ListView.class, l -> l.isShown() && l.getAdapter() != null
                    && l.getAdapter().getCount() > 0 && l.getAdapter().getItem(0) instanceof MenuItem);
            if (list != null) return list;
        }
        return null;
    }

    // ---- dialogs --------------------------------------------------------------------------------

    protected static String dialogTitle(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    protected static String dialogMessage(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** The latest dialog shows with that title and message; it is dismissed. */
    protected static void assertDialog(String title, String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, dialogTitle(dialog));
        assertEquals(message, dialogMessage(dialog));
        dialog.dismiss();
    }
}
