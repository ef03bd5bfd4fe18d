/*
 * Shows the signed-in user's Watch Later (bookmarked) videos as a paged, refreshable list.
 * fetchItems requests a page of bookmarks and merges it into mItems, which is the same list the
 * Adapter binds into EpisodeViewHolder rows, so each change is followed by an adapter notify call.
 * Before a row acts on a tap, its video is fetched again. The menu button then opens a popup for
 * watch later, favorite, like and share, while tapping the row itself opens the detail screen and
 * drops the row 1.5 seconds later. A bookmark_list_changed listener registered in onCreateView
 * resets paging and reloads from page 1, and onDestroyView removes that listener.
 */
package com.altano.foodheroasia.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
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

public class BookmarkTabTableFragment extends BaseTabTableFragment {

    /**
     * Serves as the log tag and as the listener key for EventDispatcher, so the add and remove
     * calls match on this same value.
     */
    private static String TAG = "BookmarkTabTableFragment";

    /**
     * This exact list instance is handed to the Adapter, so every add, remove or clear here
     * changes what the RecyclerView shows and must be followed by a notify call.
     */
    protected List<BaseModel> mItems;

    /**
     * Sets the layout and view ids inherited from BaseTabTableFragment before any view exists, so
     * onCreateViewHolder inflates the watchlist row layout.
     */
    public BookmarkTabTableFragment() {
        sListResource = R.layout.fragment_watchlist_list;
        sRecyclerViewResource = R.id.recycler_view;
        sViewHolderLayoutResource = R.layout.fragment_watchlist_list_item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base call runs first because the lines below use mRecyclerView right away.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // A fresh list is made each time the view is created, so rows from an earlier view are not
        // carried over.
        mItems = new ArrayList<>();
        mAdapter = new Adapter(mItems);
        mRecyclerView.setAdapter(mAdapter);

        // Shows a loading row until the first page arrives; onResponse removes it when items come
        // back.
        mAdapter.addLoading(false);
        // Pages start at 1, and a successful first load sets mPage to 2.
        fetchItems(1);

        // event listener
        EventDispatcher.getInstance().
                addEventListener("com.altano.foodheroasia.events.bookmark_list_changed", TAG, new IEventHandler() {
                    @Override
                    public void callback(Event event) {
                        // Paging state is cleared so the fetch below counts as a first load rather
                        // than a refresh. With mPage at 0, isRefreshingItems (page == 1 && mPage >
                        // 1) is false, so the page is appended to the now empty list.
                        mPage = 0;
                        mIsLastPage = false;
                        mItems.clear();
                        mFirstPageIds.clear();
                        // Existing row views are dropped before the adapter is told its data
                        // changed.
                        mRecyclerView.removeAllViews();
                        mAdapter.notifyDataSetChanged();
                        BookmarkTabTableFragment.this.fetchItems(1);
                    }
                });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters with the same event name and TAG used in onCreateView, so the handler no
        // longer touches this fragment's old view or list.
        EventDispatcher.getInstance().removeEventListener("com.altano.foodheroasia.events.bookmark_list_changed", TAG);
    }

    @Override
    protected void refreshTabTable() {
        // do nothing
    }

