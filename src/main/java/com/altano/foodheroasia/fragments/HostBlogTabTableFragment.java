/*
 * Shows one host's blog posts as a list of rows, each with a thumbnail, title and short
 * description. onCreateView decodes the host from the fragment arguments, lets the base class
 * build the view, wires an Adapter over the shared mItems list, adds a loading row and calls
 * fetchItems(1). fetchItems asks listHostBlogPosts for that host's posts, appends them to mItems
 * and removes the loading row. HTTP errors and network failures both go to onFetchFailed. Tapping
 * a row passes the post's permalink to App.openUrl.
 */
package com.altano.foodheroasia.fragments;

import android.os.Bundle;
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

public class HostBlogTabTableFragment extends BaseTabTableFragment {

    private static String TAG = "HostBlogTabTableFragment";

    protected Host mHost;
    protected List<BaseModel> mItems;

    public HostBlogTabTableFragment() {
        super();
        // These ids are set before onCreateView runs; sViewHolderLayoutResource is the row layout
        // that Adapter.onCreateViewHolder inflates.
        sListResource = R.layout.fragment_blog_list;
        sRecyclerViewResource = R.id.blog_list_recycler_view;
        sViewHolderLayoutResource = R.layout.fragment_blog_list_item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host comes from the argument stored under the host_json key, and fetchItems reads
        // mHost.getId(), so the fragment must be created with that argument.
        mHost = new Gson().fromJson(getArguments().getString("com.altano.foodheroasia.host_json"), Host.class);
        // The inherited mRecyclerView is used only after this call returns.
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // The adapter keeps this same list object, so the items fetchItems appends to mItems are
        // the ones it binds.
        mItems = new ArrayList<>();
        mAdapter = new Adapter(mItems);
        mRecyclerView.setAdapter(mAdapter);
        // The loading row shows while the first request is pending, and the response callback
        // removes it.
        mAdapter.addLoading(false);
        fetchItems(1);
        return v;
    }

    @Override
    protected void fetchItems(int page) {
        // The request sends only the host id; the page argument is used only to compute mPage
        // below.
        App.getApiService(getActivity().getApplicationContext()).listHostBlogPosts(mHost.getId()).enqueue(new Callback<ApiService.Response<List<Content>>>() {
            @Override
            public void onResponse(Call<ApiService.Response<List<Content>>> call, Response<ApiService.Response<List<Content>>> response) {
                if (response.isSuccessful()) {
                    List<Content> items = response.body().getData();
                    // mPage advances even when no items come back, so fetchItems(1) leaves it at
                    // 2.
                    mPage = page + 1;

                    // A null data field is handled like an empty one. Both branches set
                    // mIsLastPage, so after any successful response the flag is true whether or
                    // not posts arrived.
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
                    // An HTTP error status is handled the same way as the network failure in
                    // onFailure.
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
                // fetchItems adds only Content objects to the shared list, so this cast holds for
                // list rows.
                Content post = (Content) mPosts.get(position);

                viewHolder.mTitleTextView.setText(post.getTitle());
                viewHolder.mDescriptionTextView.setText(post.getShortDescription());
                // The permalink is kept on the holder so that its click handler can open the link
                // without looking up the row's position.
                viewHolder.mActionUrl = post.getPermalink();

                // The placeholder is set explicitly because a recycled holder may still show the
                // previous post's thumbnail.
                if (post.getThumbnailUrl() != null) {
                    Glide.with(HostBlogTabTableFragment.this).load(post.getThumbnailUrl()).into(viewHolder.mImageView);
                } else {
                    viewHolder.mImageView.setImageResource(R.drawable.placeholder);
                }
            }
        }

        @Override
        public List<BaseModel> getItemList() {
            return mPosts;
        }
    }

    protected class ContentViewHolder extends BaseTabTableFragment.ItemViewHolder implements View.OnClickListener {
        public ImageView mImageView;
        public TextView mTitleTextView;
        public TextView mDescriptionTextView;
        public String mActionUrl;

        public ContentViewHolder(View itemView) {
            super(itemView);

            mImageView = (ImageView) itemView.findViewById(R.id.blog_list_item_image_view);
            mTitleTextView = (TextView) itemView.findViewById(R.id.blog_list_item_title_text_view);
            mDescriptionTextView = (TextView) itemView.findViewById(R.id.blog_list_item_description_text_view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Rows whose post had no permalink ignore clicks; otherwise the URL goes to
            // App.openUrl.
            if (mActionUrl != null) {
                ((App) getActivity().getApplication()).openUrl(getActivity(), mActionUrl);
            }
        }
    }
}
