/*
 * Base for paged list tabs. Subclasses set the layout, RecyclerView and row resource ids in their
 * constructors; onCreateView inflates them and wires a LinearLayoutManager, optional pull to
 * refresh and a scroll listener. Reaching the last row adds a null footer through the Adapter,
 * which sets mIsLoading, and calls fetchItems(mPage). The subclass's fetchItems removes the
 * footer, advances mPage and sets mIsLastPage when a page comes back empty. A pull to refresh asks
 * for page 1 again, and setFirstPageIds with extractNewItems let the subclass merge that page into
 * the list it already shows.
 */
package com.altano.foodheroasia.fragments;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.altano.foodheroasia.App;
import com.altano.foodheroasia.R;
import com.altano.foodheroasia.models.BaseModel;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class BaseTabTableFragment extends Fragment {
    protected String TAG = "BaseTabTableFragment";

    /**
     * These start at 0, so a subclass must set them before onCreateView inflates and looks up
     * views with them.
     */
    protected int sListResource = 0;
    protected int sRecyclerViewResource = 0;
    protected int sViewHolderLayoutResource = 0;

    protected Adapter mAdapter;
    protected RecyclerView mRecyclerView;
    protected LinearLayoutManager mLayoutManager;
    protected SwipeRefreshLayout mSwipeRefreshContainer;

    /**
     * getItemViewType returns VIEW_TYPE_FOOTER for a null entry and VIEW_TYPE_LIST_ITEM otherwise.
     */
    protected static final int VIEW_TYPE_FOOTER = 0;
    protected static final int VIEW_TYPE_LIST_ITEM = 1;

    /**
     * addLoading sets mIsLoading and removeLoading clears it. While it is true, or once
     * mIsLastPage is set, scrolling starts no new fetch.
     */
    protected boolean mIsLoading;
    protected boolean mIsLastPage;
    /**
     * This is the next page to ask for; 0 means this view has loaded nothing yet.
     */
    protected int mPage = 0;

    /**
     * Holds the ids of the latest page 1 in order, which extractNewItems compares a refreshed page
     * 1 against.
     */
    protected ArrayList<String> mFirstPageIds = new ArrayList<>();

    /**
     * When false, the swipe container still gets its colour but no refresh listener.
     */
    protected boolean canSwipeRefresh = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(sListResource, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(sRecyclerViewResource);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        mSwipeRefreshContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_container);
        // The swipe container is optional in the layout; without it the list has no pull to
        // refresh.
        if (mSwipeRefreshContainer != null) {
            mSwipeRefreshContainer.setColorSchemeResources(R.color.colorPrimary);
            if (canSwipeRefresh) {
                mSwipeRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A refresh always restarts at page 1, and subclasses merge the result
                        // into the existing list. It also lets paging go on after a failed page.
                        mIsLastPage = false;
                        fetchItems(1);
                    }
                });
            }
        }

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!mIsLoading && !mIsLastPage) {
                    // This fires only when the last row is fully visible; with 10 rows that is
                    // position 9.
                    if (mLayoutManager.findLastCompletelyVisibleItemPosition() == mAdapter.getItemCount() - 1) {
                        // Adding the footer sets mIsLoading before fetchItems runs, so later
                        // scroll events start no second request for the same page.
                        mAdapter.addLoading();
                        mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
                        fetchItems(mPage);
                    }
                }
            }
        });

        // A recreated view starts with an empty list, so its first fetch is a first load, not a refresh.
        mPage = 0;
        // Clearing both flags lets a new view fetch and page even if the old view was left
        // mid-request or at its last page.
        mIsLoading = false;
        mIsLastPage = false;

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // reset the private child fragment manager so a reattached fragment starts with a fresh one
        try {
            // Reflection sets the support Fragment's private mChildFragmentManager field to null.
            // If the field cannot be found or set, the exception is rethrown as a
            // RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected void refreshTabTable() { }

    /**
     * A page or refresh that failed: the footer goes and the spinner stops. Paging then waits for
     * a pull to refresh, or the emptied end of the list would ask again at once.
     */
    protected void onFetchFailed() {
        // Only a scroll-triggered fetch adds a footer and sets mIsLoading, so a failed pull to
        // refresh with no page in flight just stops the spinner.
        if (mIsLoading) {
            mAdapter.removeLoading();
            mIsLastPage = true;
        }
        if (mSwipeRefreshContainer != null) mSwipeRefreshContainer.setRefreshing(false);
        // The toast uses App's application context, so it does not depend on the fragment still
        // being attached.
        Toast.makeText(App.getContext(), "Could not load the list. Please try again.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Subclasses override this to ask for the given page and handle the reply; the base does
     * nothing.
     */
    protected void fetchItems(final int page) { }

    protected void setFirstPageIds(List items) {
        setFirstPageIds(items, false);
    }

    /**
     * With prepend false the stored ids are replaced by the items' ids in order. With prepend true
     * they are put in front with their order kept: stored [c] with items [a, b] gives [a, b, c].
     * Each item must be a BaseModel, or the cast throws.
     */
    protected void setFirstPageIds(List items, boolean prepend) {
        if (prepend) {
            for (int i=items.size() - 1; i>=0; i--) {
                mFirstPageIds.add(0, ((BaseModel) items.get(i)).getId());
            }
        } else {
            mFirstPageIds.clear();
            for (Object i : items) {
                mFirstPageIds.add(((BaseModel) i).getId());
            }
        }
    }

    /**
     * Compares a fresh page 1 with the stored first-page ids by finding the first suffix of the
     * new ids equal to the same-length head of the stored ids. Unknown ids before that suffix are
     * new items, returned in order. Reaching a known id first returns null, meaning the list must
     * be replaced, and an identical page returns an empty list.
     */
    protected List extractNewItems(List items) {
        List<BaseModel> newItems = new ArrayList<>();
        List<String> currentFirstPageIds = mFirstPageIds;
        List<String> newFirstPageIds = new ArrayList<>();

        for (Object i : items) {
            newFirstPageIds.add(((BaseModel) i).getId());
        }

        // New [x, a, b] against stored [a, b, c]: at i 0, [x, a, b] differs from [a, b, c] and x
        // is unknown, so x is collected; at i 1, [a, b] equals [a, b], giving [x]. New [a, c, d]
        // fails at i 0 while a is known, giving null.
        for (int i=0; i<newFirstPageIds.size(); i++) {
            // The signatures are built only for the debug log; the match itself uses List.equals.
            String lhsSignature = "", rhsSignature = "";
            List<String> lhs = newFirstPageIds.subList(i, newFirstPageIds.size());
            List<String> rhs;
            // When the stored list is shorter than the suffix, rhs is all of it and cannot equal
            // the longer suffix.
            if (currentFirstPageIds.size() >= lhs.size()) {
                rhs = currentFirstPageIds.subList(0, lhs.size());
            } else {
                rhs = currentFirstPageIds.subList(0, currentFirstPageIds.size());
            }

            for (String id: lhs) {
                lhsSignature += (id + ";");
            }
            for (String id: rhs) {
                rhsSignature += (id + ";");
            }
            Log.d(TAG, "lhsSignature >>>>>>>>> " + lhsSignature);
            Log.d(TAG, "rhsSignature >>>>>>>>> " + rhsSignature);

            if (lhs.equals(rhs)) {
                // match and stop
                Log.d(TAG, "stop processing");
                break;
            } else if (currentFirstPageIds.contains(newFirstPageIds.get(i))) {
                // cannot match and matches old data, consider data completely refreshed
                Log.d(TAG, "force refresh");
                newItems.clear();
                // null rather than an empty list tells the caller to replace the list instead of
                // adding to its front.
                newItems = null;
                break;
            } else {
                Log.d(TAG, "new item found");
                newItems.add((BaseModel) items.get(i));
            }
        }

        return newItems;
    }

    // region << View Holder >>
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ProgressBarViewHolder extends ItemViewHolder {
        public ProgressBarViewHolder(View itemView) {
            super(itemView);
        }
    }
    // endregion

    // region << Adapter >>
    public class Adapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

        /**
         * Count, view types and footer handling go through getItemList, so a subclass may keep its
         * own list and override that method.
         */
        protected List<BaseModel> mItems;

        public Adapter() {
            this(new ArrayList<BaseModel>());
        }

        public Adapter(List<BaseModel> items) {
            mItems = items;
        }

        /**
         * Subclasses override this and onBindViewHolder; these base versions create and bind
         * nothing.
         */
        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {

            return null;
        }

        @Override
        public void onBindViewHolder(VH vh, int position) {

        }

        @Override
        public int getItemCount() {
            // The count includes the footer row while it is present.
            return getItemList().size();
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry is the loading footer, so real items must not be stored as null.
            return getItemList().get(position) != null
                    ? VIEW_TYPE_LIST_ITEM
                    : VIEW_TYPE_FOOTER;
        }

        public void addLoading() {
            addLoading(true);
        }

        public void addLoading(boolean shouldNotifyDataSetChanged) {
            // The footer is a null added to the shared list, so it counts in getItemCount.
            // mIsLoading is set even when the caller skips the notify.
            getItemList().add(null);
            mIsLoading = true;

            if (shouldNotifyDataSetChanged) {
                notifyDataSetChanged();
            }
        }

        public void removeLoading() {
            removeLoading(true);
        }

        public void removeLoading(boolean shouldNotifyDataSetChanged) {
            // The flag is cleared even when no footer is found to remove.
            mIsLoading = false;
            // Only the footer is removed; after a refresh there is none.
            if (getItemList() != null && getItemList().size() > 0 && getItemList().get(getItemList().size() - 1) == null) {
                getItemList().remove(getItemList().size() - 1);

                if (shouldNotifyDataSetChanged) {
                    notifyDataSetChanged();
                }
            }
        }

        public List<BaseModel> getItemList() {
            return mItems;
        }

        /**
         * Inflates the footer row and tints its spinner with the primary colour, read through the
         * enclosing fragment's getContext(), so the fragment must be attached.
         */
        public View getProgressBarItemView(Activity activity, ViewGroup parent) {
            View v = LayoutInflater.from(activity)
                    .inflate(R.layout.fragment_list_loading_progress_bar,
                            parent,
                            false);
            ProgressBar pb = (ProgressBar) v.findViewById(R.id.recycler_view_progress_bar);
            pb.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

            return v;
        }
    }
    // endregion
}
