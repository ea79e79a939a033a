package com.aspsine.irecyclerview;

/** Stand-in for IRecyclerView (not served here): asked for the next page. */
public interface OnLoadMoreListener {
    void onLoadMore();
}
