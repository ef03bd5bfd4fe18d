package com.altano.foodheroasia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.altano.foodheroasia.activities.LoginActivity;
import com.altano.foodheroasia.activities.LoginEmailActivity;
import com.altano.foodheroasia.activities.MainActivity;
import com.altano.foodheroasia.stubserver.BackendServer;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

/**
 * The start, push notifications and screen tracking, with the rules of
 * the push payload.
 */
public class StartTest extends AppTestBase {

    private static final String MESSAGE = "New episode tonight!";
    private static final String LINK = "https://example.com/tonight";

    /** Tabs fill, push registration gives a token that a login sends, login dialog after 1 s. */
    @Test
    public void launcherStartsWithContestTabsPushRegistrationAndTheLoginDialog() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // frames (the pictures' fade-in) advance the clock only as the test does, so the dialog's delay can be timed
        ShadowChoreographer.setPaused(true);
        final MainActivity main = start(MainActivity.class, launch);

        // the login dialog opens a second after the start, not before
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent loginDialog = assertStarted(LoginActivity.class);

        // push registration: the platform runs the service the activity started
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(GcmRegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        GcmRegistrationIntentService service =
                Robolectric.buildIntentService(GcmRegistrationIntentService.class, registration).create().get();
        service.onHandleIntent(registration);
        assertFalse(App.deviceToken.isEmpty());

        final int[] expectedRows = {3, 5, 10, 2, 2};
        waitUntil(() -> Arrays.equals(expectedRows, rowCounts(main)));
        assertEquals(Arrays.asList("Home", "Contestants", "Latest", "Shows", "Heroes"), tabTitles(main));
        // the first banner, episode, show and hero rows show their pictures, as the server serves them
        for (final int tab : new int[]{0, 2, 3, 4}) {
            waitUntil(() -> find(pageList(main, tab).getChildAt(0), ImageView.class).getDrawable() instanceof GlideDrawable);
        }

        // the token reaches the server with a login from that dialog
        LoginActivity login = start(LoginActivity.class, loginDialog);
        login.findViewById(R.id.login_email_button).performClick();
        final LoginEmailActivity email = start(LoginEmailActivity.class, nextStartedActivity());
        submitLogin(email, "demo", "password123");
        waitUntil(email::isFinishing);
        assertEquals(App.deviceToken, server.getStore().findUser("demo").get("device_token").getAsString());
    }

    /** Without a running contest: no Contestants tab, and the contest state is empty. */
    @Test
    public void withoutAContestTheStartHasNoContestantsTab() throws Exception {
        server.stop();
        server = startServerWithoutContest();
        App.apiBaseUrl = server.getApiBaseUrl();
        // as an earlier check left it while a contest ran
        App.hasCurrentContest = true;
        App.currentContest.setPhase("submission");
        App.userIsContestant = true;

        final MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        final int[] expectedRows = {3, 10, 2, 2};
        waitUntil(() -> Arrays.equals(expectedRows, rowCounts(main)));
        assertEquals(Arrays.asList("Home", "Latest", "Shows", "Heroes"), tabTitles(main));
        assertFalse(App.hasCurrentContest);
        assertNotNull(App.currentContest);
        assertNull(App.currentContest.getPhase());
        assertFalse(App.userIsContestant);
    }

    /** A push becomes a notification; its tap shows the message with "View"; a later push reaches onNewIntent. */
    @Test
    public void pushNotificationOpensTheMessageWithItsLink() throws Exception {
        Intent tap = deliverPush(MESSAGE, "{\"action_url\": \"" + LINK + "\"}");
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());

        // its first-launch login dialog already seen, which would otherwise open as the idle clock passes a second
        App.appIsFirstLaunched = false;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tap).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Food Hero", shadowOf(dialog).getTitle().toString());
        assertEquals(MESSAGE, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(LINK, view.getDataString());

        // a second push while MainActivity runs (singleTop): the tap arrives through onNewIntent
        Intent later = deliverPush("Second message", null);
        controller.pause();
        controller.newIntent(later);
        controller.resume();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(second != dialog);
        assertEquals("Second message", shadowOf(second).getMessage().toString());
    }

    /** Rules of the push payload: message only → no View button; "custom" without action_url → none either. */
    @Test
    public void pushPayloadRules() throws Exception {
        for (String custom : new String[]{null, "{}"}) {
            Intent tap = deliverPush(MESSAGE, custom);
            Robolectric.buildActivity(MainActivity.class, tap).setup();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(MESSAGE, shadowOf(dialog).getMessage().toString());
            assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
            assertEquals("Close", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        }
        // a plain start shows no message dialog
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The home tabs report their screen views to the (dry-run) tracker. */
    @Test
    public void screenViewsAreTracked() throws Exception {
        final MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        final ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        waitUntil(() -> pager.getAdapter() != null);
        App application = (App) app;
        assertTrue(GoogleAnalytics.getInstance(app).isDryRunEnabled());
        assertEquals("Home Screen (Home)", application.getDefaultTracker().get("&cd"));

        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(2).select();
        assertEquals("Latest Screen (Home)", application.getDefaultTracker().get("&cd"));
    }

    /** Starts the service as the platform's receiver would and returns the tap intent of the notification it posts. */
    private Intent deliverPush(String message, String custom) throws Exception {
        Intent push = new Intent(app, MyGcmListenerService.class).putExtra("from", "1234").putExtra("message", message);
        if (custom != null) push.putExtra("custom", custom);
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(1);
        assertEquals("Food Hero", shadowOf(notification).getContentTitle().toString());
        assertEquals(message, shadowOf(notification).getContentText().toString());
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    static BackendServer startServerWithoutContest() throws Exception {
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        seed.getAsJsonArray("contests").get(0).getAsJsonObject().addProperty("current", false);
        Path variant = Files.createTempFile(Paths.get("stubs/server"), "seed-no-contest", ".json"); // beside its files
        Files.write(variant, seed.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubserver.seed", variant.toString());
        try {
            return BackendServer.start(0);
        } finally {
            System.clearProperty("stubserver.seed");
            Files.delete(variant);
        }
    }

    /** Per tab, the rows its list holds (-1 while the tab has no list yet). */
    private static int[] rowCounts(MainActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            RecyclerView list = pageList(main, i);
            rows[i] = list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
        }
        return rows;
    }
}
