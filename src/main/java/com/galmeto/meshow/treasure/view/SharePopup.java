/*
 * Supplies the content and layout settings for a PopupLayer: a focusable popup with a fixed
 * height, a wrap-content width and a share button. getView inflates a new view on each call and
 * wires the button to whatever listener is set when the click happens. A listener set after the
 * popup is shown, as TreasureDetailActivity does, therefore still receives the click.
 */
package com.galmeto.meshow.treasure.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.util.AppUtil;

public class SharePopup implements PopupContent {
    private Context context;
    private View popView;
    private OnShareClickListener shareListener;

    public SharePopup(Context context) {
        this.context = context;
    }

    public void setShareListener(OnShareClickListener listener) {
        this.shareListener = listener;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(R.drawable.kk_bg_transparent);
    }

    @Override
    public int getHeight() {
        // Fixed height of 320 dp, converted to pixels by AppUtil.
        return AppUtil.dpToPx(320.0F);
    }

    @Override
    public View getView() {
        // A new view replaces popView on every call and is inflated without a parent.
        popView = LayoutInflater.from(context).inflate(com.galmeto.future.R.layout.kk_treasure_rebate_pop, null);
        // Reads shareListener at click time, so a null listener makes the tap do nothing.
        popView.findViewById(com.galmeto.future.R.id.kk_treasure_rebate_share).setOnClickListener(v -> {
            if (shareListener != null) {
                shareListener.onClick();
            }
        });

        return popView;
    }

    @Override
    public int getGravity() {
        // 0 equals Gravity.NO_GRAVITY; the activity chooses the position itself by calling
        // showAtGravity with Gravity.CENTER.
        return 0;
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    @Override
    public int getYOffset() {
        return 0;
    }

    @Override
    public int getWidth() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void release() {

    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupShareAnimation;
    }

    public interface OnShareClickListener {
        void onClick();
    }
}
