/*
 * Drives the app's browsing screens in Robolectric against the in-process backend: banners, the
 * Latest tab, shows, episode menus, search, episode playback and hosts, plus the refresh and
 * paging rules their lists share. Tests start activities or MainActivity tabs, wait until a list's
 * last row is no longer the loading row, and read row texts by creating and binding view holders
 * through the list's own adapter. Helpers stand in for user gestures: the scroll nudge that fires
 * the app's scroll listener, a pull that calls the refresh listener, popup menu taps and Enter
 * presses. Results are checked in started intents, toasts, dialogs and the backend's store.
 * Failure cases point App.apiBaseUrl at a closed port or a 404 path and later set it back to the
 * server.
 */
package com.altano.foodheroasia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.altano.foodheroasia.activities.EpisodeDetailActivity;
import com.altano.foodheroasia.activities.EpisodeSearchActivity;
import com.altano.foodheroasia.activities.HostDetailActivity;
import com.altano.foodheroasia.activities.HostListActivity;
import com.altano.foodheroasia.activities.LoginActivity;
import com.altano.foodheroasia.activities.MainActivity;
import com.altano.foodheroasia.activities.ShowDetailActivity;
import com.altano.foodheroasia.activities.ShowListActivity;
import com.altano.foodheroasia.activities.WatchlistListActivity;
import com.altano.foodheroasia.fragments.BannerTabTableFragment;
import com.altano.foodheroasia.fragments.EpisodeTabTableFragment;
import com.altano.foodheroasia.fragments.HistoryTabTableFragment;
import com.altano.foodheroasia.fragments.HostBioFragment;
import com.altano.foodheroasia.fragments.HostBlogTabTableFragment;
import com.altano.foodheroasia.fragments.HostInstagramTabTableFragment;
import com.altano.foodheroasia.fragments.HostRecipesTabTableFragment;
import com.altano.foodheroasia.fragments.HostTabTableFragment;
import com.altano.foodheroasia.fragments.HostVideosTabTableFragment;
import com.altano.foodheroasia.fragments.ShowTabTableFragment;
import com.altano.foodheroasia.models.Host;
import com.altano.foodheroasia.models.Playlist;
import com.altano.foodheroasia.models.Video;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Banners, the latest episodes, shows, an episode row's menu, episode search, watching
 * an episode and the heroes; and the list rules (refresh and paging) they rest on.
 */
public class BrowseTest extends AppTestBase {

    /**
     * Extra on a started intent that names the screen it was opened from; tests compare it with
     * values such as "MainActivity" or "ShowListActivity".
     */
    private static final String PARENT = "com.altano.foodheroasia.parent_activity_class_name";
    /**
     * Only episode rows have this view, so texts() with it skips header and loading rows.
     */
    private static final int EPISODE_TITLE = R.id.episode_list_item_title_text_view;

    /** All episodes, newest first, as the Latest tab pages them (10 + 6). */
    private static final List<String> LATEST = Arrays.asList("Ice Kachang", "Kaya Toast", "Bak Kut Teh",
            "Nasi Lemak", "Carrot Cake", "Pisang Goreng", "Hokkien Mee", "Chilli Crab", "Soto Ayam", "Roti Prata",
            "Satay", "Gado-Gado", "Laksa", "Char Kway Teow", "Rendang", "Chicken Rice");
    /** Show 1 "Hawker Heroes" (and host Amy): 12 episodes, newest first. */
    private static final List<String> HAWKER_HEROES = Arrays.asList("Ice Kachang", "Kaya Toast", "Bak Kut Teh",
            "Nasi Lemak", "Carrot Cake", "Hokkien Mee", "Chilli Crab", "Roti Prata", "Satay", "Laksa",
            "Char Kway Teow", "Chicken Rice");

    // ---- banners --------------------------------------------------------------------------------

