/*
 * Lists banners in a paged, pull-to-refresh RecyclerView built by BaseTabTableFragment. The
 * constructor supplies the layout ids the base onCreateView needs. onCreateView then shares one
 * list between the fragment and its Adapter, adds a loading footer and fetches page 1. fetchItems
 * appends each later page, or on a refresh merges a fresh page 1 into the list through
 * extractNewItems and setFirstPageIds. Tapping a row opens the banner's action URL through App.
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
import com.altano.foodheroasia.models.Banner;
import com.altano.foodheroasia.models.BaseModel;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BannerTabTableFragment extends BaseTabTableFragment {

    private static String TAG = "BannerTabTableFragment";

    /**
     * This same list object is handed to the Adapter, so adding to or clearing it changes what is
     * drawn after notifyDataSetChanged.
     */
    protected List<BaseModel> mItems;

    /**
     * The base onCreateView reads these ids, so they must be set before the fragment's view is
     * created.
     */
    public BannerTabTableFragment() {
        sListResource = R.layout.fragment_banner_list;
        sRecyclerViewResource = R.id.banner_list_recycler_view;
        sViewHolderLayoutResource = R.layout.fragment_banner_list_item;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        mItems = new ArrayList<>();
        mAdapter = new Adapter(mItems);
        mRecyclerView.setAdapter(mAdapter);

        // The footer is added without a notify because the adapter was just attached. Adding it
        // also sets mIsLoading, so the scroll listener asks for nothing more while page 1 is in
        // flight.
        mAdapter.addLoading(false);
        fetchItems(1);

        return view;
    }

    @Override
    protected void refreshTabTable() {

    }

    @Override
    protected void fetchItems(final int page) {
        // Page 1 counts as a refresh only once pages are loaded. The first load runs with mPage 0,
        // while a swipe after one page runs with mPage 2, so 1 with 2 gives true.
        final boolean isRefreshingItems = page == 1 && mPage > 1;
        App.getApiService(getActivity().getApplicationContext()).listBanners(page)
                .enqueue(new Callback<ApiService.Response<List<Banner>>>() {
                    @Override
                    public void onResponse(Call<ApiService.Response<List<Banner>>> call, Response<ApiService.Response<List<Banner>>> response) {
                        if (response.body() != null) {
                            List<Banner> items = response.body().getData();
                            // On a normal load the next page to ask for becomes page + 1. A
                            // refresh leaves the paging position as it was.
                            if (!isRefreshingItems) mPage = page + 1;
                            if (items != null && items.size() > 0) {
                                // For a normal page the footer is dropped silently, the items are
                                // appended and the list is redrawn once. Page 1 also stores its
                                // ids as the baseline for later refreshes.
                                if (!isRefreshingItems) {
                                    mAdapter.removeLoading(false);
                                    mItems.addAll(items);
                                    mAdapter.notifyDataSetChanged();
                                    if (page == 1) {
                                        setFirstPageIds(items);
                                    }
                                } else {
                                    // A null result means the fresh head no longer lines up with
                                    // what is shown, so the list is replaced and paging resumes at
                                    // page 2. A non-empty result holds items newer than the old
                                    // head, which are put in front.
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
                                    // Either way, the fresh page 1 becomes the baseline for the
                                    // next refresh.
                                    setFirstPageIds(items);
                                }
                            } else {
                                // A null or empty data list ends paging: the footer goes, and
                                // mIsLastPage stops the scroll listener from asking again.
                                mAdapter.removeLoading();
                                mIsLastPage = true;
                            }

                            // The swipe spinner is cleared when a body arrived, whether or not it
                            // held items; a failure clears it in onFetchFailed.
                            if (mSwipeRefreshContainer.isRefreshing()) {
                                mSwipeRefreshContainer.setRefreshing(false);
                            }
                        } else {
                            // With Retrofit, an unsuccessful HTTP status gives a null body, so it
                            // takes the same path as a network failure.
                            onFetchFailed();
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiService.Response<List<Banner>>> call, Throwable t) {
                        onFetchFailed();
                    }
                });
    }

    // region << View Holder >>
    protected class BannerViewHolder extends ItemViewHolder implements View.OnClickListener {
        public TextView mTitleTextView;
        public ImageView mImageView;
        /**
         * This is set on each bind, so a recycled holder opens the URL of the banner it shows now.
         */
        public String mActionUrl;

        public BannerViewHolder(View itemView) {
            super(itemView);

            mImageView = (ImageView) itemView.findViewById(R.id.banner_list_item_image_view);
            mTitleTextView = (TextView) itemView.findViewById(R.id.banner_list_item_title_text_view);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A tap on a banner without an action URL does nothing.
            if (mActionUrl != null) {
                ((App) getActivity().getApplication()).openUrl(getActivity(), mActionUrl);
            }
        }
    }
    // endregion

    // region << Adapter >>
    protected class Adapter extends BaseTabTableFragment.Adapter<BaseTabTableFragment.ItemViewHolder> {

        protected List<BaseModel> mBanners;

        /**
         * This constructor makes its own empty list, which the fragment's mItems does not share.
         */
        public Adapter() {
            this(new ArrayList<BaseModel>());
        }

        public Adapter(List<BaseModel> banners) {
            mBanners = banners;
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemViewHolder vh;
            // A row holding a Banner gets the item layout; the null footer row gets a progress bar
            // view.
            if (viewType == VIEW_TYPE_LIST_ITEM) {
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                View view = layoutInflater.inflate(sViewHolderLayoutResource, parent, false);
                vh = new BannerViewHolder(view);
            } else {
                vh = new ProgressBarViewHolder(getProgressBarItemView(getActivity(), parent));
            }

            return vh;
        }

        @Override
        public void onBindViewHolder(ItemViewHolder vh, int position) {
            // Footer rows need no binding; only real rows are cast to BannerViewHolder and Banner.
            if (getItemViewType(position) == BaseTabTableFragment.VIEW_TYPE_LIST_ITEM) {
                BannerViewHolder holder = (BannerViewHolder) vh;
                Banner banner = (Banner) mBanners.get(position);

                holder.mTitleTextView.setText(banner.getTitle());
                holder.mActionUrl = banner.getActionUrl();
                // Glide fetches the remote image asynchronously. A banner without an image URL
                // shows the placeholder drawable instead.
                if (banner.getImageUrl() != null) {
                    Glide.with(BannerTabTableFragment.this).load(banner.getImageUrl()).into(holder.mImageView);
                } else {
                    holder.mImageView.setImageResource(R.drawable.placeholder);
                }
            }
        }

        /**
         * Overriding this lets the base Adapter's count, view type and footer helpers work on the
         * banner list.
         */
        @Override
        public List<BaseModel> getItemList() {
            return mBanners;
        }

    }
    // endregion
}
