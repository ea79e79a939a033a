/*
 * Consumer that calls onRefresh on the owner's current listener, ignoring its argument; the empty
 * view's retry button uses it.
 */
package com.galmeto.meshow.im.group4;

import com.galmeto.kkcommon.callback.Consumer;

class RecommendRefreshAction implements Consumer<GroupRecommendView.RecommendListener> {
    final GroupRecommendView owner;

    RecommendRefreshAction(GroupRecommendView owner) {
        this.owner = owner;
    }

    @Override
    public void accept(GroupRecommendView.RecommendListener ignored) {
        owner.listener.onRefresh();
    }
}
