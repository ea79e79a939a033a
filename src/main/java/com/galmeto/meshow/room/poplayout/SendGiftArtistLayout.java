/*
 * Overrides receiver refresh for the horizontal gift popup using the shared GiftSelection choice.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.gift.GiftSelection;

public class SendGiftArtistLayout extends HorizontalGiftPopup {

    public SendGiftArtistLayout(Context context, View anchor) {
        super(context, anchor);
    }

    @Override
    protected void refreshSelectedReceiver() {
        // Both ids stay 0 when nothing is selected. If either is positive, updateReceiverView gets
        // false and both ids; for example userId 0 with artistId 7 passes false, 0, 7. Otherwise
        // it gets true, 0, 0.
        long userId = 0, artistId = 0;
        if (GiftSelection.getInstance().selectedInfo != null) {
            userId = GiftSelection.getInstance().selectedInfo.getUserId();
        }
        if (GiftSelection.getInstance().selectedInfo != null) {
            artistId = GiftSelection.getInstance().selectedInfo.artistId;
        }
        if (userId > 0 || artistId > 0) {
            updateReceiverView(false, userId, artistId);
        } else {
            updateReceiverView(true, 0, 0);
        }
    }
}
