/*
 * Receives the server response for a voice party title update and, on success, stores the title in
 * both the application cache and the persistent setting.
 */
package com.galmeto.meshow.push.overlay;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import com.galmeto.kkcommon.util.Logger;

/**
 * Completes the title save started from onRoomChanged. Only a successful response writes the title
 * locally.
 */
class RoomTitleSaveCallback implements ResponseCallback<BaseResponse> {
    final String roomTitle;

    RoomTitleSaveCallback(VoicePartyPreviewPresenter previewPresenter, String roomTitle) {
        this.roomTitle = roomTitle;
    }

    @Override
    public void onError(long code, String msg) {
        // Errors are only logged, leaving the previously saved title in place.
        Logger.logDebug(VoicePartyPreviewPresenter.TAG, "onNewRoom saveVoicePartyRoomInfo onError code = " + code);
    }

    @Override
    public void onSuccess(BaseResponse resonpone) {
        Logger.logDebug(VoicePartyPreviewPresenter.TAG, "onNewRoom saveVoicePartyRoomInfo resonpone baseResponse = " + resonpone);
        KKCommonApplication.getInstance().putCache("voice_party_room_title", roomTitle);
        // This setting is what VoicePartyPreviewPresenter.initViews loads into the title input, so
        // a saved title reappears on the next preview.
        CommonSetting.getInstance().saveVoicePartyTitle(roomTitle);
    }
}
