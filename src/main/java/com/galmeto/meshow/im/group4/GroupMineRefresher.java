/*
 * Forwards a refresh request to the wrapped GroupRecommendView's own listener and ignores the
 * RecommendListener passed to accept.
 */
package com.galmeto.meshow.im.group4;

import com.galmeto.kkcommon.callback.Consumer;

class GroupMineRefresher implements Consumer<GroupRecommendView.RecommendListener> {
    final GroupRecommendView recommendView;

    GroupMineRefresher(GroupRecommendView groupRecommendView) {
        this.recommendView = groupRecommendView;
    }

    @Override
    public void accept(GroupRecommendView.RecommendListener recommendListener) {
        recommendView.listener.onRefresh();
    }
}
