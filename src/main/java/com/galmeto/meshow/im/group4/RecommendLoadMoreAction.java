/*
 * Consumer that asks the owner's current listener for the next page, ignoring the listener passed
 * to it.
 */
package com.galmeto.meshow.im.group4;

import com.galmeto.kkcommon.callback.Consumer;

class RecommendLoadMoreAction implements Consumer<GroupRecommendView.RecommendListener> {
    final GroupRecommendView owner;

    RecommendLoadMoreAction(GroupRecommendView owner) {
        this.owner = owner;
    }

    @Override
    public void accept(GroupRecommendView.RecommendListener ignored) {
        owner.listener.onLoadMoreRequested();
    }
}
