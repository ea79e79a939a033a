package com.galmeto.kkcommon.room;

import android.content.Intent;
import android.widget.RelativeLayout;

/**
 * What the room activity tells its fragments, through the presenter that broadcasts it: the
 * activity's lifecycle, the room's changes, and the state of its socket and its video. The
 * fragments' own callbacks are {@link RoomCallback}; this is the activity's side.
 */
public interface RoomLifecycleCallback {

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onBackPressed();

    /** true when a fragment took the back press. */
    boolean handleBack(boolean setBtnClicked);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent, boolean destroySocket);

    void onUserChanged(long userId);

    void onError(int code, String msg);

    void applyImmersiveLayout();

    void onRoomChanged(int source, boolean flag, long roomId, int type);

    void onRoomReady();

    void onRoomInfoInited();

    void onRoomDataChanged();

    void onRoomRefresh();

    void onRoomResume();

    void onRoomPause();

    void onRoomFinish();

    void onLeaveRoom();

    void onPageSelected(int position);

    void onProgramChanged();

    void onRoomModeChanged(int mode, long fromRoomId, long toRoomId, int roomSource);

    void onRoomRedirect(long roomId, int roomSource, int screenType);

    void onLiveHall(int hallFlag, String liveHall);

    void onResume2Diff();

    void onSocketUrlStart();

    void onSocketUrlFailed(long errCode);

    void onSocketConnecting();

    void onNetworkLost();

    void onNetError();

    void onPlayerPrepared();

    void onBufferingUpdate(int percent);

    void onStreamGot();

    void onPlayError();

    RelativeLayout.LayoutParams getVideoLayoutParams(RelativeLayout.LayoutParams layoutParams);

    int getVideoLevel();

    int getVideoDecodeLevel();
}
