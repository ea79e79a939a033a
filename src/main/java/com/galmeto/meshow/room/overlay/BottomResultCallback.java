package com.galmeto.meshow.room.overlay;

import com.galmeto.kkcommon.struct.SessionInfo;

/**
 * Outcome of a bottom panel: onResult with a code, data and the selected user, or onCancel;
 * onEmoListEmpty when the emoticon panel has no emoticons to show.
 */
public interface BottomResultCallback {
    void onResult(int resultCode, String data, SessionInfo selectedUser);

    void onCancel();

    void onEmoListEmpty();
}
