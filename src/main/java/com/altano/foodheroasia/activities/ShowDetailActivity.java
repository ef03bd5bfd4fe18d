/*
 * Shows one show's episodes as a paged, pull-to-refresh list. The show arrives as JSON in the
 * launching intent. Episodes are fetched page by page through the app's API service into a list
 * that the activity shares with its RecyclerView adapter. The adapter puts a header with the
 * show's description and image at position 0, maps later positions to list index minus one, and
 * draws any null entry as a progress footer. Scrolling to the end appends that footer and asks for
 * the next page, while a pull to refresh asks for page 1 again and prepends only episodes not yet
 * shown. Tapping a row opens the episode screen, and the row's menu button offers like,
 * watch-later, favorite and share actions, each preceded by a fresh fetch of that video.
 */
package com.altano.foodheroasia.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.altano.foodheroasia.ApiService;
import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.models.BaseModel;
import com.altano.foodheroasia.models.Playlist;
import com.altano.foodheroasia.models.Video;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The paging flags mPage, mIsLoading and mIsLastPage are read by the scroll listener and written
 * by fetchEpisodes and by the adapter's footer methods. Retrofit on Android delivers its callbacks
 * on the main thread, so all of these run on the same thread.
 */
public class ShowDetailActivity extends BaseActivity {

    /**
     * Values that Adapter.getItemViewType returns: header only at position 0, footer for a null
     * list entry, and episode for any other entry.
     */
    protected static final int VIEW_TYPE_HEADER = 0;
    protected static final int VIEW_TYPE_FOOTER = 1;
    protected static final int VIEW_TYPE_EPISODE = 2;

    /**
     * When false, the second refresh-listener block in onCreate is skipped, so the listener from
     * the first block stays in place.
     */
    protected boolean canSwipeRefresh = true;
    /**
     * Next page the scroll listener requests. It is 0 until a first page arrives, then one past
     * the last page appended, for example 2 after page 1. A refresh leaves it unchanged.
     */
    protected int mPage = 0;
    /**
     * True while a null footer sits in the list. addLoading sets it and removeLoading clears it,
     * and it keeps the scroll listener from starting a second request before the first returns.
     */
    protected boolean mIsLoading;
    /**
     * Set once a page comes back empty or a load fails while a footer is shown. It stops scroll
     * paging until a pull to refresh clears it.
     */
    protected boolean mIsLastPage;
    /**
     * Ids that extractNewItems checks to find where a refreshed page 1 meets the episodes already
     * shown.
     */
    protected ArrayList<String> mFirstPageIds = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private Adapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    private SwipeRefreshLayout mSwipeRefreshContainer;
    private static final String EXTRA_SHOW_JSON = "com.altano.foodheroasia.show_json";
    private Playlist mShow;
    /**
     * The same list instance is handed to the Adapter, so entries added or cleared here are what
     * the adapter shows after a notify.
     */
    protected List<Video> mEpisodes;

    private static String TAG = "ShowDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_show_detail);
        super.onCreate(savedInstanceState);

