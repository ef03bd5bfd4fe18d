package com.altano.foodheroasia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.altano.foodheroasia.activities.MainActivity;
import com.altano.foodheroasia.stubserver.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Smoke test: the launcher activity starts with App against the backend replacement and fills
 * its tabs once the contest check has answered.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private BackendServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = BackendServer.start(0);
        App.apiBaseUrl = mServer.getApiBaseUrl();
        // no Google Play services here: Robolectric would "bind" Facebook's advertising-id
        // service with a null binder, which the SDK can't take
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(AppStart.ADVERTISING_ID_SERVICE);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void mainActivityShowsItsTabs() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        assertNotNull(tabs);

        // the contest check answers on OkHttp's thread and posts back to the main looper
        for (int i = 0; i < 100 && tabs.getTabCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertEquals("Home", tabs.getTabAt(0).getText().toString());
        assertEquals("Heroes", tabs.getTabAt(tabs.getTabCount() - 1).getText().toString());
    }
}
