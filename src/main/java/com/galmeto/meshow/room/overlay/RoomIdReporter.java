/*
 * Sends the mobile number, with the room id serialized as JSON, to bindPhone and ignores both
 * success and error. It then posts a custom event right away, without waiting for either callback.
 */
package com.galmeto.meshow.room.overlay;

import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import com.galmeto.kkcommon.struct.RoomIdBean;
import com.galmeto.kkcommon.util.GsonUtils;

public class RoomIdReporter {
    public void reportRoom(String mobile,long roomId){
        KkApiClient.getInstance().bindPhone(mobile, GsonUtils.toJson(new RoomIdBean(roomId)), new ResponseCallback<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {

            }

            @Override
            public void onError(long code, String msg) {

            }
        });
        EventBusHelper.postCustomEvent(new CustomEvent<>(-65434));
    }
}
