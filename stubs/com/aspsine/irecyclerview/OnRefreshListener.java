package com.aspsine.irecyclerview;

/** Stand-in for IRecyclerView (not served here): asked to reload the list. */
public interface OnRefreshListener {
    void onRefresh();
}
