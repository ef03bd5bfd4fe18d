/*
 * Drives the contest screens under Robolectric against the test server in `server`, mostly by
 * calling checkContest (after a logIn where the user matters), starting a screen, clicking its
 * views and asserting which activity was started and with which extras. A Video travels between
 * screens as JSON under VIDEO_JSON, and videoOf reads it back with Gson. Replies that arrive later
 * are awaited with waitUntil polling. Failures are produced with goOffline or by rewriting a
 * video's upload URL. MediaStoreStandIn answers the media store query that turns the picked
 * document into the temporary file the upload sends.
 */
package com.altano.foodheroasia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.altano.foodheroasia.activities.ContestFormActivity;
import com.altano.foodheroasia.activities.ContestInfoActivity;
import com.altano.foodheroasia.activities.ContestOnboardingActivity;
import com.altano.foodheroasia.activities.ContestStartActivity;
import com.altano.foodheroasia.activities.ContestUpdatesActivity;
import com.altano.foodheroasia.activities.ContestVideoDetailActivity;
import com.altano.foodheroasia.activities.ContestVideoUploadActivity;
import com.altano.foodheroasia.activities.ContestVideoUploadCompleteActivity;
import com.altano.foodheroasia.activities.ContestantListActivity;
import com.altano.foodheroasia.activities.ContestantSearchActivity;
import com.altano.foodheroasia.activities.ContestantSearchResultActivity;
import com.altano.foodheroasia.activities.LoginActivity;
import com.altano.foodheroasia.activities.LoginEmailActivity;
import com.altano.foodheroasia.activities.MainMenuActivity;
import com.altano.foodheroasia.events.Event;
import com.altano.foodheroasia.events.EventDispatcher;
import com.altano.foodheroasia.models.Video;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

/**
 * The contest banner, the contest menu, entering the contest, the contestant lists,
 * searching them, watching an entry, the updates and the info pages. Seed contest 1 is in its
 * "submission" phase.
 */
public class ContestTest extends AppTestBase {

    /**
     * Intent extra holding a Video as JSON, read back by videoOf.
     */
    private static final String VIDEO_JSON = "com.altano.foodheroasia.video_json";
    /**
     * Extra naming the screen a detail view was opened from; the tests expect the simple name
     * ContestantListActivity.
     */
    private static final String PARENT = "com.altano.foodheroasia.parent_activity_class_name";
    /**
     * Extra choosing which list tab opens first, such as finalists or winners.
     */
    private static final String SCOPE = "com.altano.foodheroasia.activities.default_scope";

