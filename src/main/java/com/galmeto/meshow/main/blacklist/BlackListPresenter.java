/*
 * Sends block-list requests through RequestDispatcher for the current user and hands the results
 * back to BlackListView. A successful removal triggers onRemoved. A page load reports an error, an
 * empty page or a filled page.
 */
package com.galmeto.meshow.main.blacklist;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetBlackListReq;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RemoveFromBlackListReq;
import com.galmeto.kkcommon.ui.BasePresenter;

public class BlackListPresenter extends BasePresenter<BlackListView> {

    /**
     * userId is the user to unblock, and the current user's id comes from CommonSetting. Only a
     * successful removal reaches the view; a failed one changes nothing on screen.
     */
    public void removeBlack(long userId) {
        RequestDispatcher.getInstance().submit(new RemoveFromBlackListReq(context, result -> {
            if (result.isSuccess()) {
                ((BlackListView) getView()).onRemoved();
            }
        }, CommonSetting.getInstance().getUserId(), userId));
    }

    /**
     * The callbacks are checked in order: a failure goes to showError with the result code, then
     * an empty page goes to showEmpty, and only a non-empty page goes to showList. loadMore passes
     * through unchanged so the view knows which state to update.
     */
    public void loadBlackList(int page, int pageSize, boolean loadMore) {
        RequestDispatcher.getInstance().submit(new GetBlackListReq(context, result -> {
            if (!result.isSuccess()) {
                ((BlackListView) getView()).showError(result.getCode(), loadMore);
                return;
            }
            if (result.getRoomNodes().isEmpty()) {
                ((BlackListView) getView()).showEmpty(loadMore);
                return;
            }
            ((BlackListView) getView()).showList(result.getRoomNodes(), result.getPageTotal(), loadMore);
        }, CommonSetting.getInstance().getUserId(), page, pageSize));
    }
}
