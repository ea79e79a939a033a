package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.room.gift.GiftManager;

/**
 * {@link GiftPopLayout} whose title has no drawables and no click action.
 */
public class TitleOnlyPopup extends GiftPopLayout {
    public TitleOnlyPopup(Context context, View anchorView) {
        super(context, anchorView);
    }

    @Override
    public View getView() {
        // The mode is set before the base class builds its view.
        GiftManager.getInstance().setMode(256);
        final View view = super.getView();
        // nameText, the send-to name, may be null. When present, its drawables and click action are stripped after
        // the base setup.
        if (nameText != null) {
            nameText.setCompoundDrawables(null, null, null, null);
            nameText.setOnClickListener(null);
        }
        return view;
    }
}