    /** The banner's text and target per phase and entry, kept current by contest_status_changed. */
    @Test
    public void contestBannerFollowsThePhaseAndTheUsersEntry() throws Exception {
        // Loads the contest state the banner depends on before the screen is built.
        checkContest();
        ContestUpdatesActivity screen = start(ContestUpdatesActivity.class, ContestUpdatesActivity.newIntent(app));
        View banner = screen.findViewById(R.id.contest_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Join the Food Hero contest!", bannerText(screen));
        // Logged out, the banner leads to the terms screen.
        banner.performClick();
        assertStarted(ContestStartActivity.class);

        // fiona, who has an entry, logs in: the check that follows turns the banners to her video
        submitLogin(start(LoginEmailActivity.class, new Intent(app, LoginEmailActivity.class)), "fiona", "password123");
        // The screen already open is not recreated, so the test polls its banner text until the
        // login's follow-up check has changed it.
        waitUntil(() -> "Play your video".equals(bannerText(screen)));
        assertEquals("Play your video", bannerText(start(ContestUpdatesActivity.class, ContestUpdatesActivity.newIntent(app))));
        // `banner` is still the first screen's view, so this click runs its updated target.
        banner.performClick();
        Intent play = waitForStarted(ContestVideoDetailActivity.class);
        assertEquals("205", videoOf(play).getId());
        assertEquals("ContestantListActivity", play.getStringExtra(PARENT));

        // her sign-out turns them back
        App.logout(screen);
        // Polled again, because the text is not asserted to change before logout returns.
        waitUntil(() -> "Join the Food Hero contest!".equals(bannerText(screen)));
        banner.performClick();
        assertStarted(ContestStartActivity.class);

        logIn("demo");
        checkContest();
        // Each row holds a phase, the banner text expected for it and the scope extra its click
        // must pass, for example award gives Check out the Winner and winners.
        for (String[] phase : new String[][]{{"shortlist", "Check out the Finalists", "finalists"},
                {"award", "Check out the Winner", "winners"}}) {
            // The phase is set on the shared contest object and the event is dispatched by hand;
            // no wait follows, so the banner must update within the dispatch.
            App.currentContest.setPhase(phase[0]);
            EventDispatcher.getInstance().dispatchEvent(new Event(Event.CONTEST_STATUS_CHANGED));
            assertEquals(phase[1], bannerText(screen));
            banner.performClick();
            // Any return value from assertStarted is the started intent, whose scope extra picks
            // the list tab.
            assertEquals(phase[2], assertStarted(ContestantListActivity.class).getStringExtra(SCOPE));
        }
    }

    /** The contest menu (main menu page 1) per entry state, and each row's screen. */
    @Test
    public void contestMenuOpensItsScreens() throws Exception {
        checkContest();
        // Pairs each menu row's view id with the activity its click must start.
        Object[][] rows = {{R.id.menu_item_submit_video, ContestStartActivity.class},
                {R.id.menu_item_contestants, ContestantListActivity.class},
                {R.id.menu_item_contest_updates, ContestUpdatesActivity.class},
                {R.id.menu_item_contest_info, ContestInfoActivity.class}};
        // A fresh menu is opened each time because each click finishes the menu, as asserted at
        // the end of the loop.
        for (Object[] row : rows) {
            MainMenuActivity menu = openContestMenu();
            // With no entry, the play row stays hidden.
            assertEquals(View.GONE, menu.findViewById(R.id.menu_item_play_video).getVisibility());
            menu.findViewById((Integer) row[0]).performClick();
            assertStarted((Class<?>) row[1]);
            assertTrue(menu.isFinishing());
        }

        logIn("fiona");
        checkContest();
        // For fiona, who has an entry, the submit row is hidden and the play row is used instead.
        MainMenuActivity menu = openContestMenu();
        assertEquals(View.GONE, menu.findViewById(R.id.menu_item_submit_video).getVisibility());
        menu.findViewById(R.id.menu_item_play_video).performClick();
        // Play fetches her video before opening it, so the started intent is awaited rather than
        // read at once.
        assertEquals("205", videoOf(waitForStarted(ContestVideoDetailActivity.class)).getId());
        assertTrue(menu.isFinishing());
    }

    /** Play's reply arriving after the menu closed opens nothing and crashes nothing. */
    @Test
    public void playingYourVideoAfterTheMenuClosedOpensNothing() throws Exception {
        logIn("fiona");
        checkContest();
        // The controller is kept so the test can destroy the activity while the play request is
        // still pending.
        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class, MainMenuActivity.newIntent(app)).setup();
        openContestMenu(controller).findViewById(R.id.menu_item_play_video).performClick();
        controller.pause().stop().destroy();
        // The progress dialog shown for the request is still up right after destroy, and the wait
        // lets the reply arrive and close it.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        waitUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The late reply must start no activity on the destroyed menu.
        assertNull(nextStartedActivity());
    }

