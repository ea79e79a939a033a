package com.galmeto.meshow.im.group3;

import android.text.TextUtils;

import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import com.galmeto.kkcommon.okhttp.bean.GroupInfo;
import com.galmeto.kkcommon.okhttp.bean.GroupInfoBean;
import com.galmeto.kkcommon.okhttp.bean.GroupMemberInfo;
import com.galmeto.kkcommon.okhttp.bean.GroupMemberListInfo;
import com.galmeto.kkcommon.ui.BasePresenter;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.im.group2.GroupManageView;

import java.util.List;

/**
 * Group management actions. Every request error is shown as a toast with the server message. View
 * updates only happen while a view is attached.
 */
public class GroupManagePresenter extends BasePresenter<GroupManageView> {
    public void deleteGroups(List<Long> groupIds) {
        // A null or empty list returns before any request is sent.
        if (groupIds == null || groupIds.size() == 0) return;
        KkApiClient.getInstance().blockUsers(groupIds, new ResponseCallback<BaseResponse>() {
            @Override
            public void onError(long code, String msg) {
                AppUtil.showToastMessage(msg);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // The view is only updated when the response itself reports success. An
                // unsuccessful response gives no toast and leaves the view unchanged.
                if (response.isSuccess()) {
                    NullSafe.ifPresent(getView(), v -> v.hideLoading());
                }
            }
        });
    }

    public void removeMember(long groupId) {
        // Only negative ids are rejected here, so 0 is still sent. quitGroup rejects 0 as well.
        if (groupId < 0) return;
        // The API takes an array, so the single id is wrapped in a one-element array.
        long[] dynamicIds = new long[1];
        dynamicIds[0] = groupId;
        KkApiClient.getInstance().deleteDynamics(dynamicIds, new ResponseCallback<BaseResponse>() {
            @Override
            public void onError(long code, String msg) {
                AppUtil.showToastMessage(msg);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                if (response.isSuccess()) {
                    NullSafe.ifPresent(getView(), v -> v.showGroupDismissed(groupId));
                }
            }
        });
    }

    public void quitGroup(long groupId) {
        if (groupId <= 0) return;
        KkApiClient.getInstance().deleteRecord(groupId, new ResponseCallback<BaseResponse>() {
            @Override
            public void onError(long code, String msg) {
                AppUtil.showToastMessage(msg);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Unlike the other actions, this calls the view without checking
                // response.isSuccess().
                NullSafe.ifPresent(getView(), v -> v.showLoading());
            }
        });
    }

    public void dismissGroups(List<Long> groupIds) {
        if (groupIds == null || groupIds.size() == 0) return;
        KkApiClient.getInstance().removeFavorites(groupIds, new ResponseCallback<BaseResponse>() {
            @Override
            public void onError(long code, String msg) {
                AppUtil.showToastMessage(msg);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                if (response.isSuccess()) {
                    NullSafe.ifPresent(getView(), v -> v.showEmpty());
                }
            }
        });
    }

    public void loadGroupInfo(Action callback) {
        KkApiClient.getInstance().getDefaultGroupInfo(new ResponseCallback<GroupInfoBean>() {
            @Override
            public void onError(long code, String msg) {
                AppUtil.showToastMessage(msg);
            }

            @Override
            public void onSuccess(GroupInfoBean response) {
                NullSafe.ifPresent(getView(), v -> v.showGroupUpdate(response.groupInfo));
                // The callback runs after the view update, and only on success. It may be null, as
                // setGroupInfo passes.
                NullSafe.ifPresent(callback, v -> v.run());
            }
        });
    }

    public void loadMemberList(long groupId, int index, int count) {
        // A negative index or a count of exactly 0 returns without a request.
        if (index < 0 || count == 0) return;
        KkApiClient.getInstance().getGroupMembers(index, count, groupId, new ResponseCallback<GroupMemberListInfo>() {
            @Override
            public void onError(long code, String msg) {
                // On failure the view still gets the index that was requested.
                NullSafe.ifPresent(getView(), v -> v.showCount(index));
                AppUtil.showToastMessage(msg);
            }

            @Override
            public void onSuccess(GroupMemberListInfo response) {
                // Portrait fields in both lists are rewritten in place by adding portraitPrefix in
                // front. For example, prefix "p/" and portrait "a.jpg" give "p/a.jpg". Empty
                // fields stay empty, and running this twice on the same response would add the
                // prefix twice. A null response or empty prefix skips the rewrite, but the view is
                // still called.
                if (response != null && !TextUtils.isEmpty(response.portraitPrefix)) {
                    List<GroupMemberInfo> managerList = response.managerList;
                    if (managerList != null) {
                        for (GroupMemberInfo member : managerList) {
                            if (!TextUtils.isEmpty(member.portrait)) {
                                member.portrait = response.portraitPrefix + member.portrait;
                            }
                            if (!TextUtils.isEmpty(member.smallPortrait)) {
                                member.smallPortrait = response.portraitPrefix + member.smallPortrait;
                            }
                        }
                    }

                    List<GroupMemberInfo> memberList = response.memberList;
                    if (memberList != null) {
                        for (GroupMemberInfo member : memberList) {
                            if (!TextUtils.isEmpty(member.portrait)) {
                                member.portrait = response.portraitPrefix + member.portrait;
                            }
                            if (!TextUtils.isEmpty(member.smallPortrait)) {
                                member.smallPortrait = response.portraitPrefix + member.smallPortrait;
                            }
                        }
                    }
                }
                NullSafe.ifPresent(getView(), v -> v.showMemberPage(response, index));
            }
        });
    }

    public void setGroupInfo(GroupInfo groupInfo) {
        // With null, the default group info is fetched from the server. Otherwise the given info
        // is shown directly, with no request.
        if (groupInfo == null) {
            loadGroupInfo(null);
        } else {
            getView().showGroupUpdate(groupInfo);
        }
    }
}
