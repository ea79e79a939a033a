package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.meshow.room.R;

/**
 * Guest variant of the top overlay that replaces rank text with a static message.
 */
public class GuestRankPanel extends RoomTopOverlay {

    public GuestRankPanel(Context context, View view, Long roomId, int roomType, RoomStateListener roomStateListener, PopupLayer popupLayer) {
        super(context, view, roomId, roomType, roomStateListener, popupLayer);
    }

    /**
     * The tip is set once, when the runway's views are built (in the constructor for a push room,
     * when the room arrives for a viewer). updateRank is a no-op, so rank updates never replace
     * this text.
     */
    @Override
    protected void initViews() {
        super.initViews();
        setupRankTip();
    }

    private void setupRankTip() {
        getRunwayRank().setText(R.string.kk_room_gusest_rank_tip);
    }

    @Override
    public void updateRank(long rank) {
        //do nothing
    }
}
