/*
 * Custom layout that inflates into itself a delayed-cash-bag icon with a pending count and a
 * remaining-time label. Tapping the icon shows a tip toast. The presenter drives it through update
 * and hide, which toggle only the inner icon view, not this layout.
 */
package com.galmeto.meshow.room.luckcashbag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.R;
import com.paytm.pgsdk.PaytmLog;

public class DelayCashBagView extends RelativeLayout {
    private static final String TAG = DelayCashBagView.class.getSimpleName();

    private View bagView;
    private TextView countTextView;
    private TextView timeTextView;

    public DelayCashBagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DelayCashBagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // attachToRoot is true, so the inflated views become children of this layout and the
        // returned root is this view.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.kk_room_delay_cash_bag_layout, this, true);
        bagView = root.findViewById(R.id.delay_cash_bag_v);
        countTextView = root.findViewById(R.id.delay_cash_bag_count_tv);
        timeTextView = root.findViewById(R.id.delay_cash_bag_time_tv);

        bagView.setOnClickListener(v -> {
            AppUtil.showToast(AppUtil.getResString(R.string.kk_delay_cash_bag_tip_info));
        });
    }

    /**
     * 显示或更新
     *
     * @param leftTime
     * @param leafCount
     */
    public void update(String sendId, long leftTime, int leafCount) {
        PaytmLog.debug(TAG, "onTick sendId = " + sendId + " leftTime = " + leftTime + " leftCount = " + leafCount);
        // Only bagView is checked; the two text views are assumed to exist in the same layout.
        if (bagView != null) {
            bagView.setVisibility(VISIBLE);
            countTextView.setText(String.valueOf(leafCount));
            // leftTime is the countdown's remaining milliseconds, passed through formatLeftTime
            // for display.
            timeTextView.setText(AppUtil.formatLeftTime(leftTime));
        }
    }

    /**
     * 隐藏
     */
    public void hide() {
        PaytmLog.debug(TAG, "onTick onAllFinish");
        if (bagView != null) {
            bagView.setVisibility(GONE);
        }
    }


}