    @Test
    public void homeBannersShowTheirTitlesAndATapOpensTheLink() throws Exception {
        // mainTab starts MainActivity and returns the banner tab once its view exists; the first
        // RecyclerView in that view is the list.
        final RecyclerView list = listOf(mainTab(BannerTabTableFragment.class));
        // The count check is needed as well: an empty adapter reports not loading, so without it
        // the wait could end before the banners arrive.
        waitUntil(() -> !loading(list) && list.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("New season of Hawker Heroes", "Meet the heroes", "Enter the Food Hero contest"),
                texts(list, R.id.banner_list_item_title_text_view));

        // row scrolls to the position and runs the looper, so the tapped view is laid out.
        row(list, 0).performClick();
        // nextStartedActivity removes the intent from the queue, so the check at 346 sees only
        // what the second tap started.
        Intent open = nextStartedActivity();
        assertNotNull(open);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.com/hawker-heroes", open.getDataString());
        // a banner without a link opens nothing
        row(list, 1).performClick();
        // The second banner has no link, so no intent is queued.
        assertNull(nextStartedActivity());
    }

    // ---- the latest episodes --------------------------------------------------------------------

    @Test
    public void latestEpisodesPageOnScrollAndRefreshOnPull() throws Exception {
        // The tab's view holds both the SwipeRefreshLayout that pullToRefresh needs and the list.
        EpisodeTabTableFragment latest = mainTab(EpisodeTabTableFragment.class);
        final RecyclerView list = listOf(latest);
        waitUntil(() -> !loading(list));
        // The first page holds 10 of the 16 episodes.
        assertEquals(LATEST.subList(0, 10), texts(list, EPISODE_TITLE));

        // Reaching the end loads the second page of 6, giving all 16 in order.
        scrollToEnd(list);
        assertEquals(LATEST, texts(list, EPISODE_TITLE));

        // After a pull the list still holds the same 16 titles, each once, so the refreshed first
        // page replaced the old rows instead of being added to them.
        pullToRefresh(latest.getView());
        assertEquals(LATEST, texts(list, EPISODE_TITLE));
    }

    // ---- shows ----------------------------------------------------------------------------------

    @Test
    public void showsOpenAShowWithItsEpisodesInTwoPages() throws Exception {
        // the Shows tab opens a show with MainActivity as its parent
        final RecyclerView tab = listOf(mainTab(ShowTabTableFragment.class));
        // The Shows tab lists two shows; row 1 is the second one.
        waitUntil(() -> !loading(tab) && tab.getAdapter().getItemCount() == 2);
        row(tab, 1).performClick();
        // assertStarted removes the intent from the queue and checks that it targets
        // ShowDetailActivity.
        Intent fromTab = assertStarted(ShowDetailActivity.class);
        assertEquals("MainActivity", fromTab.getStringExtra(PARENT));
        // showOf decodes the show that the app put in the intent as JSON.
        assertEquals("Kampung Kitchen", showOf(fromTab).getTitle());

        // ShowListActivity, as the main menu starts it
        ShowListActivity shows = start(ShowListActivity.class, ShowListActivity.newIntent(app));
        // Searching from the RecyclerView itself returns that view, since find checks the root
        // first.
        final RecyclerView showList = listOf(shows.findViewById(R.id.recycler_view));
        waitUntil(() -> !loading(showList) && showList.getAdapter().getItemCount() == 2);
        row(showList, 0).performClick();
        // The class is not checked here; the intent is started directly at 386, as the tapped row
        // produced it.
        Intent open = nextStartedActivity();
        assertEquals("ShowListActivity", open.getStringExtra(PARENT));
        assertEquals("Hawker Heroes", showOf(open).getTitle());

        // Starting with the intent the list built means the detail screen gets exactly the extras
        // a real tap passes.
        ShowDetailActivity show = start(ShowDetailActivity.class, open);
        assertEquals("Hawker Heroes", text(show, R.id.toolbar_title));
        final RecyclerView episodes = listOf(show.findViewById(R.id.recycler_view));
        waitUntil(() -> !loading(episodes));
        // Hawker Heroes has 12 episodes, so the first page shows 10 of them.
        assertEquals(HAWKER_HEROES.subList(0, 10), texts(episodes, EPISODE_TITLE));
        // The description sits in a header row, the only row with that view, so it is the first
        // text found.
        assertEquals("Street food legends share their secrets.", texts(episodes, R.id.show_description).get(0));
        scrollToEnd(episodes);
        // The second page adds the last 2 episodes, giving 12.
        assertEquals(HAWKER_HEROES, texts(episodes, EPISODE_TITLE));
    }

