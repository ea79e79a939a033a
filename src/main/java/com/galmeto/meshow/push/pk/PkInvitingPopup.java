/*
 * Supplies the content of a popup shown while an invited user has not yet answered a PK invite.
 * getView inflates the layout, binds the views and starts a looping APNG animation; it must run
 * before updateInviteContent, which uses those views. updateInviteContent sets the invitee label,
 * shows the countdown and restarts the animation and the timer; when the timer ends, the tip
 * switches to a no-response text, the button to an acknowledge text and the animation stops. The
 * cancel button reports to CancelListener in every state, and release cancels the timer and stops
 * the animation.
 */
package com.galmeto.meshow.push.pk;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.apng.ApngDrawable;
import com.galmeto.kkcommon.util.apng.ApngLoader;
import com.galmeto.kkcommon.util.apng.listener.ApngLoadListener;
import com.galmeto.meshow.push.R;

public class PkInvitingPopup implements PopupContent {

    private Context context;
    private TextView tipView;
    private ImageView animView;
    private ApngDrawable matchAnim;
    private Button cancelButton;
    private TextView titleView;
    private View rootView;
    private CancelListener listener;
    /**
     * Set from the timeout by updateInviteContent and overwritten on each tick with the time left,
     * in milliseconds.
     */
    private long countDownMillis;
    private TextView countDownView;
    CountDownTimer countDownTimer;
    /**
     * Status bar height scaled by screen density, subtracted in getOffsetY only when the device
     * has a smart bar.
     */
    private int offset;

    public PkInvitingPopup(Context context, CancelListener listener){
        this.context = context;
        this.listener = listener;
        // The context must be an Activity, or this cast throws ClassCastException.
        offset = (int) (AppUtil.getStatusBarHeight((Activity) context) * AppEnvironment.screenDensity);
    }

    /**
     * A new timer is created on each call, using countDownMillis as it is at that moment. Any
     * earlier timer is cancelled first.
     */
    private void startCountDown(){
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if(countDownTimer == null){
            countDownTimer = new CountDownTimer(countDownMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countDownMillis = millisUntilFinished;
                    // Shows whole seconds by integer division, for example 8600 ms left displays
                    // "8S".
                    countDownView.setText(countDownMillis / 1000 + "S");
                    if(countDownMillis <= 0){
                        onFinish();
                        this.cancel();
                    }
                }

                @Override
                public void onFinish() {
                    // When time runs out the countdown is hidden and the button becomes an
                    // acknowledge button, yet it still calls the same cancel listener.
                    countDownView.setVisibility(View.GONE);
                    tipView.setText(R.string.kk_happy_pk_invite_no_response);
                    cancelButton.setText(R.string.kk_i_know);
                    stopAnimation();
                }
            };
        }
        countDownTimer.cancel();
        countDownTimer.start();
    }

    @Override
    public int getOffsetY() {
        int adjustDis = AppUtil.hasSmartBar() ? offset : 0;
        // With fallbackHeight 1920 and density 3 the result is 1920 - 417 = 1503, less offset on
        // smart-bar devices.
        return AppEnvironment.fallbackHeight - (int) (139 * AppEnvironment.screenDensity) - adjustDis;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(R.color.kk_black_70);
    }

    @Override
    public View getView() {
        // Each call inflates a new layout and rebinds all view fields, so later updates go to the
        // latest view.
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_push_room_pk_inviting_pop_layout, null);
        animView = rootView.findViewById(R.id.matching_anim);
        titleView = rootView.findViewById(R.id.match_title);
        tipView = rootView.findViewById(R.id.matching_tip);
        cancelButton = rootView.findViewById(R.id.cancel_pk_match_btn);
        countDownView = rootView.findViewById(R.id.count_down_tip);

        cancelButton.setOnClickListener((v) -> {
            if(listener != null){
                listener.onCancel();
            }
        });

        animView.setVisibility(View.VISIBLE);
        startAnimation();
        tipView.setVisibility(View.VISIBLE);
        cancelButton.setText(R.string.kk_happy_pk_match_cancel);
        return rootView;
    }

    /**
     * timeOut is in milliseconds as CountDownTimer takes it; the label reads for example "Host(ID
     * 1001)" for name "Host" and userId 1001.
     */
    public void updateInviteContent(long timeOut, long userId, String name){
        countDownMillis = timeOut;
        String label = name + "(ID " + userId + ")";
        tipView.setText(context.getString(R.string.kk_happy_pk_invite_content, label));
        countDownView.setVisibility(View.VISIBLE);
        cancelButton.setText(R.string.kk_happy_pk_match_cancel);
        // Restarts the animation, which a finished countdown will have stopped and cleared.
        startAnimation();
        startCountDown();
    }

    public void startAnimation(){
        // A running animation is left alone; with none loaded the asset is loaded through
        // ApngLoader, and matchAnim is set only when loading finishes, so a call before then
        // starts another load.
        if(matchAnim != null && matchAnim.isRunning()){
            return;
        }
        if(matchAnim == null){
            ApngLoader.getInstance().display("assets://kktv/res/push_room_happy_pk_matching_anim.png", animView,
                    new ApngLoader.PlayConfig(9999, true, false), new ApngLoadListener() {
                        @Override
                        public void onLoaded(ApngDrawable drawable) {
                            super.onLoaded(drawable);
                            matchAnim= drawable;
                        }
                    });
        }else {
            matchAnim.start();
        }
    }

    public void stopAnimation(){
        // Clearing the image and dropping matchAnim makes the next startAnimation load the asset
        // again.
        animView.setImageDrawable(null);
        if(matchAnim != null) {
            matchAnim.stop();
            matchAnim = null;
        }
    }

    @Override
    public void release() {
        // Cancelling here keeps onFinish from updating views after the popup is released.
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        stopAnimation();
    }

    @Override
    public int getAnimStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getGravity() {
        return Gravity.NO_GRAVITY;
    }

    @Override
    public boolean isOutsideTouchable() {
        return true;
    }

    public interface CancelListener{
        void onCancel();
    }
}
