package com.galmeto.kkcommon.listener;

/**
 * Follows the host screen's lifecycle: a list, pager or popup that refreshes itself stops while the
 * host is paused and lets go of what it holds when the host is destroyed. Each implementer takes the
 * hooks it needs; the others do nothing.
 */
public interface RefreshListener {

    default void onActivityResume() {
    }

    default void onActivityPause() {
    }

    default void onActivityDestroy() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onRefresh() {
    }

    default void refresh() {
    }

    default void onRefreshEnd() {
    }

    default void pauseRefresh() {
    }

    default void resumeRefresh() {
    }

    default void pauseLoading() {
    }

    default void resumeLoading() {
    }
}
