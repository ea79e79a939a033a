/*
 * Shows the cash-bag popup from the fragment's live menu when the task runs, passing the room id
 * and the attached state as read at that moment.
 */
package com.galmeto.meshow.room.adapter;

import com.galmeto.kkcommon.struct.CashBagDetailBean;

class ShowCashBagTask implements Runnable {
    final RoomEventListener listener;
    final CashBagDetailBean bean;

    ShowCashBagTask(RoomEventListener listener, CashBagDetailBean bean) {
        this.listener = listener;
        this.bean = bean;
    }

    @Override
    public void run() {
        // The menu is checked again at run time, and a null menu means no popup.
        if (listener.fragment.mLiveMenu != null) {
            listener.fragment.mLiveMenu.showCashBagPopup(
                    listener.fragment.getRoomId(), bean,
                    listener.fragment.isAdded());
        }
    }

}
