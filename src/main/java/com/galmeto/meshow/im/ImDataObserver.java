/*
 * Declares a DataSetObserver subclass and the empty ImObserverListener interface, which
 * ImChatPopup implements.
 */
package com.galmeto.meshow.im;

import android.database.DataSetObserver;

import com.galmeto.kkcommon.struct.LiveRoomInfo;

public class ImDataObserver extends DataSetObserver {

    public void bind(LiveRoomInfo roomInfo) {
        throw new NullPointerException();
    }

    public interface ImObserverListener {

    }
}
