package com.galmeto.meshow.im.group3;

import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.ui.BasePresenter;
import com.galmeto.meshow.dynamic.TypedItem;
import com.galmeto.meshow.im.group2.GroupDynamicView2;
import com.galmeto.meshow.room.http.request.GroupMemberSearchRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps each member returned by the search as a TypedItem of type 0 for the dynamic list view.
 */
public class GroupMemberSearchPresenter extends BasePresenter<GroupDynamicView2> {
    public void searchMembers(long groupId, int index, int count, boolean refresh) {
        RequestDispatcher.getInstance().submit(new GroupMemberSearchRequest(getContext(),
                groupId, index, count, result -> {
                    if (getView() == null) {
                        return;
                    }
                    if (result.isSuccess()) {
                        List<RoomInfo> members = result.getList();
                        List<TypedItem> dynamicInfos = new ArrayList<>();
                        for (RoomInfo roomInfo : members) {
                            TypedItem typedItem = new TypedItem(roomInfo, 0);
                            dynamicInfos.add(typedItem);
                        }
                        // refresh and hasMore are passed through unchanged, so the view decides
                        // whether to replace or append the list.
                        getView().showDynamicList(dynamicInfos, refresh, result.hasMore);
                    } else {
                        // On failure the view only gets the message mapped from the result code.
                        getView().showError(ErrorCodes.getErrorMessage(result.getCode()));
                    }
                }));
    }
}
