/*
 * Shows a paged list of hosts loaded from the API and opens a host's detail screen when a row is
 * tapped. The constructor picks the layouts. onCreateView gives the Adapter the same list object
 * it keeps in mItems, calls addLoading and asks for page 1. Each fetchItems response does one of
 * three things: it appends a page, merges a refreshed first page, or marks the last page. After
 * any change to the shared list, the adapter is notified.
 */
package com.altano.foodheroasia.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altano.foodheroasia.ApiService;
import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.activities.HostDetailActivity;
import com.altano.foodheroasia.models.BaseModel;
import com.altano.foodheroasia.models.Host;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HostTabTableFragment extends BaseTabTableFragment {

    private static String TAG = HostTabTableFragment.class.getSimpleName();

    protected List<BaseModel> mItems;

    /**
     * The adapter inflates each row from sViewHolderLayoutResource. The other two fields name the
     * list layout and its recycler view.
     */
    public HostTabTableFragment()
    {
        sListResource = R.layout.fragment_host_list;
        sRecyclerViewResource = R.id.host_list_recycler_view;
        sViewHolderLayoutResource = R.layout.fragment_host_list_item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The adapter keeps this same list object, so rows added to mItems in fetchItems appear
        // once notifyDataSetChanged is called.
        mItems = new ArrayList<>();
        mAdapter = new Adapter(mItems);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.addLoading(false);

        fetchItems(1);

        return v;
    }

    @Override
    protected void fetchItems(final int page) {

        // A page-1 request counts as a refresh only after mPage has moved past 1. After the first
        // load mPage is 2, so a later fetchItems(1) takes the merge path. The first call, with
        // mPage at 1 or less, appends.
        final boolean isRefreshingItems = (page == 1 && mPage > 1);

        App.getApiService(getActivity().getApplicationContext()).listHosts(page).enqueue(new Callback<ApiService.Response<List<Host>>>() {
            @Override
            public void onResponse(Call<ApiService.Response<List<Host>>> call, Response<ApiService.Response<List<Host>>> response) {
                if (response.isSuccessful()) {
                    List<Host> items = response.body().getData();
                    // Only plain loads move the cursor: loading page 3 sets mPage to 4. A refresh
                    // leaves mPage alone unless the whole table is rebuilt below.
                    if (!isRefreshingItems) mPage = page + 1;

                    if (items != null && items.size() > 0) {
                        if (!isRefreshingItems) {
                            // Load more items
                            mAdapter.removeLoading(false);
                            mItems.addAll(items);
                            mAdapter.notifyDataSetChanged();

                            // First-page ids are recorded on the initial load and after a refresh.
                            if (page == 1) {
                                // Set the ids for validating that newer mItems exist
                                setFirstPageIds(items);
                            }

                        } else {
                            // Check if we have to refresh everything
                            List newItems = extractNewItems(items);
                            // A null result from extractNewItems replaces every row with this page
                            // and sets mPage to 2. A non-empty result goes to the top, and an
                            // empty one changes nothing. The first-page ids are stored again in
                            // each case.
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
                        // Null or empty data ends paging, and this also happens when a refresh
                        // returns no items.
                        mIsLastPage = true;
                    }

                    // The pull-to-refresh spinner is stopped only on a successful response.
                    // Unsuccessful responses and transport failures both go to onFetchFailed.
                    if (mSwipeRefreshContainer.isRefreshing()) {
                        mSwipeRefreshContainer.setRefreshing(false);
                    }
                } else {
                    onFetchFailed();
                }
            }

            @Override
            public void onFailure(Call<ApiService.Response<List<Host>>> call, Throwable t) {
                onFetchFailed();
            }
        });
    }

    @Override
    protected void refreshTabTable() {

    }

    protected class Adapter extends BaseTabTableFragment.Adapter<BaseTabTableFragment.ItemViewHolder> {

        protected List<BaseModel> mHosts;

        /**
         * Starts with its own empty list, not tied to mItems.
         */
        public Adapter() {
            this(new ArrayList<BaseModel>());
        }

        public Adapter(List<BaseModel> hosts) {
            mHosts = hosts;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemViewHolder vh;
            // Create a new view
            if (viewType == VIEW_TYPE_LIST_ITEM) {
                LayoutInflater linf = LayoutInflater.from(getActivity());
                View v = linf.inflate(sViewHolderLayoutResource, parent, false);
                vh = new HostViewHolder(v);
            } else {
                vh = new ProgressBarViewHolder(getProgressBarItemView(getActivity(), parent));
            }

            return vh;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder vh, int position) {
            // The progress row gets no data. List rows read mHosts at the same position, so the
            // cast needs a Host at every list-item position.
            if (getItemViewType(position) != VIEW_TYPE_LIST_ITEM) {
                // This is not a host item
                return;
            }

            HostViewHolder h = (HostViewHolder) vh;
            h.mHost = (Host) mHosts.get(position);
            h.mTitleTextView.setText(h.mHost.getFullName());

            // Only a null URL shows the placeholder; an empty string is still passed to Glide.
            if (h.mHost.getThumbnailUrl() != null) {
                Glide.with(HostTabTableFragment.this).load(h.mHost.getThumbnailUrl()).into(h.mImageView);
            } else {
                h.mImageView.setImageResource(R.drawable.placeholder);
            }
        }

        @Override
        public List<BaseModel> getItemList() {
            return mHosts;
        }
    }

    protected class HostViewHolder extends BaseTabTableFragment.ItemViewHolder implements View.OnClickListener
    {
        /**
         * Set on each bind, so a tap opens the host most recently bound to this row.
         */
        public Host mHost;

        public ImageView mImageView;
        public TextView mTitleTextView;

        public HostViewHolder(View v) {
            super(v);

            mImageView = (ImageView) v.findViewById(R.id.host_list_item_image_view);
            mTitleTextView = (TextView) v.findViewById(R.id.host_list_item_title_text_view);

            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The extra passes the hosting activity's simple class name along with the host.
            Intent i = HostDetailActivity.newIntent(getActivity(), mHost);
            i.putExtra("com.altano.foodheroasia.parent_activity_class_name", getActivity().getClass().getSimpleName());
            startActivity(i);
        }
    }
}
