/*
 * Builds a grid page of lucky-gift winnings from a list. setData clears the grid and, for each won
 * gift, adds a horizontal row holding a 28dp icon and a white count label. The icon is looked up
 * by gift id through GiftManager, and GridLayout wraps the rows into three columns.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.struct.LuckyGiftWinningBean;

import java.util.List;

/**
 * One page of a lucky gift's winnings under the combo line: each won gift's icon and count, three
 * to a row.
 */
public class LuckyGiftWinningView extends GridLayout {

    public LuckyGiftWinningView(Context context) {
        this(context, null);
    }

    public LuckyGiftWinningView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
    }

    /**
     * Replaces the whole page: earlier items are removed first, so calling it again does not add
     * to them. The list must not be null, and an empty list leaves the grid empty.
     */
    public void setData(List<LuckyGiftWinningBean.LuckGiftBean> gifts) {
        removeAllViews();
        int size = AppUtil.dpToPx(28);
        for (LuckyGiftWinningBean.LuckGiftBean gift : gifts) {
            LinearLayout item = new LinearLayout(getContext());
            item.setOrientation(LinearLayout.HORIZONTAL);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(AppUtil.dpToPx(4), AppUtil.dpToPx(4), AppUtil.dpToPx(4), AppUtil.dpToPx(4));
            ImageView icon = new ImageView(getContext());
            ImageLoader.with(getContext().getApplicationContext())
                    .load(GiftManager.getInstance().getGiftIconUrl(gift.getGiftId())).into(icon);
            item.addView(icon, new LinearLayout.LayoutParams(size, size));
            TextView count = new TextView(getContext());
            count.setTextColor(Color.WHITE);
            // A count of 5 shows as "x5".
            count.setText("x" + gift.getGiftCount());
            item.addView(count);
            addView(item);
        }
    }
}
