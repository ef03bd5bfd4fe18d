/*
 * Shows the finalist videos of the current contest as a list, and each row opens that video's
 * contest detail screen. onCreateView builds the list and the adapter around a shared mItems and
 * requests page 1. fetchItems fills mItems once and then marks the list finished, whatever the
 * response holds. No request is made unless the app has a current contest object.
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FinalistTabTableFragment extends BaseTabTableFragment {
    /**
     * Shared by reference with the Adapter built in onCreateView.
     */
    protected List<BaseModel> mItems;

    /**
     * Resource ids are set here so that the base view and onCreateViewHolder find them when they
     * run.
     */
    public FinalistTabTableFragment() {
        sListResource = R.layout.fragment_finalist_list;
        sRecyclerViewResource = R.id.episode_list_recycler_view;
        sViewHolderLayoutResource = R.layout.fragment_finalist_list_item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mItems = new ArrayList<>();
        mAdapter = new Adapter(mItems);
        mRecyclerView.setAdapter(mAdapter);
        // The loading row goes in before page 1 is requested. It stays when there is no current
        // contest, because fetchItems then sends nothing.
        mAdapter.addLoading(false);
        fetchItems(1);

        return view;
    }

    @Override
    protected void refreshTabTable() {

    }

    @Override
    protected void fetchItems(int page) {
        // Both the flag and a non-null contest are required, because the contest id is part of the
        // request.
        if (App.hasCurrentContest && App.currentContest != null) {
            App.getApiService(getActivity().getApplicationContext())
                    .listFinalists(App.currentContest.getId(), page)
                    .enqueue(new Callback<ApiService.Response<List<Video>>>() {
                        @Override
                        public void onResponse(Call<ApiService.Response<List<Video>>> call, Response<ApiService.Response<List<Video>>> response) {
                            if (response.isSuccessful()) {
                                List<Video> items = response.body().getData();
                                // mPage advances on every successful response, even an empty one.
                                mPage = page + 1;

                                // An empty or missing list removes the loading row and ends paging
                                // at once.
                                if(items == null || items.size() <= 0) {
                                    mAdapter.removeLoading();
                                    mIsLastPage = true;
                                } else {
                                    // A non-empty page is appended and, below, sets mIsLastPage
                                    // just as an empty page does.
                                    mAdapter.removeLoading(false);
                                    mItems.addAll(items);
                                    mAdapter.notifyDataSetChanged();

                                    // Finalists come in a single page
                                    mIsLastPage = true;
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
    }

    protected class Adapter extends BaseTabTableFragment.Adapter<ItemViewHolder> {
        protected List<BaseModel> mVideos;

        public Adapter() {
            this(new ArrayList<BaseModel>());
        }

        public Adapter(List<BaseModel> videos) {
            mVideos = videos;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemViewHolder holder;

            // List-item rows get the contestant layout; other view types get the loading row.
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

                holder.mVideo = (Video) mVideos.get(position);
                holder.mTitleTextView.setText(holder.mVideo.getTitle());
                holder.mUserNameTextView.setText(holder.mVideo.getUserFullName());
                holder.mUserCountryTextView.setText(holder.mVideo.getUserCountry());

                // A null or empty thumbnail URL falls back to the placeholder drawable.
                if (holder.mVideo.getThumbnailUrl() != null && !holder.mVideo.getThumbnailUrl().isEmpty()) {
                    Glide.with(FinalistTabTableFragment.this)
                            .load(holder.mVideo.getThumbnailUrl())
                            .into(holder.mImageView);
                } else {
                    holder.mImageView.setImageResource(R.drawable.placeholder);
                }

                // If the profile view is absent from the inflated row, findViewById left it null
                // and it is skipped.
                if (holder.mProfileImageView != null) {
                    if (holder.mVideo.getUserProfileImageUrl() != null && !holder.mVideo.getUserProfileImageUrl().isEmpty()) {
                        Glide.with(FinalistTabTableFragment.this)
                                .load(holder.mVideo.getUserProfileImageUrl())
                                .into(holder.mProfileImageView);
                    } else {
                        // Clearing the bitmap stops a recycled row from keeping a previous
                        // finalist's picture.
                        holder.mProfileImageView.setImageBitmap(null);
                    }
                }
            }
        }

        @Override
        public List<BaseModel> getItemList() {
            return mVideos;
        }
    }

    /**
     * Row holder for one finalist; the whole row is the only click target.
     */
    protected class ContestVideoViewHolder extends ItemViewHolder implements View.OnClickListener {
        public Video mVideo;
        public ImageView mImageView;
        public CircleImageView mProfileImageView;
        public TextView mTitleTextView;
        public TextView mUserNameTextView;
        public TextView mUserCountryTextView;

        public ContestVideoViewHolder(View itemView) {
            super(itemView);

            mImageView = (ImageView) itemView.findViewById(R.id.contestant_list_item_image_view);
            mProfileImageView = (CircleImageView) itemView.findViewById(R.id.contestant_list_item_profile_pic);
            mTitleTextView = (TextView) itemView.findViewById(R.id.contestant_list_item_title_text_view);
            mUserNameTextView = (TextView) itemView.findViewById(R.id.contestant_list_item_user_name_text_view);
            mUserCountryTextView = (TextView) itemView.findViewById(R.id.contestant_list_item_user_country_text_view);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Opens the contest detail screen for the bound video, passing the hosting activity's
            // simple class name as the parent.
            Intent i = ContestVideoDetailActivity.newIntent(getActivity(), mVideo);
            i.putExtra("com.altano.foodheroasia.parent_activity_class_name", getActivity().getClass().getSimpleName());
            startActivity(i);
        }
    }
}
