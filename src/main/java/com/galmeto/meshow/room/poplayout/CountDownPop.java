/*
 * Shows a popup that ignores touches and runs a countdown animation while it is visible, then
 * passes the animation's completion on to an action the caller supplies. The constructor inflates
 * the layout and builds the animator. show starts the animation and dismiss releases it, so the
 * animation lives exactly as long as the popup is shown.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.pop.BasePopup;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.CountdownAnimator;

public class CountDownPop extends BasePopup {
    private Context context;
    private View contentView;
    private Action callback;
    private CountdownAnimator countDown;
    private View countDownLayout;
    private ImageView animView;

    public CountDownPop(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.kk_pop_wheel_pan_count, null));
        this.context = context;
        this.contentView = this.getContentView();
        // Outside touches, focus and touches are all turned off, so the countdown overlay does not
        // take input meant for the views beneath it.
        this.setOutsideTouchable(false);
        this.setFocusable(false);
        this.setTouchable(false);
        initCountDown();
    }

    private void initCountDown() {
        if (context != null && contentView != null) {
            countDownLayout = contentView.findViewById(R.id.count_down_layout);
            animView = countDownLayout.findViewById(R.id.start_live_anim_view);
            // The lambda reads the callback field when the countdown finishes, not when the lambda
            // is built. A setCallback made after construction therefore still takes effect, and
            // with no callback set, completion does nothing.
            countDown = new CountdownAnimator(context, countDownLayout, animView, () -> {
                if (callback != null){
                    callback.run();
                }
            }, 3);
        }

    }

    @Override
    public void show(View parent) {
        super.show(parent);
        if (countDown != null){
            countDown.start();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (countDown != null){
            countDown.release();
        }
    }

    public void setCallback(Action callback) {
        this.callback = callback;
    }
}
