/*
 * Exercises the main menu, the profile menu, the watchlists screen and the app info pages against
 * the test server, mostly by clicking views and asserting which activity was started next. The
 * helpers at the top reach the menu as a user does, read rows of the RecyclerView in a pager page,
 * and pick entries from a row's popup menu. Row checks compare what is on screen with the titles
 * the server's store holds for user demo. Tests log in, or don't, before opening screens, because
 * the rows shown and the profile button's target depend on the login state and on a running
 * contest.
 */
package com.altano.foodheroasia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.altano.foodheroasia.activities.AppInfoActivity;
import com.altano.foodheroasia.activities.HostListActivity;
import com.altano.foodheroasia.activities.LoginActivity;
import com.altano.foodheroasia.activities.MainMenuActivity;
import com.altano.foodheroasia.activities.ProfileMenuActivity;
import com.altano.foodheroasia.activities.ShowListActivity;
import com.altano.foodheroasia.activities.WatchlistListActivity;
import com.altano.foodheroasia.events.EventDispatcher;
import com.altano.foodheroasia.models.User;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main menu, the profile menu with its sign-outs, the watchlists and
 * the app info pages.
 */
public class MenuTest extends AppTestBase {

    // ---- helpers --------------------------------------------------------------------------------

    /** The main menu as a user opens it: the menu button of a toolbar screen. */
    private MainMenuActivity openMainMenu() throws Exception {
        ShowListActivity screen = start(ShowListActivity.class, ShowListActivity.newIntent(app));
        // Drops the launches queued so far, so the next started activity checked below is the one
        // the menu button requested.
        shadowOf(app).clearNextStartedActivities();
        screen.findViewById(R.id.main_menu_button).performClick();
        Intent next = assertStarted(MainMenuActivity.class);
        final MainMenuActivity menu = start(MainMenuActivity.class, next);
        // Waits for the shows row to exist, so tests that read row visibility straight away find
        // the rows in place.
        waitUntil(() -> menu.findViewById(R.id.menu_item_shows) != null);
        return menu;
    }

    private static int visibility(MainMenuActivity menu, int rowId) {
        return menu.findViewById(rowId).getVisibility();
    }

    /**
     * Idles the main looper after the click, so any work the click posted has run before the
     * caller asserts.
     */
    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static RecyclerView list(AppCompatActivity activity, int position) {
        // The cast and getView() assume the page already exists, so callers first wait for
        // page(activity, position) to be non-null, as the watchlists test does.
        return (RecyclerView) page(activity, position).getView().findViewById(R.id.recycler_view);
    }

    /**
     * Titles in the order the server store keeps demo's named list ("watchlist", "favorites" or
     * "history"), each id resolved through findVideo; tests compare them with the rows on screen
     * and with the store after a removal.
     */
    private List<String> titles(String list) {
        List<String> titles = new ArrayList<>();
        for (String id : server.getStore().listOf("demo", list)) {
            titles.add(server.getStore().findVideo(id).get("title").getAsString());
        }
        return titles;
    }

    private static String rowTitle(View row) {
        return ((TextView) row.findViewById(R.id.episode_list_item_title_text_view)).getText().toString();
    }

