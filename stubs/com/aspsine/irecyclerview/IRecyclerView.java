/*
 * Load more is checked only under a LinearLayoutManager or a subclass such as GridLayoutManager,
 * so under any other layout manager the load-more listener is never asked; the library finds the
 * last row without that restriction.
 */
package com.aspsine.irecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for IRecyclerView (com.aspsine, not served here): a RecyclerView that wraps the app's
 * adapter with a refresh header row, the (empty) header row and a load-more footer row, so the
 * app's rows start at position 2 as with the library. setRefreshing(true) shows the
 * header and asks the refresh listener; scrolling to the footer while load more is on asks the
 * load-more listener. The pull gesture of the library is not rebuilt.
 */
public class IRecyclerView extends RecyclerView {

    private static final int TYPE_REFRESH_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_LOAD_MORE_FOOTER = Integer.MIN_VALUE + 1;
    private static final int TYPE_HEADER = Integer.MIN_VALUE + 2;

    private final FrameLayout refreshHeaderContainer;
    private final FrameLayout loadMoreFooterContainer;
    private final FrameLayout headerContainer;
    private View refreshHeaderView;
    private View loadMoreFooterView;
    private boolean refreshEnabled;
    private boolean loadMoreEnabled;
    private boolean refreshing;
    private OnRefreshListener onRefreshListener;
    private OnLoadMoreListener onLoadMoreListener;
    private WrapperAdapter wrapperAdapter;

    public IRecyclerView(Context context) {
        this(context, null);
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshHeaderContainer = new FrameLayout(context);
        refreshHeaderContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerContainer = new FrameLayout(context);
        headerContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        loadMoreFooterContainer = new FrameLayout(context);
        loadMoreFooterContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    checkLoadMore();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Unlike the library, which waits for scrolling to stop, this also asks on every
                // forward scroll step that ends with the footer in view, so onLoadMore can come
                // several times during one fling.
                if (dy > 0 || dx > 0) {
                    checkLoadMore();
                }
            }
        });
    }

    private void checkLoadMore() {
        if (!loadMoreEnabled || refreshing || onLoadMoreListener == null || wrapperAdapter == null) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            int last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            if (last == wrapperAdapter.getItemCount() - 1 && wrapperAdapter.getItemCount() > 3) {
                onLoadMoreListener.onLoadMore();
            }
        }
    }

    public void setIAdapter(Adapter adapter) {
        wrapperAdapter = new WrapperAdapter(adapter);
        setAdapter(wrapperAdapter);
    }

    public Adapter getIAdapter() {
        return wrapperAdapter == null ? null : wrapperAdapter.adapter;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
        loadMoreFooterContainer.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    /** true shows the header and asks the refresh listener; false hides the header. */
    public void setRefreshing(boolean refreshing) {
        if (refreshing && !refreshEnabled) {
            return;
        }
        boolean start = refreshing && !this.refreshing;
        this.refreshing = refreshing;
        ViewGroup.LayoutParams lp = refreshHeaderContainer.getLayoutParams();
        // The header takes its full height or none at once, with none of the library's animation
        // between the two.
        lp.height = refreshing && refreshHeaderView != null ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        refreshHeaderContainer.setLayoutParams(lp);
        // The listener is asked in the same call that shows the header, not after the header has
        // scrolled into place as in the library.
        if (start && onRefreshListener != null) {
            onRefreshListener.onRefresh();
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshHeaderView(View view) {
        refreshHeaderView = view;
        refreshHeaderContainer.removeAllViews();
        if (view != null) {
            refreshHeaderContainer.addView(view);
        }
    }

    public View getRefreshHeaderView() {
        return refreshHeaderView;
    }

    public void setLoadMoreFooterView(View view) {
        loadMoreFooterView = view;
        loadMoreFooterContainer.removeAllViews();
        if (view != null) {
            loadMoreFooterContainer.addView(view);
        }
    }

    public void setLoadMoreFooterView(int layoutRes) {
        setLoadMoreFooterView(LayoutInflater.from(getContext()).inflate(layoutRes, loadMoreFooterContainer, false));
    }

    public View getLoadMoreFooterView() {
        return loadMoreFooterView;
    }

    /** The app's adapter between the two header rows and the footer row. */
    private class WrapperAdapter extends Adapter<ViewHolder> {
        private final Adapter adapter;

        WrapperAdapter(Adapter adapter) {
            this.adapter = adapter;
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + 2, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + 2, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + 2, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return adapter.getItemCount() + 3;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position == 1) {
                return TYPE_HEADER;
            }
            if (position == getItemCount() - 1) {
                return TYPE_LOAD_MORE_FOOTER;
            }
            return adapter.getItemViewType(position - 2);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                detach(refreshHeaderContainer);
                return new ViewHolder(refreshHeaderContainer) {
                };
            }
            if (viewType == TYPE_HEADER) {
                detach(headerContainer);
                return new ViewHolder(headerContainer) {
                };
            }
            if (viewType == TYPE_LOAD_MORE_FOOTER) {
                detach(loadMoreFooterContainer);
                return new ViewHolder(loadMoreFooterContainer) {
                };
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type != TYPE_REFRESH_HEADER && type != TYPE_HEADER && type != TYPE_LOAD_MORE_FOOTER) {
                adapter.onBindViewHolder(holder, position - 2);
            }
        }

        private void detach(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }
}
