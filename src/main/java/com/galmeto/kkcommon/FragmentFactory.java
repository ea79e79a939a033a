/*
 * Interface that builds a BaseRoomFragment for a position and source, plus release.
 */
package com.galmeto.kkcommon;

import com.galmeto.kkcommon.room.BaseRoomFragment;

public interface FragmentFactory {
    public BaseRoomFragment newVertFragment(int position, int source);

    void release();

}
