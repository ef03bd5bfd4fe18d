/*
 * Shows the signed-in user's watch history as a paged list of episodes, loaded from the API one
 * page at a time into mItems, which the adapter shares by reference. onCreateView builds the list
 * and adapter, adds a loading row and requests page 1. fetchItems either appends a page and
 * advances mPage, or, when page 1 is asked for again after later pages have loaded, merges newer
 * items in at the top. Each row keeps its own Video, and every click first reloads it from the
 * server. The click then either opens the detail screen or shows a popup whose like, watch-later
 * and favorite actions send the opposite of the current flag and keep the server's reply.
 */
package com.altano.foodheroasia.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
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
import com.altano.foodheroasia.events.Event;
import com.altano.foodheroasia.events.EventDispatcher;
import com.altano.foodheroasia.models.BaseModel;
import com.altano.foodheroasia.models.Video;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HistoryTabTableFragment extends BaseTabTableFragment {
    private static String TAG = "FavoriteTabTableFragment";

    /**
     * Loaded episodes in display order. The same list object is handed to the Adapter, so adding
     * to or clearing it changes what the adapter shows once notifyDataSetChanged is called.
     */
    protected List<BaseModel> mItems;

    /**
     * Row holder for one episode. Both the whole row and its menu button send clicks to the one
     * onClick, and handleOnClick tells them apart by the clicked view's type.
     */
    protected class EpisodeViewHolder extends ItemViewHolder implements View.OnClickListener {
        public ImageView mImageView;
        public TextView mTitleTextView;
        public ImageButton mItemMenuButton;

        /**
         * Set on bind, then replaced by the server's copy after each reload or successful toggle,
         * so menu titles and later toggles read the newest flags. The entry in mItems is not
         * replaced, so rebinding the row brings back the listed copy.
         */
        public Video mEpisode;

        public EpisodeViewHolder(View itemView) {
            super(itemView);

            mImageView = (ImageView) itemView.findViewById(R.id.episode_list_item_image_view);
            mTitleTextView = (TextView) itemView.findViewById(R.id.episode_list_item_title_text_view);
            mItemMenuButton = (ImageButton) itemView.findViewById(R.id.item_menu_button);

            itemView.setOnClickListener(this);
            mItemMenuButton.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // Reloads the episode from the server before acting, so menu titles and toggle
            // requests use current state. If that request fails, a message says so; if it is
            // unsuccessful, the click does nothing.
            updateItemDataBeforeAction(new Callable() { public Object call() throws Exception { handleOnClick(v); return null; } });
        }

        public void handleOnClick(View v) {
            // A click on the menu button (an ImageButton) opens the popup; any other clicked view,
            // such as the row itself, opens the detail screen.
            if (v instanceof ImageButton) {
                PopupMenu popup = new PopupMenu(getContext(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.episode_actions, popup.getMenu());
                // Titles come from mEpisode, which has just been reloaded, so for example "Unlike"
                // appears only when the server says the user already likes the video.
                updateMenuItemTitles(popup.getMenu());
                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Starts as true, and only ids outside this switch reach default and
                        // return false, leaving the selection unhandled.
                        boolean handled = true;

                        switch (item.getItemId()) {
                            case R.id.menu_item_like:
                                // Toggles need a signed-in user; otherwise the login dialog is
                                // shown and no request is sent.
                                if (App.userIsLoggedIn) {
                                    App.getApiService(getContext())
                                            .likeOrUnlikeVideo(
                                                    mEpisode.getId(),
                                                    new ApiService.UpdateVideoLikeStatusRequest(!mEpisode.isLikedByUser())
                                            )
                                            .enqueue(new Callback<ApiService.Response<Video>>() {
                                                @Override
                                                public void onResponse(Call<ApiService.Response<Video>> call, Response<ApiService.Response<Video>> response) {
                                                    if (response.isSuccessful()) {
                                                        // The reply becomes the row's episode, so the toast
                                                        // below and the next popup read the updated flag.
                                                        mEpisode = response.body().getData();

                                                        Toast.makeText(
                                                                App.getContext(),
                                                                mEpisode.isLikedByUser() ?  "The video has been liked" : "The video has been unliked",
                                                                Toast.LENGTH_SHORT
                                                        ).show();
                                                    }
                                                }


                                                // A failed toggle shows nothing and leaves mEpisode
                                                // as it was.
                                                @Override
                                                public void onFailure(Call<ApiService.Response<Video>> call, Throwable t) {

                                                }
                                            });
                                } else {
                                    App.displayLoginDialog(getActivity());
                                }
                                break;
                            case R.id.menu_item_bookmark:
                                if (App.userIsLoggedIn) {
                                    App.getApiService(getContext())
                                            .addOrRemoveVideoFromWatchlist(
                                                    mEpisode.getId(),
                                                    new ApiService.UpdateVideoBookmarkStatusRequest(!mEpisode.isInUserWatchlist())
                                            )
                                            .enqueue(new Callback<ApiService.Response<Video>>() {
                                                @Override
                                                public void onResponse(Call<ApiService.Response<Video>> call, Response<ApiService.Response<Video>> response) {
                                                    if(response.isSuccessful()) {
                                                        mEpisode = response.body().getData();

                                                        Toast.makeText(
                                                                App.getContext(),
                                                                mEpisode.isInUserWatchlist() ?  "The video has been added to Watch Later" : "The video has been removed from Watch Later",
                                                                Toast.LENGTH_SHORT
                                                        ).show();

                                                        // Sent only after a successful response, so other
                                                        // listeners can reload the watch-later list; the
                                                        // like toggle sends no event.
                                                        EventDispatcher.getInstance().dispatchEvent(new Event("com.altano.foodheroasia.events.bookmark_list_changed"));
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<ApiService.Response<Video>> call, Throwable t) {

                                                }
                                            });
                                } else {
                                    App.displayLoginDialog(getActivity());
                                }
                                break;
                            case R.id.menu_item_favorite:
                                if (App.userIsLoggedIn) {
                                    App.getApiService(getContext())
                                            .addOrRemoveVideoFromFavorites(
                                                    mEpisode.getId(),
                                                    new ApiService.UpdateVideoFavoriteStatusRequest(!mEpisode.isInUserFavorites())
                                            )
                                            .enqueue(new Callback<ApiService.Response<Video>>() {
                                                @Override
                                                public void onResponse(Call<ApiService.Response<Video>> call, Response<ApiService.Response<Video>> response) {
                                                    if(response.isSuccessful()) {
                                                        mEpisode = response.body().getData();

                                                        Toast.makeText(
                                                                App.getContext(),
                                                                mEpisode.isInUserFavorites() ?  "The video has been added to Favorites" : "The video has been removed from Favorites",
                                                                Toast.LENGTH_SHORT
                                                        ).show();

                                                        // Sent only after a successful response, so other
                                                        // listeners can reload the favorites list.
                                                        EventDispatcher.getInstance().dispatchEvent(new Event("com.altano.foodheroasia.events.favorite_list_changed"));
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<ApiService.Response<Video>> call, Throwable t) {

                                                }
                                            });
                                } else {
                                    App.displayLoginDialog(getActivity());
                                }
                                break;
                            case R.id.menu_item_share:
                                // Generic share intent, used as the chooser target only when no
                                // matching app is found below.
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("Check out this video. %s", mEpisode.getPermalink()));

                                PackageManager pm = getActivity().getPackageManager();
                                List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
                                List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
                                // Keeps only resolved activities whose package name contains
                                // "twitter" or "facebook", wrapping each in an explicit intent
                                // that carries that app's own label and icon.
                                for (int i = 0; i < resInfo.size(); i++) {
                                    ResolveInfo resolveInfo = resInfo.get(i);
                                    String packageName = resolveInfo.activityInfo.packageName;
                                    if (packageName.contains("twitter") || packageName.contains("facebook")) {
                                        Intent intent = new Intent();
                                        intent.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.setType("text/plain");
                                        intent.putExtra(Intent.EXTRA_TEXT, String.format("Check out this video. %s", mEpisode.getPermalink()));
                                        intentList.add(new LabeledIntent(intent, packageName, resolveInfo.loadLabel(pm), resolveInfo.icon));
                                    }
                                }

                                // convert intentList to array
                                Intent chooser;
                                // createChooser takes one main intent, so the last collected
                                // intent becomes the target and the rest go in as initial intents.
                                // With three matches, the third is the target and the first two
                                // are extras; with one match, the extras array is empty.
                                if (intentList.size() > 0) {
                                    chooser = Intent.createChooser(intentList.get(intentList.size()-1), "Share with");
                                    intentList.remove(intentList.size()-1);

                                    LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);
                                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
                                } else {
                                    // No matching app, so the chooser lists every app that accepts
                                    // plain text.
                                    chooser = Intent.createChooser(shareIntent, "Share with");
                                }

                                startActivity(chooser);
                                break;
                            default:
                                handled = false;
                                break;
                        }

                        return handled;
                    }
                });

            } else {
                // Opens the detail screen with the reloaded episode and passes the hosting
                // activity's simple class name as an extra.
                Intent i = EpisodeDetailActivity.newIntent(getActivity(), mEpisode);
                i.putExtra("com.altano.foodheroasia.parent_activity_class_name", getActivity().getClass().getSimpleName());

                startActivity(i);
            }
        }

        /**
         * Each title names the action a tap would take under the current flags; for example, an
         * episode already in favorites shows "Remove from Favorites".
         */
        public void updateMenuItemTitles(Menu menu) {
            MenuItem likeMenuItem = menu.findItem(R.id.menu_item_like);
            likeMenuItem.setTitle(mEpisode.isLikedByUser() ? "Unlike" : "Like");

            MenuItem bookmarkMenuItem = menu.findItem(R.id.menu_item_bookmark);
            bookmarkMenuItem.setTitle(mEpisode.isInUserWatchlist() ? "Remove from Watch Later" : "Add to Watch Later");

            MenuItem favoriteMenuItem = menu.findItem(R.id.menu_item_favorite);
            favoriteMenuItem.setTitle(mEpisode.isInUserFavorites() ? "Remove from Favorites" : "Add to Favorites");
        }

        /**
         * Loads the episode by id, stores it in mEpisode, then runs completion on the response
         * callback, so the action always works on the fresh copy.
         */
        public void updateItemDataBeforeAction(final Callable completion) {
            App.getApiService(getContext()).getVideo(mEpisode.getId())
                    .enqueue(new Callback<ApiService.Response<Video>>() {
                        @Override
                        public void onResponse(Call<ApiService.Response<Video>> call, Response<ApiService.Response<Video>> response) {
                            if (response.isSuccessful()) {
                                mEpisode = response.body().getData();

                                // An exception thrown by the action is logged under TAG instead of
                                // escaping from the Retrofit callback.
                                try {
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
     * List-item rows get an EpisodeViewHolder; any other view type gets a progress row from the
     * base class.
     */
    protected class Adapter extends BaseTabTableFragment.Adapter<ItemViewHolder> {
        public List<BaseModel> mVideos;

        public Adapter() {
            // Starts with an empty list; onCreateView uses the other constructor so that the
            // adapter shares mItems.
            this(new ArrayList<BaseModel>());
        }

        public Adapter(List<BaseModel> videos) {
            super();
            mVideos = videos;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemViewHolder vh;

            // Any view type other than VIEW_TYPE_LIST_ITEM gets a progress row built by
            // getProgressBarItemView.
            if (viewType == VIEW_TYPE_LIST_ITEM) {
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                View view = layoutInflater.inflate(sViewHolderLayoutResource, parent, false);
                vh = new EpisodeViewHolder(view);
            } else {
                vh = new ProgressBarViewHolder(getProgressBarItemView(getActivity(), parent));
            }

            return vh;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder vh, int position) {
            // Only list-item positions are bound; progress rows carry no episode data.
            if (getItemViewType(position) == VIEW_TYPE_LIST_ITEM) {
                EpisodeViewHolder evh = (EpisodeViewHolder) vh;
                evh.mEpisode = (Video) mVideos.get(position);
                evh.mTitleTextView.setText(evh.mEpisode.getTitle());

                // An empty thumbnail URL shows the placeholder without a Glide load. Setting it
                // explicitly also replaces any image left behind by a recycled row.
                if (!evh.mEpisode.getThumbnailUrl().isEmpty()) {
                    Glide.with(HistoryTabTableFragment.this)
                            .load(evh.mEpisode.getThumbnailUrl())
                            .into(evh.mImageView);
                } else {
                    evh.mImageView.setImageResource(R.drawable.placeholder);
                }
            }
        }

        @Override
        public List<BaseModel> getItemList() {
            return mVideos;
        }
    }

    /**
     * Sets the list, recycler and row layout ids; the row layout is the one inflated in
     * onCreateViewHolder.
     */
    public HistoryTabTableFragment() {
        sListResource = R.layout.fragment_watchlist_list;
        sRecyclerViewResource = R.id.recycler_view;
        sViewHolderLayoutResource = R.layout.fragment_watchlist_list_item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before mRecyclerView is used below.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // A new list each time the view is created, so recreating the view drops earlier items and
        // loading starts again from page 1.
        mItems = new ArrayList<BaseModel>();
        mAdapter = new Adapter(mItems);
        mRecyclerView.setAdapter(mAdapter);
        // The loading row stays until a page with data arrives (removeLoading(false)) or an empty
        // page marks the end of the list.
        mAdapter.addLoading(false);

        fetchItems(1);

        return v;
    }

    @Override
    protected void refreshTabTable() {

    }

    @Override
    protected void fetchItems(final int page) {
        // True only when page 1 is requested after later pages have loaded. mPage holds the next
        // page to fetch: after pages 1 and 2 it is 3, so fetchItems(1) counts as a refresh. On a
        // first load with mPage at 1 or lower it is false.
        final boolean isRefreshingItems = page == 1 && mPage > 1;

        App.getApiService(getActivity().getApplicationContext())
                .getUserHistory(page)
                .enqueue(new Callback<ApiService.Response<List<Video>>>() {
                    @Override
                    public void onResponse(Call<ApiService.Response<List<Video>>> call, Response<ApiService.Response<List<Video>>> response) {
                        if (response.isSuccessful()) {
                            List<Video> items = response.body().getData();
                            // Normal loads advance mPage and a refresh keeps it, so scrolling
                            // later continues after the last page already loaded.
                            if (!isRefreshingItems) mPage = page + 1;

                            if (items != null && items.size() > 0) {
                                if (!isRefreshingItems) {
                                    mAdapter.removeLoading(false);
                                    mItems.addAll(items);
                                    mAdapter.notifyDataSetChanged();

                                    // Keeps the first page for use by later refreshes, which pass
                                    // their results to extractNewItems.
                                    if (page == 1) setFirstPageIds(items);
                                } else {
                                    List<BaseModel> newItems = extractNewItems(items);

                                    // A null result replaces the whole list with this page and
                                    // resets mPage to 2, so paging starts over after page 1. A
                                    // non-null result is prepended, and an empty one changes
                                    // nothing.
                                    if (newItems == null) {
                                        Log.d(TAG, "newItems == null");
                                        mItems.clear();
                                        mItems.addAll(items);
                                        mPage = page + 1;
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        Log.d(TAG, "newItems <> null");
                                        if (newItems.size() > 0) {
                                            mItems.addAll(0, newItems);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }

                                    // After a refresh the first-page record is rebuilt from all of
                                    // mItems, not only from the page just fetched.
                                    setFirstPageIds(mItems);
                                }
                            } else {
                                // A null or empty page removes the loading row and sets
                                // mIsLastPage; a refresh that returns nothing also ends up here.
                                mAdapter.removeLoading();
                                mIsLastPage = true;
                            }

                            // Ends the pull-to-refresh spinner after a successful response.
                            if (mSwipeRefreshContainer.isRefreshing()) {
                                mSwipeRefreshContainer.setRefreshing(false);
                            }
                        } else {
                            // An unsuccessful HTTP status is handled the same way as a network
                            // failure.
                            onFetchFailed();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiService.Response<List<Video>>> call, Throwable t) {
                        onFetchFailed();
                    }
                });
    }
}
