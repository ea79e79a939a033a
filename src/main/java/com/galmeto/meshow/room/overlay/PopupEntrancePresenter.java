/*
 * Shows a DetailPanel in a PopupLayer anchored to anchorView, for the room most recently passed to
 * onRoomChanged. The panel is built on the first showPopup and kept until destroy. Each showPopup
 * wraps it in a fresh PopupLayer whose dismissal tells the listener onClose. hideAll releases the
 * panel but keeps it for the next show.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.rank.DetailPanel;

public class PopupEntrancePresenter extends BaseRoomView {
    private View anchorView;
    private Context context;
    private DetailPanel detailPanel;

    private PopupLayer popupWindow;
    private PanelCloseCallback listener;
    private LiveRoomInfo roomInfo;
    private boolean enabled = true;
    private boolean compactMode = false;

    public PopupEntrancePresenter(View anchorView, Context context, PanelCloseCallback listener) {
        this(anchorView, context, listener, true);
    }

    public PopupEntrancePresenter(View anchorView, Context context, PanelCloseCallback listener, boolean enableCompact) {
        this.anchorView = anchorView;
        this.context = context;
        this.listener = listener;
        // compactMode becomes the inverse of enableCompact and is the value DetailPanel receives;
        // setCompactMode stores enableCompact itself in enabled.
        this.compactMode = !enableCompact;
        setCompactMode(enableCompact);
    }

    @Override
    public void onRoomChanged(LiveRoomInfo liveRoomInfo) {
        roomInfo = liveRoomInfo;
        if (!enabled) {
            return;
        }
    }

    @Override
    public void destroy() {
        if (detailPanel != null) {
            // Cleared so the next showPopup builds a new panel.
            detailPanel.destroy();
            detailPanel = null;
        }
    }

    @Override
    public void onKeyboardShown(int i) {
        super.onKeyboardShown(i);
    }

    @Override
    public void onKeyboardHide() {
        super.onKeyboardHide();
    }

    @Override
    public void hideAll() {
        super.hideAll();
        if (detailPanel != null) {
            detailPanel.release();
        }
    }

    public void setCompactMode(boolean b) {
        enabled = b;
    }

    public void showPopup() {
        // Nothing shows until onRoomChanged has supplied a room.
        if (roomInfo == null) {
            return;
        }
        // Built once, with the room and compactMode of that moment; later calls only update the
        // user id below.
        if (detailPanel == null) {
            detailPanel = new DetailPanel(context, roomInfo, compactMode);
            detailPanel.setCallback(new PanelCloseCallback() {
                @Override
                public void onAccept() {
                    // Acceptance in the panel is passed on to the outer listener.
                    listener.onAccept();
                }

                @Override
                public void onClose() {
                    // Closes the popup held in the field, which is the one from the latest
                    // showPopup.
                    popupWindow.dismiss();
                }
            });
        }
        detailPanel.setUserId(roomInfo.getUserId());
        popupWindow = new PopupLayer(anchorView);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        popupWindow.setContentView(detailPanel);
        popupWindow.getPopupWindow().setAnimationStyle(R.style.AnimationRightFade);
        popupWindow.show();
    }

    /** Closes the entrance popup if it is showing; its dismiss listener tells onClose. */
    public void onDismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void onPanelShown() {
    }

    public void onPanelHidden() {
    }
}
