package com.galmeto.meshow.im.group3;

import android.content.Context;

import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import com.galmeto.kkcommon.okhttp.bean.RecommendGroups;
import com.galmeto.kkcommon.util.NullSafe;

/**
 * Loads pages of recommended groups and handles joining one. Results are passed to the view only
 * while one is set.
 */
public class RecommendGroupsPresenter {
    private RecommendGroupsView view;
    private int pageIndex = 0;

    /**
     * The context is not kept.
     */
    public RecommendGroupsPresenter(Context context) {

    }

    public void setView(RecommendGroupsView view) {
        this.view = view;
    }

    public interface RecommendGroupsView {
        void onRecommendLoaded(boolean isRefresh, RecommendGroups recommendGroups);

        void onRecommendError(boolean isRefresh, long code, String msg);

        void onJoined(RecommendGroups.GroupList group, int position);

        void onJoinError(long code, String msg);
    }

    /**
     * When isRefresh is true the page index goes up by one. When it is false it goes back to 0.
     * Each page asks for 20 groups.
     */
    public void loadRecommend(boolean isRefresh){
        if (isRefresh) {
            pageIndex += 1;
        } else {
            pageIndex = 0;
        }
        KkApiClient.getInstance().getRecommendGroups(pageIndex, 20, new ResponseCallback<RecommendGroups>() {

            @Override
            public void onError(long code, String msg) {
                if (isRefresh) {
                    pageIndex--;
                }
                NullSafe.ifPresent(view, v -> v.onRecommendError(isRefresh, code, msg));
            }

            @Override
            public void onSuccess(RecommendGroups response) {
                NullSafe.ifPresent(view, v -> v.onRecommendLoaded(isRefresh, response));
            }
        });
    }

    /**
     * data must not be null, since data.id is read before the request. position is only handed
     * back to the view so it can update that row.
     */
    public void joinGroup(final RecommendGroups.GroupList data,final int position){
        KkApiClient.getInstance().deleteMember(data.id, new ResponseCallback<BaseResponse>() {
            @Override
            public void onError(long code, String msg) {
                NullSafe.ifPresent(view, v -> v.onJoinError(code, msg));
            }

            @Override
            public void onSuccess(BaseResponse response) {
                NullSafe.ifPresent(view, v -> v.onJoined(data, position));
            }
        });
    }
}
