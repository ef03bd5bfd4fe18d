/*
 * Shows a paged, pull-to-refresh list of episode videos from the API service, and lets each row
 * open a detail screen or a popup of like, share, watch-later and favorite actions. onCreateView
 * starts the load by calling fetchItems with page 1. The fetch callback either appends a page to
 * mItems or, on a refresh, prepends newer items or replaces the whole list, then notifies the
 * adapter. mItems is the same list the Adapter renders, so a change made in the callback appears
 * after notifyDataSetChanged. Each row holder keeps its Video, reloads it from the server before
 * acting on a tap, and replaces it with the server's reply after each toggle.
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
import com.altano.foodheroasia.models.BaseModel;
import com.altano.foodheroasia.models.Video;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EpisodeTabTableFragment extends BaseTabTableFragment {

    /**
     * Backing list shared with the Adapter built in onCreateView. Changes to it reach the screen
     * only after the adapter is notified.
     */
    protected List<BaseModel> mItems;

    private static String TAG = EpisodeTabTableFragment.class.getSimpleName();

    /**
     * Sets the layout and view ids for this tab. The Adapter inflates sViewHolderLayoutResource
     * for every episode row.
     */
    public EpisodeTabTableFragment() {
        sListResource = R.layout.fragment_episode_list;
        sRecyclerViewResource = R.id.episode_list_recycler_view;
        sViewHolderLayoutResource = R.layout.fragment_episode_list_item;
    }
    
    @Override
    protected void refreshTabTable() {
        
    }

    @Override
    protected void fetchItems(final int page) {

        // Captured before the request, so the callback still knows which mode it is in after mPage
        // changes.
        final boolean isRefreshingItems = (page == 1) && (mPage > 1);

        App.getApiService(getActivity().getApplicationContext()).listEpisodes(page).enqueue(new Callback<ApiService.Response<List<Video>>>() {

            @Override
            public void onResponse(Call<ApiService.Response<List<Video>>> call, Response<ApiService.Response<List<Video>>> response) {
                if (response.isSuccessful()) {
                    List<Video> items = response.body().getData();
                    // Set on every successful load, so after pages 1 to 3 are loaded mPage is 4; a
                    // refresh keeps it unless it replaces the whole list.
                    if (!isRefreshingItems) mPage = page + 1;
                    if ((items != null) && (items.size() > 0)) {
                        if (!isRefreshingItems) {
                            // The loading row must come off before the new items are appended, or
                            // it would sit among them instead of staying at the end.
                            mAdapter.removeLoading(false);
                            mItems.addAll(items);
                            mAdapter.notifyDataSetChanged();
                            // save the first page's items
                            if (page == 1) {
                                setFirstPageIds(items);
                            }
                        } else {
                            // A null result means the latest first page can't be matched against
                            // what is shown, so the list is rebuilt. A non-empty result holds only
                            // the items that are newer than those displayed.
                            List newItems = extractNewItems(items);
                            if (newItems == null) {
                                // pull to refresh, load fully
                                mItems.clear();
                                mItems.addAll(items);
                                // Resets paging after a full replacement. Refreshing with page 1
                                // sets mPage to 2, so the next scroll asks for page 2 again.
                                mPage = page + 1;
                                mAdapter.notifyDataSetChanged();
                            } else if (newItems.size() > 0) {
                                // displayed items are not the latest, load new items
                                mItems.addAll(0, newItems);
                                mAdapter.notifyDataSetChanged();
                            }
                            // Records the latest first page, so the next refresh compares against
                            // it.
                            setFirstPageIds(items);
                        }
                    } else {
                        // no data
                        mAdapter.removeLoading();
                        // An empty or null page marks the end, and this happens in either mode.
                        mIsLastPage = true;
                    }

                    // if currently refreshing, stop the refreshing animation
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view must be created first, because mRecyclerView is used just below.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mItems = new ArrayList<>();
        // The adapter gets mItems itself, not a copy, so items added in fetchItems are the ones it
        // binds.
        mAdapter = new EpisodeTabTableFragment.Adapter(mItems);
        mRecyclerView.setAdapter(mAdapter);

        // The progress bar item is added to list
        mAdapter.addLoading(false);
        // The first page is always requested when the view is created. The loading row added just
        // before it is removed when that page arrives.
        fetchItems(1);
        return view;
    }

    /**
     * Holds one episode row. The whole row and its menu button both send clicks to the same
     * handler.
     */
    protected class EpisodeViewHolder extends ItemViewHolder implements View.OnClickListener {
        /**
         * Set in onBindViewHolder. It is then replaced by the server's copy before each action and
         * after each successful toggle.
         */
        public Video mEpisode;
        public ImageView mImageView;
        public TextView mTitleTextView;
        public TextView mShowTitleTextView;
        public ImageButton mItemMenuButton;

        public EpisodeViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView)itemView.findViewById(R.id.episode_list_item_image_view);
            mTitleTextView = (TextView)itemView.findViewById(R.id.episode_list_item_title_text_view);
            mShowTitleTextView = (TextView)itemView.findViewById(R.id.episode_list_item_show_title_text_view);
            mItemMenuButton = (ImageButton)itemView.findViewById(R.id.item_menu_button);

            itemView.setOnClickListener(this);
            mItemMenuButton.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // The item is fetched from the server before any action, so menu titles and like,
            // bookmark and favorite toggles work from current state. If that fetch fails, a
            // message says so; if it is unsuccessful, the tap does nothing.
            updateItemDataBeforeAction(new Callable() {
                @Override
                public Object call() throws Exception {
                    handleOnClick(v);
                    return null;
                }
            });
        }

        /**
         * Splits on the kind of view clicked. The ImageButton (the menu button) opens the popup of
         * actions, and the row view opens the detail screen.
         */
        public void handleOnClick(View v) {
            if (v instanceof ImageButton) {
                PopupMenu popup = new PopupMenu(getContext(), v);
                MenuInflater menuInflater = popup.getMenuInflater();
                menuInflater.inflate(R.menu.episode_actions, popup.getMenu());

                // update menu item titles
                updateMenuItemTitles(popup.getMenu());

                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_item_like:
                                // Each toggle needs a logged-in user; otherwise the login dialog
                                // is shown and the menu item still counts as handled.
                                if (App.userIsLoggedIn) {
                                    // Sends the opposite of the current flag. If isLikedByUser is
                                    // true, the request carries false and unlikes the video.
                                    App.getApiService(getContext()).likeOrUnlikeVideo(mEpisode.getId(), new ApiService.UpdateVideoLikeStatusRequest(!mEpisode.isLikedByUser())).enqueue(new Callback<ApiService.Response<Video>>() {
                                        @Override
                                        public void onResponse(Call<ApiService.Response<Video>> call, Response<ApiService.Response<Video>> response) {
                                            if (response.isSuccessful()) {
                                                // The reply replaces mEpisode, so the toast text
                                                // comes from the server's new state rather than the
                                                // requested one.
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
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, String.format("Check out this video. %s", mEpisode.getPermalink()));

                                // customise the share dialog
                                PackageManager pm = getActivity().getPackageManager();
                                // Lists every activity that can take a plain-text ACTION_SEND.
                                // Only those whose package name contains one of the two substrings
                                // below get an explicit intent.
                                List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
                                List<LabeledIntent> intentList = new ArrayList<>();

                                for (int i = 0; i < resInfo.size(); i++) {
                                    ResolveInfo ri = resInfo.get(i);
                                    String packageName = ri.activityInfo.packageName;
                                    if (packageName.contains("twitter") || packageName.contains("facebook")) {
                                        Intent intent = new Intent();
                                        intent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.setType("text/plain");
                                        intent.putExtra(Intent.EXTRA_TEXT, shareIntent.getStringExtra(Intent.EXTRA_TEXT));
                                        intentList.add(new LabeledIntent(intent, packageName, ri.loadLabel(pm), ri.icon));
                                    }
                                }

                                Intent openInChooser = null;
                                if (intentList.size() > 0) {
                                    // The last matching app becomes the chooser's target, and the
                                    // rest are passed as initial intents. For example, with three
                                    // matches, the third is the target and the first two are
                                    // extras.
                                    openInChooser = Intent.createChooser(intentList.get(intentList.size() - 1), "Share with");
                                    intentList.remove(intentList.size() - 1);

                                    LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
                                    openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
                                } else {
                                    // When no package matches, the chooser is built over the
                                    // generic share intent, so every app that handles it is
                                    // offered.
                                    openInChooser = Intent.createChooser(shareIntent, "Share with");
                                }

                                startActivity(openInChooser);
                                return true;
                            case R.id.menu_item_bookmark:
                                if (App.userIsLoggedIn) {
                                    App.getApiService(getContext()).addOrRemoveVideoFromWatchlist(mEpisode.getId(), new ApiService.UpdateVideoBookmarkStatusRequest(!mEpisode.isInUserWatchlist())).enqueue(new Callback<ApiService.Response<Video>>() {
                                        @Override
                                        public void onResponse(Call<ApiService.Response<Video>> call, Response<ApiService.Response<Video>> response) {
                                            if (response.isSuccessful()) {
                                                mEpisode = response.body().getData();
                                                Toast.makeText(App.getContext(), mEpisode.isInUserWatchlist() ? "The video has been added to Watch Later" : "The video has been removed from Watch Later", Toast.LENGTH_SHORT).show();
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
                                    App.getApiService(getContext()).addOrRemoveVideoFromFavorites(mEpisode.getId(), new ApiService.UpdateVideoFavoriteStatusRequest(!mEpisode.isInUserFavorites())).enqueue(new Callback<ApiService.Response<Video>>() {
                                        @Override
                                        public void onResponse(Call<ApiService.Response<Video>> call, Response<ApiService.Response<Video>> response) {
                                            if (response.isSuccessful()) {
                                                mEpisode = response.body().getData();
                                                Toast.makeText(App.getContext(), mEpisode.isInUserFavorites() ? "The video has been added to Favorites" : "The video has been removed from Favorites", Toast.LENGTH_SHORT).show();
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
                            default:
                                return false;
                        }
                    }
                });
            } else {
                Intent i = EpisodeDetailActivity.newIntent(getActivity(), mEpisode);
                // Passes the simple class name of the hosting activity to the detail screen under
                // this string key.
                i.putExtra("com.altano.foodheroasia.parent_activity_class_name", getActivity().getClass().getSimpleName());
                startActivity(i);
            }
        }

        /**
         * Each label reflects the opposite action of the current flag. For example, an episode
         * already in the watchlist shows "Remove from Watch Later".
         */
        public void updateMenuItemTitles(Menu menu) {
            menu.findItem(R.id.menu_item_like).setTitle(mEpisode.isLikedByUser() ? "Unlike" : "Like");
            menu.findItem(R.id.menu_item_bookmark).setTitle(mEpisode.isInUserWatchlist() ? "Remove from Watch Later" : "Add to Watch Later");
            menu.findItem(R.id.menu_item_favorite).setTitle(mEpisode.isInUserFavorites() ? "Remove from Favorites" : "Add to Favorites");
        }

        /**
         * Fetches the episode by id and runs completion only after a successful response, once
         * mEpisode holds the new data.
         */
        public void updateItemDataBeforeAction(final Callable completion) {
            App.getApiService(getContext()).getVideo(mEpisode.getId()).enqueue(new Callback<ApiService.Response<Video>>() {
                @Override
                public void onResponse(Call<ApiService.Response<Video>> call, Response<ApiService.Response<Video>> response) {
                    if (response.isSuccessful()) {
                        mEpisode = response.body().getData();
                        // Any exception thrown by the action is logged here.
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
     * Builds episode rows and progress rows from one list of BaseModel items.
     */
    protected class Adapter extends BaseTabTableFragment.Adapter<BaseTabTableFragment.ItemViewHolder> {
        /**
         * When built by onCreateView, this is the fragment's mItems. The no-argument constructor
         * gives it a new empty list of its own.
         */
        public List<BaseModel> mVideos;

        public Adapter() {
            this(new ArrayList<BaseModel>());
        }

        public Adapter(List<BaseModel> videos) {
            mVideos = videos;
        }

        @Override
        public BaseTabTableFragment.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseTabTableFragment.ItemViewHolder vh;
            // List-item view types get an episode row, and any other view type gets the progress
            // bar row.
            if (viewType == VIEW_TYPE_LIST_ITEM) {
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                View view = layoutInflater.inflate(sViewHolderLayoutResource, parent, false);
                vh = new EpisodeTabTableFragment.EpisodeViewHolder(view);
            } else {
                vh = new ProgressBarViewHolder(getProgressBarItemView(getActivity(), parent));
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(BaseTabTableFragment.ItemViewHolder holder, int position) {
            // Only list-item positions are bound and cast to Video. Other view types are left as
            // created.
            if (getItemViewType(position) == VIEW_TYPE_LIST_ITEM) {
                EpisodeTabTableFragment.EpisodeViewHolder vh = (EpisodeTabTableFragment.EpisodeViewHolder)holder;

                vh.mEpisode = (Video)mVideos.get(position);

                vh.mTitleTextView.setText(vh.mEpisode.getTitle());

                vh.mShowTitleTextView.setText(vh.mEpisode.getShowTitle());

                // Only load thumbnail when there is a link of thumbnail
                if (!vh.mEpisode.getThumbnailUrl().isEmpty()) {
                    // Glide is tied to this fragment, so the load follows the fragment's
                    // lifecycle.
                    Glide.with(EpisodeTabTableFragment.this)
                            .load(vh.mEpisode.getThumbnailUrl())
                            .into(vh.mImageView);
                } else {
                    // The placeholder is set explicitly, because a recycled holder could still
                    // show the previous row's thumbnail.
                    vh.mImageView.setImageResource(R.drawable.placeholder);
                }
            }
        }

        @Override
        public List<BaseModel> getItemList() {
            return mVideos;
        }
    }
}
