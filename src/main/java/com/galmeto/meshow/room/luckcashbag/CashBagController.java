/*
 * Routes a room's cash-bag events to three views: a grab popup, a detail dialog and a send dialog.
 * Each view is created on first use and reused after that. Before showing anything, every show
 * method checks the local restricted setting; if it is set, the method tells the listener to close
 * instead. Room changes, onHide and hideAll all go through releaseAll, so the next show builds a
 * fresh popup or send dialog for the current room.
 */
package com.galmeto.meshow.room.luckcashbag;

import android.content.Context;

import com.galmeto.kkcommon.struct.CashBagDetailBean;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.poplayout.CashBagPopup;
import com.galmeto.meshow.room.overlay.BaseRoomView;
import com.galmeto.meshow.room.overlay.CashBagListener;
import com.galmeto.meshow.room.overlay.RoomEventView;

public class CashBagController extends BaseRoomView implements RoomEventView.VisibilityListener {
    private LiveRoomInfo roomInfo;
    private Context context;
    private CashBagPopup cashBagPopup;
    private CashBagDetailDialog cashBagDialog;
    private LuckCashBagSendDialog delayEnvelopeHelper;

    private CashBagListener callback;

    public CashBagController(Context context, CashBagListener callback) {
        this.context = context;
        this.callback = callback;
    }


    @Override
    public void onShow() {

    }

    @Override
    public void onHide() {
        releaseAll();
    }

    @Override
    public void onRoomChanged(LiveRoomInfo liveRoomInfo) {
        // roomInfo is set before the release so that later show calls build their popup or send
        // dialog with the new room id.
        roomInfo = liveRoomInfo;
        releaseAll();
    }

    /**
     * Forwards only to an existing popup, so grab messages that arrive before showPopup has
     * created one are ignored.
     */
    public void showPopupMessage(String info) {
        if(cashBagPopup != null) {
            cashBagPopup.requestGrab(info);
        }
    }

    /**
     * The detail dialog is left alone here, so its single instance outlives room changes and
     * hides.
     */
    public void releaseAll() {
        if(delayEnvelopeHelper != null) {
            delayEnvelopeHelper.dismiss();
            delayEnvelopeHelper = null;
        }
        if(cashBagPopup != null) {
            cashBagPopup.clearCashBags();
            cashBagPopup.onActivityDestroy();
            cashBagPopup = null;
        }

    }

    @Override
    public void hideAll() {
        super.hideAll();
        releaseAll();
    }

    public void showPopup(CashBagDetailBean bean) {
        if(LocalSettings.getInstance().isRestricted()) {
            if(callback != null) {
                callback.onClose();
            }

            return;
        }
        if(cashBagPopup == null) {
            // With no room known yet, room id 0 is passed. The popup takes the sendId of the bean
            // that created it; later beans reuse the popup and are only added to it.
            cashBagPopup = new CashBagPopup(context, roomInfo == null ? 0 : roomInfo.getRoomId(), bean.sendId, callback);
        }
        cashBagPopup.setShowBox(true);
        cashBagPopup.addCashBag(bean);
    }

    public void showDialog(CashBagDetailBean bean) {
        if(bean == null) {
            return;
        }
        if(LocalSettings.getInstance().isRestricted()) {
            if(callback != null) {
                callback.onClose();
            }

            return;
        }
        // Unlike showPopup, this method and showDelayEnvelope do nothing until a room is known.
        if(roomInfo == null) {
            return;
        }
        if(cashBagDialog == null) {
            cashBagDialog = new CashBagDetailDialog(context);
        }
        cashBagDialog.show(bean);

    }

    public void showDelayEnvelope() {
        if(LocalSettings.getInstance().isRestricted()) {
            if(callback != null) {
                callback.onClose();
            }
            return;
        }
        if(roomInfo == null) {
            return;
        }

        if(delayEnvelopeHelper == null) {
            delayEnvelopeHelper = new LuckCashBagSendDialog(context, roomInfo.getRoomId());
        }

        // reload runs on every call, whether the dialog was just built or reused.
        delayEnvelopeHelper.reload();
    }

}
