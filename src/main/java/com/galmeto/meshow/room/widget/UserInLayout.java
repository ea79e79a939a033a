/*
 * Shows one user-entry chat message as a banner that slides in from the left edge and later hides
 * itself. displayItem binds the message and, unless the banner is already up and steady, starts
 * the slide-in and a handler poll that runs checkAutoHide every 300 ms until it returns true. The
 * slide-in start marks the banner shown and stamps enterTime; the fade-out end, or an early hide,
 * clears shown. The poll stops at once while manager or currentItem is null, so auto-hide works
 * only after setManager has been called, and release stops both the poll and the animations.
 */
package com.galmeto.meshow.room.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.util.SimpleAnimatorListener;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.chat.UserInMessage;

/**
 * user in layout
 */
public class UserInLayout extends FrameLayout {

    public RelativeLayout normalLayout;
    public ImageView identify0Icon;
    public ImageView identify1Icon;
    public ImageView identify2Icon;
    public ImageView identify3Icon;
    public TextView identify4Text;
    public TextView content;
    public ImageView carIcon;
    public ImageView starIcon;

    public RelativeLayout potentialLayout;
    public TextView nicknameText;
    public ImageView potentialCarIcon;

    /**
     * Wall-clock milliseconds at which the last slide-in started; checkAutoHide measures the
     * banner's age from it.
     */
    private long enterTime;
    private ObjectAnimator fadeOutAnimator;
    private ObjectAnimator slideInAnimator;
    /**
     * Message last passed to displayItem; its type decides whether the banner hides on its own.
     */
    private UserInMessage currentItem;

    public interface ReachBottomListener {
    }


    public UserInLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserInLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View nestedView = LayoutInflater.from(context).inflate(R.layout.kk_room_chat_user_in_layout, this);
        normalLayout = (RelativeLayout) nestedView.findViewById(R.id.layout_normal);
        identify0Icon = (ImageView) nestedView.findViewById(R.id.user_identify_0);
        identify1Icon = (ImageView) nestedView.findViewById(R.id.user_identify_1);
        identify2Icon = (ImageView) nestedView.findViewById(R.id.user_identify_2);
        identify3Icon = (ImageView) nestedView.findViewById(R.id.user_identify_3);
        identify4Text = (TextView) nestedView.findViewById(R.id.user_identify_4);
        content = (TextView) nestedView.findViewById(R.id.content);
        carIcon = (ImageView) nestedView.findViewById(R.id.car);
        starIcon = (ImageView) nestedView.findViewById(R.id.user_in_star);

