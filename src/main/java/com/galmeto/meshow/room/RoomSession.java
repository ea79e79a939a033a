package com.galmeto.meshow.room;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetLocationReq;
import com.galmeto.kkcommon.util.Logger;

/**
 * The signed-in user's area for the home lists: the city the server locates the user in. update
 * asks the server for it (GetLocationReq, the caller's own address); until an answer comes the
 * area is 0, as for a guest.
 */
public class RoomSession {
    private static final String TAG = "RoomSession";
    private static final RoomSession instance = new RoomSession();

    private volatile int areaId;

    public static RoomSession getInstance() {
        return instance;
    }

    private RoomSession() {
    }

    public void update() {
        RequestDispatcher.getInstance().submit(new GetLocationReq(KKCommonApplication.getInstance(), result -> {
            if (result.isSuccess() && result.getData() != null) {
                areaId = result.getData().city;
                Logger.logDebug(TAG, "area = " + areaId);
            } else {
                Logger.logWarning(TAG, "area request failed rc=" + result.getResultCode());
            }
        }, null));
    }

    public int getAreaId() {
        return areaId;
    }
}
