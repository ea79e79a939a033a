package com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.iwgang.countdownview.c_2;

import com.daasuu.bl.BubbleLayout;
import com.daasuu.bl.a_2;
import com.lxj.xpopup.core.AttachPopupView;
import com.galmeto.kkcommon.callback.Action;
import com.galmeto.meshow.room.R;

/**
 * Bubble popup with a single delete action. The c_2 started from B() calls o() from e() while y()
 * holds.
 */
class VoicePartyBgmDeletePop extends AttachPopupView {

    private BubbleLayout bubbleLayout;

    private Action deleteListener;

    private c_2 countDownTimer;

    public VoicePartyBgmDeletePop(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.kk_pop_voice_party_bgm_delete;
    }


    @Override
    protected void z() {
        super.z();
        bubbleLayout = findViewById(R.id.kk_bgm_delete_view);
        // Dismisses first, then runs deleteListener.
        bubbleLayout.setOnClickListener(v -> {
            o();
            if (deleteListener != null) {
                deleteListener.run();
            }
        });
    }

    @Override
    protected void B() {
        startCountDown();
    }

    @Override
    protected void F() {
        super.F();
        if (bubbleLayout != null) {
            bubbleLayout.e(z ? a_2.BOTTOM_CENTER : a_2.TOP_CENTER);
        }
    }

    public void setDeleteListener(Action deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void startCountDown() {
        // Cancel any earlier instance so that only one c_2 is live at a time.
        cancelCountDown();
        countDownTimer = new c_2(3000, 1000) {
            @Override
            public void f(long millisUntilFinished) {

            }

            @Override
            public void e() {
                if (VoicePartyBgmDeletePop.this.y()) {
                    VoicePartyBgmDeletePop.this.o();
                }
            }
        };
        if (y()) {
            countDownTimer.h();
        }
    }

    @Override
    public void o() {
        // Every dismissal through o() cancels the pending c_2 first, whether it comes from a click
        // or from e().
        cancelCountDown();
        super.o();
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.i();
            countDownTimer = null;
        }
    }

}
