/*
 * Searches episodes by keyword and lists the results in a RecyclerView. Pressing Enter in the
 * keywords field hides the intro text and keyboard, appends a loading row and asks the API for
 * matching episodes. The callback then does one of three things: replaces the list with the
 * results, empties it and shows a "no result" dialog, or shows an error dialog. The activity's
 * mEpisodes is the same list object the adapter displays, and a null entry in it stands for the
 * loading footer row. Tapping a result opens its episode detail screen.
 */
package com.altano.foodheroasia.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.altano.foodheroasia.ApiService;
import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.models.Video;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Episode Search Activity
 */
public class EpisodeSearchActivity extends BaseDialogActivity{

    protected String TAG = "EpisodeSearchActivity";


    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private Adapter mAdapter;
    /**
     * Shared with the adapter, which receives this exact list in its constructor, so clearing or
     * filling it here changes what the adapter shows after a notify.
     */
    List<Video> mEpisodes;

    protected TextView mIntroTextView;

    protected EditText mKeywordsEditText;
    protected ImageButton mDismissButton;

    /**
     * Row types returned by getItemViewType: a null list entry is the loading footer, and any
     * other entry is an episode row.
     */
    protected static final int VIEW_TYPE_FOOTER = 1;
    protected static final int VIEW_TYPE_EPISODE = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.activity_episode_search);

        // The layout is set before the base onCreate so the content view exists during the base
        // class's setup.
        super.onCreate(savedInstanceState);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mEpisodes = new ArrayList<Video>();

        //
        // Initialize adapter and dataset
        //

        mAdapter = new Adapter(mEpisodes);
        mRecyclerView.setAdapter(mAdapter);


        mIntroTextView = (TextView) findViewById(R.id.intro_text);

        mKeywordsEditText = (EditText) findViewById(R.id.keywords);
        if (mKeywordsEditText != null) {

            // request focus for the keywords field
            mKeywordsEditText.requestFocus();

            mKeywordsEditText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only the key-down half of Enter acts, so one press starts one search. Every
                    // other key, and the key-up event, returns false and falls through to the
                    // field's normal handling.
                    if (event.getAction() == KeyEvent.ACTION_DOWN &&
                            keyCode == KeyEvent.KEYCODE_ENTER) {

                        // hide intro text
                        mIntroTextView.setVisibility(View.GONE);

                        // remove focus from the keywords field
                        mKeywordsEditText.clearFocus();

                        // hide keyboard
                        if (getCurrentFocus()!= null) {
                            // The keyboard is hidden using the window token of whichever view
                            // holds focus after the keywords field released it. With nothing
                            // focused, this step is skipped.
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                        }

                        // Appends the null loading row without a notify call; each outcome below
                        // removes it again.
                        mAdapter.addLoading(false);


                        String keywords = mKeywordsEditText.getText().toString();

                        // The field text goes to listEpisodes as it is, empty text included, since
                        // no validation runs before the search.
                        App.getApiService(EpisodeSearchActivity.this).listEpisodes(1, keywords).enqueue(new Callback<ApiService.Response<List<Video>>>() {
                            @Override
                            public void onResponse(Call<ApiService.Response<List<Video>>> call, retrofit2.Response<ApiService.Response<List<Video>>> response) {
                                if (response.isSuccessful()) {
                                    List<Video> videos = response.body().getData();

                                    if (videos.size() > 0) {
                                        // The loading row and any earlier results are removed
                                        // before the results are appended.
                                        mAdapter.removeLoading(false);
                                        // Clearing the shared list drops results from an earlier
                                        // search before the new ones are added, so matches never
                                        // pile up across searches.
                                        mEpisodes.clear();
                                        mEpisodes.addAll(videos);
                                        mAdapter.notifyDataSetChanged();


                                    } else {
                                        mAdapter.removeLoading(false);
                                        // An empty result also wipes earlier results before the
                                        // dialog appears, so stale matches never sit under the "no
                                        // result" message.
                                        mEpisodes.clear();
                                        mAdapter.notifyDataSetChanged();

                                        new AlertDialog.Builder(EpisodeSearchActivity.this, App.getDialogStyle())
                                                .setTitle("Search")
                                                .setMessage("There is no result found.")
                                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        dialog.dismiss();
                                                    }
                                                })
                                                .show();
                                    }
                                } else {
                                    // On an error status only the loading row is removed, with a
                                    // notify, so results from an earlier search stay on screen
                                    // behind the dialog.
                                    mAdapter.removeLoading();
                                    App.showResponseErrorDialog(EpisodeSearchActivity.this, "Search error", response);
                                }
                            }

                            @Override
                            public void onFailure(Call<ApiService.Response<List<Video>>> call, Throwable t) {
                                // Same cleanup as an error status; earlier results remain.
                                mAdapter.removeLoading();
                                App.showFailureDialog(EpisodeSearchActivity.this, "Search error");
                            }
                        });

                        // Returning true consumes the Enter press so the field does not handle it
                        // as well.
                        return(true);
                    }
                    return(false);
                }
            });

        }

        mDismissButton = (ImageButton) findViewById(R.id.dismiss_button);
        if (mDismissButton != null) {
            mDismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

    }


    public static Intent newIntent(Context packageContext) {
        Intent i = new Intent(packageContext, EpisodeSearchActivity.class);

        return(i);
    }

    @Override
    public String getScreenName() {
        return "Episode Search Screen";
    }



    /**
     * List Adapter
     */
    protected class Adapter extends RecyclerView.Adapter {
        /**
         * Backing list for every row, with the loading footer as a trailing null. getItemList
         * exposes it, and every count and type lookup reads it.
         */
        protected List<Video> mEpisodes;

        public Adapter() {
            mEpisodes = new ArrayList<Video>();
        }

        /**
         * Keeps the caller's list itself, so the caller's later changes show up here after a
         * notify.
         */
        public Adapter(List<Video> episodes) {
            mEpisodes = episodes;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder holder = null;

            // Any view type other than the footer gets an episode row; getItemViewType produces
            // only these two constants.
            switch (viewType) {

                case VIEW_TYPE_FOOTER:

                    View progressBarView = getLayoutInflater().inflate(R.layout.fragment_list_loading_progress_bar, parent, false);

                    // set color of the progress circle
                    ProgressBar pb = (ProgressBar) progressBarView.findViewById(R.id.recycler_view_progress_bar);
                    // Tints the spinner with the primary color; SRC_IN keeps the drawable's shape
                    // and replaces its color.
                    pb.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN );

                    holder = new ProgressBarViewHolder(progressBarView);
                    break;

                default:
                    holder = new EpisodeViewHolder(getLayoutInflater().inflate(R.layout.fragment_episode_list_item, parent, false));
                    break;
            }

            return(holder);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
            // Only episode rows are bound, because the footer row has nothing to fill.
            switch (getItemViewType(position)) {

                case VIEW_TYPE_EPISODE:

                    EpisodeViewHolder holder = null;
                    // If the holder is not an episode holder, the cast fails, holder stays null
                    // and binding is skipped instead of crashing.
                    try {
                        holder = (EpisodeViewHolder)vh;
                    } catch (java.lang.ClassCastException e) {
                        // vh is not EpisodeViewHolder;
                    }

                    if (holder != null) {

                        // The episode is stored on the holder so its click handler opens the item
                        // bound last.
                        holder.mEpisode = mEpisodes.get(position);

                        holder.mTitleTextView.setText(holder.mEpisode.getTitle());
                        holder.mShowTitleTextView.setText(holder.mEpisode.getShowTitle());
                        // Glide loads the thumbnail asynchronously into the row image, tied to
                        // this activity's lifecycle.
                        Glide.with(EpisodeSearchActivity.this).load(holder.mEpisode.getThumbnailUrl()).into(holder.mImageView);
                    }

                    break;
            }

        }

        @Override
        public int getItemCount() {
            return getItemList().size();
        }

        @Override
        public int getItemViewType(int position) {
           // A null entry marks the loading footer. Example: after an Enter press on an empty
           // list, the list is [null], so position 0 is VIEW_TYPE_FOOTER.
           return (getItemList().get(position) != null) ? VIEW_TYPE_EPISODE : VIEW_TYPE_FOOTER;
        }

        public List<Video> getItemList() {
            return mEpisodes;
        }

        public void addLoading() {
            addLoading(true);
        }

        /**
         * Each call appends one more null. Calling it twice adds two footers, and removeLoading
         * takes only one off the end per call.
         */
        public void addLoading(boolean notifyDataSetChanged) {
            getItemList().add(null);
            if (notifyDataSetChanged) {
                notifyDataSetChanged();
            }
        }

        public void removeLoading() {
            removeLoading(true);
        }

        /**
         * Removes the loading row when it is last.
         */
        public void removeLoading(boolean notifyDataSetChanged) {
            // Removes an entry only when the list is non-empty and its last entry is null.
            // Example: [a, b, null] becomes [a, b], while [a, b] stays unchanged.
            if (getItemList() != null && !getItemList().isEmpty() && getItemList().get(getItemList().size() - 1) == null) {
                getItemList().remove(getItemList().size()-1);
                if (notifyDataSetChanged) {
                    notifyDataSetChanged();
                }
            }
        }

    }

    protected class ProgressBarViewHolder extends RecyclerView.ViewHolder {
        public ProgressBarViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * One episode row. The whole row is clickable and its menu button is hidden, so a tap anywhere
     * opens the episode.
     */
    protected class EpisodeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView mImageView;
        public TextView mTitleTextView;
        public TextView mShowTitleTextView;

        public Video mEpisode;
        public ImageButton mItemMenuButton;

        public EpisodeViewHolder(View itemView) {
            super(itemView);
            mImageView = (ImageView) itemView.findViewById(R.id.episode_list_item_image_view);
            mTitleTextView = (TextView) itemView.findViewById(R.id.episode_list_item_title_text_view);
            mShowTitleTextView = (TextView) itemView.findViewById(R.id.episode_list_item_show_title_text_view);

            mItemMenuButton = (ImageButton) itemView.findViewById(R.id.item_menu_button);

            itemView.setOnClickListener(this);

            mItemMenuButton.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Opens the detail screen for the episode bound to this row, and records this
            // activity's class name under the parent_activity_class_name extra.
            Intent i = EpisodeDetailActivity.newIntent(getApplicationContext(), mEpisode);
            i.putExtra("com.altano.foodheroasia.parent_activity_class_name", "EpisodeSearchActivity");
            startActivity(i);
        }
    }

}
