package com.galmeto.kkpush.room;

/**
 * Makes the push room's fragment for a room type. The push room activity loads the app's
 * implementation by name and releases it when the room closes.
 */
public interface PushFragmentCreator {

    BaseKKPushFragment newFragment(int mode);

    void release();
}
