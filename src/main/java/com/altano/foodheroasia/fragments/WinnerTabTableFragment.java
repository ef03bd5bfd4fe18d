/*
 * Lists the winning videos of the current contest with thumbnail, title and contestant country,
 * and opens a video's contest detail screen on tap. onCreateView creates the item list, shares it
 * with the adapter, adds a loading row and requests page 1. fetchItems queries the API with the
 * current contest's id and page number, and appends whatever videos come back to the shared list.
 * No request is made while App reports no current contest. Every successful response sets
 * mIsLastPage, whatever its size, and failures go to onFetchFailed.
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
import com.altano.foodheroasia.activities.ContestVideoDetailActivity;
import com.altano.foodheroasia.models.BaseModel;
import com.altano.foodheroasia.models.Video;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WinnerTabTableFragment extends BaseTabTableFragment {

    protected List<BaseModel> mItems;

    /**
     * The layout and id resources for the winner list are assigned in the constructor, so they are
     * in place before onCreateView runs.
     */
    public WinnerTabTableFragment() {
        super();
        sListResource = R.layout.fragment_winner_list;
        sRecyclerViewResource = R.id.episode_list_recycler_view;
        sViewHolderLayoutResource = R.layout.fragment_winner_list_item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mItems = new ArrayList<>();
        // The adapter keeps a reference to this same list, so mItems.addAll in fetchItems followed
        // by notifyDataSetChanged is what puts new rows on screen.
        mAdapter = new Adapter(mItems);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.addLoading(false);

        fetchItems(1);

        return view;
    }

    protected class Adapter extends BaseTabTableFragment.Adapter<BaseTabTableFragment.ItemViewHolder> {

        protected List<BaseModel> mVideos;

        public Adapter() {
            this(new ArrayList<BaseModel>());
        }

        public Adapter(List<BaseModel> videos) {
            super();
            mVideos = videos;
        }

        @Override
        public BaseTabTableFragment.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseTabTableFragment.ItemViewHolder holder;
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
        public void onBindViewHolder(BaseTabTableFragment.ItemViewHolder v, int i) {
            // Only list rows are bound; the progress-bar row needs no data.
            if (getItemViewType(i) == VIEW_TYPE_LIST_ITEM) {
                ContestVideoViewHolder vh = (ContestVideoViewHolder) v;
                vh.mVideo = (Video) mVideos.get(i);
                vh.mTitleTextView.setText( vh.mVideo.getTitle() );
                vh.mUserCountryTextView.setText( vh.mVideo.getUserCountry() );
                // Both a null and an empty URL fall back to the placeholder, and setting it
                // explicitly keeps a reused holder from showing an earlier row's thumbnail.
                if (vh.mVideo.getThumbnailUrl() != null && !vh.mVideo.getThumbnailUrl().isEmpty()) {
                    Glide.with(WinnerTabTableFragment.this).load(vh.mVideo.getThumbnailUrl()).into(vh.mImageView);
                } else {
                    vh.mImageView.setImageResource(R.drawable.placeholder);
                }
            }
        }

        @Override
        public List<BaseModel> getItemList() {
            return mVideos;
        }
    }

    protected class ContestVideoViewHolder extends BaseTabTableFragment.ItemViewHolder implements View.OnClickListener {

        public Video mVideo;
        public ImageView mImageView;
        public TextView mTitleTextView;
        public TextView mUserNameTextView;
        public TextView mUserCountryTextView;

        public ContestVideoViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(
                    R.id.contestant_list_item_image_view);
            mTitleTextView = (TextView) itemView.findViewById(
                    R.id.contestant_list_item_title_text_view);
            mUserNameTextView = (TextView) itemView.findViewById(
                    R.id.contestant_list_item_user_name_text_view);
            mUserCountryTextView = (TextView) itemView.findViewById(
                    R.id.contestant_list_item_user_country_text_view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The simple class name of the hosting activity is added to the intent under this key,
            // alongside the selected video.
            Intent i = ContestVideoDetailActivity.newIntent(getActivity(), mVideo);
            i.putExtra(
                    "com.altano.foodheroasia.parent_activity_class_name",
                    getActivity().getClass().getSimpleName()
            );
            startActivity(i);
        }
    }

    @Override
    protected void refreshTabTable() {

    }

    @Override
    protected void fetchItems(final int page) {

        // A contest id is needed for the request, so both flags are checked. Without a current
        // contest the method returns before any call, leaving the list as onCreateView set it,
        // loading row included.
        if (!App.hasCurrentContest || App.currentContest == null) {
            return;
        }

        Call<ApiService.Response<List<Video>>> call = App.getApiService(getActivity().getApplicationContext()).listWinners(
                App.currentContest.getId(), page
        );

        call.enqueue(new Callback<ApiService.Response<List<Video>>>() {
            @Override
            public void onResponse(Call<ApiService.Response<List<Video>>> call, Response<ApiService.Response<List<Video>>> response) {
                if (response.isSuccessful()) {

                    List<Video> videos = response.body().getData();

                    // mPage advances to page + 1 on every successful response, even one with no
                    // videos.
                    mPage = page + 1;

                    if (videos != null && videos.size() > 0) {
                        mAdapter.removeLoading(false);
                        mItems.addAll(videos);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // When the page is empty, nothing is added and the loading row is removed
                        // with the no-argument overload.
                        mAdapter.removeLoading();
                    }

                    // mIsLastPage is set after every successful response, whether or not videos
                    // arrived.
                    mIsLastPage = true;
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
}
