/*
 * Lists contestant videos for the current contest page by page in the recycler view set up by
 * BaseTabTableFragment, and a tap on a row opens that video's detail screen. onCreateView loads
 * page 1 and, five seconds later, subscribes to the contest-status-changed event, which resets
 * paging and loads page 1 again. fetchItems appends each new page, but a request for page 1 made
 * after later pages were loaded merges results at the top, using the stored first-page ids.
 * onDestroyView clears both the Handler and the listener.
 */
package com.altano.foodheroasia.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altano.foodheroasia.ApiService;
import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.activities.ContestVideoDetailActivity;
import com.altano.foodheroasia.events.Event;
import com.altano.foodheroasia.events.EventDispatcher;
import com.altano.foodheroasia.events.IEventHandler;
import com.altano.foodheroasia.models.BaseModel;
import com.altano.foodheroasia.models.Video;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContestantTabTableFragment extends BaseTabTableFragment {
    protected List<BaseModel> mItems;
    /**
     * Used only for the delayed subscription; onDestroyView drops its pending callbacks.
     */
    private final Handler mHandler = new Handler();

    public ContestantTabTableFragment() {
        // Sets the list layout, recycler view id and row layout; onCreateViewHolder inflates the
        // row layout directly.
        sListResource = R.layout.fragment_contestant_list;
        sRecyclerViewResource =  R.id.episode_list_recycler_view;
        sViewHolderLayoutResource = R.layout.fragment_contestant_list_item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mItems = new ArrayList<BaseModel>();
        // The adapter keeps this same list object, so changes to mItems appear after
        // notifyDataSetChanged.
        mAdapter = new Adapter(mItems);
        mRecyclerView.setAdapter(mAdapter);
        // addLoading here is paired with removeLoading in fetchItems once a page arrives.
        mAdapter.addLoading(false);

        fetchItems(1);

        // after a delay, reload the list from the first page whenever the contest status changes
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // If the view is destroyed within the 5000 ms, removeCallbacksAndMessages drops
                // this runnable and no listener is ever added.
                EventDispatcher.getInstance().addEventListener("com.altano.foodheroasia.events.contest_status_changed",
                    "ContestantTabTableFragment", new IEventHandler() {
                    @Override
                    public void callback(Event event) {
                        // Setting mPage to 0 makes isRefreshingItems false for the page 1 fetch
                        // below (it needs mPage > 1), so results append to the emptied list
                        // instead of being merged.
                        mPage = 0;
                        mIsLastPage = false;
                        mItems.clear();
                        mFirstPageIds.clear();
                        mRecyclerView.removeAllViews();
                        mAdapter.notifyDataSetChanged();
                        mAdapter.addLoading(false);
                        fetchItems(1);
                    }
                });
            }
        }, 5000);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this a pending runnable could subscribe after the view is gone; the listener is
        // removed by its key in either case.
        mHandler.removeCallbacksAndMessages(null);
        EventDispatcher.getInstance().removeEventListener("com.altano.foodheroasia.events.contest_status_changed", "ContestantTabTableFragment");
    }

    @Override
    protected void refreshTabTable() {
        // NOOP
    }

    @Override
    protected void fetchItems(final int page) {
        // True only for a reload of the top after paging further, e.g. mPage 3 with page 1 gives
        // true; after the reset above, mPage 0 gives false.
        final boolean isRefreshingItems = page == 1 && mPage > 1;
        // Without a current contest nothing is requested and no callback runs.
        if (App.hasCurrentContest && App.currentContest != null) {
            App.getApiService(App.getContext()).listContestants(App.currentContest.getId(), page)
                .enqueue(new Callback<ApiService.Response<List<Video>>>() {
                    @Override
                    public void onResponse(Call<ApiService.Response<List<Video>>> call, Response<ApiService.Response<List<Video>>> response) {
                        if (response.isSuccessful()) {
                            List<Video> items = response.body().getData();
                            // A normal fetch moves mPage to the next page to request; a refresh
                            // leaves it alone so later paging resumes where it stopped.
                            if (!isRefreshingItems) mPage = page + 1;
                            if (items != null && items.size() > 0) {
                                if (!isRefreshingItems) {
                                    mAdapter.removeLoading(false);
                                    mItems.addAll(items);
                                    mAdapter.notifyDataSetChanged();
                                    if (page == 1) {
                                        // Stores page 1's ids so a later refresh of page 1 can be
                                        // compared against them.
                                        setFirstPageIds(items);
                                    }
                                } else {
                                    // A null result replaces the whole list with this page and
                                    // sets mPage to page + 1, i.e. 2, so paging restarts after it;
                                    // otherwise any new items are put at the top.
                                    List<BaseModel> newItems = extractNewItems(items);
                                    if (newItems == null) {
                                        mItems.clear();
                                        mItems.addAll(items);
                                        mPage = page + 1;
                                        mAdapter.notifyDataSetChanged();
                                    } else {
                                        if (newItems.size() > 0) {
                                            mItems.addAll(0, newItems);
                                            mAdapter.notifyDataSetChanged();
                                        }
                                    }
                                    // Recomputed from the merged list so the next refresh compares
                                    // against what is now shown.
                                    setFirstPageIds(mItems);
                                }
                            } else {
                                // An empty or null page ends paging, and this also holds when the
                                // request was a refresh of page 1.
                                mAdapter.removeLoading();
                                mIsLastPage = true;
                            }
                            // Stops the swipe spinner after every successful reply, whether or not
                            // items came back.
                            if (mSwipeRefreshContainer.isRefreshing()) mSwipeRefreshContainer.setRefreshing(false);
                        } else {
                            // A non-successful HTTP reply takes the same path as a network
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

    protected class ContestVideoViewHolder extends BaseTabTableFragment.ItemViewHolder implements View.OnClickListener {
        /**
         * Set in onBindViewHolder and read in onClick, so a tap opens whichever video the row was
         * last bound to.
         */
        public Video mVideo;
        public ImageView mImageView;
        public TextView mTitleTextView;
        public TextView mUserNameTextView;
        public TextView mUserCountryTextView;

        public ContestVideoViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.contestant_list_item_image_view);
            mTitleTextView = (TextView) itemView.findViewById(R.id.contestant_list_item_title_text_view);
            mUserNameTextView = (TextView) itemView.findViewById(R.id.contestant_list_item_user_name_text_view);
            mUserCountryTextView = (TextView) itemView.findViewById(R.id.contestant_list_item_user_country_text_view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent i = ContestVideoDetailActivity.newIntent(getActivity(), mVideo);
            // Passes the host activity's simple class name as the parent value the detail screen
            // receives.
            i.putExtra("com.altano.foodheroasia.parent_activity_class_name", getActivity().getClass().getSimpleName());
            startActivity(i);
        }
    }

    /**
     * Wraps the fragment's mItems list; rows whose type is not VIEW_TYPE_LIST_ITEM get a progress
     * bar holder and are not bound.
     */
    protected class Adapter extends BaseTabTableFragment.Adapter<ItemViewHolder> {
        protected List<BaseModel> mVideos;

        public Adapter() {
            // onCreateView uses the other constructor with mItems, so this one starts from a fresh
            // empty list.
            this(new ArrayList<BaseModel>());
        }

        public Adapter(List<BaseModel> videos) {
            mVideos = videos;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemViewHolder holder;

            if (viewType == VIEW_TYPE_LIST_ITEM) {
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                View view = layoutInflater.inflate(sViewHolderLayoutResource, parent, false);
                holder = new ContestVideoViewHolder(view);
            } else {
                holder = new ProgressBarViewHolder(getProgressBarItemView(getActivity(), parent));
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder vh, int position) {
            if (getItemViewType(position) == VIEW_TYPE_LIST_ITEM) {
                ContestVideoViewHolder holder = (ContestVideoViewHolder) vh;
                // The cast relies on fetchItems adding only Video objects to the list.
                holder.mVideo = (Video) mVideos.get(position);
                holder.mTitleTextView.setText(holder.mVideo.getTitle());
                holder.mUserNameTextView.setText(holder.mVideo.getUserFullName());
                holder.mUserCountryTextView.setText(holder.mVideo.getUserCountry());
                // A null or empty URL shows the placeholder, which also replaces a recycled row's
                // earlier image.
                if (holder.mVideo.getThumbnailUrl() != null && !holder.mVideo.getThumbnailUrl().isEmpty()) {
                    // Passing the fragment ties the image load to the fragment's lifecycle.
                    Glide.with(ContestantTabTableFragment.this)
                        .load(holder.mVideo.getThumbnailUrl())
                        .into(holder.mImageView);
                } else {
                    holder.mImageView.setImageResource(R.drawable.placeholder);
                }
            }
        }

        @Override
        public List<BaseModel> getItemList() {
            // Returns the shared mItems list itself, so edits through it change the fragment's
            // list.
            return mVideos;
        }
    }
}
