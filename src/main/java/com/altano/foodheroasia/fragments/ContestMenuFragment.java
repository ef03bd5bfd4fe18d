/*
 * Builds the contest menu, where each tapped row opens a contest screen and finishes the hosting
 * activity, so the new screen replaces the menu instead of stacking on it. The play-video row
 * first fetches the user's contest video by App.userContestVideoId and shows the shared progress
 * dialog until a reply or failure arrives. Which of the submit and play rows shows depends on
 * App.userIsContestant and the current contest phase. That choice is made once when the view is
 * built and again whenever the current-contest-check-complete event fires, whose listener is added
 * in onCreateView and removed in onDestroyView under the same key.
 */
package com.altano.foodheroasia.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import com.altano.foodheroasia.ApiService;
import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.activities.ContestInfoActivity;
import com.altano.foodheroasia.activities.ContestStartActivity;
import com.altano.foodheroasia.activities.ContestUpdatesActivity;
import com.altano.foodheroasia.activities.ContestVideoDetailActivity;
import com.altano.foodheroasia.activities.ContestantListActivity;
import com.altano.foodheroasia.events.Event;
import com.altano.foodheroasia.events.EventDispatcher;
import com.altano.foodheroasia.events.IEventHandler;
import com.altano.foodheroasia.models.Video;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContestMenuFragment extends Fragment {
    /**
     * Toggled by setContestVideoMenuItemsVisibility without a null check, so the layout must
     * supply both of these row ids.
     */
    protected TableRow mSubmitVideoMenuItem;
    protected TableRow mPlayVideoMenuItem;

    /**
     * Optional rows: each is wired only when the inflated layout contains it, so a layout may
     * leave any of the three out.
     */
    protected TableRow mContestInfoMenuItem;
    protected TableRow mContestantListMenuItem;
    protected TableRow mContestUpdatesMenuItem;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_contest_menu, container, false);

        mSubmitVideoMenuItem = (TableRow) view.findViewById(R.id.menu_item_submit_video);
        mSubmitVideoMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the host after starting the new screen takes this menu off the back
                // stack, so back from the submission flow does not return here.
                Intent i = ContestStartActivity.newIntent(getContext());
                getActivity().startActivity(i);
                getActivity().finish();
            }
        });
        mPlayVideoMenuItem = (TableRow) view.findViewById(R.id.menu_item_play_video);
        mPlayVideoMenuItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog lives in App; onResponse and onFailure both dismiss it, so every
                // outcome of the request closes it.
                App.showProgressDialog(getContext());
                App.getApiService(getContext()).getVideo(App.userContestVideoId)
                    .enqueue(new Callback<ApiService.Response<Video>>() {
                        @Override
                        public void onResponse(Call<ApiService.Response<Video>> call, Response<ApiService.Response<Video>> response) {
                            // Nothing opens once the menu has closed.
                            if (response.isSuccessful() && isAdded()) {
                                // body() is read only after isSuccessful() has passed.
                                Video video = response.body().getData();
                                Intent i = ContestVideoDetailActivity.newIntent(getContext(), video);
                                // Names the contestant list as the detail screen's parent instead
                                // of this host's class, unlike a contestant row tap, which passes
                                // its own host's simple class name.
                                i.putExtra("com.altano.foodheroasia.parent_activity_class_name", "ContestantListActivity");
                                getActivity().startActivity(i);
                                getActivity().finish();
                            }
                            App.dismissProgressDialog();
                        }

                        @Override
                        public void onFailure(Call<ApiService.Response<Video>> call, Throwable t) {
                            App.dismissProgressDialog();
                        }
                    });
            }
        });

        mContestantListMenuItem = (TableRow) view.findViewById(R.id.menu_item_contestants);
        if (mContestantListMenuItem != null) {
            mContestantListMenuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = ContestantListActivity.newIntent(getContext());
                    getActivity().startActivity(i);
                    getActivity().finish();
                }
            });
        }

        mContestUpdatesMenuItem = (TableRow) view.findViewById(R.id.menu_item_contest_updates);
        if (mContestUpdatesMenuItem != null) {
            mContestUpdatesMenuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = ContestUpdatesActivity.newIntent(getContext());
                    getActivity().startActivity(i);
                    getActivity().finish();
                }
            });
        }

        mContestInfoMenuItem = (TableRow) view.findViewById(R.id.menu_item_contest_info);
        if (mContestInfoMenuItem != null) {
            mContestInfoMenuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = ContestInfoActivity.newIntent(getContext());
                    getActivity().startActivity(i);
                    getActivity().finish();
                }
            });
        }

        // Reapplies row visibility when the current contest check completes, so rows chosen before
        // that check are corrected after it.
        EventDispatcher.getInstance().addEventListener("com.altano.foodheroasia.events.current_contest_check_complete",
            "ContestMenuFragment", new IEventHandler() {
            @Override
            public void callback(Event event) {
                setContestVideoMenuItemsVisibility();
            }
        });

        // Applies the state known now; the listener above handles later completions of the check.
        setContestVideoMenuItemsVisibility();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes by the same event name and key used in onCreateView, so the callback no longer
        // touches rows of a destroyed view.
        EventDispatcher.getInstance().removeEventListener("com.altano.foodheroasia.events.current_contest_check_complete",
            "ContestMenuFragment");
    }

    /**
     * Contestants see play and others see submit; outside the submission phase both are hidden.
     * For example, a contestant in any other phase first gets play shown, then the second check
     * hides it. App.currentContest must be non-null here, as getPhase() is called on it directly.
     */
    public void setContestVideoMenuItemsVisibility() {
        if (App.userIsContestant) {
            mPlayVideoMenuItem.setVisibility(View.VISIBLE);
            mSubmitVideoMenuItem.setVisibility(View.GONE);
        } else {
            mPlayVideoMenuItem.setVisibility(View.GONE);
            mSubmitVideoMenuItem.setVisibility(View.VISIBLE);
        }
        // Putting the literal first makes a null phase count as not submission rather than
        // throwing.
        if (!"submission".equals(App.currentContest.getPhase())) {
            mPlayVideoMenuItem.setVisibility(View.GONE);
            mSubmitVideoMenuItem.setVisibility(View.GONE);
        }
    }
}