    /** Terms → login → tips → pick a video → title and description → upload → done; a contestant now. */
    @Test
    public void enteringTheContestUploadsTheVideoAndMakesAContestant() throws Exception {
        checkContest();
        ContestStartActivity terms = start(ContestStartActivity.class, ContestStartActivity.newIntent(app));
        // The terms web view is loaded with the contest's terms text.
        assertEquals(App.currentContest.getTncText(),
                shadowOf((WebView) terms.findViewById(R.id.contest_tnc)).getLastLoadDataWithBaseURL().data);
        // Agreeing while logged out starts the login screen and keeps the terms open for the
        // return.
        terms.findViewById(R.id.agree_button).performClick();
        assertStarted(LoginActivity.class);
        assertFalse(terms.isFinishing());

        logIn("demo");
        checkContest();
        // Once logged in, agreeing finishes the terms screen and starts the tips.
        terms.findViewById(R.id.agree_button).performClick();
        assertTrue(terms.isFinishing());

        // the tips: skip jumps to page 5, whose button asks for a video through the activity
        final ContestOnboardingActivity tips = start(ContestOnboardingActivity.class, assertStarted(ContestOnboardingActivity.class));
        final ViewPager pager = (ViewPager) tips.findViewById(R.id.pager);
        assertEquals(5, pager.getAdapter().getCount());
        tips.findViewById(R.id.skip_button).performClick();
        // Skip jumps to the last index, 4 of 5, and the wait also covers the pick button's page
        // being created.
        waitUntil(() -> pager.getCurrentItem() == 4 && tips.findViewById(R.id.pick_video_button) != null);
        tips.findViewById(R.id.pick_video_button).performClick();
        // The pick request is started from the tips activity, so its result comes back there with
        // request code 1.
        ShadowActivity.IntentForResult pick = shadowOf(tips).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("video/*", pick.intent.getType());
        assertEquals(1, pick.requestCode);

        // the picker answers with a media document; the media store knows its file
        byte[] bytes = new byte[200_000];
        // The fixed seed makes the bytes repeatable, and they are compared byte for byte with the
        // server's stored upload below.
        new Random(7).nextBytes(bytes);
        File file = File.createTempFile("entry", ".mp4");
        file.deleteOnExit();
        Files.write(file.toPath(), bytes);
        // `path` is static because Robolectric, not the test, constructs the provider, so it must
        // be set before create.
        MediaStoreStandIn.path = file.getAbsolutePath();
        Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
        // The document id carries MediaStoreStandIn.ID, and the provider returns the file path
        // only for a selection argument equal to that id.
        Uri picked = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "video:" + MediaStoreStandIn.ID);
        // The result goes back to the tips screen, which then finishes and starts the form.
        shadowOf(tips).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(tips.isFinishing());

        final ContestFormActivity form = start(ContestFormActivity.class, assertStarted(ContestFormActivity.class));
        // Submitting with an empty title and description shows the error dialog instead of
        // leaving.
        form.findViewById(R.id.submit_button).performClick();
        assertEquals("Submit video error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        type(form, R.id.video_title, "Chilli Crab");
        type(form, R.id.video_description, "Singapore's finest, at home.");
        form.findViewById(R.id.submit_button).performClick();
        // Submission talks to the server, so the form's closing is awaited.
        waitUntil(form::isFinishing);

        final ContestVideoUploadActivity upload = start(ContestVideoUploadActivity.class, assertStarted(ContestVideoUploadActivity.class));
        waitUntil(upload::isFinishing);
        // Delta 0 demands exactly 100 once the upload screen has finished.
        assertEquals(100, ((DonutProgress) upload.findViewById(R.id.donut_progress)).getProgress(), 0);
        assertStarted(ContestVideoUploadCompleteActivity.class);

        // The end state is checked on both sides: the app flag, then the server's entry, stored
        // bytes and playable URL.
        assertTrue(App.userIsContestant);
        JsonObject entry = server.getStore().findVideo(App.userContestVideoId);
        assertEquals("Chilli Crab", entry.get("title").getAsString());
        assertTrue(entry.get("video_uploaded").getAsBoolean());
        assertTrue(Arrays.equals(bytes, server.getStore().findUpload(entry.get("video_upload").getAsString()).body));
        Video playable = App.getApiService(app).getVideo(App.userContestVideoId).execute().body().getData();
        assertTrue(playable.hasMp4Url());
    }

