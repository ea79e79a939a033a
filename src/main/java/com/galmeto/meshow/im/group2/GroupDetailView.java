package com.galmeto.meshow.im.group2;

import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import com.galmeto.kkcommon.okhttp.bean.GroupInfo;
import com.galmeto.kkcommon.okhttp.bean.GroupMemberListInfo;
import com.galmeto.kkcommon.okhttp.bean.GroupNewsListBean;

/**
 * What GroupInfoPresenter hands the group's home page: the group, its first members and its news
 * preview, the answer to a join request, and each request's failure (code and message).
 */
public interface GroupDetailView {
    void showGroupInfo(GroupInfo info);

    /** The group could not be loaded. */
    void showMemberBanned(long code, String msg);

    void showMemberList(GroupMemberListInfo listData);

    /** The members could not be loaded. */
    void showMemberAdded(long code, String msg);

    void showNewsList(GroupNewsListBean info);

    /** The news could not be loaded. */
    void showMemberMuted(long code, String msg);

    /** The join request was sent. */
    void showResponse(BaseResponse response);

    /** The join request failed. */
    void showMemberRemoved(long code, String msg);
}
