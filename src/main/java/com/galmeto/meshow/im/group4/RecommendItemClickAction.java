/*
 * Consumer holding the clicked child view and its position. When run, it passes them, with the
 * owner's adapter, to the owner's current listener and ignores its own argument.
 */
package com.galmeto.meshow.im.group4;

import android.view.View;

import com.galmeto.kkcommon.callback.Consumer;

class RecommendItemClickAction implements Consumer<GroupRecommendView.RecommendListener> {
    final GroupRecommendView owner;
    final View view;
    final int position;

    RecommendItemClickAction(GroupRecommendView owner, View view, int position) {
        this.owner = owner;
        this.view = view;
        this.position = position;
    }

    @Override
    public void accept(GroupRecommendView.RecommendListener ignored) {
        owner.listener.onItemChildClick(owner.adapter, view, position);
    }
}
