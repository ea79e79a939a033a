/*
 * Supplies the content of a popup shown while a PK match is pending, with the same placement,
 * background and looping APNG animation as the invite popup. The state passed to setMatchState
 * before getView decides whether the title is hidden, which tip text appears and which cancel text
 * the button shows. The cancel button passes the current matchState to MatchCancelListener, so the
 * listener learns which wait the user left, and release stops the animation.
 */
package com.galmeto.meshow.push.pk;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.galmeto.meshow.push.bottombar.HappyPkManager;

public class PkMatchingPopup implements PopupContent {

    private Context context;
    private TextView tipView;
    private ImageView animView;
    private ApngDrawable matchAnim;
    private Button cancelButton;
    private TextView titleView;
    /**
     * Read in getView to choose the texts and read again at each cancel click, so a later change
     * reaches the listener but not the shown texts until getView runs again.
     */
    private HappyPkManager.MatchingState matchState;
    private View rootView;
    private MatchCancelListener listener;
    private int offset;

    public PkMatchingPopup(Context context, MatchCancelListener listener){
        this.context = context;
        this.listener = listener;
        // The context must be an Activity, or this cast throws ClassCastException.
        offset = (int) (AppUtil.getStatusBarHeight((Activity) context) * AppEnvironment.screenDensity);
    }

    @Override
    public int getOffsetY() {
        int adjustDis = AppUtil.hasSmartBar() ? offset : 0;
        // Same placement as the invite popup: with fallbackHeight 1920 and density 3 this gives
        // 1503, less offset on smart-bar devices.
        return AppEnvironment.fallbackHeight - (int) (139 * AppEnvironment.screenDensity) - adjustDis;
    }

    public void setMatchState(HappyPkManager.MatchingState state){
        this.matchState = state;
    }

    public void startAnimation(){
        if(matchAnim != null && matchAnim.isRunning()){
            return;
        }
        // matchAnim is set only once the asset has loaded, so a call before then starts another
        // load; a stopped animation, set to null, is loaded again.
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
    public Drawable getBackground() {
        return context.getResources().getDrawable(R.color.kk_black_70);
    }

    @Override
    public View getView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_push_room_pk_matching_pop_layout, null);
        animView = rootView.findViewById(R.id.matching_anim);
        titleView = rootView.findViewById(R.id.match_title);
        tipView = rootView.findViewById(R.id.matching_tip);
        cancelButton = rootView.findViewById(R.id.cancel_pk_match_btn);
        cancelButton.setOnClickListener((v) -> {
            if(listener != null){
                listener.onCancel(matchState);
            }
        });

        // With no state the title and the tip keep the layout's own text; any non-null state hides
        // the title, though only the two waiting states change the tip.
        if(matchState != null){
            titleView.setVisibility(View.GONE);
            if(matchState == HappyPkManager.MatchingState.waiting_opponent){
                tipView.setText(AppUtil.getResStringApp(R.string.kk_three_pk_matching_waiting_opponent));
            }else if(matchState == HappyPkManager.MatchingState.waiting_pk_start){
                tipView.setText(AppUtil.getResStringApp(R.string.kk_three_pk_matching_waiting_start));
            }
        }

        animView.setVisibility(View.VISIBLE);
        startAnimation();

        tipView.setVisibility(View.VISIBLE);
        // Both waiting states get the three-PK cancel text; a null or any other state gets the
        // default match-cancel text.
        if(matchState != null && (matchState == HappyPkManager.MatchingState.waiting_opponent
                || matchState == HappyPkManager.MatchingState.waiting_pk_start)){
            cancelButton.setText(R.string.kk_meshow_three_pk_cancel);
        }else {
            cancelButton.setText(R.string.kk_happy_pk_match_cancel);
        }
        return rootView;
    }

    @Override
    public void release() {
        // There is no timer here, so stopping the animation is all that release needs.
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

    public interface MatchCancelListener{
        void onCancel(HappyPkManager.MatchingState state);
    }
}
