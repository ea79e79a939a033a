/*
 * A gift popup variant that, whenever the base layout switches between its text and fill areas,
 * shows the text view and hides the fill layout.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class EmptyHintPop extends GiftPopLayout {
    public EmptyHintPop(Context context, View anchor) {
        super(context, anchor);
    }

    @Override
    protected void toggleFillLayout(TextView tv, LinearLayout fillLayout) {
        if (tv==null || fillLayout == null) {
            return;
        }

        tv.setVisibility(View.VISIBLE);
        fillLayout.setVisibility(View.GONE);
    }


}
