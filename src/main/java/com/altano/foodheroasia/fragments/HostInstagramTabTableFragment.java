/*
 * Shows one host's Instagram posts as a three-column thumbnail grid of at most 18 cells. Unlike
 * the blog and recipe tabs, onCreateView does not call the base onCreateView. It inflates the
 * layout itself, builds a GridLayoutManager whose span lookup widens the footer row, and wires an
 * Adapter over mItems before requesting page 1. fetchItems appends the returned Content to that
 * shared list and clears the loading row. Tapping a cell tries to open the permalink in the
 * Instagram app and falls back to App.openUrl when that launch throws.
 */
package com.altano.foodheroasia.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altano.foodheroasia.ApiService;
import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.models.BaseModel;
import com.altano.foodheroasia.models.Content;
import com.altano.foodheroasia.models.Host;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HostInstagramTabTableFragment extends BaseTabTableFragment {

    private static String TAG = "HostInstagramTabTableFragment";

    /**
     * These fields hide the inherited fields of the same names (mRecyclerView, mAdapter,
     * mIsLastPage, mPage), so code in this class reads and writes its own copies, not the base
     * class's.
     */
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private Adapter mAdapter;
    protected boolean mIsLoading;
    protected boolean mIsLastPage;
    protected Host mHost;
    protected List<BaseModel> mItems;
    protected int mPage = 0;

    public HostInstagramTabTableFragment() {
        super();
        sListResource = R.layout.fragment_instagram_list;
        sRecyclerViewResource = R.id.instagram_list_recycler_view;
        sViewHolderLayoutResource = R.layout.fragment_instagram_list_item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fetchItems reads mHost.getId(), so the host_json argument must be present.
        mHost = new Gson().fromJson(getArguments().getString("com.altano.foodheroasia.host_json"), Host.class);
        View v = inflater.inflate(sListResource, container, false);
        mRecyclerView = (RecyclerView) v.findViewById(sRecyclerViewResource);

        // The span lookup reads mAdapter only when the grid lays out, which happens after mAdapter
        // is assigned below. A list row takes one of the three columns.
        mLayoutManager = new GridLayoutManager(getActivity(), 3);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The loading row spans the whole grid width
                return mAdapter.getItemViewType(position) == VIEW_TYPE_FOOTER ? 3 : 1;
            }
        });

        mRecyclerView.setLayoutManager(mLayoutManager);

        // Both flags are reset each time the view is recreated.
        mIsLoading = false;
        mIsLastPage = false;

        mItems = new ArrayList<>();
        mAdapter = new Adapter(mItems);
        mRecyclerView.setAdapter(mAdapter);
        // The footer row added here spans the full grid width through the span lookup until the
        // response removes it.
        mAdapter.addLoading(false);
        fetchItems(1);
        return v;
    }

    @Override
    protected void fetchItems(int page) {
        App.getApiService(getActivity().getApplicationContext()).listHostInstagram(mHost.getId()).enqueue(new Callback<ApiService.Response<List<Content>>>() {
            @Override
            public void onResponse(Call<ApiService.Response<List<Content>>> call, Response<ApiService.Response<List<Content>>> response) {
                if (response.isSuccessful()) {
                    List<Content> items = response.body().getData();
                    // mPage becomes page + 1 whatever the response holds, and mIsLastPage ends up
                    // true in both branches.
                    mPage = page + 1;

                    if (items != null && items.size() > 0) {
                        mAdapter.removeLoading(false);
                        mItems.addAll(items);
                        mAdapter.notifyDataSetChanged();
                        mIsLastPage = true;
                    } else {
                        mAdapter.removeLoading();
                        mIsLastPage = true;
                    }
                } else {
                    onFetchFailed();
                }
            }

            @Override
            public void onFailure(Call<ApiService.Response<List<Content>>> call, Throwable t) {
                onFetchFailed();
            }
        });
    }

    protected class Adapter extends BaseTabTableFragment.Adapter<BaseTabTableFragment.ItemViewHolder> {
        protected List<BaseModel> mPosts;

        /**
         * This constructor gives the adapter its own empty list, not shared with mItems;
         * onCreateView uses the constructor that takes a list.
         */
        public Adapter() {
            this(new ArrayList<BaseModel>());
        }

        public Adapter(List<BaseModel> items) {
            super();
            this.mPosts = items;
        }

        @Override
        public BaseTabTableFragment.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseTabTableFragment.ItemViewHolder vh;

            if (viewType == VIEW_TYPE_LIST_ITEM) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View view = inflater.inflate(sViewHolderLayoutResource, parent, false);
                vh = new ContentViewHolder(view);
            } else {
                vh = new ProgressBarViewHolder(getProgressBarItemView(getActivity(), parent));
            }

            return vh;
        }

        @Override
        public void onBindViewHolder(BaseTabTableFragment.ItemViewHolder vh, int position) {
            if (getItemViewType(position) == VIEW_TYPE_LIST_ITEM) {
                ContentViewHolder viewHolder = (ContentViewHolder) vh;
                // The whole Content object is stored on the holder because onClick needs its
                // permalink.
                viewHolder.mPost = (Content) mPosts.get(position);

                if (viewHolder.mPost.getThumbnailUrl() != null) {
                    Glide.with(HostInstagramTabTableFragment.this).load(viewHolder.mPost.getThumbnailUrl()).into(viewHolder.mImageView);
                } else {
                    // A null bitmap clears whatever image a recycled holder last showed, so the
                    // cell is left empty rather than given a placeholder.
                    viewHolder.mImageView.setImageBitmap(null);
                }
            }
        }

        /**
         * For example, 25 posts give 18 cells and the other 7 stay in mPosts without being shown,
         * while 7 posts give 7 cells.
         */
        @Override
        public int getItemCount() {
            // Limit instagram list item count to 18 in 3x6 grid layout
            return mPosts.size() <= 18 ? mPosts.size() : 18;
        }

        @Override
        public List<BaseModel> getItemList() {
            return mPosts;
        }
    }

    protected class ContentViewHolder extends BaseTabTableFragment.ItemViewHolder implements View.OnClickListener {
        public ImageView mImageView;
        public TextView mTitleTextView;
        public Content mPost;

        public ContentViewHolder(View itemView) {
            super(itemView);

            mImageView = (ImageView) itemView.findViewById(R.id.instagram_list_item_image_view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mPost.getPermalink() != null) {
                try {
                    // getLaunchIntentForPackage returns null when the Instagram app is not
                    // installed. In that case setComponent throws, and the catch opens the
                    // permalink through App.openUrl instead. A failing startActivity falls back in
                    // the same way.
                    Intent i = getActivity().getPackageManager().getLaunchIntentForPackage("com.instagram.android");
                    // The intent is aimed at Instagram's URL handler activity, with the permalink
                    // as its data.
                    i.setComponent(new ComponentName("com.instagram.android", "com.instagram.android.activity.UrlHandlerActivity"));
                    i.setData(Uri.parse(mPost.getPermalink()));
                    startActivity(i);
                } catch (Exception e) {
                    ((App) getActivity().getApplication()).openUrl(getActivity(), mPost.getPermalink());
                }
            }
        }
    }
}
