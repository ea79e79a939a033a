/*
 * Callbacks a reward list screen implements for RewardListPresenter, covering loaded, empty and
 * failed reward pages and the won rewards list, where append tells whether a result extends an
 * existing page.
 */
package com.galmeto.meshow.reward.view;

import com.galmeto.kkcommon.ui.BaseView;
import com.galmeto.meshow.room.struct.RewardListBean;
import com.galmeto.meshow.room.struct.WinRewardInfoBean;

import java.util.ArrayList;
import java.util.List;

public interface RewardListView extends BaseView {

    public void onRewardListLoaded(List<RewardListBean.RewardInfoBean> rewardList, boolean append);

    public void onRewardListEmpty(boolean append);

    public void onRewardListError(long code, boolean append);


    public void onWinRewardLoaded(ArrayList<WinRewardInfoBean.WinRewardInfo> winRewardInfo);

    public void onWinRewardEmpty();
}
