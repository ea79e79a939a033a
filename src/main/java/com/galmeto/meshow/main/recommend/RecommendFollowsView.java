/*
 * Callbacks the presenter uses to update the recommended-follows screen: list shown, empty result,
 * load error by code, and follow succeeded.
 */
package com.galmeto.meshow.main.recommend;

import com.galmeto.kkcommon.struct.RecommendFollowList;
import com.galmeto.kkcommon.ui.BaseView;

import java.util.ArrayList;

public interface RecommendFollowsView extends BaseView {

    void showEmpty();

    void onFollowSucceeded();

    void showRecommendList(ArrayList<RecommendFollowList> followLists);

    void showLoadError(long errorCode);

}