    /** Every row on screen shows the title at its adapter position, and none shows the removed one. */
    private static boolean rowsMatch(RecyclerView recycler, List<String> expected, String removed) {
        // Only attached children are checked, so rows scrolled off screen are not compared.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View child = recycler.getChildAt(i);
            RecyclerView.ViewHolder holder = recycler.getChildViewHolder(child);
            // The removed title is tested first, so a stale view still showing it fails even if
            // its position happens to line up.
            if (rowTitle(child).equals(removed)) return false;
            int position = holder.getAdapterPosition();
            // NO_POSITION counts as a mismatch, which keeps a polling waitUntil going until
            // pending adapter changes have settled. Example: after removing item 8 of 10, the view
            // that showed item 9 must now report position 8 and show expected.get(8).
            if (position == RecyclerView.NO_POSITION || !rowTitle(child).equals(expected.get(position))) return false;
        }
        return true;
    }

    /** Opens a row's action menu (the row's menu button) and picks the item with the title. */
    private void chooseRowAction(final View row, final String title) throws Exception {
        row.findViewById(R.id.item_menu_button).performClick();
        // A one-element array lets the lambda hand the popup's ListView out of waitUntil; an empty
        // adapter means the popup is not filled yet.
        final ListView[] popup = {null};
        // the row first fetches the video afresh, then shows its popup menu in a window of its own
        waitUntil(() -> (popup[0] = popupMenuList()) != null && popup[0].getAdapter().getCount() > 0);
        ListAdapter adapter = popup[0].getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matches on the visible title, so the caller's string must equal the menu text
            // exactly.
            if (title.equals(((MenuItem) adapter.getItem(i)).getTitle().toString())) {
                // Clicks by position and adapter id, the path a tap on that entry takes to the
                // list's item listener.
                popup[0].performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        // A missing title fails the test at once rather than leaving the row untouched.
        throw new AssertionError("no menu item " + title);
    }

    // ---- the main menu --------------------------------------------------------------------------

    @Test
    public void mainMenuOpensItsScreensAndTheContestMenu() throws Exception {
        logIn("demo");
        // Both come before the menu opens: the logged-out test below shows the watchlists and
        // contest rows gone without them.
        checkContest();
        MainMenuActivity menu = openMainMenu();

        // rows[i] must launch screens[i]; the two arrays are paired by index.
        int[] rows = {R.id.menu_item_shows, R.id.menu_item_hosts, R.id.menu_item_watchlists, R.id.menu_item_app_info};
        Class<?>[] screens = {ShowListActivity.class, HostListActivity.class, WatchlistListActivity.class, AppInfoActivity.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(View.VISIBLE, visibility(menu, rows[i]));
            menu.findViewById(rows[i]).performClick();
            assertStarted(screens[i]);
            // The menu finishes on every row click, yet the loop keeps clicking rows on the same
            // activity object.
            assertTrue(menu.isFinishing());
        }

        // during a contest the contest row leads to the contest menu page, and back returns
        assertEquals(View.VISIBLE, visibility(menu, R.id.menu_item_contest));
        menu.findViewById(R.id.menu_item_contest).performClick();
        ViewPager pager = (ViewPager) menu.findViewById(R.id.pager);
        // Page 1 of the pager holds the contest menu and page 0 the main rows, so back must return
        // to 0.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.back_button).getVisibility());
        menu.findViewById(R.id.back_button).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void loggedOutWithoutAContestTheMenuHidesWatchlistsAndContestAndProfileAsksToLogIn() throws Exception {
        // No logIn here, so the user is logged out.
        MainMenuActivity menu = openMainMenu();
        assertEquals(View.GONE, visibility(menu, R.id.menu_item_watchlists));
        assertEquals(View.GONE, visibility(menu, R.id.menu_item_contest));

        menu.findViewById(R.id.profile_button).performClick();
        // Logged out, the profile button leads to LoginActivity instead of the profile menu.
        assertStarted(LoginActivity.class);
    }

    // ---- the profile menu and signing out -------------------------------------------------------

    @Test
    public void profileMenuShowsTheUserAndSignsOut() throws Exception {
        logIn("demo");
        MainMenuActivity menu = openMainMenu();
        assertEquals(View.VISIBLE, visibility(menu, R.id.menu_item_watchlists));

        menu.findViewById(R.id.profile_button).performClick();
        // The profile intent carries the current user as JSON, so its launch has to wait for that
        // user to be fetched.
        Intent next = waitForStarted(ProfileMenuActivity.class);
        User user = new Gson().fromJson(next.getStringExtra(ProfileMenuActivity.EXTRA_USER_JSON), User.class);
        // Id 1 belongs to demo in the server store.
        assertEquals("1", user.getId());
        ProfileMenuActivity profile = start(ProfileMenuActivity.class, next);
        assertEquals("demo", text(profile, R.id.username));
        assertEquals("Dana Demo", text(profile, R.id.full_name));
        // no picture yet: the add-avatar placeholder
        assertEquals(R.drawable.icon_add_avatar, shadowOf(((android.widget.ImageView) profile.findViewById(R.id.profile_pic))
                .getDrawable()).getCreatedFromResId());

        profile.findViewById(R.id.menu_item_logout).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you sure you want to sign out?", shadowOf(confirm).getMessage().toString());
        // Confirming must clear the stored token and the login flag and bring up a second dialog.
        press(confirm, AlertDialog.BUTTON_POSITIVE);

        assertNull(storedToken());
        assertFalse(App.userIsLoggedIn);
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // Comparing the instances proves a new dialog opened, not that the confirm dialog's text
        // changed.
        assertNotEquals(confirm, done);
        assertEquals("You have been signed out of your account.", shadowOf(done).getMessage().toString());
        // the menu behind follows the login change
        assertEquals(View.GONE, visibility(menu, R.id.menu_item_watchlists));
        press(done, AlertDialog.BUTTON_POSITIVE);
        // Dismissing the sign-out notice finishes the profile screen.
        assertTrue(profile.isFinishing());
    }

    @Test
    public void aProfileThatCannotBeFetchedSignsTheUserOut() throws Exception {
        // A token the server does not accept, yet storing it alone makes the app count as logged
        // in.
        storeToken("expired-token");
        assertTrue(App.userIsLoggedIn);
        MainMenuActivity menu = openMainMenu();

        menu.findViewById(R.id.profile_button).performClick();
        // The profile fetch fails for this token and the app logs the user out; the wait lets that
        // reply arrive.
        waitUntil(() -> !App.userIsLoggedIn);
        assertNull(storedToken());
        // Nothing starts: neither the profile menu nor the login screen.
        assertNull(nextStartedActivity());
        // The menu that is already open follows the logout too.
        assertEquals(View.GONE, visibility(menu, R.id.menu_item_watchlists));
    }

    // ---- watchlists -----------------------------------------------------------------------------

    @Test
    public void watchlistsShowTheUsersListsAndRowActionsRemoveTheRightRow() throws Exception {
        logIn("demo");
        // Seeds through the app's own API client with demo's token, so the server records these
        // entries as demo's.
        ApiService api = App.getApiService(app);
        // seeded through the API with the user's token: views make History (and leave Watch Later)
        for (String id : Arrays.asList("103", "102", "101")) assertTrue(api.markVideoAsWatched(id).execute().isSuccessful());
        for (String id : Arrays.asList("104", "106", "108")) {
            assertTrue(api.addOrRemoveVideoFromFavorites(id, new ApiService.UpdateVideoFavoriteStatusRequest(true)).execute().isSuccessful());
        }
        // Watch Later is filled after the views, so all ten ids from 101 to 110 stay on it, the
        // three watched ones included.
        for (int id = 101; id <= 110; id++) {
            assertTrue(api.addOrRemoveVideoFromWatchlist(String.valueOf(id), new ApiService.UpdateVideoBookmarkStatusRequest(true)).execute().isSuccessful());
        }

        MainMenuActivity menu = openMainMenu();
        menu.findViewById(R.id.menu_item_watchlists).performClick();
        // The next started activity is the watchlists launch from the menu row.
        final WatchlistListActivity watchlists = start(WatchlistListActivity.class, nextStartedActivity());
        assertEquals(Arrays.asList("Watch Later", "Favorites", "History"), tabTitles(watchlists));

        final String[] lists = {"watchlist", "favorites", "history"};
        // Sizes follow the seeding: 10 on Watch Later, 3 favorites (104, 106, 108) and 3 watched
        // (101 to 103).
        final int[] sizes = {10, 3, 3};
        // Each page loads its own list, so the wait lasts until every page exists and holds its
        // full count.
        waitUntil(() -> {
            for (int i = 0; i < 3; i++) {
                if (page(watchlists, i) == null || list(watchlists, i).getAdapter().getItemCount() != sizes[i]) return false;
            }
            return true;
        });
        for (int i = 0; i < 3; i++) {
            // A null removed title turns that check off; the list name is the failure message.
            assertTrue(lists[i], rowsMatch(list(watchlists, i), titles(lists[i]), null));
        }

        // Favorites: "Remove from Favorites" on a row takes that row away
        final RecyclerView favorites = list(watchlists, 1);
        final List<String> favoriteTitles = titles("favorites");
        // Taking index 1 out of the expected titles mirrors the action on the row at adapter
        // position 1: the middle of the three favorites.
        String unfavorited = favoriteTitles.remove(1);
        chooseRowAction(favorites.findViewHolderForAdapterPosition(1).itemView, "Remove from Favorites");
        // Both the count of 2 and every visible row must match, since the count can drop before
        // the views rebind.
        waitUntil(() -> favorites.getAdapter().getItemCount() == 2 && rowsMatch(favorites, favoriteTitles, unfavorited));
        // The store must agree, so the removal reached the API and not only the adapter.
        assertEquals(favoriteTitles, titles("favorites"));

        // Watch Later, scrolled to its end (which asks for the empty next page): the row whose adapter
        // position differs from its place among the views on screen is the one removed
        final RecyclerView watchLater = list(watchlists, 0);
        watchLater.scrollToPosition(9);
        // Besides a count of 10, the wait requires position 9 to report view type 1 and to have a
        // laid-out holder before any positions are compared.
        waitUntil(() -> watchLater.getAdapter().getItemCount() == 10 && watchLater.getAdapter().getItemViewType(9) == 1
                && watchLater.findViewHolderForAdapterPosition(9) != null);
        RecyclerView.ViewHolder holder = watchLater.findViewHolderForAdapterPosition(8);
        assertNotNull(holder);
        // Proves the list is scrolled so that the child index and the adapter position of this row
        // differ, the case the removal has to get right.
        assertNotEquals(8, watchLater.indexOfChild(holder.itemView));
        final List<String> watchLaterTitles = titles("watchlist");
        final String removed = watchLaterTitles.remove(8);
        // The row held must show the title the store has at index 8, or the check after the
        // removal would prove nothing.
        assertEquals(removed, rowTitle(holder.itemView));
        chooseRowAction(holder.itemView, "Remove from Watch Later");
        // The count drops from 10 to 9, and no visible row may still show the removed title.
        waitUntil(() -> watchLater.getAdapter().getItemCount() == 9 && rowsMatch(watchLater, watchLaterTitles, removed));
        assertEquals(watchLaterTitles, titles("watchlist"));
    }

    /** A closed watchlists screen leaves no list listening for Watch Later or Favorites changes. */
    @Test
    public void closedWatchlistsStopListening() throws Exception {
        logIn("demo");
        // setup() takes the activity through create, start and resume, so its pages come up as on
        // a real launch.
        ActivityController<WatchlistListActivity> screen = Robolectric.buildActivity(WatchlistListActivity.class,
                WatchlistListActivity.newIntent(app)).setup();
        final EventDispatcher events = EventDispatcher.getInstance();
        // Listeners register only once the pages are up, so the test waits for both keys before
        // tearing down.
        waitUntil(() -> events.hasEventListener("FavoriteTabTableFragment") && events.hasEventListener("BookmarkTabTableFragment"));
        screen.pause().stop().destroy();
        // Checked with no wait, right after destroy: unregistering must happen within those
        // lifecycle calls.
        assertFalse(events.hasEventListener("FavoriteTabTableFragment"));
        assertFalse(events.hasEventListener("BookmarkTabTableFragment"));
    }

    // ---- app info -------------------------------------------------------------------------------

    @Test
    public void appInfoPagesShowTheirContentFromTheApi() throws Exception {
        // No login: the info pages load without a logged-in user.
        final AppInfoActivity info = start(AppInfoActivity.class, AppInfoActivity.newIntent(app));
        assertEquals(Arrays.asList("About", "Terms", "Privacy"), tabTitles(info));
        // Each page's HTML must begin with its heading; the ampersand arrives escaped as &amp; in
        // the markup.
        String[] headings = {"<h1>Food Hero Asia</h1>", "<h1>Terms &amp; Conditions</h1>", "<h1>Privacy Policy</h1>"};
        for (int i = 0; i < headings.length; i++) {
            final int position = i;
            final WebView[] web = {null};
            // The page, its WebView and its loaded data each appear later; the array keeps the
            // WebView the lambda found for the assertion.
            waitUntil(() -> page(info, position) != null
                    && (web[0] = (WebView) page(info, position).getView().findViewById(R.id.web_view)) != null
                    && shadowOf(web[0]).getLastLoadDataWithBaseURL() != null);
            // The content goes in through loadDataWithBaseURL rather than a URL load, so the
            // shadow's last call of that kind holds it.
            assertTrue(shadowOf(web[0]).getLastLoadDataWithBaseURL().data.startsWith(headings[i]));
        }
    }
}
