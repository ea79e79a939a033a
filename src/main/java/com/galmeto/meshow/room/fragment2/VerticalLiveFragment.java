/*
 * Multi-video room variant that only changes the receive type to 24 and the engine type to 1.
 */
package com.galmeto.meshow.room.fragment2;

import com.galmeto.kkcommon.MessageCodeMapper;

public class VerticalLiveFragment extends MultiVideoRoomFragment{
    @Override
    public int getRoomType() {
        return MessageCodeMapper.encodeRecvType(24);
    }

    @Override
    protected int getEngineType() {
        return 1;
    }
}