        // Reads back the JSON that newIntent stores under the same key.
        String json = getIntent().getStringExtra(EXTRA_SHOW_JSON);
        Gson gson = new Gson();
        mShow = gson.fromJson(json, Playlist.class);
        setToolbarTitle(mShow.getTitle());

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null)
            supportActionBar.setDisplayHomeAsUpEnabled(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mSwipeRefreshContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_container);
        if (mSwipeRefreshContainer != null) {
            mSwipeRefreshContainer.setColorSchemeResources(R.color.colorPrimary);
            // A pull to refresh clears the last-page flag and asks for page 1. fetchEpisodes
            // treats this as a refresh only after a first page has arrived.
            mSwipeRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    mIsLastPage = false;
                    fetchEpisodes(1);
                }
            });
        }
        // When canSwipeRefresh is true, this registers a listener with the same behaviour,
        // replacing the one set above. SwipeRefreshLayout keeps a single listener.
        mSwipeRefreshContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_container);
        if (mSwipeRefreshContainer != null) {
            mSwipeRefreshContainer.setColorSchemeResources(R.color.colorPrimary);
            if (canSwipeRefresh) {
                mSwipeRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        mIsLastPage = false;
                        fetchEpisodes(1);
                    }
                });
            }
        }
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging starts only when no footer is pending and the end of the list has not
                // been reached.
                if (!mIsLoading && !mIsLastPage) {
                    // Fires when the last adapter position is fully visible. For example, a header
                    // plus 10 episodes gives a count of 11, so position 10 must be completely on
                    // screen.
                    if (mLayoutManager.findLastCompletelyVisibleItemPosition() == mAdapter.getItemCount() - 1) {
                        // The footer added here sets mIsLoading, so later scroll events skip this
                        // block until the response removes the footer.
                        mAdapter.addLoading();
                        // Brings the new spinner row into view so the user sees that loading has
                        // started.
                        mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
                        fetchEpisodes(mPage);
                    }
                }
            }
        });
        // The paging state is reset only after the listeners exist; no response can arrive before
        // fetchEpisodes below is called.
        mIsLoading = false;
        mIsLastPage = false;
        mEpisodes = new ArrayList<>();
        mAdapter = new Adapter(mEpisodes);
        mRecyclerView.setAdapter(mAdapter);
        // No notify is needed because the adapter was only just attached. The call also sets
        // mIsLoading, so the scroll listener waits for page 1, and the first render shows the
        // header and the spinner.
        mAdapter.addLoading(false);
        fetchEpisodes(1);
    }

    /**
     * Requests one page of this show's episodes and merges the result into mEpisodes from the
     * Retrofit callback. Normal pages are appended, while a refreshed page 1 only prepends its
     * unseen leading items.
     */
    protected void fetchEpisodes(final int page) {

        // Page 1 counts as a refresh only after an earlier load has succeeded. On the initial call
        // mPage is 0, so this is false. After page 1 arrives mPage is 2, so a later pull to
        // refresh gives true.
        final boolean isRefreshingItems = page == 1 && mPage > 1;

        App.getApiService(getApplicationContext()).listShowEpisodes(mShow.getId(), page).enqueue(new Callback<ApiService.Response<List<Video>>>() {
            @Override
            public void onResponse(Call<ApiService.Response<List<Video>>> call, Response<ApiService.Response<List<Video>>> response) {
                if (response.isSuccessful()) {
                    List<Video> items = response.body().getData();
                    // A refresh keeps mPage, so scrolling continues from the deepest page already
                    // reached. For example, after pages 1 to 3 mPage stays 4.
                    if (!isRefreshingItems) mPage = page + 1;
                    if (items != null && items.size() > 0) {
                        if (!isRefreshingItems) {
                            // Drops the trailing footer without a notify, since the notify below
                            // covers both the removal and the appended episodes.
                            mAdapter.removeLoading(false);
                            mEpisodes.addAll(items);
                            mAdapter.notifyDataSetChanged();
                            // Only the initial page 1 records ids. Later pages are never compared
                            // by extractNewItems.
                            if (page == 1)
                                setFirstPageIds(items);
                        }
                        else {
                            // Episodes before the first known id. For example, known ids [a, b]
                            // and a response [x, y, a, b] give [x, y].
                            List newItems = extractNewItems(items);
                            if (newItems == null) {
                                // reset the list
                                mEpisodes.clear();
                                mEpisodes.addAll(items);
                                mAdapter.notifyDataSetChanged();
                            }
                            else if (newItems.size() > 0) {
                                // Prepended in server order. Their ids are then recorded, so the
                                // next refresh stops at them too.
                                mEpisodes.addAll(0, newItems);
                                setFirstPageIds(newItems);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        // An empty or null page ends paging: the footer is removed with a notify,
                        // and the scroll listener stops asking. This also happens when a refresh
                        // returns no items.
                        mAdapter.removeLoading();
                        mIsLastPage = true;
                    }

                    // The refresh spinner is cleared here on a successful response, and in
                    // onFailure on a failed one.
                    if (mSwipeRefreshContainer.isRefreshing()) {
                        mSwipeRefreshContainer.setRefreshing(false);
                    }
                } else {
                    // An unsuccessful HTTP status takes the same path as a network failure, with a
                    // null throwable.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<ApiService.Response<List<Video>>> call, Throwable t) {
                // The footer goes and the spinner stops; paging waits for a pull to refresh, or the
                // emptied end of the list would ask again at once.
                if (mIsLoading) {
                    mAdapter.removeLoading();
                    mIsLastPage = true;
                }
                mSwipeRefreshContainer.setRefreshing(false);
                Toast.makeText(getApplicationContext(), "Could not load the list. Please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Appends ids and never clears them: those of the initial page 1, then those a refresh
     * prepends.
     */
    protected void setFirstPageIds(List items) {
        for (Object item : items) {
            mFirstPageIds.add(((BaseModel)item).getId());
        }
    }

    /**
     * Walks items in order and stops at the first one whose id is in mFirstPageIds, returning the
     * items before it. If no id matches, every item is returned. If the very first item matches,
     * the result is empty.
     */
    protected List extractNewItems(List items) {
        List newItems = new ArrayList<BaseModel>();
        for (Object item : items) {
            BaseModel model = (BaseModel)item;
            if (mFirstPageIds.contains(model.getId()))
                break;
            newItems.add(model);
        }
        return newItems;
    }

    /**
     * Stores the show as JSON under the extra key that onCreate reads, so the new activity works
     * on its own deserialized Playlist.
     */
    public static Intent newIntent(Context packageContext, Playlist show) {
        Intent i = new Intent(packageContext, ShowDetailActivity.class);
        i.putExtra(EXTRA_SHOW_JSON, new Gson().toJson(show));
        return i;
    }

    /**
     * The header row. Its mShow is filled in by onBindViewHolder, not by this constructor.
     */
    protected class HeaderViewHolder extends RecyclerView.ViewHolder {
        public Playlist mShow;
        public ImageView mShowHeaderImageView;
        public TextView mShowDescriptionTextView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            mShowHeaderImageView = (ImageView) itemView.findViewById(R.id.show_header_image);
            mShowDescriptionTextView = (TextView) itemView.findViewById(R.id.show_description);
        }
    }

    /**
     * Holds the footer spinner row. Its view is tinted in onCreateViewHolder and needs no binding.
     */
    protected class ProgressBarViewHolder extends RecyclerView.ViewHolder {
        public ProgressBarViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One episode row. mEpisode is set on each bind, then replaced by server data before each
     * action and after each successful toggle.
     */
    protected class EpisodeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView mImageView;
        public TextView mTitleTextView;
        public Video mEpisode;
        public ImageButton mItemMenuButton;

        public EpisodeViewHolder(View itemView) {
            super(itemView);

            mImageView = (ImageView) itemView.findViewById(R.id.episode_list_item_image_view);
            mTitleTextView = (TextView) itemView.findViewById(R.id.episode_list_item_title_text_view);
            mItemMenuButton = (ImageButton) itemView.findViewById(R.id.item_menu_button);
            // The row and its menu button share this listener, and handleOnClick tells them apart
            // by view type.
            itemView.setOnClickListener(this);
            mItemMenuButton.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // Fetches the latest video state before acting, so menu titles and toggles reflect the
            // server. If that request fails, a message says so; if it is
            // unsuccessful, the click does nothing.
            updateItemDataBeforeAction(new Callable() {
                @Override
                public Object call() throws Exception {
                    handleOnClick(v);
                    return null;
                }
            });
        }

        /**
         * The ImageButton check picks out the menu button, which opens the actions popup. Any
         * other clicked view opens the episode screen.
         */
        public void handleOnClick(View v) {
            if (v instanceof ImageButton) {
                PopupMenu popup = new PopupMenu(ShowDetailActivity.this, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.episode_actions, popup.getMenu());
                // The titles come from the state fetched just before this call, so Like or Unlike
                // and the other labels match the server.
                updateMenuItemTitles(popup.getMenu());
                popup.show();
                // The listener is set after show(), but menu clicks can only arrive later on the
                // main thread, so none are missed.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch(item.getItemId()) {
                            case R.id.menu_item_like:
                                // Sends the opposite of the current like flag. Only this holder's
                                // mEpisode is replaced with the returned video; the shared list
                                // keeps its older object, and the next click fetches fresh state
                                // anyway. Network failures are ignored.
                                if (App.userIsLoggedIn) {
                                    App.getApiService(ShowDetailActivity.this)
                                            .likeOrUnlikeVideo(mEpisode.getId(), new ApiService.UpdateVideoLikeStatusRequest(!mEpisode.isLikedByUser()))
                                            .enqueue(new Callback<ApiService.Response<Video>>() {
                                                @Override
                                                public void onResponse(Call<ApiService.Response<Video>> call, Response<ApiService.Response<Video>> response) {
                                                    if (response.isSuccessful()) {
                                                        mEpisode = response.body().getData();
                                                        Toast toast = Toast.makeText(ShowDetailActivity.this, mEpisode.isLikedByUser() ? "The video has been liked" : "The video has been unliked", Toast.LENGTH_SHORT);
                                                        toast.show();
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<ApiService.Response<Video>> call, Throwable t) {

                                                }
                                            });
                                }
                                else {
                                    App.displayLoginDialog(ShowDetailActivity.this);
                                }
                                return true;
                            // Same pattern as like, toggling watch-later membership and sending a
                            // login prompt to guests.
                            case R.id.menu_item_bookmark:
                                if (App.userIsLoggedIn) {
                                    App.getApiService(ShowDetailActivity.this)
                                            .addOrRemoveVideoFromWatchlist(mEpisode.getId(), new ApiService.UpdateVideoBookmarkStatusRequest(!mEpisode.isInUserWatchlist()))
                                            .enqueue(new Callback<ApiService.Response<Video>>() {
                                                @Override
                                                public void onResponse(Call<ApiService.Response<Video>> call, Response<ApiService.Response<Video>> response) {
                                                    if (response.isSuccessful()) {
                                                        mEpisode = response.body().getData();
                                                        Toast toast = Toast.makeText(ShowDetailActivity.this, mEpisode.isInUserWatchlist() ? "The video has been added to Watch Later" : "The video has been removed from Watch Later", Toast.LENGTH_SHORT);
                                                        toast.show();
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<ApiService.Response<Video>> call, Throwable t) {

                                                }
                                            });
                                } else {
                                    App.displayLoginDialog(ShowDetailActivity.this);
                                }
                                return true;
                            // Same pattern again, toggling favorites membership.
                            case R.id.menu_item_favorite:
                                if (App.userIsLoggedIn) {
                                    App.getApiService(ShowDetailActivity.this)
                                            .addOrRemoveVideoFromFavorites(mEpisode.getId(), new ApiService.UpdateVideoFavoriteStatusRequest(!mEpisode.isInUserFavorites()))
                                            .enqueue(new Callback<ApiService.Response<Video>>() {
                                                @Override
                                                public void onResponse(Call<ApiService.Response<Video>> call, Response<ApiService.Response<Video>> response) {
                                                    if (response.isSuccessful()) {
                                                        mEpisode = response.body().getData();
                                                        Toast toast = Toast.makeText(ShowDetailActivity.this, mEpisode.isInUserFavorites() ? "The video has been added to Favorites" : "The video has been removed from Favorites", Toast.LENGTH_SHORT);
                                                        toast.show();
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<ApiService.Response<Video>> call, Throwable t) {

                                                }
                                            });
                                } else {
                                    App.displayLoginDialog(ShowDetailActivity.this);
                                }
                                return true;
                            case R.id.menu_item_share:
                                // This generic share intent is only used to find apps and as the
                                // fallback when no matching app is installed.
                                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("Check out this video. %s", mEpisode.getPermalink()));
                                PackageManager pm = getPackageManager();
                                List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
                                List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
                                // Show only Facebook & Twitter
                                for (int i = 0; i< resInfo.size(); i++) {
                                    ResolveInfo ri = resInfo.get(i);
                                    String packageName = ri.activityInfo.packageName;
                                    if (packageName.contains("twitter") || packageName.contains("facebook")) {
                                        Intent intent = new Intent();
                                        intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.setType("text/plain");
                                        intent.putExtra(Intent.EXTRA_TEXT, String.format("Check out this video. %s", mEpisode.getPermalink()));
                                        // The label and icon come from the resolved activity, so
                                        // each chooser entry looks like that app.
                                        intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                                    }
                                }

                                Intent openInChooser;
                                if (intentList.size() > 0) {
                                    // The chooser needs one target intent. The last match becomes
                                    // it and is removed from the list, and the rest are passed as
                                    // initial intents. With matches [A, B, C], C is the target and
                                    // A and B are the extras.
                                    openInChooser = Intent.createChooser(intentList.get(intentList.size() - 1), "Share with");
                                    intentList.remove(intentList.size() - 1);
                                    LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
                                    openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
                                }
                                else {
                                    // With no matching app, every app that accepts plain text is
                                    // offered.
                                    openInChooser = Intent.createChooser(shareIntent, "Share with");
                                }
                                startActivity(openInChooser);
                                return true;
                        }
                        // Menu ids not listed above are reported as not handled.
                        return false;
                    }
                });
            }
            else {
                // Uses this holder's mEpisode, which was just refreshed by
                // updateItemDataBeforeAction.
                Intent i = EpisodeDetailActivity.newIntent(getApplicationContext(), mEpisode);
                i.putExtra("com.altano.foodheroasia.parent_activity_class_name", "ShowDetailActivity");
                startActivity(i);
            }
        }

        /**
         * Each title names the action a tap would take, based on the current flags. For example, a
         * video that is already liked shows Unlike.
         */
        public void updateMenuItemTitles(Menu menu) {
            menu.findItem(R.id.menu_item_like).setTitle(mEpisode.isLikedByUser() ? "Unlike" : "Like");
            menu.findItem(R.id.menu_item_bookmark).setTitle(mEpisode.isInUserWatchlist() ? "Remove from Watch Later" : "Add to Watch Later");
            menu.findItem(R.id.menu_item_favorite).setTitle(mEpisode.isInUserFavorites() ? "Remove from Favorites" : "Add to Favorites");
        }

        /**
         * Calls completion only after a successful fetch, and replaces mEpisode first so the
         * completion sees server state. An unsuccessful status does neither of these and shows
         * nothing.
         */
        public void updateItemDataBeforeAction(final Callable completion) {
            App.getApiService(ShowDetailActivity.this)
                    .getVideo(mEpisode.getId())
                    .enqueue(new Callback<ApiService.Response<Video>>() {
                        @Override
                        public void onResponse(Call<ApiService.Response<Video>> call, Response<ApiService.Response<Video>> response) {
                            if (response.isSuccessful()) {
                                mEpisode = response.body().getData();
                                // Any exception from the completion is logged.
                                try {
                                    // The completion runs on the main thread, where Retrofit
                                    // delivers callbacks, so it can show a popup or start an
                                    // activity.
                                    completion.call();
                                } catch (Exception e) {
                                    Log.e(TAG, "Row action failed", e);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ApiService.Response<Video>> call, Throwable t) {
                            Toast.makeText(App.getContext(), "Could not load the video. Please try again.", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Rows are laid out as the header at 0, then one row per list entry, with null entries drawn
     * as the footer spinner.
     */
    protected class Adapter extends RecyclerView.Adapter {

        protected List<Video> mEpisodes;

        /**
         * This constructor gives the adapter its own empty list, separate from the activity's
         * mEpisodes.
         */
        public Adapter() {
            mEpisodes = new ArrayList<Video>();
        }

        /**
         * Keeps the caller's list by reference, so the activity and the adapter see the same
         * entries.
         */
        public Adapter(List<Video> episodes) {
            mEpisodes = episodes;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            switch(viewType) {
                case VIEW_TYPE_HEADER:
                    holder = new HeaderViewHolder(getLayoutInflater().inflate(R.layout.fragment_show_detail_header, parent, false));
                    break;
                case VIEW_TYPE_FOOTER:
                    View progressBarView = getLayoutInflater().inflate(R.layout.fragment_list_loading_progress_bar, parent, false);
                    ProgressBar pb = (ProgressBar) progressBarView.findViewById(R.id.recycler_view_progress_bar);
                    // Tints the indeterminate spinner with the primary colour. SRC_IN keeps the
                    // drawable's shape and replaces its colour.
                    pb.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                    holder = new ProgressBarViewHolder(progressBarView);
                    break;
                default:
                    holder = new EpisodeViewHolder(getLayoutInflater().inflate(R.layout.fragment_show_episode_list_item, parent, false));
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The header always binds from the activity's mShow: the long description, and the
            // image loaded through Glide.
            if (getItemViewType(position) == VIEW_TYPE_HEADER) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                headerViewHolder.mShow = mShow;
                headerViewHolder.mShowDescriptionTextView.setText(headerViewHolder.mShow.getLongDescription());
                Glide.with(ShowDetailActivity.this).load(headerViewHolder.mShow.getImagelUrl()).into(headerViewHolder.mShowHeaderImageView);
            }
            // Footer rows fail both checks and are left unbound.
            if (getItemViewType(position) == VIEW_TYPE_EPISODE) {
                EpisodeViewHolder episodeViewHolder = null;
                // A holder that is not an episode row leaves this row unbound instead of throwing.
                try {
                    episodeViewHolder = (EpisodeViewHolder) holder;
                } catch (ClassCastException e) {
                    return;
                }
                if (episodeViewHolder != null) {
                    // Position 1 maps to list index 0 because the header takes position 0.
                    episodeViewHolder.mEpisode = mEpisodes.get(position - 1);
                    episodeViewHolder.mTitleTextView.setText(episodeViewHolder.mEpisode.getTitle());
                    Glide.with(ShowDetailActivity.this).load(episodeViewHolder.mEpisode.getThumbnailUrl()).into(episodeViewHolder.mImageView);
                }
            }
        }

        @Override
        public int getItemCount() {
            // One extra row for the header; a pending footer is already counted as its null entry.
            // For example, two episodes plus a footer give 3 + 1 = 4.
            return getItemList().size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0)
                return VIEW_TYPE_HEADER;
            // For example, with the list [v1, null], position 1 is an episode and position 2 is
            // the footer.
            return getItemList().get(position - 1) != null ? VIEW_TYPE_EPISODE : VIEW_TYPE_FOOTER;
        }

        /**
         * Every count, view type and footer change goes through this method to reach the rows.
         */
        public List<Video> getItemList() {
            return mEpisodes;
        }

        public void addLoading() {
            addLoading(true);
        }

        /**
         * The null entry is the footer. mIsLoading, an activity field, is set in the same step, so
         * the scroll listener cannot add a second footer.
         */
        public void addLoading(boolean shouldNotifyDataSetChanged) {
            getItemList().add(null);
            mIsLoading = true;
            if (shouldNotifyDataSetChanged)
                notifyDataSetChanged();
        }

        public void removeLoading() {
            removeLoading(true);
        }

        /**
         * Always clears mIsLoading, even when there is no footer to take out.
         */
        public void removeLoading(boolean shouldNotifyDataSetChanged) {
            mIsLoading = false;
            // Removes the null placeholder added by addLoading when it is last; after a refresh
            // there is none.
            if (getItemList() != null && !getItemList().isEmpty() && getItemList().get(getItemList().size() - 1) == null) {
                getItemList().remove(getItemList().size() - 1);
                if (shouldNotifyDataSetChanged)
                    notifyDataSetChanged();
            }
        }
    }

    /**
     * Built from the show title. For example, a show titled Noodles gives "Show: Noodles".
     */
    @Override
    public String getScreenName() {
        return String.format("Show: %s", mShow.getTitle());
    }
}
