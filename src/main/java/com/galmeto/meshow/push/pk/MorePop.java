/*
 * Supplies a full-width bottom pop-up of live-room actions. getView inflates a fresh layout and
 * sizes each item to a fifth of the screen width. It wires every item to one click listener, which
 * forwards taps to RoomPanelCallback2 and reports events. It then syncs the flash, flip and mic
 * items with PushConfig. pause and resume gate taps, stop drops the listener, and setMode(3) turns
 * on a special mode that hides the camera items and skips the flash and flip updates. refreshItems
 * and the update methods re-sync the items later.
 */
package com.galmeto.meshow.push.pk;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkpush.PushConfig;
import com.galmeto.kkpush.room.BaseKKPushRoom;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.room.overlay.RoomPanelCallback2;

/**
 * 秀场直播间的直播时更多按钮弹框
 */

public class MorePop implements PopupContent {
    /**
     * One listener is shared by every item and picks its branch by the tapped view's id. Each
     * branch calls the listener method written there and does nothing once stop has cleared the
     * listener.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps made while paused are dropped, not queued.
            if (paused) {
                return;
            }
            if (v.getId() == R.id.red_pkg_layout) {//发红包
                if (listener != null) {
                    listener.onDetach();
                    EventReporter.report("401", "40501");
                }
            } else if (v.getId() == R.id.gift_layout) {//礼物
                if (listener != null) {
                    listener.showPanel();
                }
            } else if (v.getId() == R.id.public_chat_layout) {
                //公聊
                if (listener != null) {
                    listener.isTouchInside(v);
                    EventReporter.report("401", "40502");
                }
            } else if (v.getId() == R.id.game_layout) {
                //游戏
                if (listener != null) {
                    listener.release();
                    EventReporter.report("401", "40503");
                }
            } else if (v.getId() == R.id.share_layout) { //分享
                if (listener != null) {
                    listener.clearState();
                }
            } else if (v.getId() == R.id.weekstar_layout) {
                if (listener != null) {
                    listener.onLoadSuccess();
                }
            } else if (v.getId() == R.id.camera_switch_layout) { //切换摄像头
                if (listener != null) {

                    listener.showLoading();

                    EventReporter.report("401", "40504");
                }
            } else if (v.getId() == R.id.flip_switch_layout) { //翻转
                if (listener != null) {

                    listener.refreshPanel();

                    EventReporter.report("401", "40505");
                }
            } else if (v.getId() == R.id.mic_switch_layout) { //静音开关
                if (listener != null) {

                    listener.startTimer();

                    EventReporter.report("401", "40506");
                }
            } else if (v.getId() == R.id.flash_switch_layout) { //闪光灯

                if (listener != null) {

                    listener.hideLoading();
                }
            } else if (v.getId() == R.id.paster_rl) { // 礼物贴纸
                // The sticker red dot is hidden, and its first-show flag saved as false, only when
                // a listener is present.
                if (listener != null) {
                    listener.onLoadFailed();
                    CommonSetting.getInstance().saveFirstShowPasters(false);
                    pasterRedDot.setVisibility(View.GONE);
                    EventReporter.report("401", "paster_click");
                }
            }
        }
    };
    /**
     * Protected so that MicSwitchPop can read it in its own updateMicState.
     */
    protected RoomPanelCallback2 listener;
    private View rootView;
    private Context context;
    private ImageView redPkgButton;
    private ImageView publicChatButton;
    private ImageView gamePopButton;
    private ImageView cameraSwitchButton;
    private ImageView flipSwitchButton;
    private TextView flipSwitchText;
    private ImageView flashSwitchButton;
    private TextView flashSwitchText;
    /**
     * Protected so that subclasses can redraw the mic item.
     */
    protected ImageView micSwitchButton;
    protected TextView micSwitchText;

    private LinearLayout publicWishLayout;
    private final boolean isHostRoom;


    private boolean isSpecialMode = false;
    private LinearLayout oneLineLayout;
    private LinearLayout twoLineLayout;
    private ImageView pasterRedDot;
    private LinearLayout giftLayout;

    private boolean hidePublicWish;
    private int topOffset;
    /** Set by pause: the items take no taps until resume. */
    private boolean paused;

    public MorePop(Context context, View parent, RoomPanelCallback2 listener, boolean isHostRoom) {
        this.context = context;
        this.listener = listener;
        // context is cast to Activity, so the constructor needs an Activity context. The offset is
        // the status-bar height times the screen density, computed once.
        topOffset = (int) (AppUtil.getStatusBarHeight((Activity) context) * AppEnvironment.screenDensity);
        this.isHostRoom = isHostRoom;
    }

