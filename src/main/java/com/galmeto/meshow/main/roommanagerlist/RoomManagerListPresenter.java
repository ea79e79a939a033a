/*
 * Presenter that sends room-manager requests through RequestDispatcher and routes each result to
 * the attached RoomManagerListView. A failed list request goes to showError; a successful page 1
 * with no rows goes to showEmpty; any other success, including an empty later page, goes to
 * showRoomManagers.
 */
package com.galmeto.meshow.main.roommanagerlist;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.DeleteRoomManagerReq;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetRoomManagerListReq;
import com.galmeto.kkcommon.ui.BasePresenter;

public class RoomManagerListPresenter extends BasePresenter<RoomManagerListView> {

    public void removeManager(long userId) {
        RequestDispatcher.getInstance().submit(
                new DeleteRoomManagerReq(context, CommonSetting.getInstance().getSettings(), userId,
                        baseRespBean -> {
                            // A failed delete gives no callback, so the row stays and no message
                            // is shown.
                            if (baseRespBean.isSuccess()) {
                                getView().showRemoveSuccess(userId);
                            }
                        }));
    }

    public void loadRoomManagers(int page, int pageSize, boolean isMore) {
        RequestDispatcher.getInstance().submit(
                new GetRoomManagerListReq(context,
                        CommonSetting.getInstance().getSettings(), page, pageSize,
                        resultBean -> {
                            if (!resultBean.isSuccess()) {
                                getView().showError(resultBean.getCode(), isMore);
                                return;
                            }
                            // The empty check applies only to page 1, so an empty later page is
                            // appended as zero rows and load more stays enabled.
                            if (page == 1 && resultBean.getData().isEmpty()) {
                                getView().showEmpty(isMore);
                                return;
                            }
                            getView().showRoomManagers(resultBean.getData(), resultBean.getPageTotal(), isMore);
                        }));
    }
}