    /** An upload answered with an error status or not at all, or a failed notification, closes with a toast. */
    @Test
    public void aFailedUploadClosesWithAToastAndMakesNoContestant() throws Exception {
        logIn("demo");
        checkContest();
        // The entry is created through the API directly, skipping the form, so the three failure
        // cases below share one video.
        Video video = App.getApiService(app).submitVideo(App.currentContest.getId(),
                new ApiService.CreateVideoRequest("Chilli Crab", "Singapore's finest, at home.")).execute().body().getData();
        File file = File.createTempFile("entry", ".mp4");
        file.deleteOnExit();
        // Content is irrelevant here; 20,000 zero bytes are enough to send.
        Files.write(file.toPath(), new byte[20_000]);

        // the file is stored but the API is offline: the notification fails
        goOffline();
        assertUploadFails(video, file);
        // Even with the notification failing, the server has kept the uploaded file under the
        // entry's video_upload key.
        assertNotNull(server.getStore().findUpload(server.getStore().findVideo(video.getId()).get("video_upload").getAsString()));

        // the upload answers 404 (the file from above is stored, so a notification would now succeed)
        App.apiBaseUrl = server.getApiBaseUrl();
        // For example a URL containing /uploads/x becomes /gone/uploads/x, a path the server
        // answers with 404.
        video.setVideoUploadUrl(video.getVideoUploadUrl().replace("/uploads/", "/gone/uploads/"));
        assertUploadFails(video, file);

        // the upload gets no reply
        goOffline();
        // Placing the upload URL under the base that goOffline set makes the upload itself go
        // unanswered.
        video.setVideoUploadUrl(App.apiBaseUrl + "entry.mp4");
        assertUploadFails(video, file);
    }

    /** The three lists, opened on the scope asked for; a row opens its entry. */
    @Test
    public void contestantsFinalistsAndWinnersLoad() throws Exception {
        checkContest();
        // The finalists scope opens the pager on tab index 1.
        final ContestantListActivity lists = start(ContestantListActivity.class, ContestantListActivity.newIntent(app, "finalists"));
        ViewPager pager = (ViewPager) lists.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        TabLayout tabs = (TabLayout) lists.findViewById(R.id.tabs);
        assertEquals("Contestants Finalists Winners", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText()
                + " " + tabs.getTabAt(2).getText());
        // rows gives -1 until a tab has finished loading, and the view holder checks ensure
        // rowTitle and the click below find bound rows.
        waitUntil(() -> rows(lists, 0) == 5 && rows(lists, 1) == 3 && rows(lists, 2) == 1
                && pageList(lists, 2).findViewHolderForAdapterPosition(0) != null
                && pageList(lists, 1).findViewHolderForAdapterPosition(0) != null);

        assertEquals("Grandma's Mee Siam", rowTitle(pageList(lists, 2), 0));
        RecyclerView finalists = pageList(lists, 1);
        // The first finalist row opens entry 203 with the list named as its parent.
        finalists.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = assertStarted(ContestVideoDetailActivity.class);
        assertEquals("203", videoOf(open).getId());
        assertEquals("ContestantListActivity", open.getStringExtra(PARENT));
    }

    /** Search by country, sorted by likes; a search without results says so. */
    @Test
    public void searchingContestantsShowsResultsOrANotice() throws Exception {
        checkContest();
        // Empty keywords with a country give two Singapore entries, listed by likes.
        ContestantSearchResultActivity results = search("", "Singapore", R.id.sort_by_likes);
        final RecyclerView list = (RecyclerView) results.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() == 2 && list.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Grandma's Mee Siam", rowTitle(list, 0));
        assertEquals("Fish Head Curry", rowTitle(list, 1));

        // A null country leaves the spinner at its default.
        search("no such dish", null, R.id.sort_by_views);
        // The no-result notice is a dialog that appears only after the reply, so it is awaited.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog none = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("There is no result found.", shadowOf(none).getMessage().toString());
    }

