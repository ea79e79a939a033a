package com.galmeto.meshow.im.group2;

import com.galmeto.kkcommon.okhttp.bean.GroupInfo;
import com.galmeto.kkcommon.okhttp.bean.GroupMemberListInfo;

/**
 * What GroupManagePresenter hands the member management screen: the group, a page of members (or
 * the page that failed), and the success of each management request.
 */
public interface GroupManageView {
    void showGroupUpdate(GroupInfo groupInfo);

    void showMemberPage(GroupMemberListInfo listData, int pageIndex);

    /** The page at this index could not be loaded. */
    void showCount(int pageIndex);

    /** The members were deleted. */
    void hideLoading();

    /** An admin was removed. */
    void showGroupDismissed(long memberId);

    /** The ownership was handed over. */
    void showLoading();

    /** The admins were added. */
    void showEmpty();
}
