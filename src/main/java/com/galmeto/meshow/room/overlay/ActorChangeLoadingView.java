/*
 * Loading manager that reports room type 2, keeps all inherited loading behaviour and ignores seat
 * switches.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.view.View;

public class ActorChangeLoadingView extends ActorChangeLoadingManager {
    public ActorChangeLoadingView(Context mContext, View rootView) {
        super(mContext, rootView);
    }

    @Override
    public void onSeatSwitched(int oldIndex, int newIndex) {

    }

    @Override
    public int getRoomType() {
        return 2;
    }

}
