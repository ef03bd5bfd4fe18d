/*
 * Shows a paged, scrolling list of hosts loaded from the API, one page per request, and opens a
 * host's detail screen on tap. All paging state lives in the activity: mItems holds the rows, and
 * a null entry at its end is the loading footer. Adapter adds and removes that footer and flips
 * mIsLoading, which gates the scroll listener. fetchItems appends each new page and advances
 * mPage. A pull to refresh re-requests page 1 and, using mFirstPageIds, puts only hosts not seen
 * before at the top.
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
import android.widget.TextView;
import android.widget.Toast;

import com.altano.foodheroasia.ApiService;
import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.models.BaseModel;
import com.altano.foodheroasia.models.Host;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HostListActivity extends BaseActivity {
    protected String TAG = "HostListActivity";

    /**
     * Read only once, in onCreate, so a change made after that has no effect on the refresh
     * listener.
     */
    protected boolean canSwipeRefresh = true;

    protected SwipeRefreshLayout mSwipeRefreshContainer;

    /**
     * A row's type comes from its entry: null entries are footers and every other entry is a host.
     */
    protected static final int VIEW_TYPE_FOOTER = 0;
    protected static final int VIEW_TYPE_LIST_ITEM = 1;
    protected RecyclerView mRecyclerView;
    protected LinearLayoutManager mLayoutManager;
    protected List<Host> mItems;
    /**
     * The next page to request. It is 0 until the first response and becomes 2 once page 1 is
     * loaded.
     */
    protected int mPage = 0;
    /**
     * Set by addLoading and cleared by removeLoading. While true the scroll listener starts no new
     * request, so one footer means at most one request from scrolling.
     */
    protected boolean mIsLoading;
    protected boolean mIsLastPage;
    protected HostListActivity.Adapter mAdapter;
    /**
     * Ids of the top hosts, in list order: page 1 on first load, with refreshed hosts inserted
     * before them. A refresh compares against these to find which hosts are new.
     */
    protected ArrayList<String> mFirstPageIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_host_list);
        super.onCreate(savedInstanceState);

        setToolbarTitle("Heroes");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLayoutManager= new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mSwipeRefreshContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_container);
        if (mSwipeRefreshContainer != null) {
            mSwipeRefreshContainer.setColorSchemeResources(R.color.colorPrimary);

            if (canSwipeRefresh) {
                mSwipeRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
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
                    // Fires when the last row is fully shown. Example: with 10 hosts, row 9 fully
                    // visible and mPage at 2, a footer becomes row 10 and page 2 is requested.
                    if (mLayoutManager.findLastCompletelyVisibleItemPosition() == mAdapter.getItemCount() - 1) {
                        mAdapter.addLoading();
                        // Scrolls so the new footer spinner is in view.
                        mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
                        fetchItems(mPage);
                    }
                }
            }
        });

        mIsLoading = false;
        mIsLastPage = false;

        mItems = new ArrayList<>();
        mAdapter = new HostListActivity.Adapter(mItems);
        mRecyclerView.setAdapter(mAdapter);
        // The footer is added without a notify because the adapter has only just been attached. It
        // also sets mIsLoading, so scrolling cannot start a second request while page 1 loads.
        mAdapter.addLoading(false);

        fetchItems(1);
    }

    protected void fetchItems(final int page) {
        // A refresh is page 1 asked for after page 1 has loaded. The first load has mPage 0, so it
        // counts as a normal load. A later pull has mPage 2 or more, so it counts as a refresh.
        final boolean isRefreshingItems = page == 1 && mPage > 1;

        App.getApiService(this).listHosts(page).enqueue(new Callback<ApiService.Response<List<Host>>>() {
            @Override
            public void onResponse(Call<ApiService.Response<List<Host>>> call, Response<ApiService.Response<List<Host>>> response) {
                if (response.isSuccessful()) {
                    List<Host> items = response.body().getData();
                    // A refresh keeps it. Example: after three pages mPage is 4, and stays 4 after a
                    // refresh, so the next scroll requests page 4.
                    if (!isRefreshingItems) mPage = page + 1;

                    if (items != null && items.size() > 0) {
                        if (!isRefreshingItems) {
                            // The footer is dropped without a notify; the single notify after
                            // addAll covers both changes.
                            mAdapter.removeLoading(false);
                            mItems.addAll(items);
                            mAdapter.notifyDataSetChanged();

                            if (page == 1) {
                                // Only the first normal load fills the id list from scratch; later
                                // pages leave it alone.
                                setFirstPageIds(items);
                            }
                        }
                        else {
                            // Refreshed hosts are inserted only when they precede every known id.
                            // When the first fetched host is already known, the list is left as it
                            // is.
                            List newItems = extractNewItems(items);
                            if (newItems == null) {
                                mItems.clear();
                                mItems.addAll(items);
                                mAdapter.notifyDataSetChanged();
                            }
                            else if (newItems.size() > 0) {
                                // Inserted at index 0 in fetched order, so the newest hosts end up
                                // on top above the ones already shown.
                                mItems.addAll(0, newItems);
                                setFirstPageIds(newItems, true);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    else {
                        // An empty or null page ends paging: the footer is removed and the scroll
                        // listener stops requesting.
                        mAdapter.removeLoading();
                        mIsLastPage = true;
                    }

                    if (mSwipeRefreshContainer.isRefreshing()) {
                        mSwipeRefreshContainer.setRefreshing(false);
                    }
                } else {
                    // A non-2xx response is handled the same way as a network failure, with a null
                    // Throwable.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<ApiService.Response<List<Host>>> call, Throwable t) {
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
     * Replaces the whole id list with the ids of the given hosts.
     */
    protected void setFirstPageIds(List items) {
        setFirstPageIds(items, false);
    }

    protected void setFirstPageIds(List items, boolean prepend) {
        if (prepend) {
            // Walks backward and inserts each id at 0, so order is kept. Example: ids [C, D] plus
            // new [A, B] gives [B, C, D], then [A, B, C, D].
            for (int i = items.size() - 1; i >= 0; i--) {
                BaseModel model = (BaseModel) items.get(i);
                mFirstPageIds.add(0, model.getId());
            }
        }
        else {
            mFirstPageIds.clear();
            for (Object item : items) {
                BaseModel model = (BaseModel) item;
                mFirstPageIds.add(model.getId());
            }
        }
    }

    /**
     * Scans the fetched page from the top and stops at the first id already known. Example: known
     * [C, D, E], fetched [A, B, C, D] gives [A, B]. If none are known, the whole page is returned.
     */
    protected List extractNewItems(List items) {
        ArrayList<BaseModel> newItems = new ArrayList<>();

        for (Object item : items) {
            BaseModel model = (BaseModel) item;

            if (mFirstPageIds.contains(model.getId())) {
                break;
            }

            newItems.add(model);
        }

        return newItems;
    }

    protected class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected class Adapter extends RecyclerView.Adapter<ItemViewHolder> {
        protected List<Host> mHosts;

        public Adapter() {
            this(new ArrayList<Host>());
        }

        public Adapter(List<Host> hosts) {
            mHosts = hosts;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            HostListActivity.ItemViewHolder holder;
            if (viewType == VIEW_TYPE_LIST_ITEM) {
                View v = LayoutInflater.from(HostListActivity.this).inflate(R.layout.fragment_host_list_item, parent, false);
                holder = new HostListActivity.HostViewHolder(v);
            }
            else {
                holder = new HostListActivity.ProgressBarViewHolder(getProgressBarItemView(HostListActivity.this, parent));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder vh, int position) {
            // Footer rows need no binding; their spinner view is complete when created.
            if (getItemViewType(position) == VIEW_TYPE_LIST_ITEM) {
                HostListActivity.HostViewHolder holder = (HostListActivity.HostViewHolder) vh;
                holder.mHost = mHosts.get(position);
                holder.mTitleTextView.setText(holder.mHost.getFullName());

                Glide.with(HostListActivity.this)
                        .load(holder.mHost.getThumbnailUrl())
                        .into(holder.mImageView);
            }
        }

        @Override
        public int getItemCount() {
            return getItemList().size();
        }

        @Override
        public int getItemViewType(int position) {
            return (getItemList().get(position) != null) ? VIEW_TYPE_LIST_ITEM : VIEW_TYPE_FOOTER;
        }

        public void addLoading() {
            addLoading(true);
        }

        public void addLoading(boolean shouldNotifyDataSetChanged) {
            // The footer is a null row at the end, which getItemViewType maps to VIEW_TYPE_FOOTER.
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
         * This removes the footer when it is last; after a refresh there is none.
         */
        public void removeLoading(boolean shouldNotifyDataSetChanged) {
            mIsLoading = false;

            if (getItemList() != null && !getItemList().isEmpty() && getItemList().get(getItemList().size() - 1) == null) {
                getItemList().remove(getItemList().size() - 1);
                if (shouldNotifyDataSetChanged) {
                    notifyDataSetChanged();
                }
            }
        }

        public List<Host> getItemList() {
            return mItems;
        }

        public View getProgressBarItemView(Activity activity, ViewGroup parent) {
            View v = LayoutInflater.from(activity).inflate(R.layout.fragment_list_loading_progress_bar, parent, false);
            ProgressBar pb = (ProgressBar) v.findViewById(R.id.recycler_view_progress_bar);
            // SRC_IN keeps the spinner's shape and paints it in the primary color.
            pb.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            return v;
        }
    }

    protected class ProgressBarViewHolder extends HostListActivity.ItemViewHolder {
        public ProgressBarViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected class HostViewHolder extends HostListActivity.ItemViewHolder implements View.OnClickListener {
        public ImageView mImageView;
        public TextView mTitleTextView;
        public Host mHost;

        public HostViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.host_list_item_image_view);
            mTitleTextView = (TextView) itemView.findViewById(R.id.host_list_item_title_text_view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // mHost is set in onBindViewHolder, so a click opens whichever host the row last
            // showed.
            Intent i = HostDetailActivity.newIntent(HostListActivity.this, mHost);
            // Passes the runtime class's simple name, so a subclass sends its own name rather than
            // this class's.
            i.putExtra("com.altano.foodheroasia.parent_activity_class_name", HostListActivity.this.getClass().getSimpleName());
            startActivity(i);
        }
    }

    @Override
    public String getScreenName() {
        return "Hosts Screen";
    }

    /**
     * The list needs no extras; it starts loading page 1 itself in onCreate.
     */
    public static Intent newIntent(Context packageContext) {
        Intent i = new Intent(packageContext, HostListActivity.class);
        return i;
    }
}
