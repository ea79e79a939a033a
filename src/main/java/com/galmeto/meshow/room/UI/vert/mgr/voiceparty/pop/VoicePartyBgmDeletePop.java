package com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.iwgang.countdownview.CustomCountDownTimer;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.ArrowDirection;
import com.lxj.xpopup.core.AttachPopupView;
import com.galmeto.kkcommon.callback.Action;
import com.galmeto.meshow.room.R;

/**
 * Bubble popup with a single delete action. The timer started from onShow() calls dismiss() from
 * onFinish() while isShow() holds.
 */
class VoicePartyBgmDeletePop extends AttachPopupView {

    private BubbleLayout bubbleLayout;

    private Action deleteListener;

    private CustomCountDownTimer countDownTimer;

    public VoicePartyBgmDeletePop(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.kk_pop_voice_party_bgm_delete;
    }


    @Override
    protected void onCreate() {
        super.onCreate();
        bubbleLayout = findViewById(R.id.kk_bgm_delete_view);
        // Dismisses first, then runs deleteListener.
        bubbleLayout.setOnClickListener(v -> {
            dismiss();
            if (deleteListener != null) {
                deleteListener.run();
            }
        });
    }

    @Override
    protected void onShow() {
        startCountDown();
    }

    @Override
    protected void doAttach() {
        super.doAttach();
        if (bubbleLayout != null) {
            bubbleLayout.setArrowDirection(isShowUp ? ArrowDirection.BOTTOM_CENTER : ArrowDirection.TOP_CENTER);
        }
    }

    public void setDeleteListener(Action deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void startCountDown() {
        // Cancel any earlier instance so that only one timer is live at a time.
        cancelCountDown();
        countDownTimer = new CustomCountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if (VoicePartyBgmDeletePop.this.isShow()) {
                    VoicePartyBgmDeletePop.this.dismiss();
                }
            }
        };
        if (isShow()) {
            countDownTimer.start();
        }
    }

    @Override
    public void dismiss() {
        // Every dismissal cancels the pending timer first, whether it comes from a click or from
        // onFinish().
        cancelCountDown();
        super.dismiss();
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.stop();
            countDownTimer = null;
        }
    }

}
