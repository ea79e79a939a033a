/*
 * Presenter-to-view callbacks for one parsed page of follows or fans, flagged as first page or
 * load-more.
 */
package com.galmeto.meshow.main.followsorfans;

import com.galmeto.kkcommon.sns.parser.RoomPageParser;
import com.galmeto.kkcommon.ui.BaseView;

public interface FollowsOrFansView extends BaseView {

    void onFollowListLoaded(RoomPageParser parser, boolean isLoadMore);

    void onFansListLoaded(RoomPageParser parser, boolean isLoadMore);
}
