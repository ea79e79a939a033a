/*
 * Configures the base typed adapter for a ListView feed, fixing page size, offset, view types and
 * header type, and supplying two ways to append pages. appendData marks success or failure and
 * keeps paging open, while appendLastPage closes paging. Both clear the loading flag and refresh
 * the list.
 */
package com.galmeto.meshow.dynamic.detail;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.dynamic.TypedItem;
import com.galmeto.meshow.dynamic.VideoPlaybackHost;

import java.util.List;

public class DynamicListAdapter extends DynamicTypeAdapter {

    public DynamicListAdapter(Context context, ListView listView) {
        super(context, listView);
    }

    @Override
    public VideoPlaybackHost getVideoPlayerListener() {
        // 调用父类的实现
        return super.getVideoPlayerListener();
    }

    /**
     * Closes paging even for null data. loadedCount grows by the actual item count, for example +7
     * for 7 items.
     */
    public void appendLastPage(List<TypedItem> data) {

        isLoading = false;
        loadFailed = false;
        hasMore = false;

            if (data == null) {
                notifyDataSetChanged();
                return;
            }

            items.addAll(data);
            loadedCount += data.size();

            notifyDataSetChanged();

    }

    /**
     * Empties only the items; loadedCount stays and no refresh is sent.
     */
    public void clearData() {
        if (items != null){
            items.clear();
        }

    }

    @Override
    public void appendData(List<TypedItem> data) {
        isLoading = false;

        if (data == null) {
            hasMore = false;
            loadFailed = true;
        } else {
            hasMore = true;
            loadFailed = false;
            items.addAll(data);
            // Advances by the page size rather than by data.size(), so 7 items still add 10.
            loadedCount += getPageSize();
        }
        notifyDataSetChanged();
    }

    @Override
    protected void onRootViewCreated(View contentView) {
        if (contentView == null) return;
        ViewGroup.LayoutParams params = contentView.getLayoutParams();
        // Fixes the root view at 100 dp tall. The view must already have layout params.
        params.height = AppUtil.dpToPx(100.0F);
        contentView.setLayoutParams(params);
    }

    @Override
    protected int getDynamicFrom() {
        return 1;
    }

    @Override
    public int getLoadMoreType() {
        return 2;
    }

    @Override
    public int getLoadMoreViewType() {
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    protected boolean isHeaderType(int type) {
        return type == 0;
    }

    @Override
    public int getPageSize() {
        return 10;
    }

    @Override
    public int getInitialOffset() {
        return 0;
    }
}
