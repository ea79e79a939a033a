package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.gift.GiftSelection;

public class ResetGiftPop extends HorizontalGiftPopup {
    public ResetGiftPop(Context context, View anchor) {
        super(context, anchor);
    }

    @Override
    protected void resetSelection() {
        // Skips the base reset and only zeroes the shared combo count.
        GiftSelection.getInstance().comboCount = 0;
    }
}
