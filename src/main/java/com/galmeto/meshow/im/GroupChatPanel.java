/*
 * Group chat entry panel. When the base class asks it to load group info, it shows progress and
 * requests the default group from KkApiClient. Progress is hidden on either outcome. On success
 * with a group present, it saves the group info through AppUtil and opens that group's chat by its
 * identifier.
 */
package com.galmeto.meshow.im;

import android.content.Context;

import com.galmeto.bangim.app.common.view.BaseGroupPanel;
import com.galmeto.bangim.core.im.BadgeDrawables;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.GroupInfoBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.util.RoomTextUtil;

public class GroupChatPanel extends BaseGroupPanel {
    public GroupChatPanel(Context context) {
        super(context);
    }

    @Override
    protected void loadGroupInfo() {
        showProgress();

        // 获取群信息
        KkApiClient.getInstance().getDefaultGroupInfo(new ResponseCallback<GroupInfoBean>() {
            @Override
            public void onError(long code, String msg) {
                hideProgress();
            }

            @Override
            public void onSuccess(GroupInfoBean results) {
                hideProgress();
                // A successful response without groupInfo only hides the progress; no chat opens.
                if (results.groupInfo != null) {
                    AppUtil.saveGroupInfo(results.groupInfo);

                    RoomTextUtil.openGroupChat(GroupChatPanel.this.context, BadgeDrawables.toGroupIdentifier(results.groupInfo.id));
                }
            }
        });
    }
}
