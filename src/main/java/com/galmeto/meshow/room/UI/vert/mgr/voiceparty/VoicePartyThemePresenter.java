/*
 * Loads the voice party room's environment theme and applies it to a theme view found in rootView.
 * On each room change it records the room id and fetches the room info. The theme is applied only
 * if the room has not changed while that request was in flight. Pushed theme changes go straight
 * to the view through onThemeChange.
 */
package com.galmeto.meshow.room.UI.vert.mgr.voiceparty;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.VoicePartyRoomInfo;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.BaseRoomView;
import com.galmeto.meshow.struct.VoicePartyThemeChangeInfo;
import com.paytm.pgsdk.PaytmLog;

/**
 * 语音派对环境主题模块
 */
public class VoicePartyThemePresenter extends BaseRoomView {
    private static final String TAG = "j1";

    protected long roomId;
    protected Context context;
    protected View rootView;
    /**
     * May be null if rootView lacks the view. Both update paths check for that.
     */
    protected VoicePartyThemeView themeView;
    public VoicePartyThemePresenter(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        this.themeView = rootView.findViewById(R.id.voice_party_theme_v);
    }

    @Override
    public void onRoomStateChanged(LiveRoomInfo roomInfo) {
        super.onRoomStateChanged(roomInfo);
    }

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        super.onRoomChanged(roomInfo);
        // A null roomInfo gives 0, which makes requestThemeInfo do nothing.
        roomId = roomInfo != null ? roomInfo.getRoomId() : 0;
        // 请求房间环境主题
        requestThemeInfo();
    }

    public void onThemeChange(VoicePartyThemeChangeInfo themeChangeInfo) {
        PaytmLog.debug(TAG, "onThemeChange themeChangeInfo = " + themeChangeInfo);
        // A null change or a missing view leaves the current theme in place.
        if (themeChangeInfo == null || themeView == null) {
            return;
        }
        // 主题变更
        themeView.setThemeInfo(themeChangeInfo.themeInfo);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    protected void requestThemeInfo() {
        PaytmLog.debug(TAG, "requestThemeInfo mRoomId = " + roomId);
        // Ids of zero or below mean no room, so no request is sent.
        if (roomId <= 0) {
            return;
        }

        // The id is captured so the response can be matched to the room that asked for it.
        final long requestRoomId = roomId;
        KkApiClient.getInstance().getVoicePartyRoomInfo(requestRoomId, new ResponseCallback<VoicePartyRoomInfo>() {
            @Override
            public void onSuccess(VoicePartyRoomInfo data) {
                // Stale responses are dropped. For example, a request for room 100 that returns
                // after a switch to room 200 sees roomId 200 and does nothing. A missing view is
                // skipped, and errors are ignored.
                if (requestRoomId != roomId) {
                    return;
                }
                // 设置环境主题
                NullSafe.ifPresent(themeView, v -> v.setThemeInfo(data.themeInfo));
            }

            @Override
            public void onError(long errorCode, String message) {

            }
        });
    }
}
