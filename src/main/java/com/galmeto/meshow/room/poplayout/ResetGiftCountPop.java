package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.gift.GiftSelection;

public class ResetGiftCountPop extends GiftPopLayout {
    public ResetGiftCountPop(Context context, View anchor) {
        super(context, anchor);
    }

    @Override
    protected void refreshTabs() {
        // Skips the base tab refresh and only zeroes the shared combo count.
        GiftSelection.getInstance().comboCount = 0;
    }
}
