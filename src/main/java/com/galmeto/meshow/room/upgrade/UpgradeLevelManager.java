/*
 * Fetches unviewed upgrade cards and shows them one dialog at a time. The fetched cards replace a
 * queue, the head of the queue is shown, and each dismissal removes the card just shown and opens
 * the new head. urlPrefix from the latest response is shared by every dialog.
 */
package com.galmeto.meshow.room.upgrade;

import android.content.Context;

import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.okhttp.bean.UnViewedUpgradeCard;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class UpgradeLevelManager {
    private final static String TAG = UpgradeLevelManager.class.getSimpleName();
    /**
     * Queue of cards still to show; its head is the card on screen.
     */
    private List<UnViewedUpgradeCard.CardListBean> cardList = new ArrayList<>();
    private String urlPrefix;

    private void showLevelDialog(final Context context, final UnViewedUpgradeCard.CardListBean data) {
        if (!AppUtil.isActivityAlive(context) || cardList == null || cardList.isEmpty()) return;
        // Cards that are no longer in the queue are not shown.
        if (!cardList.contains(data)) return;
        Logger.logVerbose(TAG, "new UpgradeLevelDialog " + cardList.size());
        final UpgradeLevelDialog dialog = new UpgradeLevelDialog(context);
        dialog.setCardData(urlPrefix, data);
        dialog.show();
        // For cards A, B and C, dismissing A removes it and shows B, and dismissing B removes it
        // and shows C. Dismissing C leaves the queue empty, so the chain stops.
        dialog.setOnDismissListener(dialog1 -> {
            if (cardList.remove(data) && !cardList.isEmpty()) {
                showLevelDialog(context, cardList.get(0));
            }
        });
    }

    public void loadUpgradeCards(final Context context) {
        if (!AppUtil.isActivityAlive(context)) return;
        KkApiClient.getInstance().getUnViewedUpgradeCard(new ResponseCallback<UnViewedUpgradeCard>() {
            @Override
            public void onSuccess(UnViewedUpgradeCard data) {
                // The prefix is stored before the empty check, so even a response with no cards
                // updates it.
                urlPrefix = data.urlPrefix;
                if (data.cardList == null || data.cardList.isEmpty()) return;
                if (!AppUtil.isActivityAlive(context)) return;
                // A new response replaces any cards left over from an earlier fetch.
                cardList.clear();
                for (int i = 0, len = data.cardList.size(); i < len; i++) {
                    final UnViewedUpgradeCard.CardListBean card = data.cardList.get(i);
                    cardList.add(card);
                }
                if (!cardList.isEmpty()) {
                    Logger.logVerbose(TAG, "mCardList.size ==  " + cardList.size());
                    showLevelDialog(context, cardList.get(0));
                }
                // This is posted only when the list was non-empty and the activity was alive,
                // right after the first dialog is requested.
                EventBusHelper.postCustomEvent(new CustomEvent<>(-65433));
            }

            @Override
            public void onError(long errCode, String errMsg) {

            }
        });
    }

}