    // ---- an episode row's menu ------------------------------------------------------------------

    @Test
    public void anEpisodesMenuLikesListsAndSharesIt() throws Exception {
        // Show 0 is Hawker Heroes, newest episode first.
        ShowDetailActivity show = start(ShowDetailActivity.class, showIntent(0));
        final RecyclerView episodes = listOf(show.findViewById(R.id.recycler_view));
        waitUntil(() -> !loading(episodes));
        // Row 0 is the show's header, so row 1 is the first episode, whose id is 112.
        String id = "112"; // Ice Kachang, the first episode row

        // logged out: the actions ask for a login
        menu(row(episodes, 1), "Like");
        // Logged out, the Like action must start LoginActivity and send nothing to the backend.
        waitForStarted(LoginActivity.class);
        assertTrue(server.getStore().listOf("demo", "likes").isEmpty());

        // logIn stores demo's token from the backend store and lets App read it, so later requests
        // are made as demo.
        logIn("demo");
        // Each entry: the store's list name, the add title and its toast, then the remove title
        // and its toast.
        String[][] toggles = {
                {"likes", "Like", "The video has been liked", "Unlike", "The video has been unliked"},
                {"watchlist", "Add to Watch Later", "The video has been added to Watch Later",
                        "Remove from Watch Later", "The video has been removed from Watch Later"},
                {"favorites", "Add to Favorites", "The video has been added to Favorites",
                        "Remove from Favorites", "The video has been removed from Favorites"}};
        // The menu shows the remove title only once the app sees the added state, so menu waits
        // for t[3] before it taps it.
        for (final String[] t : toggles) {
            menu(row(episodes, 1), t[1]);
            // Replies come on other threads; waiting for the toast ensures the backend has handled
            // the request before the store is read.
            waitUntil(() -> t[2].equals(ShadowToast.getTextOfLatestToast()));
            // The list holds only 112, so adding does not duplicate the id.
            assertEquals(Arrays.asList(id), server.getStore().listOf("demo", t[0]));
            menu(row(episodes, 1), t[3]);
            waitUntil(() -> t[4].equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(server.getStore().listOf("demo", t[0]).isEmpty());
        }

        // Share starts a chooser wrapping an ACTION_SEND intent rather than a send intent
        // directly.
        menu(row(episodes, 1), "Share");
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent chooser = nextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The text is the fixed phrase plus the API base URL, "videos/" and the id, so the link
        // ends in "videos/112".
        assertEquals("Check out this video. " + server.getApiBaseUrl() + "videos/" + id, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The Twitter/Facebook share targets of a History row carry the text too. */
    @Test
    public void historyShareToTwitterCarriesThePermalink() throws Exception {
        logIn("demo");
        // Marks video 101 watched synchronously on the test thread, so History has exactly one row
        // before the screen opens.
        App.getApiService(app).markVideoAsWatched("101").execute();
        ComponentName composer = new ComponentName("com.twitter.android", "com.twitter.android.ComposerActivity");
        // Registers a composer activity with an ACTION_SEND text/plain filter, so the package
        // manager returns it as a share target.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(composer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(composer, filter);

        WatchlistListActivity watchlists = start(WatchlistListActivity.class, WatchlistListActivity.newIntent(app));
        // listOf reads the fragment's view, which the pager creates later, so this waits for it
        // first.
        waitUntil(() -> fragment(watchlists, HistoryTabTableFragment.class).getView() != null);
        final RecyclerView history = listOf(fragment(watchlists, HistoryTabTableFragment.class));
        // One row: only 101 was marked watched.
        waitUntil(() -> !loading(history) && history.getAdapter().getItemCount() == 1);

        menu(row(history, 0), "Share");
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Takes the intent wrapped in the chooser; it must be addressed to the registered composer
        // and still carry the text.
        Intent target = nextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(composer, target.getComponent());
        assertEquals("Check out this video. " + server.getApiBaseUrl() + "videos/101", target.getStringExtra(Intent.EXTRA_TEXT));
    }

    // ---- episode search -------------------------------------------------------------------------

    @Test
    public void searchShowsEachSearchsOwnResultsAndOpensOne() throws Exception {
        ShowListActivity shows = start(ShowListActivity.class, ShowListActivity.newIntent(app));
        // The search button starts EpisodeSearchActivity; the test starts it with that same queued
        // intent.
        shows.findViewById(R.id.search_button).performClick();
        EpisodeSearchActivity search = start(EpisodeSearchActivity.class, nextStartedActivity());
        final RecyclerView results = listOf(search.findViewById(R.id.recycler_view));

        // search types the keywords and sends an Enter key down and up to the field.
        search(search, "noodles");
        waitUntil(() -> !loading(results));
        assertEquals(Arrays.asList("Hokkien Mee", "Laksa", "Char Kway Teow"), texts(results, EPISODE_TITLE));
        // Once results show, the intro text is gone.
        assertEquals(View.GONE, search.findViewById(R.id.intro_text).getVisibility());

        // a second search replaces the first one's results
        search(search, "rendang");
        waitUntil(() -> !loading(results));
        assertEquals(Arrays.asList("Rendang"), texts(results, EPISODE_TITLE));

        // the result's Up goes back to the search
        row(results, 0).performClick();
        // The result opens EpisodeDetailActivity with the search screen as its parent.
        Intent open = assertStarted(EpisodeDetailActivity.class);
        assertEquals("EpisodeSearchActivity", open.getStringExtra(PARENT));
        // The video travels in the intent as JSON under this key.
        assertEquals("Rendang", new Gson().fromJson(open.getStringExtra("com.altano.foodheroasia.video_json"), Video.class).getTitle());

        search(search, "pizza");
        // A search with no match shows a dialog instead of rows.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Search", shadowOf(none).getTitle().toString());
        assertEquals("There is no result found.", shadowOf(none).getMessage().toString());
        // Zero rows: neither old results nor a loading row remain.
        assertEquals(0, results.getAdapter().getItemCount());
    }

    /** A search while offline drops its loading row and says so; back online, a search shows its own results. */
    @Test
    public void aSearchOfflineSaysSoAndASearchOnlineShowsItsOwnResults() throws Exception {
        EpisodeSearchActivity search = start(EpisodeSearchActivity.class, EpisodeSearchActivity.newIntent(app));
        final RecyclerView results = listOf(search.findViewById(R.id.recycler_view));
        // From here requests go to a port that was just closed.
        goOffline();
        search(search, "noodles");
        // Waits for the non-progress failure dialog, checks its title and message, and dismisses
        // it.
        waitForFailureDialog("Search error");
        // The loading row added for the search has been removed.
        assertEquals(0, results.getAdapter().getItemCount());

        // Setting the URL back to the server lets later requests reach the server again.
        App.apiBaseUrl = server.getApiBaseUrl();
        search(search, "rendang");
        waitUntil(() -> !loading(results));
        assertEquals(Arrays.asList("Rendang"), texts(results, EPISODE_TITLE));
    }

    // ---- watching an episode --------------------------------------------------------------------

    @Test
    public void watchingAnEpisodePlaysItAndAddsItToHistory() throws Exception {
        logIn("demo");
        // Fetches video 101 through the app's own API service, so the intent carries the episode
        // as the app would build it.
        Video episode = App.getApiService(app).getVideo("101").execute().body().getData();
        // The parent extra is set as when the episode is opened from a show.
        Intent intent = EpisodeDetailActivity.newIntent(app, episode).putExtra(PARENT, "ShowDetailActivity");
        EpisodeDetailActivity detail = start(EpisodeDetailActivity.class, intent);

        assertEquals("Chicken Rice", text(detail, R.id.video_title));
        assertEquals("Hawker Heroes", text(detail, R.id.video_show_title));
        assertEquals("The national dish.", text(detail, R.id.video_short_description));
        assertEquals("Amy poaches the perfect chicken.", text(detail, R.id.video_long_description));
        VideoView video = detail.findViewById(R.id.video_view);
        // The video comes from the server's base URL, not the API path.
        assertEquals(server.getBaseUrl() + "uploads/seed-episode.mp4", shadowOf(video).getVideoURIString());
        // The history update is sent in the background, so the test waits on the store.
        waitUntil(() -> server.getStore().listOf("demo", "history").contains("101"));
    }

    // ---- heroes ---------------------------------------------------------------------------------

    @Test
    public void heroesOpenAHeroWithHerTabs() throws Exception {
        HostListActivity heroes = start(HostListActivity.class, HostListActivity.newIntent(app));
        final RecyclerView hosts = listOf(heroes.findViewById(R.id.recycler_view));
        // Two hosts: Amy Tan and Budi Santoso.
        waitUntil(() -> !loading(hosts) && hosts.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("Amy Tan", "Budi Santoso"), texts(hosts, R.id.host_list_item_title_text_view));
        row(hosts, 0).performClick();
        // Amy's intent is kept and started at 543.
        Intent amy = nextStartedActivity();
        assertEquals("HostListActivity", amy.getStringExtra(PARENT));

        // The Heroes tab on MainActivity opens a hero with MainActivity as parent.
        final RecyclerView tab = listOf(mainTab(HostTabTableFragment.class));
        waitUntil(() -> !loading(tab) && tab.getAdapter().getItemCount() == 2);
        row(tab, 1).performClick();
        Intent budi = assertStarted(HostDetailActivity.class);
        assertEquals("MainActivity", budi.getStringExtra(PARENT));

        HostDetailActivity hero = start(HostDetailActivity.class, amy);
        assertEquals("Amy Tan", text(hero, R.id.toolbar_title));
        // The tabs depend on the hero: Amy has five, Budi at 557 only two.
        assertEquals(Arrays.asList("Hero's Bio", "Videos", "Recipes", "Blog", "Instagram"), tabTitles(hero));
        // The reads below use the pages' views; this waits for the Instagram page's view before
        // reading any of them.
        waitUntil(() -> fragment(hero, HostInstagramTabTableFragment.class).getView() != null);
        assertEquals("Amy Tan", ((TextView) fragment(hero, HostBioFragment.class).getView().findViewById(R.id.host_name)).getText().toString());
        // Amy's videos are the Hawker Heroes episodes; the first page shows 10 of the 12.
        assertEquals(HAWKER_HEROES.subList(0, 10), loadedTexts(listOf(fragment(hero, HostVideosTabTableFragment.class)), EPISODE_TITLE));
        assertEquals(Arrays.asList("Hainanese Chicken Rice", "Char Kway Teow"),
                loadedTexts(listOf(fragment(hero, HostRecipesTabTableFragment.class)), R.id.recipe_list_item_title_text_view));
        assertEquals(Arrays.asList("Why wok hei matters", "My grandmother's stall"),
                loadedTexts(listOf(fragment(hero, HostBlogTabTableFragment.class)), R.id.blog_list_item_title_text_view));
        final RecyclerView instagram = listOf(fragment(hero, HostInstagramTabTableFragment.class));
        waitUntil(() -> !loading(instagram) && instagram.getAdapter().getItemCount() == 2);

        HostDetailActivity second = start(HostDetailActivity.class, budi);
        assertEquals(Arrays.asList("Hero's Bio", "Videos"), tabTitles(second));
        waitUntil(() -> fragment(second, HostVideosTabTableFragment.class).getView() != null);
        // Budi has 4 videos, fewer than a page.
        assertEquals(Arrays.asList("Pisang Goreng", "Soto Ayam", "Gado-Gado", "Rendang"),
                loadedTexts(listOf(fragment(second, HostVideosTabTableFragment.class)), EPISODE_TITLE));
    }

    /** A like whose reply comes after the hero's screen closed still shows its toast, and crashes nothing. */
    @Test
    public void aLikeRepliedAfterTheHerosScreenClosedCrashesNothing() throws Exception {
        logIn("demo");
        // Amy is the first host on page 1.
        Host amy = App.getApiService(app).listHosts(1).execute().body().getData().get(0);
        // The controller is kept so the test can take the activity through pause, stop and
        // destroy.
        ActivityController<HostDetailActivity> hero = Robolectric.buildActivity(HostDetailActivity.class,
                HostDetailActivity.newIntent(app, amy)).setup();
        waitUntil(() -> fragment(hero.get(), HostVideosTabTableFragment.class).getView() != null);
        RecyclerView videos = listOf(fragment(hero.get(), HostVideosTabTableFragment.class));
        waitUntil(() -> !loading(videos));
        menu(row(videos, 0), "Like");
        // The screen is destroyed right after the tap, before waitUntil runs the main looper
        // again, so the like's reply is handled with the screen gone.
        hero.pause().stop().destroy();
        waitUntil(() -> "The video has been liked".equals(ShadowToast.getTextOfLatestToast()));
    }

    // ---- rules: refresh and paging --------------------------------------------------------------

    /**
     * Pull to refresh then scroll, any number of times, shows each item once, and the last page
     * stops paging: in the Latest tab and in ShowDetailActivity.
     */
    @Test
    public void refreshThenScrollShowsEachItemOnceAndTheLastPageStopsPaging() throws Exception {
        EpisodeTabTableFragment latest = mainTab(EpisodeTabTableFragment.class);
        // Latest holds 16 episodes and no header.
        refreshAndScrollToTheEnd(latest.getView(), LATEST);

        ShowDetailActivity show = start(ShowDetailActivity.class, showIntent(0));
        // The show screen's root is its SwipeRefreshLayout, which holds both the list and the pull
        // target.
        refreshAndScrollToTheEnd(show.findViewById(R.id.swipe_refresh_container), HAWKER_HEROES);
    }

    /**
     * A page or a pull that fails drops its loading row or ends its spinner and says so, and the end
     * of the list asks no more; once the server answers again, a pull goes on paging. The Latest tab
     * and ShowDetailActivity fail on their second page, ShowListActivity and HostListActivity (one
     * short page each) as they open.
     */
    @Test
    public void aFailedPageOrRefreshEndsItsSpinnerSaysSoAndAPullGoesOnPaging() throws Exception {
        final EpisodeTabTableFragment latest = mainTab(EpisodeTabTableFragment.class);
        // The first page must be in before the API breaks, so only the second page fails.
        waitUntil(() -> !loading(listOf(latest)));
        // From here every API request gets a 404.
        breakApi();
        // 10 rows stay after the failed second page; once the server answers, the pull and scroll
        // bring all 16.
        assertEquals(LATEST, texts(failThenPull(latest.getView(), 10), EPISODE_TITLE));

        final ShowDetailActivity show = start(ShowDetailActivity.class, showIntent(0));
        waitUntil(() -> !loading(listOf(show.findViewById(R.id.recycler_view))));
        goOffline();
        // 11 rows is the header plus 10 episodes; texts() skips the header, so the result is the
        // 12 episodes.
        assertEquals(HAWKER_HEROES, texts(failThenPull(show.findViewById(R.id.swipe_refresh_container), 11), EPISODE_TITLE));

        // failThenPull set the URL back to the server, so the app is put offline again.
        goOffline();
        ShowListActivity shows = start(ShowListActivity.class, ShowListActivity.newIntent(app));
        // The show list fails as it opens, leaving 0 rows; after the pull it holds both shows.
        assertEquals(2, failThenPull(shows.findViewById(R.id.swipe_refresh_container), 0).getAdapter().getItemCount());

        breakApi();
        HostListActivity heroes = start(HostListActivity.class, HostListActivity.newIntent(app));
        assertEquals(Arrays.asList("Amy Tan", "Budi Santoso"),
                texts(failThenPull(heroes.findViewById(R.id.swipe_refresh_container), 0), R.id.host_list_item_title_text_view));
    }

    /** A screen whose page fails keeps its rows, says so and asks no more; a pull while failing, then one once the server answers, and a scroll to the end. */
    private RecyclerView failThenPull(View screen, int rows) throws Exception {
        // Used only after the API is broken, so the next page request fails.
        final RecyclerView list = listOf(screen);
        // Starts the failing page and waits until its loading row is gone.
        scrollToEnd(list);
        // The rows loaded before the failure stay and the loading row is removed.
        assertEquals(rows, list.getAdapter().getItemCount());
        assertEquals("Could not load the list. Please try again.", ShadowToast.getTextOfLatestToast());
        // Another move at the end must not start a new page while the last one failed.
        moveAtTheEnd(list);
        assertFalse(loading(list));

        // This pull still fails; it checks that a failed pull ends its spinner, since
        // pullToRefresh waits for that.
        pullToRefresh(screen);
        App.apiBaseUrl = server.getApiBaseUrl();
        // This pull succeeds and reloads the first page, so the scroll after it can page on to the
        // end.
        pullToRefresh(screen);
        scrollToEnd(list);
        ShadowToast.reset(); // the next screen's toast is its own
        return list;
    }

    private void refreshAndScrollToTheEnd(View screen, List<String> all) throws Exception {
        final RecyclerView list = listOf(screen);
        waitUntil(() -> !loading(list));
        // Rows that have no episode title: 1 for a show's header (11 rows, 10 titles), 0 for the
        // Latest tab.
        int extraRows = list.getAdapter().getItemCount() - texts(list, EPISODE_TITLE).size(); // a header
        // Repeating pull then scroll four times would show any page that is added twice or left
        // over from an earlier round.
        for (int i = 0; i < 4; i++) {
            pullToRefresh(screen);
            scrollToEnd(list);
        }
        assertEquals(all, texts(list, EPISODE_TITLE));
        // no loading row is left, and a further scroll at the end asks for nothing
        assertEquals(all.size() + extraRows, list.getAdapter().getItemCount());
        moveAtTheEnd(list);
        assertFalse(loading(list));
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** The launcher activity (its first-launch login dialog already seen) and one of its tabs. */
    private <F extends Fragment> F mainTab(final Class<F> tab) throws Exception {
        // The base class sets this to true before each test, so it is set to false here before
        // MainActivity starts.
        App.appIsFirstLaunched = false;
        final MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // The pager creates the tab's fragment and then its view after setup, so both are checked
        // for null.
        waitUntil(() -> fragment(main, tab) != null && fragment(main, tab).getView() != null);
        return fragment(main, tab);
    }

    /**
     * Returns the first fragment of that class held by the activity's support fragment manager, or
     * null.
     */
    private static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        return null;
    }

    /**
     * The app passes the show as JSON under this extra key.
     */
    private static Playlist showOf(Intent intent) {
        return new Gson().fromJson(intent.getStringExtra("com.altano.foodheroasia.show_json"), Playlist.class);
    }

    /** ShowDetailActivity as ShowListActivity starts it for its n-th show. */
    private Intent showIntent(int n) throws Exception {
        // Page 1 of the shows, fetched synchronously through the app's API service; n indexes that
        // page.
        Playlist show = App.getApiService(app).listShows(1).execute().body().getData().get(n);
        return ShowDetailActivity.newIntent(app, show).putExtra(PARENT, "ShowListActivity");
    }

    private static RecyclerView listOf(Fragment fragment) {
        return listOf(fragment.getView());
    }

    private static RecyclerView listOf(View view) {
        // The first RecyclerView in the tree, depth first.
        return find(view, RecyclerView.class);
    }

    /** Whether the list's last row is the loading row (a page is being fetched). */
    private static boolean loading(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        int n = adapter.getItemCount();
        // Builds a new holder of the last row's view type and checks whether its layout has the
        // progress bar; nothing is bound, and an empty list counts as not loading.
        return n > 0 && adapter.createViewHolder(list, adapter.getItemViewType(n - 1))
                .itemView.findViewById(R.id.recycler_view_progress_bar) != null;
    }

    /** The texts the rows show in the given view, row by row, through the list's own adapter. */
    @SuppressWarnings("unchecked")
    private static List<String> texts(RecyclerView list, int textViewId) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a freshly created and bound holder, so rows scrolled off screen
            // are read too.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView view = holder.itemView.findViewById(textViewId);
            // Rows without that view, such as a header or the loading row, add nothing, so the
            // list can be shorter than the row count.
            if (view != null) texts.add(view.getText().toString());
        }
        return texts;
    }

    private List<String> loadedTexts(final RecyclerView list, int textViewId) throws Exception {
        // Waits for the first page so the texts are not read while the loading row is present.
        waitUntil(() -> !loading(list));
        return texts(list, textViewId);
    }

    /** The row on screen at that position (scrolled to). */
    private View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        // The holder exists only if the row was laid out; the scroll and looper run above make
        // sure of that.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Scrolls to the last row as a user does (the app's scroll listener runs) and waits for what it loads. */
    private void scrollToEnd(final RecyclerView list) throws Exception {
        // Jumping to the last row lays it out, but the app's paging check needs a scroll move,
        // which moveAtTheEnd supplies.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle();
        moveAtTheEnd(list);
        // Waits until the requested page has arrived or failed and the loading row is gone.
        waitUntil(() -> !loading(list));
    }

    /** The finger's last move at the end of the list: the app's scroll listener runs at once. */
    private static void moveAtTheEnd(RecyclerView list) {
        list.scrollBy(0, -1);
        // One pixel up and one down leaves the list where it was, with a last downward move of 1.
        list.scrollBy(0, 1);
    }

    /** A pull on the screen's SwipeRefreshLayout: its spinner shows and the app's refresh listener runs. */
    private void pullToRefresh(View screen) throws Exception {
        final SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_refresh_container);
        // setRefreshing shows the spinner but does not call the listener; that listener is read
        // from the layout's field and called directly.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // The app ends the spinner when the refresh succeeds or fails, so this wait covers both.
        waitUntil(() -> !swipe.isRefreshing());
    }