    @Override
    protected void fetchItems(final int page) {
        // A request for page 1 after more pages were loaded is a refresh. For example, with pages
        // 1 and 2 loaded, mPage is 3, so fetchItems(1) merges new items at the top instead of
        // appending.
        final boolean isRefreshingItems = (page == 1 && mPage > 1);

        App.getApiService(App.getContext())
                .getUserBookmarks(page)
                .enqueue(new Callback<ApiService.Response<List<Video>>>() {
                    @Override
                    public void onResponse(Call<ApiService.Response<List<Video>>> call, Response<ApiService.Response<List<Video>>> response) {
                        if (response.isSuccessful()) {
                            // append to videos
                            List<Video> items = response.body().getData();
                            // A plain load advances the page counter, while a refresh leaves it
                            // alone so the pages already shown keep their numbering.
                            if (!isRefreshingItems) mPage = page + 1;

                            // A null or empty page is treated as the end of the list.
                            if (items != null && items.size() > 0) {
                                if (!isRefreshingItems) {
                                    mAdapter.removeLoading(false);
                                    mItems.addAll(items);
                                    mAdapter.notifyDataSetChanged();
                                    // The ids of the first page are recorded so a later refresh
                                    // can tell which items are new.
                                    if(page == 1) {
                                        setFirstPageIds(items);
                                    }
                                } else {
                                    // When extractNewItems returns null, the list is replaced by
                                    // the fresh first page and mPage goes back to 2 (page 1 + 1).
                                    // When it returns items, they are prepended at position 0.
                                    // When it returns an empty list, nothing changes.
                                    List<BaseModel> newItems = extractNewItems(items);
                                    if (newItems == null) {
                                        mItems.clear();
                                        mItems.addAll(items);
                                        mPage = page + 1;
                                        mAdapter.notifyDataSetChanged();
                                    } else if (newItems.size() > 0) {
                                        mItems.addAll(0, newItems);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                    // The recorded first-page ids are rebuilt from the whole
                                    // merged list, so the next refresh compares against what is
                                    // now shown.
                                    setFirstPageIds(mItems);
                                }
                            } else {
                                mAdapter.removeLoading();
                                // Flags the list as fully loaded after a page comes back with no
                                // items.
                                mIsLastPage = true;
                            }

                            // The pull-to-refresh spinner is stopped here on a successful
                            // response, and by onFetchFailed on a failed one.
                            if (mSwipeRefreshContainer.isRefreshing()) {
                                mSwipeRefreshContainer.setRefreshing(false);
                            }
                        } else {
                            // An unsuccessful HTTP status and a network failure both end in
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

    /**
     * One row per bookmarked video. Both the whole row and its menu button use this holder as
     * their listener, and handleOnClick tells the two apart by the type of the clicked view.
     */
    protected class EpisodeViewHolder extends ItemViewHolder implements View.OnClickListener {
        /**
         * Set in onBindViewHolder, then replaced by the server's copy after the pre-action fetch
         * and after each toggle request.
         */
        public Video mEpisode;
        public ImageView mImageView;
        public TextView mTitleTextView;
        public ImageButton mItemMenuButton;

        public EpisodeViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.episode_list_item_image_view);
            mTitleTextView = itemView.findViewById(R.id.episode_list_item_title_text_view);
            mItemMenuButton = itemView.findViewById(R.id.item_menu_button);
            // Tapping the row opens the detail screen, while tapping the menu button opens the
            // action popup.
            itemView.setOnClickListener(this);
            mItemMenuButton.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // The video is fetched again before acting, so menu titles and the toggled flags
            // follow the server's current state rather than the bound copy. If that fetch fails,
            // a message says so.
            updateItemDataBeforeAction(new Callable() {
                @Override
                public Object call() throws Exception {
                    handleOnClick(v);
                    return null;
                }
            });
        }

        public void handleOnClick(View v) {
            // Only the menu button is an ImageButton, so any other view here is the row itself.
            if (v instanceof ImageButton) {
                PopupMenu popup = new PopupMenu(getContext(), v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.episode_actions, popup.getMenu());

                // Titles are set from the freshly fetched mEpisode before the popup is shown.
                updateMenuItemTitles(popup.getMenu());

                popup.show();

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each toggle sends the negation of the current flag, and the server's
                        // returned video becomes the new mEpisode.
                        switch (item.getItemId()) {
                            case R.id.menu_item_bookmark:
                                // A user who is not logged in gets the login dialog and no request
                                // is sent.
                                if (App.userIsLoggedIn) {
                                    App.getApiService(getContext())
                                            .addOrRemoveVideoFromWatchlist(
                                                    mEpisode.getId(),
                                                    new ApiService.UpdateVideoBookmarkStatusRequest(!mEpisode.isInUserWatchlist()))
                                            .enqueue(new Callback<ApiService.Response<Video>>() {
                                                @Override
                                                public void onResponse(Call<ApiService.Response<Video>> call, Response<ApiService.Response<Video>> response) {
                                                    if (response.isSuccessful()) {
                                                        mEpisode = response.body().getData();
                                                        Toast.makeText(App.getContext(), mEpisode.isInUserWatchlist() ? "The video has been added to Watch Later" : "The video has been removed from Watch Later", Toast.LENGTH_SHORT).show();

                                                        // This list holds only Watch Later videos, so a
                                                        // video now out of the watchlist loses its row. The
                                                        // position is read again at response time because
                                                        // rows may have shifted, and NO_POSITION means the
                                                        // holder is no longer bound.
                                                        if(!mEpisode.isInUserWatchlist()) {
                                                            int position = getAdapterPosition();
                                                            if (position != RecyclerView.NO_POSITION) {
                                                                mItems.remove(position);
                                                                mAdapter.notifyItemRemoved(position);
                                                                // Keeps the refresh baseline in step with the
                                                                // shortened list.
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
                            case R.id.menu_item_favorite:
                                if (App.userIsLoggedIn) {
                                    App.getApiService(getContext())
                                            .addOrRemoveVideoFromFavorites(
                                                    mEpisode.getId(),
                                                    new ApiService.UpdateVideoFavoriteStatusRequest(!mEpisode.isInUserFavorites()))
                                            .enqueue(new Callback<ApiService.Response<Video>>() {
                                                @Override
                                                public void onResponse(Call<ApiService.Response<Video>> call, Response<ApiService.Response<Video>> response) {
                                                    if (response.isSuccessful()) {
                                                        mEpisode = response.body().getData();
                                                        Toast.makeText(App.getContext(), mEpisode.isInUserFavorites() ? "The video has been added to Favorites" : "The video has been removed from Favorites", Toast.LENGTH_SHORT).show();

                                                        // Post event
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
                                return true;
                            case R.id.menu_item_like:
                                if (App.userIsLoggedIn) {
                                    App.getApiService(getContext())
                                            .likeOrUnlikeVideo(
                                                    mEpisode.getId(),
                                                    new ApiService.UpdateVideoLikeStatusRequest(!mEpisode.isLikedByUser()))
                                            .enqueue(new Callback<ApiService.Response<Video>>() {
                                                @Override
                                                public void onResponse(Call<ApiService.Response<Video>> call, Response<ApiService.Response<Video>> response) {
                                                    if (response.isSuccessful()) {
                                                        // A like change only updates the bound video and
                                                        // shows a toast, so the list itself is untouched.
                                                        mEpisode = response.body().getData();
                                                        Toast.makeText(App.getContext(), mEpisode.isLikedByUser() ? "The video has been liked" : "The video has been unliked", Toast.LENGTH_SHORT).show();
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
                                // This generic intent is used to ask which activities handle
                                // plain-text sends, and it is also the fallback if none of them
                                // match.
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("Check out this video. %s", mEpisode.getPermalink()));

                                PackageManager pm = getActivity().getPackageManager();
                                List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
                                List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
                                for (int i = 0; i < resInfo.size(); i++) {
                                    // Keep only Twitter and Facebook share targets
                                    ResolveInfo ri = resInfo.get(i);
                                    String packageName = ri.activityInfo.packageName;
                                    // Matching is a substring test on the package name of each
                                    // resolved activity.
                                    if(packageName.contains("twitter") || packageName.contains("facebook")) {

                                        Intent targetIntent = new Intent();
                                        // An explicit component aims the intent at that one
                                        // activity, and LabeledIntent carries that app's label and
                                        // icon into the chooser.
                                        targetIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));;
                                        targetIntent.setAction(Intent.ACTION_SEND);
                                        targetIntent.setType("text/plain");
                                        targetIntent.putExtra(Intent.EXTRA_TEXT, String.format("Check out this video. %s", mEpisode.getPermalink()));
                                        intentList.add(new LabeledIntent(targetIntent, packageName, ri.loadLabel(pm), ri.icon));
                                    }
                                }

                                Intent chooser;
                                if(intentList.size() > 0) {
                                    // The last matching intent becomes the chooser's base intent
                                    // and is removed from the list, so it is not offered twice.
                                    // The remaining intents are shown as initial choices. For
                                    // example, two matches A and B give a chooser over B with A as
                                    // an extra entry. With no matches, the chooser lists every
                                    // handler of shareIntent.
                                    chooser = Intent.createChooser(intentList.get(intentList.size() - 1), "Share with");
                                    intentList.remove(intentList.size() - 1);
                                    chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
                                }
                                else
                                    chooser = Intent.createChooser(shareIntent, "Share with");

                                startActivity(chooser);
                                return true;
                            default:
                                return false;

                        }
                    }
                });
            } else {
                Intent i = EpisodeDetailActivity.newIntent(getActivity(), mEpisode);
                // The detail screen receives the simple class name of the host activity.
                i.putExtra("com.altano.foodheroasia.parent_activity_class_name", getActivity().getClass().getSimpleName());
                startActivity(i);

                // new Handler() binds to the current thread's looper. This code runs from the
                // fetch callback in onClick. After 1500 ms the tapped row is removed, using its
                // position as it is at that moment, and nothing is removed if the holder is no
                // longer bound.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            mItems.remove(position);
                            mAdapter.notifyItemRemoved(position);
                            setFirstPageIds(mItems);
                        }
                    }
                }, 1500);

            }
        }

        /**
         * Each title names the action a tap would perform, based on the flag's current value.
         */
        public void updateMenuItemTitles(Menu menu) {
            menu.findItem(R.id.menu_item_like).setTitle(mEpisode.isLikedByUser() ? "Unlike" : "Like");
            menu.findItem(R.id.menu_item_bookmark).setTitle(mEpisode.isInUserWatchlist() ? "Remove from Watch Later" : "Add to Watch Later");
            menu.findItem(R.id.menu_item_favorite).setTitle(mEpisode.isInUserFavorites() ? "Remove from Favorites" : "Add to Favorites");
        }

        /**
         * The fetched video replaces mEpisode before completion runs. Exceptions thrown by
         * completion are logged, and completion never runs when the request fails.
         */
        public void updateItemDataBeforeAction(final Callable completion) {
            App.getApiService(getContext())
                    .getVideo(mEpisode.getId())
                    .enqueue(new Callback<ApiService.Response<Video>>() {
                        @Override
                        public void onResponse(Call<ApiService.Response<Video>> call, Response<ApiService.Response<Video>> response) {
                            // A non-success status skips the completion and shows no toast. Only
                            // onFailure shows a message.
                            if (response.isSuccessful()) {
                                mEpisode = response.body().getData();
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
     * Built in onCreateView around mItems, so mVideos and mItems are the same list.
     */
    protected class Adapter extends BaseTabTableFragment.Adapter<ItemViewHolder> {
        public List<BaseModel> mVideos;

        public Adapter() {
            // Without an argument, the adapter gets its own empty list.
            this(new ArrayList());
        }

        public Adapter(List<BaseModel> videos) {
            super();
            mVideos = videos;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemViewHolder holder;

            // Rows that are not list items are the loading-indicator row.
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

            // Only list-item rows carry data. Progress rows need no binding.
            if (getItemViewType(position) == VIEW_TYPE_LIST_ITEM) {
                EpisodeViewHolder holder = (EpisodeViewHolder) vh;
                // The cast requires every list-item entry in mVideos to be a Video.
                holder.mEpisode = (Video) mVideos.get(position);
                holder.mTitleTextView.setText(holder.mEpisode.getTitle());

                // An empty thumbnail URL shows the placeholder drawable. Otherwise Glide loads the
                // image, tied to this fragment.
                if (!holder.mEpisode.getThumbnailUrl().isEmpty()) {
                    Glide.with(BookmarkTabTableFragment.this)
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
}
