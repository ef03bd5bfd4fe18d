package com.altano.foodheroasia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.altano.foodheroasia.activities.ContestInfoActivity;
import com.altano.foodheroasia.activities.ContestUpdatesActivity;
import com.altano.foodheroasia.events.Event;
import com.altano.foodheroasia.events.EventDispatcher;
import com.altano.foodheroasia.events.IEventHandler;
import com.altano.foodheroasia.stubserver.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The rules the jobs rest on: the event bus, App's contest check (the no-contest answer is in
 * StartTest), and the banners of stacked toolbar screens.
 */
public class RulesTest extends AppTestBase {

    private static final String A = "a", B = "b";

    /** EventDispatcher: re-adding (type, id) replaces; removal takes the exact pair; dispatch runs over a copy. */
    @Test
    public void eventDispatcherRules() {
        EventDispatcher bus = EventDispatcher.getInstance();
        final List<String> calls = new ArrayList<>();

        bus.addEventListener(A, "x", e -> calls.add("old x"));
        bus.addEventListener(A, "x", e -> calls.add("x"));
        bus.addEventListener(B, "x", e -> calls.add("x on b"));
        bus.removeEventListener(A, "other");
        bus.removeEventListener(B + "-unknown", "x");
        bus.dispatchEvent(new Event(A));
        assertEquals(listOf("x"), calls);

        bus.removeEventListener(A, "x");
        calls.clear();
        bus.dispatchEvent(new Event(A));
        bus.dispatchEvent(new Event(B));
        assertEquals(listOf("x on b"), calls);
        assertTrue(bus.hasEventListener("x"));

        // a handler that removes itself and another, and adds a third, while the event is delivered
        calls.clear();
        bus.addEventListener(A, "first", new IEventHandler() {
            @Override
            public void callback(Event event) {
                calls.add("first");
                bus.removeEventListener(A, "first");
                bus.removeEventListener(A, "second");
                bus.addEventListener(A, "third", e -> calls.add("third"));
            }
        });
        bus.addEventListener(A, "second", e -> calls.add("second"));
        bus.dispatchEvent(new Event(A));
        assertEquals(listOf("first", "second"), calls);
        calls.clear();
        bus.dispatchEvent(new Event(A));
        assertEquals(listOf("third"), calls);
    }

    /** App's contest check: the user's entry comes with the contest; a failed request still completes and keeps the state. */
    @Test
    public void contestCheckSetsTheStateAndAlwaysCompletes() throws Exception {
        logIn("fiona");
        final List<String> events = new ArrayList<>();
        EventDispatcher.getInstance().addEventListener(Event.CONTEST_STATUS_CHANGED, "RulesTest", e -> events.add("changed"));

        checkContest();
        assertTrue(App.hasCurrentContest);
        assertEquals("submission", App.currentContest.getPhase());
        assertEquals("1", App.currentContest.getId());
        assertTrue(App.userIsContestant);
        assertEquals("205", App.userContestVideoId);
        assertEquals(1, events.size());

        // the server is gone: the check still completes (checkContest waits for it) and changes nothing
        BackendServer gone = BackendServer.start(0);
        App.apiBaseUrl = gone.getApiBaseUrl();
        gone.stop();
        checkContest();
        assertEquals(2, events.size());
        assertTrue(App.hasCurrentContest);
        assertEquals("submission", App.currentContest.getPhase());
        assertTrue(App.userIsContestant);
        assertEquals("205", App.userContestVideoId);

        // logged out, the same contest has no entry of the asking user
        App.apiBaseUrl = server.getApiBaseUrl();
        app.getSharedPreferences(App.prefsFileName, 0).edit().clear().commit();
        App.getAuthToken(app);
        checkContest();
        assertTrue(App.hasCurrentContest);
        assertFalse(App.userIsContestant);
        assertEquals(null, App.userContestVideoId);
    }

    /** With two toolbar screens stacked, closing the top one leaves the lower one's banner listening. */
    @Test
    public void lowerScreensBannerStillFollowsTheContestAfterTheTopOneCloses() throws Exception {
        checkContest();
        ActivityController<ContestUpdatesActivity> lower =
                Robolectric.buildActivity(ContestUpdatesActivity.class, ContestUpdatesActivity.newIntent(app)).setup();
        lower.pause();
        ActivityController<ContestInfoActivity> upper =
                Robolectric.buildActivity(ContestInfoActivity.class, ContestInfoActivity.newIntent(app)).setup();
        lower.stop();
        // Back: the top one pauses, the lower one comes back, then the top one is destroyed
        upper.pause();
        lower.restart().resume();
        upper.stop().destroy();

        TextView banner = (TextView) lower.get().findViewById(R.id.contest_cta_text);
        assertEquals("Join the Food Hero contest!", banner.getText().toString());
        logIn("fiona");
        checkContest();
        assertEquals("Play your video", banner.getText().toString());
    }

    private static List<String> listOf(String... items) {
        return new ArrayList<>(java.util.Arrays.asList(items));
    }
}
