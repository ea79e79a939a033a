/*
 * Card that shows one super-hot pairing, a talent and a user with avatars and names, plus a pie
 * progress ring that counts down the pairing's remaining time. bindData fills the views and starts
 * a CountDownTimer. countdownEndTime, countdownTotal and countdownPosition keep enough state to
 * rebuild the timer when the view is detached and attached again. When the countdown ends, the
 * registered SuperHotCallback gets the bound position.
 */
package com.galmeto.meshow.main.homeFrag.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.okhttp.bean.SuperHotList;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.PieProgressBar;

public class HomeSuperHotView extends FrameLayout {

    private static final String TAG = HomeSuperHotView.class.getSimpleName();

    private View spaceView;
    private PieProgressBar progressBar;
    private CircleImageView userAvatar;
    private CircleImageView talentAvatar;
    private TextView userName;
    private TextView talentName;
    private Context context;

    private SuperHotCallback callback;
    private CountDownTimer countDownTimer;
    /**
     * End of the pending countdown on the elapsedRealtime clock, or 0 when none is pending;
     * onAttachedToWindow restarts the timer only while it is nonzero.
     */
    private long countdownEndTime;
    private int countdownTotal;
    private int countdownPosition;

    public HomeSuperHotView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeSuperHotView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        initView();
    }

    private void initView() {
        View inflate = LayoutInflater.from(context).inflate(R.layout.kk_view_home_super_hot, this);
        talentAvatar = inflate.findViewById(R.id.kk_item_super_hot_talent_avatar);
        userAvatar = inflate.findViewById(R.id.kk_item_super_hot_user_avatar);
        talentName = inflate.findViewById(R.id.kk_item_super_hot_talent_name);
        userName = inflate.findViewById(R.id.kk_item_super_hot_user_name);
        progressBar = inflate.findViewById(R.id.kk_home_super_hot_progress);
        progressBar.setStrokeWidth(AppUtil.dpToPx(2));
        spaceView = inflate.findViewById(R.id.kk_home_super_hot_space);
    }

    public void bindData(SuperHotList.SuperPopularList superPopularList, final int position, boolean secondItem) {
        if (superPopularList == null) return;
        setWidth(secondItem);
        final SuperHotList.SuperPopularList.ActorInfo actorInfo = superPopularList.actorInfo;
        if (actorInfo != null) {
            AvatarImageLoader.loadResizedAvatar(context, actorInfo.gender, 0, actorInfo.portrait, talentAvatar);
            talentName.setText(actorInfo.nickname);
            // Tapping the card enters the talent's room and reports a click. Without actorInfo the
            // listener is cleared, so no listener from an earlier bind remains.
            setOnClickListener(v -> {
                AppUtil.enterRoom(context, actorInfo.userId, actorInfo.userId, actorInfo.roomSource, actorInfo.screenType);
                EventReporter.onEvent("home_super_hot_page", "home_super_hot_click");
            });
        } else {
            setOnClickListener(null);
        }

        SuperHotList.SuperPopularList.UserInfo userInfo = superPopularList.userInfo;
        if (userInfo != null) {
            AvatarImageLoader.loadResizedAvatar(context, userInfo.gender, 0, userInfo.portrait, userAvatar);
            userName.setText(userInfo.nickname);
        }

        // The division is on longs and truncates before Math.round sees it, so 2500 ms gives 2
        // seconds.
        final int remainTime = Math.round(superPopularList.remainTime / 1000L);
        final int totalLong = Math.round(superPopularList.totalTime / 1000L);

        // Any earlier timer is cancelled and the end time cleared, so rebinding does not leave the
        // old countdown running. A zero or negative remainTime then leaves nothing to restart on
        // attach.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countdownEndTime = 0;
        if (remainTime > 0) {
            // The ring counts in whole seconds: with totalTime 10 s and remainTime 4 s it starts
            // at 6 of 10.
            progressBar.setMaxProgress(totalLong);
            progressBar.setProgress(totalLong - remainTime);
            countdownEndTime = SystemClock.elapsedRealtime() + remainTime * 1000L;
            countdownTotal = totalLong;
            countdownPosition = position;
            countDownTimer = newCountdown(remainTime * 1000, totalLong, position).start();
        }
    }

    private CountDownTimer newCountdown(long millis, final int totalLong, final int position) {
        return new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Converts the time left to seconds minus one: 4980 ms rounds to 5, giving 4, so
                // with a total of 10 the ring shows 6.
                int cha = (int) (Math.round(millisUntilFinished / 1000.0) - 1);
                cha = Math.abs(cha);
                Logger.logVerbose(TAG, "onTick == " + cha);
                if (cha < 0) {
                    this.onFinish();
                } else {
                    progressBar.setProgress(totalLong - cha);
                }
            }

            @Override
            public void onFinish() {
                Logger.logVerbose(TAG, "onFinish ");
                // Clearing the end time stops onAttachedToWindow from starting the finished
                // countdown again.
                countdownEndTime = 0;
                NullSafe.ifPresent(callback, c -> {
                    c.onCountdownFinish(position);
                });
            }
        };
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A timer is rebuilt only when detach dropped it and a countdown was pending. The
        // remaining time comes from the stored end time, and if that moment has already passed,
        // CountDownTimer calls onFinish at once.
        if (countDownTimer == null && countdownEndTime != 0) {
            countDownTimer = newCountdown(countdownEndTime - SystemClock.elapsedRealtime(),
                    countdownTotal, countdownPosition).start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Nulling the timer while keeping countdownEndTime is what lets onAttachedToWindow
            // resume the countdown later.
            countDownTimer = null;
        }
    }

    public void setCallback(SuperHotCallback callback) {
        this.callback = callback;
    }

    public interface SuperHotCallback {
        void onCountdownFinish(int position);
    }

    /**
     * Does nothing until the view has layout params. true sets the width to the device width less
     * 119 dp and shows the spacer; false sets a fixed 200 dp and hides it.
     */
    public void setWidth(boolean show) {
        if (spaceView != null && getLayoutParams() != null) {
            if (show) {
                getLayoutParams().width = AppEnvironment.deviceWidth - AppUtil.dpToPx(119);
                spaceView.setVisibility(View.VISIBLE);
            } else {
                getLayoutParams().width = AppUtil.dpToPx(200);
                spaceView.setVisibility(View.GONE);
            }
        }
    }
}
