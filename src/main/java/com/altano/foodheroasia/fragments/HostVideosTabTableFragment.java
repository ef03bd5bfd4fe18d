/*
 * Lists one host's videos in pages. Each row can open the video's detail screen or a popup menu to
 * like, add to Watch Later, add to Favorites or share the video. The host arrives as JSON in the
 * fragment arguments, and its id goes into every listHostVideos request. Paging and refresh
 * merging follow the same fetchItems path as the host list, and mItems is one list shared by the
 * fragment and the Adapter. Each row tap first reloads the video through
 * updateItemDataBeforeAction and then runs handleOnClick, so the menu and the toggle requests use
 * the reloaded copy kept in the view holder.
 */
package com.altano.foodheroasia.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.altano.foodheroasia.ApiService;
import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.activities.EpisodeDetailActivity;
import com.altano.foodheroasia.models.BaseModel;
import com.altano.foodheroasia.models.Host;
import com.altano.foodheroasia.models.Video;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HostVideosTabTableFragment extends BaseTabTableFragment {
    protected List<BaseModel> mItems;
    protected Host mHost;

    public HostVideosTabTableFragment()
    {
        sListResource = R.layout.fragment_episode_list;
        sRecyclerViewResource = R.id.episode_list_recycler_view;
        sViewHolderLayoutResource = R.layout.fragment_episode_list_item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold the host JSON under this key, so a fragment created without
        // arguments fails here. mHost is parsed before the first fetchItems call, which needs
        // mHost.getId().
        String hostJson = getArguments().getString("com.altano.foodheroasia.host_json");
        mHost = new Gson().fromJson(hostJson, Host.class);

        View v = super.onCreateView(inflater, container, savedInstanceState);

        mItems = new ArrayList<>();
        mAdapter = new Adapter(mItems);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.addLoading(false);

        fetchItems(1);

        return v;
    }

    @Override
    protected void fetchItems(final int page) {

        // This uses the same refresh test as the host list. With mPage at 2 after the first load,
        // a later page-1 request merges instead of appending.
        final boolean isRefreshingItems = (page == 1 && mPage > 1);

        App.getApiService(getActivity().getApplicationContext()).listHostVideos(mHost.getId(), page).enqueue(new Callback<ApiService.Response<List<Video>>>() {
            @Override
            public void onResponse(Call<ApiService.Response<List<Video>>> call, Response<ApiService.Response<List<Video>>> response) {
                if (response.isSuccessful()) {
                    List<Video> items = response.body().getData();
                    // Loading page 2 sets mPage to 3. A refresh leaves mPage unchanged unless the
                    // table is rebuilt below.
                    if (!isRefreshingItems) mPage = page + 1;

                    if (items != null && items.size() > 0) {
                        if (!isRefreshingItems) {
                            // Load more items
                            mAdapter.removeLoading(false);
                            mItems.addAll(items);
                            mAdapter.notifyDataSetChanged();

                            if (page == 1) {
                                // Set the ids for validating that newer mItems exist
                                setFirstPageIds(items);
                            }

                        } else {
                            // Check if we have to refresh everything
                            List newItems = extractNewItems(items);
                            // A null result rebuilds the table from this page and sets mPage to 2.
                            // A non-empty result is put at the top, and an empty one leaves the
                            // rows as they are.
                            if (newItems == null) {
                                // You have to refresh the whole table
                                mItems.clear();
                                mItems.addAll(items);
                                mPage = page + 1;

                                mAdapter.notifyDataSetChanged();
                            } else if (newItems.size() > 0) {
                                // Insert only the new items
                                mItems.addAll(0, newItems);
                                mAdapter.notifyDataSetChanged();
                            }
                            setFirstPageIds(items);
                        }

                    } else {
                        // No more items: remove the loading indicator
                        mAdapter.removeLoading();
                        // Null or empty data, including an empty refresh, marks the last page.
                        mIsLastPage = true;
                    }

                    if (mSwipeRefreshContainer.isRefreshing()) {
                        mSwipeRefreshContainer.setRefreshing(false);
                    }
                } else {
                    // Unsuccessful responses and transport failures are both handled by
                    // onFetchFailed.
                    onFetchFailed();
                }
            }

            @Override
            public void onFailure(Call<ApiService.Response<List<Video>>> call, Throwable t) {
                onFetchFailed();
            }
        });
    }

    @Override
    protected void refreshTabTable() {

    }

    protected class Adapter extends BaseTabTableFragment.Adapter<BaseTabTableFragment.ItemViewHolder> {

        /**
         * This is the same list object as mItems, so videos the fragment adds show here once the
         * adapter is notified.
         */
        public List<BaseModel> mVideos;

        public Adapter(List<BaseModel> videos) {
            mVideos = videos;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemViewHolder vh;

            // Create a new view
            if (viewType == VIEW_TYPE_LIST_ITEM) {
                LayoutInflater linf = LayoutInflater.from(getActivity());
                View v = linf.inflate(sViewHolderLayoutResource, parent, false);
                vh = new EpisodeViewHolder(v);
            } else {
                vh = new ProgressBarViewHolder(getProgressBarItemView(getActivity(), parent));
            }

            return vh;
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            super.onDetachedFromRecyclerView(recyclerView);
        }

        @Override
        public void onBindViewHolder(ItemViewHolder vh, int position) {
            // Progress rows are not bound. The cast needs a Video at every list-item position of
            // mVideos.
            if (getItemViewType(position) != VIEW_TYPE_LIST_ITEM) {
                // This is not a video item
                return;
            }

            EpisodeViewHolder h = (EpisodeViewHolder) vh;
            h.mEpisode = (Video) mVideos.get(position);
            h.mTitleTextView.setText(h.mEpisode.getTitle());
            h.mShowTitleTextView.setText(h.mEpisode.getShowTitle());

            // A null or empty URL falls back to the placeholder, so Glide only gets non-empty
            // strings.
            if (h.mEpisode.getThumbnailUrl() != null && !h.mEpisode.getThumbnailUrl().isEmpty()) {
                Glide.with(HostVideosTabTableFragment.this)
                        .load(h.mEpisode.getThumbnailUrl())
                        .into(h.mImageView);
            } else {
                h.mImageView.setImageResource(R.drawable.placeholder);
            }
        }

        @Override
        public List<BaseModel> getItemList() {
            return mVideos;
        }
    }

    protected class EpisodeViewHolder extends BaseTabTableFragment.ItemViewHolder implements View.OnClickListener
    {
        /**
         * Set from the adapter list on each bind, then replaced by the server's copy after a
         * reload or a toggle. That copy stays in this holder, and the next bind sets mEpisode from
         * the list again.
         */
        public Video mEpisode;

        public ImageView mImageView;
        public TextView mTitleTextView;
        public TextView mShowTitleTextView;
        public ImageButton mItemMenuButton;

        public EpisodeViewHolder(View v) {
            super(v);

            mImageView = (ImageView) v.findViewById(R.id.episode_list_item_image_view);
            mTitleTextView = (TextView) v.findViewById(R.id.episode_list_item_title_text_view);
            mShowTitleTextView = (TextView) v.findViewById(R.id.episode_list_item_show_title_text_view);
            mItemMenuButton = (ImageButton) v.findViewById(R.id.item_menu_button);

            // The row and its menu button share this listener, and handleOnClick tells them apart
            // by the type of view tapped.
            v.setOnClickListener(this);
            mItemMenuButton.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // Every tap first reloads the video, so the menu titles and the toggle requests use
            // the server's current state. If the reload fails, a message says so; if it is
            // unsuccessful, the tap does nothing.
            updateItemDataBeforeAction(new Callable() {
                // Runs only after a successful reload has replaced mEpisode. Returning null just
                // satisfies Callable.
                @Override
                public Object call() throws Exception {
                    handleOnClick(v);
                    return null;
                }
            });
        }

        // Perform action on valid data
        public void handleOnClick(View v)
        {
            // A tap on an ImageButton is taken as the menu button. A tap on any other view opens
            // the detail screen with the reloaded video.
            if (v instanceof ImageButton) {
                // Handle item clicks

                // Create popup menu for episode actions
                PopupMenu popup = new PopupMenu(getActivity(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.episode_actions, popup.getMenu());

                // Titles come from the reloaded mEpisode. The listener is attached right after
                // show in the same call, before any item can be tapped.
                updateMenuItemTitles(popup.getMenu());

                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Stays false for any item id not listed below, so those items are
                        // reported as not consumed.
                        boolean handled = false;
                        switch (item.getItemId()) {
                            case R.id.menu_item_like:
                                // Each toggle sends the opposite of the current flag, so a video
                                // already liked sends false, which is an unlike. A logged-out user
                                // gets the login dialog instead, and the item still counts as
                                // handled.
                                if (App.userIsLoggedIn) {
                                    // Handle user Like action
                                    App.getApiService(getActivity()).likeOrUnlikeVideo(mEpisode.getId(), new ApiService.UpdateVideoLikeStatusRequest(!mEpisode.isLikedByUser())).enqueue(new Callback<ApiService.Response<Video>>() {
                                        @Override
                                        public void onResponse(Call<ApiService.Response<Video>> call, Response<ApiService.Response<Video>> response) {
                                            if (response.isSuccessful()) {
                                                // The returned video replaces mEpisode, and the
                                                // message reads the new flag. The toast therefore
                                                // reports the server's result, not the value
                                                // requested.
                                                mEpisode = response.body().getData();

                                                String message = mEpisode.isLikedByUser() ? "The video has been liked" : "The video has been unliked";
                                                Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ApiService.Response<Video>> call, Throwable t) {

                                        }
                                    });
                                } else {
                                    // Handle Register/Login action
                                    App.displayLoginDialog(getActivity());
                                }
                                handled = true;
                                break;

                            case R.id.menu_item_bookmark:
                                // Same toggle pattern on the watchlist flag: a video already in
                                // Watch Later sends false.
                                if (App.userIsLoggedIn) {
                                    // Handle user Bookmark action
                                    App.getApiService(getActivity()).addOrRemoveVideoFromWatchlist(mEpisode.getId(), new ApiService.UpdateVideoBookmarkStatusRequest(!mEpisode.isInUserWatchlist())).enqueue(new Callback<ApiService.Response<Video>>() {
                                        @Override
                                        public void onResponse(Call<ApiService.Response<Video>> call, Response<ApiService.Response<Video>> response) {
                                            if (response.isSuccessful()) {
                                                mEpisode = response.body().getData();

                                                String message = mEpisode.isInUserWatchlist() ? "The video has been added to Watch Later" : "The video has been removed from Watch Later";
                                                Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ApiService.Response<Video>> call, Throwable t) {

                                        }
                                    });
                                } else {
                                    // Handle Register/Login action
                                    App.displayLoginDialog(getActivity());
                                }
                                handled = true;
                                break;

                            case R.id.menu_item_favorite:

                                // Same toggle pattern on the favorites flag: a video already in
                                // Favorites sends false.
                                if (App.userIsLoggedIn) {
                                    App.getApiService(getActivity()).addOrRemoveVideoFromFavorites(mEpisode.getId(), new ApiService.UpdateVideoFavoriteStatusRequest(!mEpisode.isInUserFavorites())).enqueue(new Callback<ApiService.Response<Video>>() {
                                        @Override
                                        public void onResponse(Call<ApiService.Response<Video>> call, Response<ApiService.Response<Video>> response) {
                                            if (response.isSuccessful()) {
                                                mEpisode = response.body().getData();

                                                String message = mEpisode.isInUserFavorites() ? "The video has been added to Favorites" : "The video has been removed from Favorites";
                                                Toast.makeText(App.getContext(), message, Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<ApiService.Response<Video>> call, Throwable t) {

                                        }
                                    });
                                } else {
                                    App.displayLoginDialog(getActivity());
                                }
                                handled = true;
                                break;

                            case R.id.menu_item_share:
                                // Handle user Share action

                                List<LabeledIntent> intentList = new ArrayList<>();

                                // A generic plain-text share carrying the permalink. It is used
                                // only when no filtered app matches.
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("Check out this video. %s", mEpisode.getPermalink()));


                                PackageManager pm = getActivity().getPackageManager();
                                // Lists every activity that can take this share. Each one whose
                                // package name contains either fixed substring gets its own
                                // explicit intent aimed at that activity.
                                List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);

                                for (int i = 0; i < resInfo.size(); i++) {
                                    // Extract the i-th intent
                                    ResolveInfo ri = resInfo.get(i);
                                    String packageName = ri.activityInfo.packageName;

                                    if (packageName.contains("twitter") || packageName.contains("facebook")) {

                                        Intent intent = new Intent();
                                        intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.setType("text/plain");
                                        intent.putExtra(Intent.EXTRA_TEXT, String.format("Check out this video. %s", mEpisode.getPermalink()));

                                        // Labeled with the app's own label and icon, so each entry
                                        // looks like the app in the chooser.
                                        LabeledIntent labeledIntent = new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon);
                                        intentList.add(labeledIntent);
                                    }
                                }

                                // Create chooser from found labeled intents
                                Intent chooser;

                                if (intentList.size() > 0) {
                                    // The last labeled intent becomes the chooser's main target
                                    // and is removed from the list; the rest are shown as initial
                                    // intents. With matches A, B and C, the chooser wraps C and
                                    // lists A and B. With no matches, the chooser offers every app
                                    // for the generic intent.
                                    chooser = Intent.createChooser(intentList.get(intentList.size() - 1), "Share with");
                                    intentList.remove(intentList.size() - 1);

                                    // The array is sized to the list left after the removal above.
                                    LabeledIntent [] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);
                                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
                                } else {
                                    chooser = Intent.createChooser(shareIntent, "Share with");
                                }

                                startActivity(chooser);

                                handled = true;
                                break;
                        }
                        return handled;
                    }
                });

            } else {
                // Handle all the clicks except item menu

                Intent i = EpisodeDetailActivity.newIntent(getActivity(), mEpisode);
                i.putExtra("com.altano.foodheroasia.parent_activity_class_name", getActivity().getClass().getSimpleName());
                startActivity(i);
            }
        }

        // Update menu titles
        public void updateMenuItemTitles(Menu menu)
        {
            // Each title names the action a tap would take, so a video in the watchlist shows
            // "Remove from Watch Later". mEpisode must not be null here.
            menu.findItem(R.id.menu_item_like).setTitle(mEpisode.isLikedByUser() ? "Unlike" : "Like");
            menu.findItem(R.id.menu_item_bookmark).setTitle(mEpisode.isInUserWatchlist() ? "Remove from Watch Later" : "Add to Watch Later");
            menu.findItem(R.id.menu_item_favorite).setTitle(mEpisode.isInUserFavorites() ? "Remove from Favorites" : "Add to Favorites");
        }

        // Reload the video before running the action
        public void updateItemDataBeforeAction(final Callable completion)
        {
            // Uses mEpisode's id, so the holder must already be bound. The reload overwrites
            // mEpisode before the completion runs, and that is how handleOnClick and the toggles
            // read current flags.
            App.getApiService(getContext()).getVideo(mEpisode.getId()).enqueue(new Callback<ApiService.Response<Video>>() {
                @Override
                public void onResponse(Call<ApiService.Response<Video>> call, Response<ApiService.Response<Video>> response) {
                    if (response.isSuccessful()) {
                        // A successful response is expected to carry a body; getData is read from
                        // it directly.
                        mEpisode = response.body().getData();

                        try {
                            // Any exception thrown by the completion is caught and logged.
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
}
