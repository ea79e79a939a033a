/*
 * Turns the push bottom bar into the multi-person audio room version. The constructor hides the
 * beauty, pk and red-dot views and swaps in this room's button icons. The mic badge follows the
 * waiting-queue count from the seat manager's queue callbacks, not the base pending list. The mic
 * button opens a MultiMicPop and the more button a MicSwitchPop. bindDataSource must be called
 * before the mic panel can open.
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

public class MultiAudioBottomBar extends BottomBar implements SeatManager.SeatQueueListener {

    private MultiMicPop multiAudioPanel;
    private PkSeasonDialog multiAudioSource;

    public MultiAudioBottomBar(Context context, View root, DelegatingRoomListener callback, PopupLayer popup, boolean hostMode) {
        super(context, root, callback, popup, hostMode);
        beautyLayout.setVisibility(View.GONE);
        messageButton.setImageResource(R.drawable.kk_meshow_push_room_bottom_message_selector);
        giftRecordButton.setImageResource(R.drawable.kk_meshow_push_room_bottom_gift_record_selector);
        moreButton.setImageResource(R.drawable.kk_meshow_push_room_bottom_more_selector);
        pkButton.setVisibility(View.GONE);
        moreRedDot.setVisibility(View.GONE);

    }

    /**
     * Registers this bar as a queue listener on the source's seat manager; showMicPanel returns
     * early until this has been called.
     */
    public void bindDataSource(PkSeasonDialog multiAudioSource) {
        this.multiAudioSource = multiAudioSource;

        this.multiAudioSource.getSeatManager().addQueueListener(this);
    }

    @Override
    public void onQueueUserAdded(UserInfo userInfo, int userNum) {
        updateMicCount(userNum);
    }

    @Override
    public void onQueueUserRemoved(long userId, int userNum) {
        updateMicCount(userNum);
    }

    @Override
    public void onFreeMicChanged(boolean freeMic, int userNum) {
        updateMicCount(userNum);
    }

    @Override
    public void onSeatUserKicked(long userId) {
    }

    /**
     * Replaces the base mic list panel. The base click listener calls this override, so the
     * multi-mic panel opens on the same shared popup.
     */
    @Override
    public void showMicPanel() {
        if (popup == null || multiAudioSource == null || context == null ||
                callback == null) {
            return;
        }
        if (popup.isShowing()) {
            popup.dismiss();
        }

        if (null == multiAudioPanel) {
            multiAudioPanel = new MultiMicPop(context, multiAudioSource);
        }
        popup.setContent(multiAudioPanel);
        popup.showAtGravity(Gravity.BOTTOM);
    }

    @Override
    public void showMorePanel() {
        super.showMorePanel();
        EventReporter.report("multi_audio_host_page", "more");
    }

    @Override
    public void setPanelMode(int pannelMode) {
        this.panelMode = pannelMode;
        ensureMorePanel();
        morePanel.setMode(pannelMode);
    }

    /**
     * The constructor takes a DelegatingRoomListener, so the cast of callback holds until destroy
     * nulls it.
     */
    @Override
    protected void ensureMorePanel() {
        if (morePanel == null) {
            morePanel = new MicSwitchPop(context, popup.getAnchor(), (DelegatingRoomListener) callback, hostMode);
        }
    }

    /**
     * Same badge rule as the base bar, driven by the queue size that each queue callback passes
     * in; for example 10 waiting uses the wider background.
     */
    public void updateMicCount(int micCount) {
        if (micButton == null || micNumLayout == null || micNumBg == null || micNumText == null) {
            return;
        }

        // 显示等麦数目
        if (micCount > 0) {
            micButton.setImageResource(R.drawable.kk_push_mic_img);
            micNumLayout.setVisibility(View.VISIBLE);
            if (micCount > 9) {
                micNumBg.setBackgroundResource(R.drawable.kk_news_bg);
            } else {
                micNumBg.setBackgroundResource(R.drawable.kk_news_bg_circle);
            }
            micNumText.setText(String.valueOf(micCount));
        } else {
            micButton.setImageResource(R.drawable.kk_push_mic_img);
            micNumLayout.setVisibility(View.GONE);
            micNumBg.setBackgroundResource(R.drawable.kk_sunshine_red_bg);
            micNumText.setText(String.valueOf(0));
        }
    }
}
