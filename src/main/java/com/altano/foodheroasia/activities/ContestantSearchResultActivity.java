/*
 * Runs a contestant search for the current contest and shows the returned videos in a vertical
 * list. The keywords, country code and sort order arrive as intent extras, and fetchItems sends
 * them with a page number; on success the videos are appended to mItems, which is the same list
 * object the adapter draws from. A null entry in that list stands for the loading row: the adapter
 * shows it as a progress bar, and addLoading and removeLoading add or drop it while setting
 * mIsLoading. An empty page, a server error or a network failure sets mIsLastPage. Tapping a video
 * opens its detail screen.
 */
package com.altano.foodheroasia.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.altano.foodheroasia.ApiService;
import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.models.BaseModel;
import com.altano.foodheroasia.models.Video;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContestantSearchResultActivity extends BaseActivity {

    private static final String TAG = "SearchResultActivity";
    private static final String EXTRA_KEYWORDS = "com.altano.foodheroasia.activities.keywords";
    private static final String EXTRA_COUNTRY_CODE = "com.altano.foodheroasia.activities.countrycode";
    private static final String EXTRA_SORTING = "com.altano.foodheroasia.activities.sorting";

    protected RecyclerView mRecyclerView;
    protected LinearLayoutManager mLayoutManager;
    protected Adapter mAdapter;
    /**
     * Shared with mAdapter, which is built on this same list; null elements are loading rows, not
     * videos.
     */
    protected List<BaseModel> mItems;
    protected ImageButton mDismissButton;
    protected String mKeywords;
    protected String mCountryCode;
    protected String mSorting;
    /**
     * Set once a page comes back empty or a request fails, marking that paging has ended.
     */
    protected boolean mIsLastPage;
    protected boolean mIsLoading;
    /**
     * Holds the next page number: after page p succeeds it becomes p + 1, so after the first page
     * it is 2.
     */
    protected int mPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_contestant_search_result);
        super.onCreate(savedInstanceState);

        setToolbarTitle("Search");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mKeywords = getIntent().getStringExtra(EXTRA_KEYWORDS);
        mCountryCode = getIntent().getStringExtra(EXTRA_COUNTRY_CODE);
        mSorting = getIntent().getStringExtra(EXTRA_SORTING);


        mItems = new ArrayList<BaseModel>();
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new Adapter(mItems);
        mRecyclerView.setAdapter(mAdapter);
        // The placeholder row goes in before the first request so the progress bar shows while
        // page 1 loads; the adapter has only just been attached, so no change notice is sent.
        mAdapter.addLoading(false);
        fetchItems(1);

        // The search button comes from the base screen and is only made visible here; tapping it
        // reopens the search dialog and finishes this screen, so a new search replaces these
        // results rather than stacking on top of them.
        mSearchButton.setVisibility(View.VISIBLE);
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = ContestantSearchActivity.newIntent(ContestantSearchResultActivity.this);
                startActivity(i);
                finish();
            }
        });

        if (mDismissButton != null) {
            mDismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    protected void fetchItems(final int page) {
        // Without a current contest no request is sent, so the loading row added in onCreate stays
        // in the list.
        if (App.hasCurrentContest && App.currentContest != null) {
            App.getApiService(this).listContestants(App.currentContest.getId(), page, mKeywords, mCountryCode, mSorting).enqueue(new Callback<ApiService.Response<List<Video>>>() {
                @Override
                public void onResponse(Call<ApiService.Response<List<Video>>> call, Response<ApiService.Response<List<Video>>> response) {
                    if (response.isSuccessful()) {
                        List<Video> items = response.body().getData();
                        // update page
                        mPage = page + 1;
                        // parse list
                        if (items != null && items.size() > 0) {
                            // Dropping the loading row without a notice and then appending lets
                            // one notifyDataSetChanged cover both changes; for example [null]
                            // becomes [] and then [v1, v2, v3].
                            mAdapter.removeLoading(false);
                            mItems.addAll(items);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            mAdapter.removeLoading();
                            mIsLastPage = true;
                            // The dialog is shown only when the very first page is empty, and
                            // the screen is still open. A later empty page just ends the list.
                            if (page == 1 && !isFinishing()) {
                                new AlertDialog.Builder(ContestantSearchResultActivity.this, App.getDialogStyle())
                                        .setTitle("Search")
                                        .setMessage("There is no result found.")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        }
                    } else {
                        // A non-success status is handled like an empty page: the loading row
                        // goes, paging stops, and an error dialog built from the response is
                        // shown.
                        mAdapter.removeLoading();
                        mIsLastPage = true;
                        App.showResponseErrorDialog(ContestantSearchResultActivity.this, "Search error", response);
                    }
                }

                @Override
                public void onFailure(Call<ApiService.Response<List<Video>>> call, Throwable t) {
                    // The loading row goes; paging stops, so the emptied end of the list does not ask
                    // again at once. A new search tries again.
                    mAdapter.removeLoading();
                    mIsLastPage = true;
                    App.showFailureDialog(ContestantSearchResultActivity.this, "Search error");
                }
            });
        }
    }

    @Override
    public String getScreenName() {
        return "Contest Search Results Screen";
    }

    /**
     * Packs the three search values under this class's extra keys; onCreate reads them back with
     * the same keys, and a null country code or empty sorting is passed through as given.
     */
    static Intent newIntent(Context packageContext, String keywords, String countryCode, String sorting) {
        Intent i = new Intent(packageContext, ContestantSearchResultActivity.class);
        i.putExtra(EXTRA_KEYWORDS, keywords);
        i.putExtra(EXTRA_COUNTRY_CODE, countryCode);
        i.putExtra(EXTRA_SORTING, sorting);
        return i;
    }

    /**
     * Row holder for one video; mVideo is set on each bind, so a click opens the video currently
     * shown in that row rather than the one the holder was first created for.
     */
    protected class ContestVideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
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
            Intent i = ContestVideoDetailActivity.newIntent(ContestantSearchResultActivity.this, mVideo);
            // Tags the detail intent with this screen's class name under the parent activity key.
            i.putExtra("com.altano.foodheroasia.parent_activity_class_name", "ContestantSearchResultActivity");
            startActivity(i);
        }
    }

    /**
     * Holds the loading row; it has no fields because the progress bar needs no binding.
     */
    public class ProgressBarViewHolder extends RecyclerView.ViewHolder {
        public ProgressBarViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected class Adapter extends RecyclerView.Adapter {
        /**
         * Refers to the activity's mItems when built through the list constructor, so changes the
         * activity makes show up here after a notify call; the no-argument constructor gives it a
         * private empty list instead.
         */
        protected List<BaseModel> mVideos;

        public Adapter() {
            this(new ArrayList<BaseModel>());
        }

        public Adapter(List<BaseModel> videos) {
            mVideos = videos;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            // Type 1 is a video row; any other type, in practice 0 for a null entry, gets the
            // loading layout with its spinner tinted in the primary color using SRC_IN, which
            // keeps the drawable's shape and replaces its color.
            if (viewType == 1) {
                View view = LayoutInflater.from(ContestantSearchResultActivity.this).inflate(R.layout.fragment_contestant_list_item, parent, false);
                holder = new ContestVideoViewHolder(view);
            } else {
                View progressBarView = getLayoutInflater().inflate(R.layout.fragment_list_loading_progress_bar, parent, false);
                ProgressBar pb = (ProgressBar) progressBarView.findViewById(R.id.recycler_view_progress_bar);
                pb.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
                holder = new ProgressBarViewHolder(progressBarView);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            // Only video rows are bound; a loading row has nothing to fill in.
            if (getItemViewType(position) == 1) {
                ContestVideoViewHolder holder = (ContestVideoViewHolder) vh;
                holder.mVideo = (Video) mVideos.get(position);
                holder.mTitleTextView.setText(holder.mVideo.getTitle());
                holder.mUserNameTextView.setText(holder.mVideo.getUserFullName());
                holder.mUserCountryTextView.setText(holder.mVideo.getUserCountry());
                if (holder.mVideo.getThumbnailUrl() != null && !holder.mVideo.getThumbnailUrl().isEmpty()) {
                    Glide.with(ContestantSearchResultActivity.this)
                            .load(holder.mVideo.getThumbnailUrl())
                            .into(holder.mImageView);
                } else {
                    // Setting the placeholder when there is no thumbnail also replaces any image a
                    // recycled row still shows from an earlier video.
                    holder.mImageView.setImageResource(R.drawable.placeholder);
                }
            }
        }

        public List<BaseModel> getItemList() {
            return mVideos;
        }

        @Override
        public int getItemCount() {
            return getItemList().size();
        }

        @Override
        public int getItemViewType(int position) {
            // Maps a null entry to type 0, the loading row, and any video to type 1;
            // onCreateViewHolder and onBindViewHolder both branch on these values.
            return getItemList().get(position) != null ? 1 : 0;
        }

        public void addLoading() {
            addLoading(true);
        }

        /**
         * Appends a null entry and sets the activity's mIsLoading; pass false when the caller will
         * send its own notify after further changes.
         */
        public void addLoading(boolean shouldNotifyDataSetChanged) {
            getItemList().add(null);
            mIsLoading = true;
            if (shouldNotifyDataSetChanged)
                notifyDataSetChanged();
        }

        public void removeLoading() {
            removeLoading(true);
        }

        /**
         * Removes the loading row when it is last. mIsLoading is cleared even when the list is
         * empty.
         */
        public void removeLoading(boolean shouldNotifyDataSetChanged) {
            // For example [v1, v2, null] becomes [v1, v2] and is redrawn if asked, while [v1, v2]
            // or [] is left alone with no notify.
            mIsLoading = false;
            if (getItemList() != null && !getItemList().isEmpty() && getItemList().get(getItemList().size() - 1) == null) {
                getItemList().remove(getItemList().size() - 1);
                if (shouldNotifyDataSetChanged)
                    notifyDataSetChanged();
            }
        }

        /**
         * Inflates and tints a loading row the same way onCreateViewHolder does, but inflating
         * from the given activity; the parent only supplies layout parameters since attachToRoot
         * is false.
         */
        public View getProgressBarItemView(Activity activity, ViewGroup parent) {
            View view = LayoutInflater.from(activity).inflate(R.layout.fragment_list_loading_progress_bar, parent, false);
            ProgressBar pb = (ProgressBar) view.findViewById(R.id.recycler_view_progress_bar);
            pb.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
            return view;
        }
    }
}
