/*
 * Bottom line panel for this room that keeps all of its parent's behaviour except showWatermark,
 * which is overridden to do nothing.
 */
package com.galmeto.meshow.room.UI.vert.mgr.luckyshovel;

import android.content.Context;
import android.view.View;

import com.galmeto.meshow.room.overlay.BottomLinePanel;

public class LuckyShovelPanel extends BottomLinePanel {
    public LuckyShovelPanel(Context context, View parent) {
        super(context, parent);
    }

    //这里不做任何处理
    @Override
    public void showWatermark() {

    }
}
