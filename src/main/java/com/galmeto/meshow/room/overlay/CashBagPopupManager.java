/*
 * Routes in-room cash bag events to a lazily created CashBagPopup and tears popups down on room
 * switches, hideAll and destroy. Incoming bags are dropped until onRoomChanged has run once,
 * because roomReady only becomes true there. The caller's PopupHolder is wrapped in popupCallback,
 * which is what the popup receives. Through the wrapper every forwarded call tolerates a null
 * holder, dismiss also closes the PopupLayer, and position 1 drops the red packet reference.
 * bannerVisible is cached so a popup created later starts with the latest banner state.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.AppInitializer;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.struct.CashBagDetailBean;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.meshow.room.poplayout.CashBagPopup;
import com.galmeto.meshow.room.poplayout.EmptyPop;
import com.galmeto.meshow.room.poplayout.PlaceholderPopupContent;
import com.galmeto.meshow.room.poplayout.RedPacketDetailPopup;

public class CashBagPopupManager extends BaseRoomView implements RoomEventView.LifecycleListener {
    private Context context;
    private long currentRoomId;
    private boolean roomReady;

    private PopupLayer popupHost;
    private PopupHolder popupCallback;
    private CashBagPopup cashBagPopup;
    private EmptyPop giftBagPopup;
    private PlaceholderPopupContent luckyPopup;
    private RedPacketDetailPopup redPacketPopup;
    private boolean bannerVisible;
    public CashBagPopupManager(Context context, View rootView, PopupLayer popupLayer, PopupHolder pop) {
        this.context = context;
        this.popupHost = popupLayer;
        // Each method null-checks pop, so with a null holder isShowing reports false and the other
        // calls do nothing.
        this.popupCallback = new PopupHolder() {

            @Override
            public boolean isShowing() {
                if (pop != null) {
                    return pop.isShowing();
                }
                return false;
            }

            @Override
            public void setPosition(int position) {
                // Position 1 drops the red packet popup reference before forwarding.
                if (position == 1) {
                    redPacketPopup = null;
                }
                if (pop != null) {
                    pop.setPosition(position);
                }
            }

            @Override
            public void show() {
                if (pop != null) {
                    pop.show();
                }
            }

            @Override
            public void dismiss() {
                // The shared PopupLayer is closed before the outer holder is told to dismiss.
                if (popupHost != null) {
                    popupHost.close();
                }
                if (pop != null) {
                    pop.dismiss();
                }
            }
        };
    }
    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        // currentRoomId starts at 0, so the first room with a nonzero id, say 5, clears bags and
        // dismisses popups. A repeat call for room 5 skips this block but still updates the
        // popup's id below.
        if(roomInfo !=null && currentRoomId != roomInfo.getRoomId()){
            if(cashBagPopup !=null) cashBagPopup.clearCashBags();
            dismissAllPopups();
            currentRoomId = roomInfo.getRoomId();
        }
        // Set even when roomInfo is null, which is enough to unlock showCashBagPopup.
        roomReady = true;
        if (cashBagPopup != null && roomInfo != null) {
            cashBagPopup.setUserId(roomInfo.getRoomId());
        }
    }
    @Override
    public void destroy() {
        // Popups are dismissed while their references are still set, and the fields are nulled
        // only afterwards.
        dismissAllPopups();
        cashBagPopup = null;
        giftBagPopup = null;
        luckyPopup = null;
        if (redPacketPopup != null) {
            redPacketPopup.dismiss();
            redPacketPopup = null;
        }
        context = null;
    }
    @Override
    public void hideAll() {
        super.hideAll();
        // Unlike onRoomChanged, this clears bags whatever the room id and leaves currentRoomId
        // unchanged.
        if(cashBagPopup !=null){
            cashBagPopup.clearCashBags();
        }
        dismissAllPopups();
    }

    public void dismissAllPopups() {
        if (cashBagPopup != null) {
            cashBagPopup.refreshVisibility(false);
        }
        // If either popup is present, one dismiss goes through the wrapper, which also closes
        // popupHost.
        if (luckyPopup != null || giftBagPopup != null) {
            if (popupCallback != null) {
                popupCallback.dismiss();
            }
        }
        if (redPacketPopup != null) {
            redPacketPopup.dismiss();
        }
    }

    public void setBannerVisible(boolean visible) {
        // Stored so that a CashBagPopup created later by showCashBagPopup receives the current
        // state in its constructor.
        this.bannerVisible = visible;
        if (cashBagPopup != null) {
            cashBagPopup.setVisibility(visible);
        }
    }

    public void showCashBagPopup(long uId,CashBagDetailBean cashBagDetailBean, boolean isBtnShowingInner) {
        // Bags that arrive before the first onRoomChanged are dropped, not queued.
        if (!roomReady) {
            return;
        }
        // uId and bannerVisible reach the popup only here, so once it exists, later uId values are
        // not passed on.
        if(cashBagPopup ==null){
            cashBagPopup = new CashBagPopup(context, popupHost, bannerVisible, uId, popupCallback);
        }
        cashBagPopup.setShowBox(isBtnShowingInner);
        // In debug mode, a bag whose amount is at least AppInitializer.timeoutMillis is grabbed at
        // once by its sendId and is never added to the popup's list.
        if (AppInitializer.debugMode) {
            if (cashBagDetailBean.amount >= AppInitializer.timeoutMillis) {
                cashBagPopup.requestGrab(cashBagDetailBean.sendId);
                return;
            }
        }
        cashBagPopup.addCashBag(cashBagDetailBean);
    }
    @Override
    public void onPause() {
        // Pause and resume reach only the red packet popup; no other popup gets lifecycle calls
        // from here.
        if (redPacketPopup != null) {
            redPacketPopup.onPause();
        }
    }
    @Override
    public void onResume() {
        if (redPacketPopup != null) {
            redPacketPopup.onResume();
        }
    }
    @Override
    public void setLandscape(boolean landscape) {
        super.setLandscape(landscape);
    }
}
