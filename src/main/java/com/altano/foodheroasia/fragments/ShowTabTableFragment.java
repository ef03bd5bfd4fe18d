/*
 * Shows a paged list of playlists fetched from the API, one thumbnail per row, and opens a
 * playlist's detail screen on tap. onCreateView creates the item list, hands that same list object
 * to the adapter, adds a loading row and requests page 1. fetchItems runs asynchronously through
 * Retrofit, appends each later page and keeps mPage pointing at the next page to ask for. A
 * request for page 1 after later pages have already loaded is handled as a refresh: new items are
 * merged at the top instead of appended, and the first-page ids are recorded again. Unsuccessful
 * responses and failures both go to onFetchFailed.
 */
package com.altano.foodheroasia.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.altano.foodheroasia.ApiService;
import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.activities.ShowDetailActivity;
import com.altano.foodheroasia.models.BaseModel;
import com.altano.foodheroasia.models.Playlist;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShowTabTableFragment extends BaseTabTableFragment {

    private static String TAG = "ShowTabTableFragment";

    protected List<BaseModel> mItems;

    /**
     * The layout and id resources for this list are assigned in the constructor, so they are in
     * place before onCreateView runs.
     */
    public ShowTabTableFragment() {
        super();
        sListResource = R.layout.fragment_playlist_list;
        sRecyclerViewResource = R.id.playlist_list_recycler_view;
        sViewHolderLayoutResource = R.layout.fragment_playlist_list_item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        mItems = new ArrayList<>();
        // The adapter keeps a reference to this same list object, so later addAll or clear calls
        // on mItems change what the adapter shows once notifyDataSetChanged is called.
        mAdapter = new Adapter(mItems);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.addLoading(false);

        fetchItems(1);

        return view;
    }

    protected class Adapter extends BaseTabTableFragment.Adapter<BaseTabTableFragment.ItemViewHolder> {

        protected List<BaseModel> mShows;

        public Adapter() {
            this(new ArrayList<BaseModel>());
        }

        public Adapter(List<BaseModel> shows) {
            super();
            mShows = shows;
        }

        @Override
        public BaseTabTableFragment.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseTabTableFragment.ItemViewHolder holder;
            if (viewType == VIEW_TYPE_LIST_ITEM) {
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                View view = layoutInflater.inflate(sViewHolderLayoutResource, parent, false);
                holder = new PlaylistViewHolder(view);
            } else {
                holder = new ProgressBarViewHolder(getProgressBarItemView(getActivity(), parent));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(BaseTabTableFragment.ItemViewHolder v, int i) {
            // Only list rows are bound; the progress-bar row made in onCreateViewHolder needs no
            // data.
            if (getItemViewType(i) == VIEW_TYPE_LIST_ITEM) {
                PlaylistViewHolder vh = (PlaylistViewHolder) v;
                vh.mShow = (Playlist) mShows.get(i);
                if (vh.mShow.getThumbnailUrl() != null) {
                    Glide.with(ShowTabTableFragment.this).load(vh.mShow.getThumbnailUrl()).into(vh.mImageView);
                } else {
                    vh.mImageView.setImageResource(R.drawable.placeholder);
                }
            }
        }

        @Override
        public List<BaseModel> getItemList() {
            return mShows;
        }
    }

    protected class PlaylistViewHolder extends BaseTabTableFragment.ItemViewHolder implements View.OnClickListener {

        public Playlist mShow;
        public ImageView mImageView;

        public PlaylistViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(
                    R.id.playlist_list_item_image_view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The simple class name of the hosting activity is added to the intent under this key,
            // alongside the selected playlist.
            Intent i = ShowDetailActivity.newIntent(getActivity(), mShow);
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

        // Example: after pages 1 and 2 have loaded mPage is 3, so fetchItems(1) counts as a
        // refresh, while a next-page request such as fetchItems(3) does not.
        final boolean isRefreshingItems = (page == 1 && mPage > 1);

        Call<ApiService.Response<List<Playlist>>> call = App.getApiService(getActivity().getApplicationContext()).listShows(page);

        call.enqueue(new Callback<ApiService.Response<List<Playlist>>>() {
            @Override
            public void onResponse(Call<ApiService.Response<List<Playlist>>> call, Response<ApiService.Response<List<Playlist>>> response) {
                if (response.isSuccessful()) {

                    List<Playlist> items = response.body().getData();

                    // On a normal load mPage moves to the page after the one received, for example
                    // page 2 sets it to 3; a refresh leaves it alone unless the list is rebuilt
                    // below.
                    if (!isRefreshingItems) mPage = page + 1;

                    if (items != null && items.size() > 0) {
                        if (!isRefreshingItems) {
                            mAdapter.removeLoading(false);
                            mItems.addAll(items);
                            mAdapter.notifyDataSetChanged();
                            if (page == 1) {
                                // First-page ids are recorded on the initial load and after a
                                // refresh.
                                setFirstPageIds(items);
                            }
                        } else {
                            // The result of extractNewItems picks one of three outcomes. Null
                            // replaces the whole list and resets mPage to 2. A non-empty list is
                            // inserted at position 0. An empty list leaves the rows as they are.
                            List newItems = extractNewItems(items);
                            if (newItems == null) {
                                mItems.clear();
                                mItems.addAll(items);
                                mPage = page + 1;
                                mAdapter.notifyDataSetChanged();
                            } else if (newItems.size() > 0) {
                                mItems.addAll(0, newItems);
                                mAdapter.notifyDataSetChanged();
                            }
                            // In every refresh case the first-page ids are recorded from this
                            // response, including when no new item arrived.
                            setFirstPageIds(items);
                        }
                    } else {
                        // A missing or empty page ends paging: the loading row is removed and
                        // mIsLastPage is set. This also happens when a refresh returns nothing.
                        mAdapter.removeLoading();
                        mIsLastPage = true;
                    }
                    // The swipe-refresh spinner is cleared here on a successful response.
                    if (mSwipeRefreshContainer.isRefreshing()) {
                        mSwipeRefreshContainer.setRefreshing(false);
                    }
                } else {
                    onFetchFailed();
                }
            }

            @Override
            public void onFailure(Call<ApiService.Response<List<Playlist>>> call, Throwable t) {
                onFetchFailed();
            }
        });
    }
}
