/*
 * start runs the steps in order. The stub backend is started and App.apiBaseUrl is pointed at it
 * before the activity is built, so the app's requests reach the stub. The services the activity
 * queued are then run by hand, and the main looper is pumped until the printed screen stops
 * changing. The activities the app started are listed last, and the server is stopped in finally
 * even when a step throws. describe, findList and collectTexts turn the view tree into the printed
 * text.
 */
package com.altano.foodheroasia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altano.foodheroasia.stubserver.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start, not a test (plain `mvn test` skips it; run it with `mvn -B -q test -Dtest=AppStart`):
 * Robolectric hosts the app. It starts the backend replacement, launches the manifest's launcher
 * activity with App as the Application, runs the services the activity starts, lets the tabs load
 * from the API and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Google Play services' advertising-id service, which Facebook's SDK binds to. */
    static final String ADVERTISING_ID_SERVICE = "com.google.android.gms.ads.identifier.service.START";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer server = startServer(app.getString(R.string.api_base_url));
        // Takes the server's real address, which differs from the resource when its port was
        // taken.
        App.apiBaseUrl = server.getApiBaseUrl();
        // no Google Play services on this host: the bind fails, as on a device without them
        // (Robolectric would otherwise connect it with a null binder)
        shadowOf(app).declareActionUnbindable(ADVERTISING_ID_SERVICE);
        try {
            System.out.println("Backend replacement: " + App.apiBaseUrl + " (" + app.getString(R.string.app_name) + ")");

            // Uses the manifest's launcher intent and falls back to MainActivity when the package
            // declares none.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (launch == null) {
                launch = new Intent(app, com.altano.foodheroasia.activities.MainActivity.class);
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher =
                    (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            System.out.println("Launcher activity: " + launcher.getName());
            // setup() takes the activity through create, start, postCreate, resume and visible, so
            // its views and first requests exist before polling.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

            // the platform's part: run the services the activity started (push registration)
            Intent service;
            // Each call removes one recorded service, and a service that starts another adds it to
            // the queue, so the loop runs until none is left.
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                runService(service);
            }

            // OkHttp answers on its own threads and Retrofit posts back to the main looper
            String shown = "";
            int quiet = 0;
            // Polls at most 300 times, each with 50 ms of looper time and 50 ms of real sleep, so
            // it gives up after about 15 s of sleep. It stops earlier after 20 unchanged polls in
            // a row, which is at least one second of stable output.
            for (int i = 0; i < 300 && quiet < 20; i++) {
                // idleFor moves the paused main looper's clock forward and runs the tasks that are
                // due, which delivers the posted callbacks.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
                String now = describe(activity);
                // Only per-tab lines contain "Tab " with a space ("Tabs:" does not), so a screen
                // without loaded tabs never counts as settled, and any change resets the count.
                quiet = now.equals(shown) && now.contains("Tab ") ? quiet + 1 : 0;
                shown = now;
            }
            System.out.println(shown);
            // deviceToken is expected to be non-null here; an empty token prints as (none).
            System.out.println("Push registration: device token " + (App.deviceToken.isEmpty() ? "(none)" : App.deviceToken));

            Intent next;
            // Robolectric records started activities without launching them, so each one still
            // pending is printed; an intent with no component prints via toString.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                System.out.println("Then opened: " + (next.getComponent() != null
                        ? next.getComponent().getShortClassName() : next.toString()));
            }
        } finally {
            // Runs even if the activity or a service throws, so the port is released.
            server.stop();
        }
    }

    /** The port of api_base_url when free, else any free port. */
    private static BackendServer startServer(String apiBaseUrl) throws IOException {
        int port = Uri.parse(apiBaseUrl).getPort();
        if (port > 0) {
            try {
                return BackendServer.start(port);
            } catch (IOException e) {
                System.out.println("Port " + port + " is taken; using a free one");
            }
        }
        return BackendServer.start(0);
    }

    @SuppressWarnings("unchecked")
    private static void runService(Intent intent) throws Exception {
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        // onHandleIntent is protected, so it is called by reflection on this thread, and the work
        // finishes before the next service runs.
        if (IntentService.class.isAssignableFrom(cls)) {
            IntentService service = Robolectric.buildIntentService((Class<IntentService>) cls, intent).create().get();
            java.lang.reflect.Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            handle.invoke(service, intent);
        } else {
            // Other services get onCreate and one onStartCommand with flags 0 and start id 1.
            Robolectric.buildService((Class<android.app.Service>) cls, intent).create().startCommand(0, 1);
        }
    }

    /** The tab titles and, per tab, the visible rows' texts. */
    private static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("Home screen: " + activity.getClass().getSimpleName() + "\n");
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        // Looks for views with the ids tabs and viewpager; a screen lacking them, or with no tabs
        // yet, reports "(no tabs yet)".
        if (tabs == null || pager == null || tabs.getTabCount() == 0) {
            return out.append("(no tabs yet)").toString();
        }
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        out.append("Tabs: ").append(titles).append('\n');
        for (int i = 0; i < titles.size(); i++) {
            Fragment page = ((FragmentActivity) activity).getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
            RecyclerView list = page == null || page.getView() == null ? null : findList(page.getView());
            // The row count comes from the adapter's items, while the printed rows are only the
            // laid-out children, so the count can exceed the printed lines.
            int count = list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
            out.append("Tab ").append(titles.get(i)).append(": ").append(count).append(" rows loaded\n");
            for (int r = 0; list != null && r < list.getChildCount(); r++) {
                List<String> texts = new ArrayList<>();
                collectTexts(list.getChildAt(r), texts);
                // A row with no visible text prints no line.
                if (!texts.isEmpty()) out.append("  - ").append(String.join(" | ", texts)).append('\n');
            }
        }
        return out.toString().trim();
    }

    /**
     * Depth-first search that returns the first RecyclerView found, or null when there is none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts) {
        // An invisible or gone view skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons are TextViews too, so their labels are collected; a blank text is skipped.
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) texts.add(text);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
