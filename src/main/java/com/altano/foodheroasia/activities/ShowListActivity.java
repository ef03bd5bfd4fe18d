/*
 * Shows a paged, endlessly scrolling list of shows fetched from the API, and tapping a show opens
 * its detail screen. onCreate wires a RecyclerView whose adapter reads the activity's own mItems
 * list, so fetchItems and the adapter work on one shared list, where a null entry stands for the
 * loading footer. Scrolling to the last row appends that footer and fetches mPage. Each successful
 * non-refresh load advances mPage, and an empty page marks the end. After page 1 has loaded, a
 * pull to refresh reloads page 1 and only prepends the shows that come before the first id already
 * seen.
 */
package com.altano.foodheroasia.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.altano.foodheroasia.ApiService;
import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.models.BaseModel;
import com.altano.foodheroasia.models.Playlist;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShowListActivity extends BaseActivity {

    /**
     * Row types returned by getItemViewType: a real show is a list row and a null entry is the
     * spinner footer.
     */
    protected static final int VIEW_TYPE_LIST_ITEM = 1;
    protected static final int VIEW_TYPE_FOOTER = 0;

    protected String TAG = "ShowListActivity";

    protected Adapter mAdapter;
    protected LinearLayoutManager mLayoutManager;
    protected List<Playlist> mItems;
    /**
     * True while a footer sits in the list; addLoading sets it and removeLoading clears it, and it
     * stops the scroll listener from starting a second fetch for the same page.
     */
    protected boolean mIsLoading;
    protected RecyclerView mRecyclerView;
    protected SwipeRefreshLayout mSwipeRefreshContainer;
    protected boolean canSwipeRefresh = true;
    /**
     * Set when a page comes back empty, or when a load fails while the footer is up; the scroll
     * listener stops paging until a pull to refresh clears it.
     */
    protected boolean mIsLastPage;
    /**
     * The next page to ask for on scroll. It is 0 until the first response, then page + 1 after
     * each non-refresh success, so after pages 1 and 2 have loaded it holds 3.
     */
    protected int mPage = 0;
    /**
     * Ids of shows treated as already seen at the top of the list: all of page 1 plus any shows a
     * refresh prepends. extractNewItems stops at the first of them.
     */
    protected ArrayList<String> mFirstPageIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_show_list);
        super.onCreate(savedInstanceState);

        setToolbarTitle("Shows");

        ActionBar actionBar = getSupportActionBar();

        // Up navigation and the search button are set up only when an action bar exists.
        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);

            mSearchButton.setVisibility(View.VISIBLE);
            mSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final Intent i = EpisodeSearchActivity.newIntent(ShowListActivity.this);
                    startActivity(i);
                }
            });
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mSwipeRefreshContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_container);

        if (mSwipeRefreshContainer != null) {

            mSwipeRefreshContainer.setColorSchemeResources(R.color.colorPrimary);

            if (canSwipeRefresh) {

                mSwipeRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Clearing mIsLastPage lets scrolling page again after an empty page or a
                        // failure; page 1 then goes through the refresh path in fetchItems.
                        mIsLastPage = false;
                        fetchItems(1);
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

                if (!mIsLoading && !mIsLastPage) {

                    // This fires when the last row, spinner included, is fully shown; with 20
                    // shows loaded, position 19 triggers it. addLoading then sets mIsLoading, so
                    // later scroll events are ignored until the response arrives.
                    if (mLayoutManager.findLastCompletelyVisibleItemPosition() == mAdapter.getItemCount() - 1) {

                        mAdapter.addLoading();
                        // Scrolling to the new footer keeps the spinner in view while the page
                        // loads.
                        mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
                        fetchItems(mPage);
                    }
                }
            }
        });

        mIsLoading = false;
        mIsLastPage = false;

        // mItems must exist before the adapter is built, because the adapter reads it through
        // getItemList.
        mItems = new ArrayList<>();
        mAdapter = new Adapter(mItems);

        mRecyclerView.setAdapter(mAdapter);

        // The list starts with the footer in place so the first load shows a spinner. Since
        // addLoading also sets mIsLoading, the scroll listener cannot add a second footer.
        mAdapter.addLoading(false);
        fetchItems(1);
    }

    protected void fetchItems(final int page) {

        // Page 1 counts as a refresh only after a non-refresh load has moved mPage past 1. The
        // first call from onCreate sees mPage 0, so its items are appended.
        boolean isRefreshingItems = (page == 1 && mPage > 1) ? true : false;

        App.getApiService(this).listShows(page).enqueue(new Callback<ApiService.Response<List<Playlist>>>() {

            @Override
            public void onResponse(Call<ApiService.Response<List<Playlist>>> call, Response<ApiService.Response<List<Playlist>>> response) {

                if (response.isSuccessful()) {

                    List<Playlist> items = response.body().getData();
                    // A refresh leaves mPage where paging stopped, so the next scroll still asks
                    // for the following page; after pages 1 and 2, mPage stays 3.
                    if (!isRefreshingItems) mPage = page + 1;

                    if ((items != null) && (items.size() > 0)) {

                        if (!isRefreshingItems) {

                            // The footer is removed without a notify call because the
                            // notifyDataSetChanged two lines below covers both changes.
                            mAdapter.removeLoading(false);
                            mItems.addAll(items);
                            mAdapter.notifyDataSetChanged();

                            if (page == 1) {

                                // Only a first-page load records ids, which gives later refreshes
                                // their stopping points.
                                setFirstPageIds(items);
                            }

                        } else {

                            // The shows listed before the first already-seen id count as new. For
                            // example, with stored ids A and B, a fresh page reading D, C, A, B
                            // yields D and C.
                            List newItems = extractNewItems(items);

                            if (newItems == null) {

                                mItems.clear();
                                mItems.addAll(items);
                                mAdapter.notifyDataSetChanged();

                            } else {

                                if (newItems.size() > 0) {
                                    mItems.addAll(0, newItems); // Add new items to the top.
                                    // Their ids are recorded so the next refresh stops at them as
                                    // well.
                                    setFirstPageIds(newItems);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }

                    } else {

                        // An empty or null page means the end: the footer is removed and no
                        // further scroll fetches run.
                        mAdapter.removeLoading();
                        mIsLastPage = true;
                    }

                    if (mSwipeRefreshContainer.isRefreshing()) {
                        mSwipeRefreshContainer.setRefreshing(false);
                    }
                } else {
                    // A non-2xx status goes through the failure path with no throwable.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<ApiService.Response<List<Playlist>>> call, Throwable t) {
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
     * Casts each element to BaseModel to read its id, and appends the ids without checking for
     * duplicates.
     */
    protected void setFirstPageIds(List items) {

        for (Object item : items) {

            mFirstPageIds.add(((BaseModel) item).getId());
        }
    }

    /**
     * Walks the list from the top, collecting items until the first one whose id is already in
     * mFirstPageIds. Items after that match are skipped even if they are unseen, and an empty
     * input gives an empty result.
     */
    protected List extractNewItems(List items) {

        List<BaseModel> newItems = new ArrayList<>();

        for (Object item : items) {

            BaseModel model = (BaseModel) item;

            if (mFirstPageIds.contains(model.getId())) {
                break;
            } else {
                newItems.add(model);
            }
        }

        return newItems;
    }

    protected class Adapter extends RecyclerView.Adapter<ItemViewHolder> {

        /**
         * Binding reads this field, while counts and view types read the activity's mItems through
         * getItemList; the activity passes mItems in, so both refer to the same list.
         */
        protected List<Playlist> mShows;

        public Adapter() {
            this(new ArrayList<Playlist>());
        }

        public Adapter(List<Playlist> shows) {
            mShows = shows;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            ItemViewHolder holder;

            if (viewType == VIEW_TYPE_LIST_ITEM) {

                View view = LayoutInflater.from(ShowListActivity.this).inflate(R.layout.fragment_playlist_list_item, parent, false);
                holder = new PlaylistViewHolder(view);

            } else {

                holder = new ProgressBarViewHolder(getProgressBarItemView(ShowListActivity.this, parent));
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder vh, int position) {

            // Footer rows have no data to bind.
            if (getItemViewType(position) == VIEW_TYPE_LIST_ITEM) {

                PlaylistViewHolder holder = (PlaylistViewHolder) vh;

                holder.mShow = mShows.get(position);

                if (holder.mShow.getThumbnailUrl() != null) {

                    Glide.with(ShowListActivity.this).load(holder.mShow.getThumbnailUrl()).into(holder.mImageView);

                } else {

                    // The explicit placeholder replaces any image left in a recycled holder when a
                    // show has no thumbnail.
                    holder.mImageView.setImageResource(R.drawable.placeholder);
                }
            }
        }

        @Override
        public int getItemCount() {
            return getItemList().size();
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry is the footer, so a footer can sit at any index that holds null.
            return (getItemList().get(position) != null) ? VIEW_TYPE_LIST_ITEM : VIEW_TYPE_FOOTER;
        }

        public void addLoading() {
            addLoading(true);
        }

        /**
         * Appends a null footer entry and sets mIsLoading even when no notify is requested.
         */
        public void addLoading(boolean shouldNotifyDataSetChanged) {
            getItemList().add(null);
            mIsLoading = true;

            if (shouldNotifyDataSetChanged) {
                notifyDataSetChanged();
            }
        }

        public void removeLoading() {
            removeLoading(true);
        }

        /**
         * Removes the footer when it is last; after a refresh there is none.
         */
        public void removeLoading(boolean shouldNotifyDataSetChanged) {

            // mIsLoading is cleared whether or not a footer is found and removed.
            mIsLoading = false;

            if (getItemList() != null && !getItemList().isEmpty() && getItemList().get(getItemList().size() - 1) == null) {

                getItemList().remove(getItemList().size() - 1);

                if (shouldNotifyDataSetChanged) {
                    notifyDataSetChanged();
                }
            }
        }

        public List<Playlist> getItemList() {
            return mItems;
        }

        public View getProgressBarItemView(Activity activity, ViewGroup parent) {

            View view = LayoutInflater.from(activity).inflate(R.layout.fragment_list_loading_progress_bar, parent, false);
            ProgressBar pb = (ProgressBar) view.findViewById(R.id.recycler_view_progress_bar);
            // Tints the spinner with the primary color; SRC_IN keeps the drawable's shape and
            // replaces its color.
            pb.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);

            return view;
        }
    }

    protected class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected class ProgressBarViewHolder extends ItemViewHolder {

        public ProgressBarViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected class PlaylistViewHolder extends ItemViewHolder implements View.OnClickListener {

        public Playlist mShow;
        public ImageView mImageView;

        public PlaylistViewHolder(View itemView) {

            super(itemView);

            mImageView = (ImageView) itemView.findViewById(R.id.playlist_list_item_image_view);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            Intent i = ShowDetailActivity.newIntent(ShowListActivity.this, mShow);
            // Passes this screen's simple class name to the detail screen along with the tapped
            // show.
            i.putExtra("com.altano.foodheroasia.parent_activity_class_name", ShowListActivity.class.getSimpleName());
            startActivity(i);
        }
    }

    public static Intent newIntent(Context packageContext) {

        final Intent i = new Intent(packageContext, ShowListActivity.class);
        return i;
    }

    @Override
    public String getScreenName() {
        return "Shows Screen";
    }
}
