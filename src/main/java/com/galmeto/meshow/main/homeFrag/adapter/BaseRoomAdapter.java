/*
 * Decides when a paged room list asks its listener for more rooms. getView calls tryLoadMore when
 * the row ten from the end is drawn. tryLoadMore calls onLoadMore only if no request is pending
 * and at most three automatic loads have run since the last resetLoadState. The subclass's room
 * count must also be below its maximum and have changed since the last request. A request leaves
 * loading set until resetLoadMore or resetLoadState runs, so one of them must follow each
 * response.
 */
package com.galmeto.meshow.main.homeFrag.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class BaseRoomAdapter extends BaseAdapter {
    protected OnLoadMoreListener loadMoreListener;
    private boolean loading = false;
    private int loadCount = 0;
    /**
     * Starts at 0, so a list holding zero rooms matches it and never triggers a request.
     */
    private int lastRequestCount = 0; // 最后一次请求的房间数

    protected int getLoadCount() {
        return loadCount;
    }


    /**
     * 尝试触发加载更多
     *
     * @return 是否触发成功
     */
    protected boolean tryLoadMore() {
        // 没有正在请求
        if (!loading) {
            // 自动加载次数未超过上限
            if (loadCount <= 3) {
                // 有加载更多监听器
                if (loadMoreListener != null) {
                    // 没拉取完
                    if (getRoomCount() < getMaxCount()) {
                        // 房间数变化后才能再次拉取
                        if (lastRequestCount != getRoomCount()) {
                            lastRequestCount = getRoomCount();
                            loading = true;
                            loadCount++;
                            loadMoreListener.onLoadMore(getRoomCount());
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * 子类提供数据源房间数
     */
    protected abstract int getRoomCount();


    protected abstract int getMaxCount();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 滚动到倒数10时尝试更新
        if (getCount() - 1 - position == 10) {
            if (position > 0) {
                tryLoadMore();
            }
        }
        return null;
    }

    /**
     * Unlike resetLoadState this keeps loadCount, so the automatic-load cap still applies.
     */
    public void resetLoadMore() {
        lastRequestCount = 0;
        loading = false;
    }

    /**
     * 复位加载状态
     */
    public void resetLoadState(boolean keepLastRequestCount) {
        if (!keepLastRequestCount) {
            lastRequestCount = 0;
        }
        loadCount = 0;
        loading = false;
    }

    /**
     * 加载更多监听
     */
    public interface OnLoadMoreListener {
        void onLoadMore(int index);
    }

    /**
     * 设置加载更多监听
     */
    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }
}
