package com.altano.foodheroasia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.altano.foodheroasia.events.EventDispatcher;
import com.altano.foodheroasia.models.Contest;
import com.altano.foodheroasia.stubserver.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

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
        EventDispatcher.getInstance().removeAllListeners();
    }

    @After
    public void stopBackend() {
        server.stop();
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

    /** Stores the user's token as a login does; App reads it as at a start. */
    protected void logIn(String username) {
        app.getSharedPreferences(App.prefsFileName, Context.MODE_PRIVATE).edit()
                .putString("userAuthToken", server.getStore().tokenFor(username)).commit();
        App.getAuthToken(app);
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

    protected <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    protected Intent nextStartedActivity() {
        return shadowOf(app).getNextStartedActivity();
    }
}
