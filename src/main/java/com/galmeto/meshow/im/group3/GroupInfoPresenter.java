package com.galmeto.meshow.im.group3;

import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import com.galmeto.kkcommon.okhttp.bean.GroupInfoBean;
import com.galmeto.kkcommon.okhttp.bean.GroupMemberListInfo;
import com.galmeto.kkcommon.okhttp.bean.GroupNewsListBean;
import com.galmeto.kkcommon.ui.BasePresenter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.im.group2.GroupDetailView;

/**
 * Each request passes its result to a matching view method. Callbacks that arrive after the view
 * is gone are dropped.
 */
public class GroupInfoPresenter extends BasePresenter<GroupDetailView> {
    public void loadGroupState(long targetId) {
        KkApiClient.getInstance().deleteMember(targetId, new ResponseCallback<BaseResponse>() {
            @Override
            public void onError(long code, String msg) {
                NullSafe.ifPresent(getView(), v -> getView().showMemberRemoved(code, msg));
            }

            @Override
            public void onSuccess(BaseResponse response) {
                NullSafe.ifPresent(getView(), v -> getView().showResponse(response));
            }
        });
    }

    public void loadMembers(long id) {
        // Always asks for the first page of 5 members (index 0, count 5), matching the argument
        // order used in GroupManagePresenter.loadMemberList.
        KkApiClient.getInstance().getGroupMembers(0, 5, id, new ResponseCallback<GroupMemberListInfo>() {
            @Override
            public void onError(long code, String msg) {
                NullSafe.ifPresent(getView(), v -> getView().showMemberAdded(code, msg));
            }

            @Override
            public void onSuccess(GroupMemberListInfo response) {
                NullSafe.ifPresent(getView(), v -> getView().showMemberList(response));
            }
        });
    }

    public void loadNews(long id) {
        KkApiClient.getInstance().getGroupNews(id, 0, 10, 1, new ResponseCallback<GroupNewsListBean>() {
            @Override
            public void onError(long code, String msg) {
                NullSafe.ifPresent(getView(), v -> getView().showMemberMuted(code, msg));
            }

            @Override
            public void onSuccess(GroupNewsListBean response) {
                NullSafe.ifPresent(getView(), v -> getView().showNewsList(response));
            }
        });
    }

    public void loadInfo(long id) {
        KkApiClient.getInstance().getGroupInfo(id, new ResponseCallback<GroupInfoBean>() {
            @Override
            public void onError(long code, String msg) {
                NullSafe.ifPresent(getView(), v -> getView().showMemberBanned(code, msg));
            }

            @Override
            public void onSuccess(GroupInfoBean response) {
                // Only the nested groupInfo is passed on, not the whole response.
                NullSafe.ifPresent(getView(), v -> getView().showGroupInfo(response.groupInfo));
            }
        });
    }
}
