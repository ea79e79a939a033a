package com.galmeto.meshow.im.group3;

import android.content.Context;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.GroupPrestigeBean;
import com.galmeto.kkcommon.okhttp.bean.GroupRankBean;
import com.galmeto.kkcommon.okhttp.bean.RankBannersBean;
import com.galmeto.kkcommon.util.NullSafe;

/**
 * Loads group rank pages, the user's prestige and the rank banners, and passes each result to the
 * attached view. Results that arrive while no view is set are dropped.
 */
public class GroupRankPresenter {
    private int pageIndex;
    private GroupRankView view;

    /**
     * The context is not kept.
     */
    public GroupRankPresenter(Context context) {
    }

    public interface GroupRankView {
        void onRankLoaded(boolean isRefresh, GroupRankBean rankBean);

        void onRankError(boolean isRefresh, long code, String msg);

        void onPrestigeLoaded(GroupPrestigeBean prestigeBean);

        void onPrestigeError(long code, String msg);

        void onBannersLoaded(RankBannersBean rankBannersBean);

        void onBannersError(long code, String msg);
    }

    /**
     * When isRefresh is true the page index goes up by one before the request. When it is false
     * the index goes back to 0. Each request asks for 15 entries.
     */
    private void loadRank(boolean isRefresh) {
        if (isRefresh) {
            pageIndex++;
        } else {
            pageIndex = 0;
        }
        KkApiClient.getInstance().getGroupRank(pageIndex, 15, new ResponseCallback<GroupRankBean>() {
            @Override
            public void onError(long code, String msg) {
                if (isRefresh) {
                    pageIndex--;
                }
                NullSafe.ifPresent(view, v -> view.onRankError(isRefresh, code, msg));
            }

            @Override
            public void onSuccess(GroupRankBean response) {
                NullSafe.ifPresent(view, v -> view.onRankLoaded(isRefresh, response));
            }
        });
    }

    public void loadPrestige() {
        KkApiClient.getInstance().getGroupPrestige(CommonSetting.getInstance().getUserId(), new ResponseCallback<GroupPrestigeBean>() {
            @Override
            public void onError(long code, String msg) {
                NullSafe.ifPresent(view, v -> view.onPrestigeError(code, msg));
            }

            @Override
            public void onSuccess(GroupPrestigeBean response) {
                NullSafe.ifPresent(view, v -> view.onPrestigeLoaded(response));
            }
        });
    }

    public void loadBanners() {
        KkApiClient.getInstance().getRankBanners(new ResponseCallback<RankBannersBean>() {
            @Override
            public void onError(long code, String msg) {
                NullSafe.ifPresent(view, v -> view.onBannersError(code, msg));
            }

            @Override
            public void onSuccess(RankBannersBean response) {
                NullSafe.ifPresent(view, v -> view.onBannersLoaded(response));
            }
        });
    }

    /**
     * Prestige is only fetched again when isRefresh is false. Moving to the next page only loads
     * more rank entries.
     */
    public void refresh(boolean isRefresh) {
        loadRank(isRefresh);
        if (!isRefresh) {
            loadPrestige();
        }
    }

    public void setView(GroupRankView view) {
        this.view = view;
    }
}
