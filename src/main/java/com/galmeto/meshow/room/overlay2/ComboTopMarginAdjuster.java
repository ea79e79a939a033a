/*
 * A combo gift dispatcher that shifts the top margins of the two combo layouts. moveLayoutsUp
 * raises both above their saved margins and sets the suspended flag. restoreLayouts puts the saved
 * margins back and clears the flag. While suspended, expand and collapse events are ignored, so
 * they cannot undo the raised positions.
 */
package com.galmeto.meshow.room.overlay2;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.chat.GiftComboDispatcher;
import com.galmeto.meshow.room.widget.GiftComboLayout;

class ComboTopMarginAdjuster extends GiftComboDispatcher {


    public ComboTopMarginAdjuster(Context context, View rootView, boolean isSecondary) {
        super(context, rootView, isSecondary);
    }

    @Override
    public void moveLayoutsUp(int keyboardHeight) {
        // The flag is set first so setExpanded leaves the raised layouts alone until
        // restoreLayouts runs.
        suspended = true;
        if (comboLayout1 != null){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) comboLayout1.getLayoutParams();
            // The offsets are fixed, measured from the saved margin: 100 dp for the first layout
            // and 120 dp for the second.
            params.topMargin = topMargin1 - AppUtil.dpToPxWithContext(context,100);
            comboLayout1.setLayoutParams(params);
        }
        if (comboLayout2 != null){
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) comboLayout2.getLayoutParams();
            params.topMargin = topMargin2 - AppUtil.dpToPxWithContext(context,120);
            comboLayout2.setLayoutParams(params);
        }
    }

    @Override
    public void restoreLayouts() {
        suspended = false;
        if (comboLayout1 != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) comboLayout1.getLayoutParams();
            params.topMargin = topMargin1;
            comboLayout1.setLayoutParams(params);
        }
        if (comboLayout2 != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) comboLayout2.getLayoutParams();
            params.topMargin = topMargin2;
            comboLayout2.setLayoutParams(params);
        }
    }

    @Override
    public void setExpanded(GiftComboLayout child, boolean expanded) {
        if (suspended)
            return;
        // Only the first combo layout's expansion matters. It sets the second layout's top margin
        // to -20 dp when expanded and 20 dp when collapsed. These are absolute values, not offsets
        // from topMargin2.
        int id = child.getId();
        if (id == R.id.gift_combo_1) {
            if (expanded) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) comboLayout2.getLayoutParams();
                params.topMargin = AppUtil.dpToPx(-20);
                comboLayout2.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) comboLayout2.getLayoutParams();
                params.topMargin = AppUtil.dpToPx(20);
                comboLayout2.setLayoutParams(params);
            }
        }
    }
}
