/*
 * Shows the signed-in user's favorite videos as a paged list, and lets each row open, share, or
 * toggle its watch-later, favorite and like state. The fragment owns mItems, and the Adapter holds
 * the same list instance, so every add, clear or remove done by fetchItems, the event callback or
 * a menu action shows in the RecyclerView once the adapter is notified. fetchItems pages through
 * the favorites endpoint. When page 1 is asked for again after more pages have loaded, it merges
 * only the new entries at the top. Each row action first reloads its video from the server, then
 * shows the menu or opens the detail screen from that fresh copy.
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
import com.altano.foodheroasia.events.Event;
import com.altano.foodheroasia.events.EventDispatcher;
import com.altano.foodheroasia.events.IEventHandler;
import com.altano.foodheroasia.models.BaseModel;
import com.altano.foodheroasia.models.Video;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavoriteTabTableFragment extends BaseTabTableFragment {
    /**
     * Backing list, shared by reference with the Adapter built in onCreateView; it is null until
     * then.
     */
    protected List<BaseModel> mItems;
    /**
     * Serves as the log tag and as the key the favorite-change listener is added and removed
     * under, so both calls must use the same value.
     */
    private static String TAG = "FavoriteTabTableFragment";

    /**
     * Sets the page layout, the RecyclerView id and the row layout before any lifecycle call, so
     * they are in place when onCreateView and onCreateViewHolder read them.
     */
    public FavoriteTabTableFragment() {
        sListResource = R.layout.fragment_watchlist_list;
        sRecyclerViewResource = R.id.recycler_view;
        sViewHolderLayoutResource = R.layout.fragment_watchlist_list_item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // super.onCreateView must run first, because mRecyclerView is used right after it.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // A new list is made on each view creation and handed straight to the Adapter, so the two
        // share one instance.
        mItems = new ArrayList<>();
        mAdapter = new Adapter(mItems);
        mRecyclerView.setAdapter(mAdapter);
        // The loading row goes in before page 1 is requested; the response path removes it.
        mAdapter.addLoading(false);
        fetchItems(1);

        // Reload the list from the first page whenever the favorites change
        EventDispatcher.getInstance().addEventListener("com.altano.foodheroasia.events.favorite_list_changed", TAG, new IEventHandler() {
            @Override
            public void callback(Event event) {
                // Resetting mPage to 0 makes the following fetchItems(1) take the first-load path
                // rather than the refresh-merge path, because isRefreshingItems needs mPage above
                // 1. The cleared first-page ids likewise leave nothing to compare against.
                mPage = 0; mIsLastPage = false; 
                mItems.clear();
                mFirstPageIds.clear();
                mRecyclerView.removeAllViews();
                mAdapter.notifyDataSetChanged();
                fetchItems(1);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView, using the same event name and TAG.
        EventDispatcher.getInstance().removeEventListener("com.altano.foodheroasia.events.favorite_list_changed", TAG);
    }

    @Override
    protected void refreshTabTable() {

    }

    @Override
    protected void fetchItems(int page) {
        // Page 1 requested after further pages were loaded means a refresh
        final boolean isRefreshingItems = page == 1 && mPage > 1;

        App.getApiService(App.getContext())
                .getUserFavorites(page)
                .enqueue(new Callback<ApiService.Response<List<Video>>>() {
                    @Override
                    public void onResponse(Call<ApiService.Response<List<Video>>> call, Response<ApiService.Response<List<Video>>> response) {
                        if (response.isSuccessful()) {
                            List<Video> items = response.body().getData();
                            // On a refresh mPage is left alone, so paging carries on after the
                            // pages already shown. For example, with pages 1 and 2 loaded, mPage
                            // stays 3 after a page-1 refresh, while a first load of page 1 moves
                            // it to 2.
                            if (!isRefreshingItems) mPage = page + 1;

                            // An empty or missing page ends paging: the loading row is removed and
                            // mIsLastPage is set.
                            if(items == null || items.size() <= 0) {
                                mAdapter.removeLoading();
                                mIsLastPage = true;
                            } else {
                                if (!isRefreshingItems) {
                                    // First load or a subsequent page
                                    mAdapter.removeLoading(false);
                                    // Appends in server order behind earlier pages; the adapter
                                    // sees the change only after notifyDataSetChanged.
                                    mItems.addAll(items);
                                    mAdapter.notifyDataSetChanged();

                                    // Only page 1 seeds the first-page ids that a later refresh
                                    // compares against.
                                    if (page == 1) {
                                        setFirstPageIds(items);
                                    }
                                } else {
                                    // The refresh path compares the fresh page 1 with the recorded
                                    // first-page ids to find entries not yet shown.
                                    List<BaseModel> newItems = extractNewItems(items);

                                    // A null result makes the fresh page 1 replace the whole list
                                    // and restarts paging at page 2. For example, a refresh with
                                    // ten items loaded and a null result leaves only the page-1
                                    // items and sets mPage to 2.
                                    if (newItems == null) {
                                        mItems.clear();
                                        mItems.addAll(items);
                                        mPage = page + 1;
                                        mAdapter.notifyDataSetChanged();
                                    } else if (newItems.size() > 0) {
                                        // New entries go in at index 0, ahead of everything
                                        // already loaded; an empty result changes nothing.
                                        mItems.addAll(0, newItems);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    // The ids are re-recorded from the whole merged list, so the
                                    // next refresh compares against everything now shown.
                                    setFirstPageIds(mItems);
                                }
                            }

                            // Stops a pull-to-refresh spinner only on a successful response;
                            // failures go through onFetchFailed instead.
                            if (mSwipeRefreshContainer.isRefreshing()) {
                                mSwipeRefreshContainer.setRefreshing(false);
                            }
                        } else {
                            onFetchFailed();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiService.Response<List<Video>>> call, Throwable t) {
                        onFetchFailed();
                    }
                });
    }

    protected class Adapter extends BaseTabTableFragment.Adapter<ItemViewHolder> {
        /**
         * Holds the fragment's mItems when built through the one-argument constructor; the
         * no-argument form starts with its own empty list.
         */
        public List<BaseModel> mVideos;

        public Adapter() {
            this(new ArrayList<BaseModel>());
        }

        public Adapter(List<BaseModel> videos) {
            mVideos = videos;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemViewHolder holder;

            // Rows of VIEW_TYPE_LIST_ITEM get the episode layout; any other view type gets the
            // progress-bar row used while loading.
            if (viewType == VIEW_TYPE_LIST_ITEM) {
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                View view = layoutInflater.inflate(sViewHolderLayoutResource, parent, false);
                holder = new EpisodeViewHolder(view);
            } else {
                holder = new ProgressBarViewHolder(getProgressBarItemView(getActivity(), parent));
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder vh, int position) {

            // Progress rows have nothing to bind, so only list-item positions are cast and filled.
            if (getItemViewType(position) == VIEW_TYPE_LIST_ITEM) {
                EpisodeViewHolder holder = (EpisodeViewHolder) vh;

                // The cast holds because fetchItems fills the list only with Video objects.
                holder.mEpisode = (Video) mVideos.get(position);
                holder.mTitleTextView.setText(holder.mEpisode.getTitle());

                // An empty thumbnail URL shows the placeholder drawable; otherwise Glide loads the
                // image into the row, tied to this fragment's lifecycle.
                if (!holder.mEpisode.getThumbnailUrl().isEmpty()) {
                    Glide.with(FavoriteTabTableFragment.this)
                            .load(holder.mEpisode.getThumbnailUrl())
                            .into(holder.mImageView);
                } else {
                    holder.mImageView.setImageResource(R.drawable.placeholder);
                }
            }
        }

        @Override
        public List<BaseModel> getItemList() {
            return mVideos;
        }
    }

    /**
     * Row holder whose one click handler serves both the whole row and its menu button.
     */
    protected class EpisodeViewHolder extends ItemViewHolder implements View.OnClickListener {
        /**
         * Bound from the list in onBindViewHolder, then replaced by the server's copy after each
         * reload or toggle.
         */
        public Video mEpisode;
        public ImageView mImageView;
        public TextView mTitleTextView;
        public ImageButton mItemMenuButton;

        public EpisodeViewHolder(View itemView) {
            super(itemView);

            mImageView = (ImageView) itemView.findViewById(R.id.episode_list_item_image_view);
            mTitleTextView = (TextView) itemView.findViewById(R.id.episode_list_item_title_text_view);
            mItemMenuButton = (ImageButton) itemView.findViewById(R.id.item_menu_button);

            // Both the row and the menu button report to onClick; handleOnClick tells them apart
            // by whether the view is an ImageButton.
            itemView.setOnClickListener(this);
            mItemMenuButton.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // The action runs only after the video has been reloaded successfully. Toggles and
            // menu titles therefore start from the server's current flags rather than from what
            // was bound. If the reload fails, a message says so.
            updateItemDataBeforeAction(new Callable() {
                @Override
                public Object call() throws Exception {
                    handleOnClick(v);
                    return null;
                }
            });
        }

        public void handleOnClick(View v) {
            // The menu button opens a popup of actions; any other view is the row itself and opens
            // the detail screen.
            if (v instanceof ImageButton) {
                PopupMenu popup = new PopupMenu(getContext(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.episode_actions, popup.getMenu());

                // Titles are set from the freshly loaded flags before the popup is shown, so each
                // one names the action a tap would take.
                updateMenuItemTitles(popup.getMenu());
                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_item_bookmark:
                                // Each toggle needs a logged-in user, or the login dialog opens
                                // instead; either way the item counts as handled.
                                if (App.userIsLoggedIn) {
                                    // The request asks for the opposite of the current watch-later
                                    // flag, and the returned video replaces mEpisode.
                                    App.getApiService(getContext())
                                            .addOrRemoveVideoFromWatchlist(mEpisode.getId(),
                                                new ApiService.UpdateVideoBookmarkStatusRequest(!mEpisode.isInUserWatchlist()))
                                            .enqueue(new Callback<ApiService.Response<Video>>() {
                                                @Override
                                                public void onResponse(Call<ApiService.Response<Video>> call, Response<ApiService.Response<Video>> response) {
                                                    if (response.isSuccessful()) {
                                                        mEpisode = response.body().getData();
                                                        Toast.makeText(
                                                                App.getContext(),
                                                                mEpisode.isInUserWatchlist() ? "The video has been added to Watch Later" : "The video has been removed from Watch Later",
                                                                Toast.LENGTH_SHORT
                                                        ).show();
                                                        // Lists that listen for bookmark changes are told to
                                                        // reload; no row changes in this favorites list.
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

                                return true;

                            case R.id.menu_item_favorite:
                                if (App.userIsLoggedIn) {
                                    // Same toggle pattern as watch-later, using the favorites
                                    // flag.
                                    App.getApiService(getContext())
                                            .addOrRemoveVideoFromFavorites(mEpisode.getId(),
                                                new ApiService.UpdateVideoFavoriteStatusRequest(!mEpisode.isInUserFavorites()))
                                            .enqueue(new Callback<ApiService.Response<Video>>() {
                                                @Override
                                                public void onResponse(Call<ApiService.Response<Video>> call, Response<ApiService.Response<Video>> response) {
                                                    if (response.isSuccessful()) {
                                                        mEpisode = response.body().getData();
                                                        Toast.makeText(
                                                                App.getContext(),
                                                                mEpisode.isInUserFavorites() ? "The video has been added to Favorites" : "The video has been removed from Favorites",
                                                                Toast.LENGTH_SHORT
                                                        ).show();

                                                        // An unfavorited video leaves this list
                                                        if (!mEpisode.isInUserFavorites()) {
                                                            // getAdapterPosition is read when the response
                                                            // arrives, not when the menu opened, so earlier
                                                            // removals are counted. NO_POSITION means the holder
                                                            // no longer maps to a row, and nothing is removed.
                                                            int position = getAdapterPosition();
                                                            if (position != RecyclerView.NO_POSITION) {
                                                                mItems.remove(position);
                                                                mAdapter.notifyItemRemoved(position);
                                                                // Re-records the first-page ids from the shortened
                                                                // list, as the refresh path does after a merge.
                                                                setFirstPageIds(mItems);
                                                            }
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<ApiService.Response<Video>> call, Throwable t) {
                                                }
                                            });
                                } else {
                                    App.displayLoginDialog(getActivity());
                                }

                                return true;

                            case R.id.menu_item_like:
                                if (App.userIsLoggedIn) {
                                    // A like changes nothing in this list; only the toast reports
                                    // the new state.
                                    App.getApiService(getContext())
                                            .likeOrUnlikeVideo(mEpisode.getId(),
                                                    new ApiService.UpdateVideoLikeStatusRequest(!mEpisode.isLikedByUser()))
                                            .enqueue(new Callback<ApiService.Response<Video>>() {
                                                @Override
                                                public void onResponse(Call<ApiService.Response<Video>> call, Response<ApiService.Response<Video>> response) {
                                                    if (response.isSuccessful()) {
                                                        mEpisode = response.body().getData();
                                                        Toast.makeText(
                                                                App.getContext(),
                                                                mEpisode.isLikedByUser() ? "The video has been liked" : "The video has been unliked",
                                                                Toast.LENGTH_SHORT
                                                        ).show();
                                                    }
                                                }

                                                @Override
                                                public void onFailure(Call<ApiService.Response<Video>> call, Throwable t) {
                                                }
                                            });
                                } else {
                                    App.displayLoginDialog(getActivity());
                                }

                                return true;

                            case R.id.menu_item_share:
                                // The generic share intent is kept as the fallback for when no
                                // matching app is found.
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT,
                                        String.format("Check out this video. %s", mEpisode.getPermalink()));

                                PackageManager pm = getActivity().getPackageManager();
                                List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
                                List<LabeledIntent> intentList = new ArrayList<>();

                                // Offer only Twitter and Facebook apps when present
                                for (int i = 0; i < resInfo.size(); i++) {
                                    final ResolveInfo ri = resInfo.get(i);
                                    final String packageName = ri.activityInfo.packageName;

                                    // Each matching activity gets its own explicit copy of the
                                    // share intent, aimed at its component and labelled with its
                                    // package name and the app's label and icon.
                                    if(packageName.contains("twitter") || packageName.contains("facebook")) {
                                        Intent intent = new Intent();
                                        intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.setType("text/plain");
                                        intent.putExtra(Intent.EXTRA_TEXT,
                                                String.format("Check out this video. %s", mEpisode.getPermalink()));
                                        intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                                    }
                                }

                                Intent chooser;

                                // The last matching intent becomes the chooser's main target, and
                                // the rest go in EXTRA_INITIAL_INTENTS. For example, matches A and
                                // B give a chooser for B with A as an extra choice.
                                if (intentList.size() > 0) {
                                    chooser = Intent.createChooser(intentList.get(intentList.size() - 1), "Share with");
                                    intentList.remove(intentList.size() - 1);
                                    LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
                                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
                                } else {
                                    // With no match, the chooser lists the apps that handle the
                                    // plain-text share.
                                    chooser = Intent.createChooser(shareIntent, "Share with");
                                }

                                startActivity(chooser);
                                return true;

                            default:
                                return false;
                        }
                    }
                });
            } else {
                // Tapping the row opens the detail screen for the reloaded episode, passing the
                // current activity's simple class name as the parent.
                Intent i = EpisodeDetailActivity.newIntent(getActivity(), mEpisode);
                i.putExtra("com.altano.foodheroasia.parent_activity_class_name", getActivity().getClass().getSimpleName());
                startActivity(i);
            }
        }

        /**
         * Each title names the opposite of the current flag; for example, a liked video shows
         * Unlike. The episode_actions menu must contain all three ids, since the findItem results
         * are used without a check.
         */
        public void updateMenuItemTitles(Menu menu) {
            menu.findItem(R.id.menu_item_like).setTitle(mEpisode.isLikedByUser() ? "Unlike" : "Like");
            menu.findItem(R.id.menu_item_bookmark).setTitle(mEpisode.isInUserWatchlist() ? "Remove from Watch Later" : "Add to Watch Later");
            menu.findItem(R.id.menu_item_favorite).setTitle(mEpisode.isInUserFavorites() ? "Remove from Favorites" : "Add to Favorites");
        }

        // Reloads the video before running the action so its state is current
        public void updateItemDataBeforeAction(final Callable completion) {
            // The fresh copy replaces mEpisode before completion runs, so the action reads the
            // current flags.
            App.getApiService(getContext())
                    .getVideo(mEpisode.getId())
                    .enqueue(new Callback<ApiService.Response<Video>>() {
                        @Override
                        public void onResponse(Call<ApiService.Response<Video>> call, Response<ApiService.Response<Video>> response) {
                            // A non-successful status runs no action and shows no message; only
                            // onFailure shows the toast.
                            if (response.isSuccessful()) {
                                mEpisode = response.body().getData();

                                // An exception from the action is logged under TAG and not
                                // rethrown, so the callback returns normally.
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
}
