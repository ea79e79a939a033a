/*
 * Binds the top bar's exit, audience and share buttons of a room layout to a RoomStateListener2
 * presenter, and slides the top layout vertically with 300 ms ValueAnimator runs. bind must run
 * first. It stores rootView and the presenter, finds top_layout and records its current
 * translationY, which slideIn and slideOut treat as the rest position. An exit tap runs exitRoom.
 * Within five minutes of the current user's guide record, and while the exit-guide setting is on,
 * exitRoom lays a guide overlay over rootView instead of calling presenter.onHide. Tapping that
 * overlay, or calling hideGuide while it shows, removes it and turns the setting off, so later
 * exits go straight to onHide.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.guide.UserGuideDbHelper;
import com.galmeto.meshow.room.overlay.RoomStateListener2;
import com.galmeto.meshow.room.struct.TimedCount;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class BaseExitPanel<T extends RoomStateListener2> implements PanelView<T> {
    private View topLayout;
    /**
     * Translation that top_layout had at bind time. slideIn ends at this value and slideOut starts
     * from it.
     */
    private float topTranslationY;
    private View rootView;
    /**
     * Overlay added by showGuide. It stays assigned after removal, so the checks test isShown as
     * well as null.
     */
    private RelativeLayout guideView;
    private T presenter;

    @Override
    public void slideIn() {
        // Logged-in users get the top layout snapped to its rest position with no animation.
        // Everyone else sees it animate from -500 to the rest value over 300 ms.
        if (KKCommonApplication.getInstance().isLoggedInFlag()) {
            topLayout.setTranslationY(topTranslationY);
        } else {
            ValueAnimator anim = ValueAnimator.ofFloat(-500.0f, topTranslationY);
            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float value = (Float) animator.getAnimatedValue();
                    topLayout.setTranslationY(value);
                }
            });
            anim.setDuration(300);
            anim.start();
        }
    }

    @Override
    public void slideOut() {
        // Plays slideIn's animation in reverse: each frame moves top_layout from the rest value
        // toward -500, and it stays there until slideIn runs.
        ValueAnimator anim = ValueAnimator.ofFloat(topTranslationY, -500.0f);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float value = (Float) animator.getAnimatedValue();
                topLayout.setTranslationY(value);
            }
        });
        anim.setDuration(300);
        anim.start();
    }

    @Override
    public void bind(final View rootView, final T presenter) {
        this.rootView = rootView;
        this.presenter = presenter;
        topLayout = rootView.findViewById(R.id.top_layout);
        // Read only once here, so if bind runs while the layout is mid-slide, that offset becomes
        // the rest position.
        topTranslationY = topLayout.getTranslationY();
        final View exit = rootView.findViewById(R.id.btn_exit);
        // Each button is optional in the layout. A missing id just leaves that action unbound.
        if (exit != null) {
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // exitRoom is overridable, so a subclass that overrides it changes what this
                    // button does without rebinding.
                    exitRoom();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        final View audienceButton = rootView.findViewById(R.id.btn_audience);
        if (audienceButton != null) {
            audienceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The audience button calls presenter.onDestroy and the share button calls
                    // presenter.onShow. Neither goes through this class's own onShow.
                    presenter.onDestroy();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }

        final View shareButton = rootView.findViewById(R.id.btn_share);
        if (shareButton != null) {
            shareButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v, this);
                                presenter.onShow();
                                NBSActionInstrumentation.onClickEventExit();
                            }
                        });
        }

    }

    /**
     * Returns true only when a visible overlay was removed, letting a caller treat the event as
     * handled. It also stores that the exit guide should not be offered again.
     */
    public boolean hideGuide() {
        if (guideView != null && guideView.isShown()) {
            ((RelativeLayout) rootView).removeView(guideView);
            LocalSettings.getInstance().setShowExitLiveRoomGuide(false);
            return true;
        }
        return false;
    }

    public void exitRoom() {
        UserGuideDbHelper dbHelper = UserGuideDbHelper.getInstance(rootView.getContext());
        long userId = dbHelper.getCurrentUserId();
        TimedCount timedCount = dbHelper.queryGuide(userId);
        // Example: a record stamped 200000 ms ago is under the 300000 ms (five minute) limit, so
        // the guide may show. At 300000 ms or more, or with no record, the presenter's onHide runs
        // at once.
        if (timedCount != null && (System.currentTimeMillis() - timedCount.time) < 5 * 60 * 1000) {
            boolean showExitGuide = LocalSettings.getInstance().isShowExitLiveRoomGuide();
            if (showExitGuide) {
                showGuide(rootView.getContext(), (RelativeLayout) rootView);
            } else presenter.onHide();
        } else presenter.onHide();
    }

    /**
     * Returns early while an overlay is already visible, so repeated exit taps do not stack
     * copies.
     */
    public void showGuide(Context context, final RelativeLayout root) {
        if (guideView != null && guideView.isShown()) {
            return;
        }
        // Inflated with a null parent, so the explicit match-parent params are what make it fill
        // root.
        guideView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.kk_guide_room_updown, null);
        guideView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        guideView.setBackgroundResource(R.color.kk_transparent_70);
        root.addView(guideView);

        // Dismissing the overlay does not leave the room; the next exit tap finds the setting off
        // and calls presenter.onHide.
        guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                root.removeView(guideView);
                LocalSettings.getInstance().setShowExitLiveRoomGuide(false);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

    }
    /**
     * Empty hook that ExitPanel overrides to open its follow dialog.
     */
    public void onShow() {}

}