    /** A search that gets no reply drops its loading row and says so. */
    @Test
    public void anOfflineSearchSaysSo() throws Exception {
        checkContest();
        goOffline();
        ContestantSearchResultActivity results = search("", null, R.id.sort_by_likes);
        // With no reply the search ends in the failure dialog, and a count of 0 shows the loading
        // row was removed.
        waitForFailureDialog("Search error");
        assertEquals(0, ((RecyclerView) results.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    /** An uploaded entry plays; one without its video shows the processing notice. */
    @Test
    public void contestEntryPlaysOrShowsTheProcessingNotice() throws Exception {
        checkContest();
        // The entry comes from the API so the detail screen gets the same Video fields the app
        // would pass.
        Video entry = App.getApiService(app).getVideo("201").execute().body().getData();
        ContestVideoDetailActivity detail = start(ContestVideoDetailActivity.class, ContestVideoDetailActivity.newIntent(app, entry));
        assertEquals(View.GONE, detail.findViewById(R.id.video_processing_notice).getVisibility());
        VideoView video = (VideoView) detail.findViewById(R.id.video_view);
        // The view is given the entry's mp4 URL and playback is started.
        assertEquals(entry.getMp4Url(), shadowOf(video).getVideoURIString());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        assertEquals("Grandma's Mee Siam", text(detail, R.id.video_title));

        // somchai's entry has no uploaded video yet; he opens it from the banner
        logIn("somchai");
        checkContest();
        ContestUpdatesActivity screen = start(ContestUpdatesActivity.class, ContestUpdatesActivity.newIntent(app));
        // somchai's banner opens his own entry, which has no uploaded video yet.
        screen.findViewById(R.id.contest_banner).performClick();
        Intent own = waitForStarted(ContestVideoDetailActivity.class);
        // The started intent is run so its screen can be inspected.
        ContestVideoDetailActivity pending = start(ContestVideoDetailActivity.class, own);
        assertEquals(View.VISIBLE, pending.findViewById(R.id.video_processing_notice).getVisibility());
        assertEquals(View.GONE, pending.findViewById(R.id.video_view).getVisibility());
    }

    /** The updates page and the info, terms and privacy tabs show the contest's texts. */
    @Test
    public void updatesAndInfoPagesShowTheContestTexts() throws Exception {
        checkContest();
        ContestUpdatesActivity updates = start(ContestUpdatesActivity.class, ContestUpdatesActivity.newIntent(app));
        // The updates page loads the contest's updates text, and the seed text says submissions
        // are open.
        assertEquals(App.currentContest.getUpdatesText(), webData(updates.findViewById(R.id.web_view)));
        assertTrue(App.currentContest.getUpdatesText().contains("Submissions are open"));

        final ContestInfoActivity info = start(ContestInfoActivity.class, ContestInfoActivity.newIntent(app));
        TabLayout tabs = (TabLayout) info.findViewById(R.id.tabs);
        String[] titles = {"Info", "Terms", "Privacy"};
        String[] texts = {App.currentContest.getInfoText(), App.currentContest.getTncText(), App.currentContest.getPrivacyText()};
        // Waits for the last tab's page and its view to exist before the loop reads the pages at
        // indexes 0 to 2.
        waitUntil(() -> page(info, 2) != null && page(info, 2).getView() != null);
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            assertNotNull(texts[i]);
            assertEquals(texts[i], webData(page(info, i).getView().findViewById(R.id.web_view)));
        }
    }

    // ---- helpers --------------------------------------------------------------------------------

    /** MediaStore's stand-in: knows one video, by _ID, with its file path in DATA. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Matched against the first selection argument of a query.
         */
        static final String ID = "42";
        static String path;

        /**
         * Nothing to prepare; every answer is computed in query.
         */
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Columns are the caller's projection, and the one row holds a single value, so it
            // fits a one-column projection such as DATA.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any other URI, missing arguments or other id gives an empty cursor.
            if (uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI) && args != null && ID.equals(args[0])) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        /**
         * Only queries matter here, and the writes below do nothing.
         */
        @Override public String getType(Uri uri) { return "video/mp4"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Fills the search form, submits it and returns the results screen built from the intent the
     * form started.
     */
    private ContestantSearchResultActivity search(String keywords, String country, int sortBy) throws Exception {
        final ContestantSearchActivity form = start(ContestantSearchActivity.class, new Intent(app, ContestantSearchActivity.class));
        type(form, R.id.keywords, keywords);
        if (country != null) {
            Spinner spinner = (Spinner) form.findViewById(R.id.country);
            // Items are matched with equals, so they must be the country strings; with no match
            // the spinner keeps its selection.
            for (int i = 0; i < spinner.getCount(); i++) {
                if (country.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
            }
            final View defaultLabel = form.findViewById(R.id.country_default_label);
            // The form hides the default label once a country is chosen, and waiting for that
            // shows the selection has taken effect.
            waitUntil(() -> defaultLabel.getVisibility() == View.INVISIBLE);
        }
        ((RadioButton) form.findViewById(sortBy)).setChecked(true);
        form.findViewById(R.id.search_button).performClick();
        // The form finishes when a search is started.
        assertTrue(form.isFinishing());
        return start(ContestantSearchResultActivity.class, assertStarted(ContestantSearchResultActivity.class));
    }

    /** The upload screen closes with the failure toast; no contestant, and the server's entry is not uploaded. */
    private void assertUploadFails(Video video, File file) throws Exception {
        ContestVideoUploadActivity upload = start(ContestVideoUploadActivity.class,
                ContestVideoUploadActivity.newIntent(app, video, file.getAbsolutePath()));
        // Each case ends with the upload screen finishing by itself.
        waitUntil(upload::isFinishing);
        assertEquals("The upload failed. Please try again.", ShadowToast.getTextOfLatestToast());
        // No completion screen follows a failure.
        assertNull(nextStartedActivity());
        assertFalse(App.userIsContestant);
        // The server's entry must still report its video as not uploaded.
        assertFalse(server.getStore().findVideo(video.getId()).get("video_uploaded").getAsBoolean());
    }

    private MainMenuActivity openContestMenu() throws Exception {
        // Builds and sets up a new main menu for the overload below.
        return openContestMenu(Robolectric.buildActivity(MainMenuActivity.class, MainMenuActivity.newIntent(app)).setup());
    }

    private MainMenuActivity openContestMenu(ActivityController<MainMenuActivity> controller) throws Exception {
        final MainMenuActivity menu = controller.get();
        // The menu's rows appear asynchronously, so the contest row is awaited before clicking.
        waitUntil(() -> menu.findViewById(R.id.menu_item_contest) != null);
        menu.findViewById(R.id.menu_item_contest).performClick();
        final ViewPager pager = (ViewPager) menu.findViewById(R.id.pager);
        // The pager moves to page 1 and the submit row exists; a GONE row is still found, so this
        // holds for users with an entry too.
        waitUntil(() -> pager.getCurrentItem() == 1 && menu.findViewById(R.id.menu_item_submit_video) != null);
        return menu;
    }

    private static Video videoOf(Intent intent) {
        // Parses the VIDEO_JSON extra with Gson into a Video.
        return new Gson().fromJson(intent.getStringExtra(VIDEO_JSON), Video.class);
    }

    private static String bannerText(Activity screen) {
        // Reads the banner's call-to-action text.
        return text(screen, R.id.contest_cta_text);
    }

    private static String webData(View webView) {
        // Returns the data of the last loadDataWithBaseURL call on the web view.
        return shadowOf((WebView) webView).getLastLoadDataWithBaseURL().data;
    }

    /** Rows loaded in a tab's list (-1 while its loading row shows). */
    private static int rows(FragmentActivity activity, int position) {
        RecyclerView list = pageList(activity, position);
        // A missing list, a missing adapter or an empty adapter all count as not loaded.
        if (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() == 0) return -1;
        int count = list.getAdapter().getItemCount();
        // The count counts only when the last row's view type is 1; for example, five rows ending
        // in type 1 give 5, while any other last type gives -1.
        return list.getAdapter().getItemViewType(count - 1) != 1 ? -1 : count;
    }

    private static String rowTitle(RecyclerView list, int position) {
        // Needs the row bound, which the callers make sure of with waitUntil first.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.contestant_list_item_title_text_view)).getText().toString();
    }
}
