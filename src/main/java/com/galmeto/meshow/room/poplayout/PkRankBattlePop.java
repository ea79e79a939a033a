/*
 * Shows a full-screen popup window whose content is driven by a PKRankBattlePager built in the
 * constructor. The pager reports a selected rank entry, which is passed on to the
 * UserClickListener, and a close request, which dismisses the window. Room lifecycle callbacks are
 * passed to the pager, and onPause and onResume also switch the window animation: it is cleared on
 * pause and set again 400 ms after resume. dismiss cancels any pending restore and tells the pager
 * its host is being destroyed.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.galmeto.kkcommon.pop.KKPopupWindow;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.RoomEventView;
import com.galmeto.meshow.room.pkrank.PKRankBattlePager;

public class PkRankBattlePop extends KKPopupWindow implements RoomEventView.LifecycleListener {

    private Context context;
    private View contentView;

    private Handler handler;

    private PKRankBattlePager rankController;

    private UserClickListener listener;

    public PkRankBattlePop(Context context, long userId) {
        // The layout is inflated for super and then read back through getContentView, so the pager
        // works on the same view tree the window shows.
        super(LayoutInflater.from(context).inflate(R.layout.kk_pk_rank_battle_situation_pop, null), WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
        this.context = context;

        this.contentView = this.getContentView();
        rankController = new PKRankBattlePager(this.context, contentView, userId, new PKRankBattlePager.PagerCallback() {
            @Override
            public void onRankSelected(long userId) {
                if(listener != null){
                    listener.onUserClick(userId);
                }
            }

            @Override
            public void onClose() {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (null != handler) {
            // Removes a pending animation restore so it does not run after the window is
            // dismissed.
            handler.removeCallbacksAndMessages(null);
        }
        if (null != rankController) {
            rankController.onActivityDestroy();
        }
    }

    public void setUserId(long userId) {
        if (null != rankController) {
            rankController.setOwnerId(userId);
        }
    }

    public  void setListener(UserClickListener listener) {
        this.listener = listener;
    }

    public void show(View parent, long userId) {
        setUserId(userId);
        // The style is set after showAtLocation and applied with update(), so the right-fade style
        // is in effect for later transitions, not for this opening.
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);

        setAnimationStyle(com.galmeto.kkcommon.R.style.AnimationRightFade);
        update();
    }

    @Override
    public void onPause() {
        // Style 0 means no window animation while the host is paused.
        setAnimationStyle(0);
        update();

        if (null != rankController) {
            rankController.onActivityPause();
        }
    }

    @Override
    public void onResume() {
        if (null == handler) {
            handler = new Handler();
        }
        // Clears any earlier restore, so quick pause/resume cycles leave at most one scheduled.
        handler.removeCallbacksAndMessages(null);
        // The right-fade style comes back 400 ms after resume; until then the window has no
        // animation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setAnimationStyle(com.galmeto.kkcommon.R.style.AnimationRightFade);
                update();
            }
        }, 400);

        if (null != rankController) {
            rankController.onActivityResume();
        }
    }

    public interface UserClickListener{
        void onUserClick(long userId);
    }

}
