/*
 * Fetches the recommended groups, flattens them for the grid, and submits the chosen room ids for
 * following, reporting back through RecommendFollowsView. Each load ends in exactly one of
 * showRecommendList, showEmpty or showLoadError. followRooms shows a loading dialog while its
 * request runs and calls onFollowSucceeded only on success.
 */
package com.galmeto.meshow.main.recommend;

import com.galmeto.future.R;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.FollowRoomsReq;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetRecommendFollowsReq;
import com.galmeto.kkcommon.struct.RecommendFollowList;
import com.galmeto.kkcommon.struct.RoomList;
import com.galmeto.kkcommon.ui.BasePresenter;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.widget.LoadingDialog;

import java.util.ArrayList;

public class RecommendFollowsPresenter extends BasePresenter<RecommendFollowsView> {

    private LoadingDialog loadingDialog;

    /**
     * Flattens each group into a full-width title row followed by its rooms laid out three per line.
     */
    private ArrayList<RecommendFollowList> buildItemList(ArrayList<RecommendFollowList> followLists) {
        ArrayList<RecommendFollowList> results = new ArrayList<>();
        for (int i = 0; i < followLists.size(); i++) {
            RecommendFollowList recommendFollowList = followLists.get(i);
            // The group object itself is reused as the title row, so the items of the input list
            // are changed in place.
            recommendFollowList.lineType = 4;
            recommendFollowList.type = 1;
            results.add(recommendFollowList);
            ArrayList<RoomList> roomLists = followLists.get(i).roomList;
            for (int j = 0; j < roomLists.size(); j++) {
                // Each room becomes its own row, with the room's display fields copied across. Its
                // roomId is what submitFollows later joins.
                RecommendFollowList newRecommendFollowList = new RecommendFollowList();
                RoomList roomList = roomLists.get(j);
                newRecommendFollowList.gender = roomList.gender;
                newRecommendFollowList.nickname = roomList.nickname;
                newRecommendFollowList.poster_path_272 = roomList.poster_path_272;
                newRecommendFollowList.cityId = roomList.cityId;
                newRecommendFollowList.actorLevel = roomList.actorLevel;
                newRecommendFollowList.roomId = roomList.roomId;
                newRecommendFollowList.type = 0;
                // lineType is the column within a line of three. For example, a group of four
                // rooms gives a title (4) followed by rooms with lineTypes 0, 1, 2, 0. Only the
                // first six rooms are given a value here.
                if (j == 0 || j == 3) {
                    newRecommendFollowList.lineType = 0;
                } else if (j == 1 || j == 4) {
                    newRecommendFollowList.lineType = 1;
                } else if (j == 2 || j == 5) {
                    newRecommendFollowList.lineType = 2;
                }
                results.add(newRecommendFollowList);
            }
        }
        return results;
    }

    private void showLoading() {
        // The dialog is created through NullSafe.runIfNull and then reused. It is shown only when
        // it is not already showing and the activity is still alive.
        NullSafe.runIfNull(loadingDialog, () -> loadingDialog = AppUtil.createLoadingDialog(mContext, mContext.getString(R.string.kk_loading)));
        NullSafe.ifPresent(loadingDialog, d -> {
            if (!d.isShowing() && AppUtil.isActivityAlive(mContext)) d.show();
        });
    }

    public void loadRecommendList() {
        RequestDispatcher.getInstance().submit(new GetRecommendFollowsReq(getContext(), result -> {
            if (result.isSuccess()) {
                // A successful response with no groups hides the loading view rather than showing
                // an empty grid.
                if (result.getData().recommendFollowList.isEmpty()) {
                    getView().showEmpty();
                    return;
                }
                getView().showRecommendList(buildItemList(result.getData().recommendFollowList));
            } else {
                getView().showLoadError(result.getCode());
            }
        }));
    }

    public void followRooms(String roomIds) {
        showLoading();
        RequestDispatcher.getInstance().submit(new FollowRoomsReq(mContext, result -> {
            // The dialog is dismissed whatever the result. On failure nothing else happens, so the
            // selection stays in place for another try.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (result.isSuccess()) {
                mView.onFollowSucceeded();
            }
        }, roomIds));
    }

}
