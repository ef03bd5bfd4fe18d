/*
 * Builds the main menu screen from a table layout and routes taps on its rows. The contest row
 * asks the hosting MainMenuActivity to show the contest menu. The shows, hosts, watchlists and
 * app-info rows each start their own activity and finish the current one. Two rows follow global
 * flags in App: the contest row follows App.hasCurrentContest and the watchlists row follows
 * App.userIsLoggedIn. onCreateView applies both flags once and subscribes to the EventDispatcher
 * events named after them, and onDestroyView unsubscribes with the same event names and tag.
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

import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.activities.AppInfoActivity;
import com.altano.foodheroasia.activities.HostListActivity;
import com.altano.foodheroasia.activities.MainMenuActivity;
import com.altano.foodheroasia.activities.ShowListActivity;
import com.altano.foodheroasia.activities.WatchlistListActivity;
import com.altano.foodheroasia.events.Event;
import com.altano.foodheroasia.events.EventDispatcher;
import com.altano.foodheroasia.events.IEventHandler;

public class MainMenuFragment extends Fragment {

    protected TableRow mContestMenuItem;
    protected TableRow mShowsMenuItem;
    protected TableRow mHostsMenuItem;
    protected TableRow mWatchlistsMenuItem;
    protected TableRow mAppInfoMenuItem;

    public MainMenuFragment() {
        super();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_main_menu, container, false);

        mContestMenuItem = (TableRow) view.findViewById(R.id.menu_item_contest);
        // The cast assumes the fragment is hosted by MainMenuActivity; under any other host a tap
        // on this row throws ClassCastException.
        mContestMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainMenuActivity)getActivity()).gotoContestMenu();
            }
        });

        // The listener is keyed by the event name plus the tag "MainMenuFragment", and
        // onDestroyView removes it with that identical pair, so the strings in both places must
        // stay in step.
        EventDispatcher.getInstance().addEventListener(
                "com.altano.foodheroasia.events.contest_status_changed",
                "MainMenuFragment",
                new IEventHandler() {
                    @Override
                    public void callback(Event event) {
                        setContestMenuItemVisibility();
                    }
                }
        );

        // The login-status handler changes only the watchlists row, through
        // setMainMenuItemsVisibility.
        EventDispatcher.getInstance().addEventListener(
                "com.altano.foodheroasia.events.user_login_status_changed",
                "MainMenuFragment",
                new IEventHandler() {
                    @Override
                    public void callback(Event event) {
                        setMainMenuItemsVisibility();
                    }
                }
        );

        mShowsMenuItem = (TableRow) view.findViewById(R.id.menu_item_shows);
        mShowsMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = ShowListActivity.newIntent(getContext());
                getActivity().startActivity(i);
                // Finishing this activity right after starting the next one takes the menu off the
                // back stack, so Back from the new screen does not return to it.
                getActivity().finish();
            }
        });

        mHostsMenuItem = (TableRow) view.findViewById(R.id.menu_item_hosts);
        mHostsMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = HostListActivity.newIntent(getContext());
                getActivity().startActivity(i);
                getActivity().finish();
            }
        });

        mWatchlistsMenuItem = (TableRow) view.findViewById(R.id.menu_item_watchlists);
        mWatchlistsMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = WatchlistListActivity.newIntent(getContext());
                getActivity().startActivity(i);
                getActivity().finish();
            }
        });

        mAppInfoMenuItem = (TableRow) view.findViewById(R.id.menu_item_app_info);
        mAppInfoMenuItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = AppInfoActivity.newIntent(getContext());
                getActivity().startActivity(i);
                getActivity().finish();
            }
        });

        // Applies the current flag values now, because the handlers registered above run only when
        // an event is dispatched; without these calls the rows would show their layout defaults
        // until the first event.
        setContestMenuItemVisibility();
        setMainMenuItemsVisibility();

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both registrations from onCreateView are undone here, one per event name, using the same
        // tag they were added with.
        EventDispatcher.getInstance().removeEventListener(
                "com.altano.foodheroasia.events.contest_status_changed",
                "MainMenuFragment"
        );
        EventDispatcher.getInstance().removeEventListener(
                "com.altano.foodheroasia.events.user_login_status_changed",
                "MainMenuFragment"
        );
    }

    /**
     * GONE rather than INVISIBLE means a hidden row takes no space in the table, so the rows below
     * move up.
     */
    public void setContestMenuItemVisibility() {
        if (App.hasCurrentContest) {
            mContestMenuItem.setVisibility(View.VISIBLE);
        } else {
            mContestMenuItem.setVisibility(View.GONE);
        }
    }

    /**
     * Only the watchlists row depends on login; the shows, hosts and app-info rows keep the
     * visibility the layout gives them.
     */
    public void setMainMenuItemsVisibility() {
        if (App.userIsLoggedIn) {
            mWatchlistsMenuItem.setVisibility(View.VISIBLE);
        } else {
            mWatchlistsMenuItem.setVisibility(View.GONE);
        }
    }

}
