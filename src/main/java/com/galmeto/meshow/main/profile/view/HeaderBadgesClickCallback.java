/*
 * Badge-item click handler handed to NullSafe.ifPresent by UserHeaderView; when run it ignores its
 * argument and calls onBadgesClick on that view's callback field.
 */
package com.galmeto.meshow.main.profile.view;

import com.galmeto.kkcommon.callback.Consumer;

class HeaderBadgesClickCallback implements Consumer<UserHeaderView.UserHeaderListener> {

    final UserHeaderView userHeaderView;

    HeaderBadgesClickCallback(UserHeaderView userHeaderView) {
        this.userHeaderView = userHeaderView;
    }

    @Override
    public void accept(UserHeaderView.UserHeaderListener userHeaderListener) {
        userHeaderView.callback.onBadgesClick();
    }
}
