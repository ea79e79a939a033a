package com.galmeto.meshow.room.overlay;

/**
 * Room lifecycle callbacks. onTimeUpdate takes a boxed Long, which may be null.
 */
public interface RoomActionCallback2 {
     void onRoomEntered(long roomId);
     void onRoomExited(long roomId);
     void onFollowChanged(long roomId);
     void onLiveStopped();
     void onTimeUpdate(Long time);
     void onLiveStarted(long roomId);
     void onDataRefresh();
     boolean isLiveStarted();
     /** A mic seat of another user was tapped (PushMicLayout). */
     void onMicUserClick(Long userId);

}