    private void applyItemWidths() {
        // All items share one params object. Its width uses integer division, for example 1080 / 5
        // = 216 px, so five items fill a row.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppEnvironment.deviceWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT);
        for (int i = 0; i < oneLineLayout.getChildCount(); i++) {
            View v = oneLineLayout.getChildAt(i);
            v.setLayoutParams(layoutParams);
        }
        for (int i = 0; i < twoLineLayout.getChildCount(); i++) {
            View v = twoLineLayout.getChildAt(i);
            v.setLayoutParams(layoutParams);
        }
    }

    @Override
    public int getLocationY() {
        int topOffset = AppUtil.hasSmartBar() ? this.topOffset : 0;
        // Example: with density 3, a fallback height of 2340 and no smart bar, Y = 2340 - 807 =
        // 1533. The top offset is subtracted only when hasSmartBar is true.
        return AppEnvironment.fallbackHeight - (int) (269 * AppEnvironment.screenDensity) - topOffset;
    }

    @Override
    public int getHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    protected View inflateLayout() {
        return LayoutInflater.from(context).inflate(R.layout.kk_push_room_pop_more_layout, null);
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public int getLocationX() {
        return 0;
    }

    @Override
    public boolean isOutsideTouchable() {
        return true;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(R.color.kk_black_75);
    }

    public void setMode(int mode) {
        // Only mode 3 turns special mode on; any other value turns it off. It takes effect at the
        // next getView or update call.
        isSpecialMode = mode == 3;
    }

    private boolean isPushRoom() {
        // A push room is a context that is a BaseKKPushRoom in any push mode. instanceof is
        // already false for null.
        return context != null && context instanceof BaseKKPushRoom && ((BaseKKPushRoom)context).isAnyPushMode();
    }

    private void hideCameraButtons() {
        rootView.findViewById(R.id.camera_switch_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.flip_and_flash_switch_layout).setVisibility(View.GONE);
    }

    @Override
    public View getView() {
        // Each call inflates a new view and repoints every field at it, so later updates reach
        // only the newest view.
        rootView = inflateLayout();
        oneLineLayout = rootView.findViewById(R.id.one_line);
        twoLineLayout = rootView.findViewById(R.id.two_line);
        applyItemWidths();
        redPkgButton = rootView.findViewById(R.id.btn_red_pkg);
        rootView.findViewById(R.id.paster_rl).setOnClickListener(clickListener);
        pasterRedDot = rootView.findViewById(R.id.paster_red_dot);
        pasterRedDot.setVisibility(CommonSetting.getInstance().hasPasterRedDot() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.red_pkg_layout).setOnClickListener(clickListener);
        View gameLayout = rootView.findViewById(R.id.game_layout);
        giftLayout = rootView.findViewById(R.id.gift_layout);
        giftLayout.setOnClickListener(clickListener);
        publicWishLayout = rootView.findViewById(R.id.public_wish_layout);
        // The game item is hidden only for a host room or when hidePublicWish is set.
        // publicWishLayout ends GONE in both branches.
        if (isHostRoom || hidePublicWish) {
            publicWishLayout.setVisibility(View.GONE);
            gameLayout.setVisibility(View.GONE);
        } else {
            publicWishLayout.setVisibility(View.GONE);
        }
        publicWishLayout.setOnClickListener(clickListener);
        publicChatButton = rootView.findViewById(R.id.btn_public_chat);
        rootView.findViewById(R.id.public_chat_layout).setOnClickListener(clickListener);
        gamePopButton = rootView.findViewById(R.id.btn_game_pop);
        gameLayout.setOnClickListener(clickListener);


        cameraSwitchButton = rootView.findViewById(R.id.btn_camera_switch);
        rootView.findViewById(R.id.camera_switch_layout).setOnClickListener(clickListener);
        flipSwitchButton = rootView.findViewById(R.id.btn_flip_switch);
        flipSwitchText = rootView.findViewById(R.id.tv_flip_switch);
        rootView.findViewById(R.id.flip_switch_layout).setOnClickListener(clickListener);
        micSwitchButton = rootView.findViewById(R.id.btn_mic_switch);
        micSwitchText = rootView.findViewById(R.id.tv_mic_switch);
        rootView.findViewById(R.id.mic_switch_layout).setOnClickListener(clickListener);
        flashSwitchButton = rootView.findViewById(R.id.btn_flash_switch);
        flashSwitchText = rootView.findViewById(R.id.tv_flash_switch);
        rootView.findViewById(R.id.flash_switch_layout).setOnClickListener(clickListener);
        rootView.findViewById(R.id.share_layout).setOnClickListener(clickListener);
        rootView.findViewById(R.id.weekstar_layout).setOnClickListener(clickListener);
        // In special mode the flash and flip updates and the visibility update return at once, so
        // only the mic item is synced.
        updateFlashState();
        updateFlipState();
        updateFlashFlipVisibility();

        updateMicState();

        // Runs after the update calls, so in special mode the camera switch and the flip-and-flash
        // row end up hidden.
        if (isSpecialMode) {
            hideCameraButtons();
        }
        // With the front camera in a push room, the flip-and-flash row is hidden here as well.
        if (PushConfig.getInstance().isFrontCamera() && isPushRoom()) {
            rootView.findViewById(R.id.flip_and_flash_switch_layout).setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void release() {

    }

    /**
     * pause and resume only set the flag that clickListener checks.
     */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * The panel is done with: its taps reach no listener any more.
     */
    public void stop() {
        listener = null;
    }

    /**
     * Shows the flash, flip and mic items as they are now; nothing before getView has made them.
     */
    public void refreshItems() {
        if (rootView == null) {
            return;
        }
        updateFlashState();
        updateFlipState();
        updateFlashFlipVisibility();
        updateMicState();
    }

    public void updateFlashFlipVisibility() {
        // Does nothing in special mode or before getView has set rootView.
        if (isSpecialMode || rootView == null) {
            return;
        }
        // With the front camera, the flash item is hidden and the row is shown with the flip item
        // only outside push rooms. With the back camera, the row shows the flash item and hides
        // the flip item.
        if (PushConfig.getInstance().isFrontCamera()) {
            rootView.findViewById(R.id.flash_switch_layout).setVisibility(View.GONE);

            // 在推流间，翻转布局不要显示
            if (isPushRoom()) {
                rootView.findViewById(R.id.flip_and_flash_switch_layout).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.flip_and_flash_switch_layout).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.flip_switch_layout).setVisibility(View.VISIBLE);
            }

            if (listener != null) {
                // With the front camera and flash state 1, this calls listener.hideLoading, the
                // same method a tap on the flash item calls.
                if (PushConfig.getInstance().getFlashState() == 1) {

                    listener.hideLoading();
                }
            }
        } else {
            rootView.findViewById(R.id.flip_and_flash_switch_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.flip_switch_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.flash_switch_layout).setVisibility(View.VISIBLE);
        }
    }

    public void updateFlashState() {
        // Needs getView to have run first: unlike updateFlashFlipVisibility, it does not check
        // rootView or the views it uses.
        if (isSpecialMode) {
            return;
        }

        int flashState = PushConfig.getInstance().getFlashState();
        // -1 shows the on icon and text but disables the button, 1 shows on and enabled, and 2
        // shows off and enabled. Any other value leaves the item as it was.
        switch (flashState) {
            case -1:
                rootView.findViewById(R.id.flash_switch_layout).setClickable(true);

                flashSwitchButton.setImageResource(R.drawable.meshow_push_flash_on_icon_selector);
                flashSwitchText.setText(context.getString(R.string.meshow_push_bottom_flash_on_switch));
                flashSwitchButton.setEnabled(false);
                break;
            case 1:
                rootView.findViewById(R.id.flash_switch_layout).setClickable(true);

                flashSwitchButton.setImageResource(R.drawable.meshow_push_flash_on_icon_selector);
                flashSwitchText.setText(context.getString(R.string.meshow_push_bottom_flash_on_switch));
                flashSwitchButton.setEnabled(true);
                break;
            case 2:
                rootView.findViewById(R.id.flash_switch_layout).setClickable(true);

                flashSwitchButton.setImageResource(R.drawable.meshow_push_flash_off_icon_selector);
                flashSwitchText.setText(context.getString(R.string.meshow_push_bottom_flash_off_switch));
                flashSwitchButton.setEnabled(true);
                break;
        }
    }

    public void updateFlipState() {
        if (isSpecialMode) {
            return;
        }
        // isBgmEnabled sets the button's enabled state, icon and text together.
        flipSwitchButton.setEnabled(PushConfig.getInstance().isBgmEnabled());
        flipSwitchButton.setImageResource(PushConfig.getInstance().isBgmEnabled() ? R.drawable.meshow_push_flip_open_switch_icon_selector : R.drawable.meshow_push_flip_switch_icon_selector);
        flipSwitchText.setText(PushConfig.getInstance().isBgmEnabled() ? AppUtil.getResStringApp(R.string.meshow_push_bottom_flip_open_switch) : AppUtil.getResStringApp(R.string.meshow_push_bottom_flip_close_switch));
    }

    public void updateMicState() {
        int micState = PushConfig.getInstance().getMicState();
        // The mic views are null before getView. A state other than 1 or 2 leaves the item
        // unchanged.
        if (micSwitchButton != null && micSwitchText != null) {
            switch (micState) {
                case 1:
                    micSwitchButton.setImageResource(R.drawable.meshow_push_mic_on_icon_selector);
                    micSwitchText.setText(context.getString(R.string.meshow_push_bottom_mic_open_switch));
                    break;
                case 2:
                    micSwitchButton.setImageResource(R.drawable.meshow_push_mic_off_icon_selector);
                    micSwitchText.setText(context.getString(R.string.meshow_push_bottom_mic_close_switch));
                    break;
            }
        }
    }
}
