/*
 * Bottom bar for the push room. It restyles the shared buttons, hides the PK button and the more
 * red dot, and shows a mic-count badge. After bindRoomModel registers it as a seat queue listener,
 * queue additions, removals and free-mic changes all pass their count to updateMicCount. The mic
 * button opens a cached MultiMicPop for the bound model in the shared popup layer, and the more
 * panel is a MicSwitchPop built on first use.
 */
package com.galmeto.meshow.push.bottombar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.pk.MicSwitchPop;
import com.galmeto.meshow.push.pk.MultiMicPop;
import com.galmeto.meshow.room.overlay.DelegatingRoomListener;
import com.galmeto.meshow.room.multimic.PkSeasonDialog;
import com.galmeto.meshow.room.multimic.SeatManager;

public class PushBottomBar extends BottomBar implements SeatManager.SeatQueueListener {

    private MultiMicPop popupView;
    private PkSeasonDialog roomModel;


    public PushBottomBar(Context context,
                         View parent,
                         DelegatingRoomListener listener, PopupLayer popup, boolean isHost) {
        super(context, parent, listener, popup, isHost);

        messageButton.setImageResource(R.drawable.kk_meshow_push_room_bottom_message_selector);
        giftRecordButton.setImageResource(R.drawable.kk_meshow_push_room_bottom_gift_record_selector);
        moreButton.setImageResource(R.drawable.kk_meshow_push_room_bottom_more_selector);

        // no PK
        pkButton.setVisibility(View.GONE);
        moreRedDot.setVisibility(View.GONE);
    }

    public void onSeatUserKicked(long newUserId) {

    }

    @Override
    public void onQueueUserRemoved(long userId, int queueNum) {
        updateMicCount(queueNum);
    }

    /**
     * The panel is created if needed before its mode is set, so this works even before
     * showMorePanel has ever run.
     */
    @Override
    public void setPanelMode(int panelMode) {
        this.panelMode = panelMode;
        ensureMorePanel();
        morePanel.setMode(panelMode);
    }

    @Override
    public void onQueueUserAdded(UserInfo userInfo, int size) {
        updateMicCount(size);
    }

    @Override
    public void onFreeMicChanged(boolean isInFreeMic, int queueNum) {
        updateMicCount(queueNum);
    }

    @Override
    public void showMicPanel() {
        // Nothing is shown until bindRoomModel has supplied roomModel. The MultiMicPop is built
        // once for the first bound model and reused, and any popup already open is dismissed
        // first.
        if (popup == null || roomModel == null || context == null || callback == null)
            return;
        if (popup.isShowing()) {
            popup.dismiss();
        }
        if (popupView == null) {
            popupView = new MultiMicPop(context, roomModel);
        }
        popup.setPopView(popupView);
        popup.show(Gravity.BOTTOM);
    }

    @Override
    public void showMorePanel() {
        super.showMorePanel();
        EventReporter.report("multi_video_host_page", "more");
    }

    /**
     * Counts above 9 use the kk_news_bg background and counts from 1 to 9 use the circle one; for
     * example, 12 gets kk_news_bg and 5 gets the circle. A count of zero or less hides the badge
     * and sets its text to 0.
     */
    public void updateMicCount(int micCount) {
        if (micButton == null || micNumLayout == null || micNumBg == null || micNumText == null)
            return;
        if (micCount > 0) {
            micButton.setImageResource(R.drawable.kk_push_mic_img);
            micNumLayout.setVisibility(View.VISIBLE);
            if (micCount > 9)
                micNumBg.setBackgroundResource(R.drawable.kk_news_bg);
            else
                micNumBg.setBackgroundResource(R.drawable.kk_news_bg_circle);
            micNumText.setText(String.valueOf(micCount));
        } else {
            micButton.setImageResource(R.drawable.kk_push_mic_img);
            micNumLayout.setVisibility(View.GONE);
            micNumBg.setBackgroundResource(R.drawable.kk_sunshine_red_bg);
            micNumText.setText(String.valueOf(0));
        }

    }

    /**
     * Must run before showMicPanel can show anything and before destroy, which unregisters this
     * bar from this model's seat manager.
     */
    public void bindRoomModel(PkSeasonDialog roomModel) {
        this.roomModel = roomModel;
        roomModel.getSeatManager().addQueueListener(this);
    }

    @Override
    public void destroy() {
        roomModel.getSeatManager().removeQueueListener(this);
        super.destroy();
    }

    @Override
    protected void ensureMorePanel() {
        // Built once; callback must be a DelegatingRoomListener for the cast to succeed.
        if (morePanel == null) {
            morePanel = new MicSwitchPop(context, popup.getParentView(),
                    (DelegatingRoomListener) callback, hostMode);
        }
    }
}
