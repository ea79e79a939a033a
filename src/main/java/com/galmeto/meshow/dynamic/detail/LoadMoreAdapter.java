/*
 * Base list adapter that pages data in and adds a trailing footer row while more pages may exist.
 * Callers seed the list with setData or setDataAndTotal, and later pages arrive through
 * appendData; hasMore, isLoading, loadFailed and loadedCount carry the paging state between those
 * calls and getView. Binding the footer row is what triggers the next request: getView marks a
 * load as running and asks the listener for a page starting at loadedCount, and appendData clears
 * the mark when the page, or a null failure, comes back. Subclasses render every non-footer row,
 * since getView here returns null for them.
 */
package com.galmeto.meshow.dynamic.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class LoadMoreAdapter<T> extends BaseAdapter {
	/**
	 * Read once from the subclass in the constructor; appendData compares each page's size against
	 * it to decide hasMore.
	 */
	private int pageSize;

	/**
	 * Row count including the footer, refreshed on every getCount call; getFooterTypeAt depends on
	 * it, e.g. 10 items plus a footer gives 11, so the footer sits at position 10.
	 */
	protected int itemCount;
	/**
	 * Start offset handed to the listener for the next request: the initial offset plus all items
	 * received, unless setDataAndTotal was given an explicit count.
	 */
	protected int loadedCount;
	protected boolean isLoading;
	protected boolean loadFailed;
	protected boolean hasMore;
	protected List<T> items;
	protected Context mContext;
	public static int NO_LIMIT = Integer.MAX_VALUE;

	public LoadMoreAdapter(Context context) {
		mContext = context;
		items = new ArrayList<>();
		pageSize = getPageSize();
	}

	public void appendData(List<T> list) {
		isLoading = false;
		// A null page is treated as a failed request: paging stops and loadFailed is set instead
		// of adding items.
		if (list == null) {
			hasMore = false;
			loadFailed = true;
			notifyDataSetChanged();
			return;
		}
		// A short page is taken as the last one; with a page size of 10, a page of 7 ends paging,
		// while a page of 10 keeps the footer so another request follows.
		if (list.size() < pageSize) {
			hasMore = false;
		} else {
			hasMore = true;
		}
		loadFailed = false;
		items.addAll(list);
		loadedCount += list.size();
		notifyDataSetChanged();
	}

	@NonNull
	public List<T> getItems() {
		return items;
	}

	/**
	 * Only the final row can be the footer, and only while hasMore holds; every other position
	 * reports -1 for the subclass to resolve.
	 */
	protected int getFooterTypeAt(int pos) {
		if (hasMore && pos == itemCount - 1) {
			return getLoadMoreType();
		} else {
			return -1;
		}
	}

	@Override
	public int getCount() {
		itemCount = items.size();
		if (hasMore) {
			++itemCount;
		}
		return itemCount;
	}

	@Override
	public int getItemViewType(int position) {
		return getFooterTypeAt(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == getLoadMoreType()) {
			View footerView = convertView;
			LoadMoreHolder footerHolder;
			if (convertView == null) {
				footerView = LayoutInflater.from(mContext).inflate(getLoadMoreLayoutId(), parent, false);
				footerHolder = new LoadMoreHolder();
				footerHolder.rootView = footerView.findViewById(R.id.root_view);
				footerHolder.progressBar = footerView.findViewById(R.id.loading_more_progress);
				footerHolder.infoText = footerView.findViewById(R.id.loading_more_info);
				onRootViewCreated(footerHolder.rootView);
				footerView.setTag(footerHolder);
			} else {
				footerHolder = (LoadMoreHolder) footerView.getTag();
			}

			Logger.logDebug("xlg", "isLoadingMore = " + isLoading + ", has more = " + hasMore);
			// Returning early while a request is in flight keeps repeated rebinds of the footer
			// from firing duplicate requests.
			if (isLoading) {
				return footerView;
			}

			if (hasMore) {
				// The flag is set before the listener runs, so an appendData called synchronously
				// from the listener can clear it again.
				isLoading = true;

				if (loadMoreListener != null) {
					Logger.logDebug("xlg", "request start = " + loadedCount + ", count = " + getPageSize());
					loadMoreListener.onLoadMore(loadedCount, getPageSize());
				}
				footerHolder.progressBar.setVisibility(View.VISIBLE);
				footerHolder.infoText.setVisibility(View.VISIBLE);
				footerHolder.infoText.setText(R.string.kk_load_more);
			} else if (loadFailed) {
				footerHolder.progressBar.setVisibility(View.GONE);
				footerHolder.infoText.setVisibility(View.VISIBLE);
				footerHolder.infoText.setText(R.string.kk_load_more_failed);
			} else if (getLoadMoreInfoId() > 0) {
				footerHolder.progressBar.setVisibility(View.GONE);
				footerHolder.infoText.setVisibility(View.VISIBLE);
				footerHolder.infoText.setText(getLoadMoreInfoId());
			} else {
				footerHolder.progressBar.setVisibility(View.GONE);
				footerHolder.infoText.setVisibility(View.GONE);
				Logger.logDebug("xlg", "size = " + items.size() + ", count = " + itemCount);
			}
			return footerView;
		} else {
			return null;
		}
	}

	/**
	 * True while the list is shorter than total; for example, 10 items with total 30 gives true.
	 */
	protected boolean checkHasMore(List<T> list, int total) {
		int size = list.size();
		if (size >= total) {
			return false;
		} else {
			return true;
		}
	}

	protected static class LoadMoreHolder {
		ProgressBar progressBar;
		TextView infoText;
		View rootView;
	}

	public void setData(List<T> list, int total) {
		setDataAndTotal(list, total, -1);
	}

	public void setDataAndTotal(List<T> list, int total, int loadedCount) {
		// Empty input or a zero total only stops paging; the current items are kept and no change
		// is signalled.
		if (list == null || list.size() == 0 || total == 0) {
			hasMore = false;
			return;
		}
		Logger.logDebug("xlg", "total = " + total);
		items.clear();
		items.addAll(list);
		this.loadedCount = getInitialOffset();
		this.loadedCount += items.size();

		// The parameter shadows the field here; a non-negative value replaces the computed offset,
		// while setData passes -1 to keep it, e.g. initial offset 0 with 10 items gives 10.
		if (loadedCount >= 0) {
			this.loadedCount = loadedCount;
		}

		isLoading = false;
		loadFailed = false;
		hasMore = checkHasMore(list, total);
		notifyDataSetChanged();
	}

	protected void onRootViewCreated(View rootView) {

	}

	protected int getLoadMoreLayoutId() {
		return R.layout.kk_room_list_loadmore;
	}

	protected int getLoadMoreInfoId() {
		return 0;
	}

	public interface OnLoadMoreListener {
		void onLoadMore(int loadedCount, int pageSize);
	}

	public OnLoadMoreListener loadMoreListener;

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	public abstract int getPageSize();

	public abstract int getInitialOffset();

	public abstract int getLoadMoreType();
}
