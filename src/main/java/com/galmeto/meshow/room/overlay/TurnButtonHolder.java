/*
 * Controls the screen-orientation turn button in a room view. onSeatSwitched decides from the
 * panel's height-to-width ratio whether the button belongs on screen. That happens only when the
 * ratio is nearer 9:16 in room types 1, 2, 7 or 30, and the button's top margin is then set from
 * the panel height. A shown keyboard hides the button and sets a suspended flag that blocks
 * showTurnButton until the keyboard hides again. With no button in the root view, no method
 * touches a view.
 */
package com.galmeto.meshow.room.overlay;

import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class TurnButtonHolder extends BaseRoomView implements RoomEventView.VisibilityListener {

    private View turnButton;
    /**
     * True only after onSeatSwitched chose 9:16 for a listed room type; the show and hide methods
     * act only while it is true.
     */
    private boolean inTargetRatio;
    /**
     * Set while the keyboard is shown and cleared when it hides.
     */
    private boolean suspended;
    private boolean hasButton;

    /**
     * 保存横竖屏切换按钮，需要手动传入按钮的点击回调
     */
    public TurnButtonHolder(View rootView, int roomType, Action action) {
        turnButton = rootView.findViewById(R.id.btn_turn);
        this.roomType = roomType;
        // Decided once at construction, so a button missing then stays missing.
        hasButton = turnButton != null;
        if (hasTurnButton()) {
            turnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    if (action != null) {
                        action.onDone();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // The button starts hidden until onSeatSwitched decides.
            turnButton.setVisibility(View.GONE);
        }
    }

    private boolean hasTurnButton() {
        return hasButton;
    }

    @Override
    public void onShow() {
        if (hasTurnButton()) {

        }
    }

    @Override
    public void onHide() {
        if (hasTurnButton()) {

        }
    }

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        if (hasTurnButton()) {
        }
    }

    @Override
    public void destroy() {
        if (hasTurnButton()) {
        }
    }

    @Override
    public void onKeyboardShown(int status) {
        suspended = true;
        if (hasTurnButton() && inTargetRatio && turnButton.isShown()) {
            turnButton.setVisibility(View.GONE);
        }
    }

    public void hideTurnButton() {
        if (hasTurnButton() && inTargetRatio) {
            turnButton.setVisibility(View.GONE);
        }
    }

    public void showTurnButton() {
        if (hasTurnButton() && inTargetRatio && !suspended) {
            turnButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set from the constructor argument. getRoomType is not overridden, so registration still uses
     * the base type 1.
     */
    private int roomType;

    @Override
    public void onSeatSwitched(int width, int height) {
        if (hasTurnButton() != true) {
            return;
        }
        // 取 3:4 与 9:16 中更接近的比例
        float ratio = (float) height / width;
        float scale = 0.75f;
        // Example: width 1080 with height 608 gives 0.563, nearer 0.5625, so the scale becomes
        // 9/16; height 810 gives 0.75 and keeps 0.75. A tie also picks 9/16.
        if (!(Math.abs(0.75f - ratio) < Math.abs(0.5625f - ratio))) {
            scale = 9f / 16;
        }
        Logger.logDebug("xlg", "scale = " + scale);
        if (scale == 9f / 16 && (roomType == 1 || roomType == 2 || roomType == 7 || roomType == 30)) {
            turnButton.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) turnButton.getLayoutParams();
            // Example: a height of 608 px puts the top margin at 83 dp plus 608 px minus 39 dp.
            params.topMargin = AppUtil.dpToPx(83.0F) + height - AppUtil.dpToPx(34.0F) - AppUtil.dpToPx(5.0F);
            turnButton.setLayoutParams(params);
            inTargetRatio = true;
        } else {
            inTargetRatio = false;
            turnButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onKeyboardHide() {
        suspended = false;
        if (hasTurnButton() && inTargetRatio) {
            // The button is shown again only while it still belongs to the 9:16 layout.
            if (!turnButton.isShown()) {
                turnButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
