/*
 * Adds one more gift-combo layout to the base dispatcher and moves it up or back by its own top
 * margin. Messages are offered to it through tryAddOther, which hands them to whichever layout
 * getFreeLayout returns. The margin read from the layout at construction is kept so restoreLayouts
 * can put the layout back.
 */
package com.galmeto.meshow.room.UI.vert.mgr.luckyshovel;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.chat.ChatMessage;
import com.galmeto.meshow.room.chat.GiftComboDispatcher;
import com.galmeto.meshow.room.widget.GiftComboLayout;

public class LuckyShovelComboPanel extends GiftComboDispatcher {

    private GiftComboLayout comboLayout;
    /**
     * Read once in the constructor. Moves are computed from it, so repeated moves set the same
     * margin instead of adding up.
     */
    private int baseTopMargin;

    public LuckyShovelComboPanel(Context context, View parent, boolean adjustTop) {
        super(context, parent, adjustTop);
        comboLayout = parent.findViewById(R.id.gift_combo_3);
        setComboSize(3);
        addLayout(comboLayout);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) comboLayout.getLayoutParams();
        baseTopMargin = lp.topMargin;
    }

    /**
     * Returns false when no layout is free, so the message is not taken here.
     */
    private boolean isComboAccepting(ChatMessage msg) {
        GiftComboLayout layout = getFreeLayout();
        if ( layout != null ) {
            return layout.addMessage(msg);
        }
        return false;
    }

    /**
     * 这里只会上移本类添加的combo布局
     */
    @Override
    public void moveLayoutsUp(int offsetY) {
        super.moveLayoutsUp(offsetY);
        if ( comboLayout != null ) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) comboLayout.getLayoutParams();
            // Sets an absolute margin and ignores offsetY. For example, a base of 100px on a
            // density-2 device gives 100 - 420 = -320px.
            lp.topMargin = baseTopMargin - AppUtil.dpToPxWithContext(context, 210.0F);
            comboLayout.setLayoutParams(lp);
        }
    }

    @Override
    public void clearCombos() {
        super.clearCombos();
        comboLayout.clearCombo();
    }

    @Override
    public void restoreLayouts() {
        super.restoreLayouts();
        if ( comboLayout != null ) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) comboLayout.getLayoutParams();
            // Restores the margin captured at construction.
            lp.topMargin = baseTopMargin;
            comboLayout.setLayoutParams(lp);
        }
    }

    @Override
    protected boolean tryAddOther(ChatMessage msg) {
        return isComboAccepting(msg);
    }
}
