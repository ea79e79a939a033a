/*
 * Supplies a small floating wheel icon with a "new" badge for a popup layer. refresh or
 * showNewBadge reveals the badge. A tap hides the badge and runs the stored action, but only when
 * an action is set. getView inflates a new view on every call and replaces the stored references,
 * so the badge methods act on the latest view and do nothing before the first call.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;

public class WheelPanMiniPop implements PopupContent {

    private Context context;
    private View rootView;
    private ImageView miniWheelIcon;
    private ImageView newBadge;
    private Action callback;

    public WheelPanMiniPop(Context context) {
        this.context = context;
    }

    @Override
    public int getAnimationStyle() {
        return 0;
    }

    @Override
    public boolean isOutsideTouchable() {
        // Outside touches do not dismiss this popup.
        return false;
    }

    @Override
    public int getLocationX() {
        // X is the full device width.
        return AppEnvironment.deviceWidth;
    }

    @Override
    public int getLocationY() {
        // Y is three quarters of the device width plus 100dp. For a 1080px-wide screen at density
        // 3 that is 810 + 300 = 1110px. The 3f keeps the product in floating point until the cast
        // truncates it.
        return (int) (AppEnvironment.deviceWidth * 3f / 4) + AppUtil.dpToPx(100);
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public Drawable getBackground() {
        return ResourceUtil.getDrawable(R.drawable.kk_bg_transparent);
    }

    @Override
    public View getView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_pop_wheel_pan_mini, null);
        miniWheelIcon = rootView.findViewById(R.id.kk_wheel_pan_mini);
        newBadge = rootView.findViewById(R.id.kk_wheel_pan_mini_new);
        rootView.setOnClickListener(view -> {
            // Without a callback the tap is ignored and the badge stays as it is.
            if (callback != null){
                newBadge.setVisibility(View.GONE);
                callback.run();
            }
        });
        return rootView;
    }

    @Override
    public void release() {
    }

    public void setCallback(Action callback) {
        this.callback = callback;
    }

    /**
     * An alias of setCallback.
     */
    public void setOnClick(Action callback) {
        setCallback(callback);
    }

    /** The wheel's state changed: the float marks it as new. */
    public void refresh() {
        showNewBadge();
    }

    public void showNewBadge() {
        if (newBadge == null){
            return;
        }
        // Only a GONE badge is made visible; a badge that is INVISIBLE or already visible is left
        // unchanged.
        if (newBadge.getVisibility() == View.GONE) {
            newBadge.setVisibility(View.VISIBLE);
        }
    }
}
