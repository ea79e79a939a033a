package com.galmeto.meshow.kbi.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.NullSafe;

public class ExchangeToCashPopup implements PopupContent {
    private Context context;
    private String descText;
    private View rootView;
    private View descContentView;
    private Action dismissListener;

    public ExchangeToCashPopup(Context ctx, String text, Action listener) {
        this.context = ctx;
        this.descText = text;
        this.dismissListener = listener;
    }

    /**
     * Compares the touch's raw screen coordinates with the view's on-screen box, edges included:
     * with left 100 and width 200, any x from 100 to 300 counts as inside.
     */
    private boolean isTouchInside(View view, MotionEvent event) {
        int[] v1Location = new int[2];
        view.getLocationOnScreen(v1Location);

        int left = v1Location[0];
        int top = v1Location[1];

        if (event.getRawX() < left) {
            return false;
        }
        if (event.getRawX() > left + view.getWidth()) {
            return false;
        }
        return !(event.getRawY() < top) && !(event.getRawY() > top + view.getHeight());
    }

    @Override
    public View getView() {
        // Built once and cached, so descText is read at the first call only. The click and touch
        // lambdas read dismissListener each time they fire, so clearing it later takes effect.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(com.galmeto.future.R.layout.kk_exchange_to_cash_layout, null);
            View iKnowTV = rootView.findViewById(com.galmeto.future.R.id.exchange_i_know_tv);
            iKnowTV.setOnClickListener(view -> NullSafe.ifPresent(dismissListener, listener -> listener.run()));
            descContentView = rootView.findViewById(com.galmeto.future.R.id.exchange_desc_content_v);
            TextView descTextView = rootView.findViewById(com.galmeto.future.R.id.exchange_desc_content_tv);
            descTextView.setText(AppUtil.getFormattedString(com.galmeto.future.R.string.kk_exchange_to_cash_desc_content, descText));
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Only ACTION_DOWN is checked; the listener returns false in every case, so it
                    // never consumes the touch itself.
                    if (event.getAction() != MotionEvent.ACTION_DOWN) {
                        return false;
                    }
                    // 如果点击一次就不在范围内直接取消弹窗
                    if (!isTouchInside(descContentView, event)) {
                        NullSafe.ifPresent(dismissListener, listener -> listener.run());
                    }
                    return false;
                }
            });
        }

        return rootView;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 0;
    }

    @Override
    public void release() {

    }

    @Override
    public Drawable getBackground() {
        // The background drawable comes from a colour resource and fills the MATCH_PARENT popup
        // behind the content.
        return context.getResources().getDrawable(R.color.kk_black_60);
    }

    /**
     * Nulls the listener that both the button and the outside touch pass to NullSafe.ifPresent.
     */
    public void clearDismissListener() {
        dismissListener = null;
    }
}