    private void search(EpisodeSearchActivity search, String keywords) {
        EditText field = search.findViewById(R.id.keywords);
        field.setText(keywords);
        // Both halves of an Enter press are sent, as from a keyboard.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /** Taps the row's menu button and, once its popup menu shows (after the app refetched the episode), the item with that title. */
    private void menu(View row, final String title) throws Exception {
        // The app refetches the episode before it shows the popup, so waitUntil runs until an item
        // with that title appears.
        row.findViewById(R.id.item_menu_button).performClick();
        waitUntil(() -> popupItem(title) != null);
        ListView popup = popupItem(title);
        for (int i = 0; i < popup.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) popup.getAdapter().getItem(i)).getTitle().toString())) {
                // Passes a fresh item view from the adapter, since the popup's own row views may
                // not exist.
                popup.performItemClick(popup.getAdapter().getView(i, null, popup), i, popup.getAdapter().getItemId(i));
                return;
            }
        }
    }

    /** The shown popup menu list, if it has an item with that title, or null. */
    private static ListView popupItem(String title) {
        ListView list = popupMenuList();
        if (list == null) return null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Returns the whole list, not the item, so the caller can find the item's position.
            if (item instanceof MenuItem && title.equals(((MenuItem) item).getTitle().toString())) return list;
        }
        return null;
    }

    private static void idle() {
        // One 50 ms step of the main looper and its clock, as one round of waitUntil, with no wait
        // for other threads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