        potentialLayout = (RelativeLayout) nestedView.findViewById(R.id.layout_potential);
        nicknameText = (TextView) nestedView.findViewById(R.id.nickname);
        potentialCarIcon = (ImageView) nestedView.findViewById(R.id.car_potential);
        // Starts a poll right away, but with no manager or item set yet checkAutoHide returns true
        // on that first run, so this poll ends there.
        handler.sendEmptyMessage(MSG_SHOULD_NOTIFY);
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the view.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HIDE:
                    fadeOutAnimator.start();
                    break;
                case MSG_SHOULD_NOTIFY:
                    // Re-posts itself every 300 ms while checkAutoHide returns false, so a banner
                    // whose item never hides keeps this poll going until clearHandlerMessages or
                    // release.
                    if (!checkAutoHide()) {
                        sendEmptyMessageDelayed(MSG_SHOULD_NOTIFY, 300);
                    }
                    break;
            }
        }
    };

    /**
     * Returns true when the poll may stop. Only items of type none hide on their own: past 1 s
     * they vanish at once, with no fade, if the manager has another message pending; otherwise
     * they fade past 2 s. Example: a pending message seen at 1.3 s hides the banner immediately;
     * with none pending, the first poll past 2 s starts the fade.
     */
    private boolean checkAutoHide() {
        if (manager == null || currentItem == null) {
            return true;
        } else if (currentItem.type == UserInMessage.Type.none) {
            if (System.currentTimeMillis() - enterTime > 1000 && manager.hasPending()) {
                setVisibility(INVISIBLE);
                shown = false;
                return true;
            } else if (System.currentTimeMillis() - enterTime > 2000) {
                fadeOut(null);
                return true;
            }
        }
        return false;
    }

    public void clearHandlerMessages() {
        handler.removeCallbacksAndMessages(null);
    }

    public void setReachBottomListener(ReachBottomListener listener) {
    }

    static final int MSG_HIDE = 0;
    static final int MSG_SHOULD_NOTIFY = 2;

    /**
     * Builds the 100 ms alpha 1-to-0 animator on first use and reuses it, and its end callback
     * makes the view invisible and clears shown. A listener passed in stays on the shared animator
     * for later runs until removeFadeOutListener takes it off.
     */
    public void fadeOut(SimpleAnimatorListener listener) {
        if (fadeOutAnimator == null) {
            fadeOutAnimator = ObjectAnimator.ofFloat(UserInLayout.this, "alpha", 1f, 0f);
            fadeOutAnimator.setDuration(100);
            fadeOutAnimator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    UserInLayout.this.setVisibility(INVISIBLE);
                    shown = false;
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }
            });
        }

        if (listener != null) {
            fadeOutAnimator.addListener(listener);
        }
        fadeOutAnimator.start();
    }

    /**
     * Reports the shown flag, not View visibility: it turns true when a slide-in starts and false
     * when a fade ends or an early hide runs.
     */
    public boolean isShowing() {
        return shown;
    }

    public void removeFadeOutListener(SimpleAnimatorListener listener) {
        fadeOutAnimator.removeListener(listener);
    }

    public void removeSlideInListener(SimpleAnimatorListener listener) {
        if (slideInAnimator != null) {
            slideInAnimator.removeListener(listener);
        }
    }

    public void slideIn() {
        slideInAnimated(null);
    }

    /**
     * Makes the view visible, then moves it from one device width left of its place back to its
     * place in 150 ms. The start callback resets alpha to 1 so a banner left faded shows again.
     * Listeners passed in accumulate as with fadeOut and come off through removeSlideInListener.
     */
    public void slideInAnimated(SimpleAnimatorListener listener) {
        setVisibility(VISIBLE);
        if (slideInAnimator == null) {
            slideInAnimator = ObjectAnimator.ofFloat(UserInLayout.this, "translationX", -AppEnvironment.deviceWidth, 0);
            slideInAnimator.setDuration(150);
            slideInAnimator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    shown = true;
                    enterTime = System.currentTimeMillis();
                    UserInLayout.this.setAlpha(1f);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }
            });
        }
        if (listener != null) {
            slideInAnimator.addListener(listener);
        }
        slideInAnimator.start();
    }

    public boolean shown;

    /**
     * Binds and slides in without setting currentItem or starting the poll, so auto-hide still
     * follows the item displayItem last set.
     */
    public void attachAndSlideIn(UserInMessage item, SimpleAnimatorListener listener) {
        item.bindView(this);
        slideInAnimated(listener);
    }

    public void displayItem(UserInMessage item) {
        currentItem = item;
        setVisibility(VISIBLE);
        // Three cases: shown and fading, shown and steady, or not shown.
        if (this.isShowing()) {
            if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
                // Cancelling runs the end callback, which makes the view invisible and clears
                // shown; slideIn below makes it visible again and its start callback sets shown
                // and enterTime afresh.
                fadeOutAnimator.cancel();
                item.bindView(UserInLayout.this);
                handler.sendEmptyMessage(MSG_SHOULD_NOTIFY);
                slideIn();
            } else {
                // Already up and not fading: only the content changes, with no new slide or poll,
                // and enterTime keeps counting from the earlier slide-in.
                item.bindView(UserInLayout.this);
            }
        } else {
            item.bindView(UserInLayout.this);
            handler.sendEmptyMessage(MSG_SHOULD_NOTIFY);
            slideIn();
        }
    }

    private UserInManager manager;

    /** Stops the banner's timers and animations when the room goes. */
    public void release() {
        clearHandlerMessages();
        // Cancelling a running fade still runs its end callback, which hides the view.
        if (fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
        }
        if (slideInAnimator != null) {
            slideInAnimator.cancel();
        }
    }

    public void setManager(UserInManager manager) {
        this.manager = manager;
    }

}
