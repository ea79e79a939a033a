/*
 * Each playGift builds a small frame holding the gift picture and, for counts above one, an "xN"
 * label. It adds the frame to this view and animates its translation from the sender's screen
 * point to the receiver's, both shifted into this view's coordinates. Each flight's animator set
 * is kept in a list until its end listener removes both the set and the frame. Several flights can
 * run at once, and clear cancels all of them.
 */
package com.galmeto.meshow.room.UI.vert.mgr.voiceparty;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.SimpleAnimatorListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Flies a gift's picture from the sender's seat to the receiver's seat over the voice party's
 * seats. Positions are screen locations of the seats; each play adds an icon with its count that
 * moves, then removes itself.
 */
public class VoicePartyGiftAnimView extends FrameLayout {

    private static final long FLY_DURATION = 1000;

    /**
     * The sets still flying. playGift adds to it, each end listener removes from it, and clear
     * empties it.
     */
    private final List<Animator> running = new ArrayList<>();

    public VoicePartyGiftAnimView(Context context) {
        super(context);
    }

    public VoicePartyGiftAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * fromPos and toPos are screen x, y pairs as getLocationOnScreen gives them; if either is
     * null, no icon is added.
     */
    public void playGift(int[] fromPos, int[] toPos, String giftImgUrl, int giftCount) {
        if (fromPos == null || toPos == null) {
            return;
        }
        int size = AppUtil.dpToPx(40.0f);
        int[] self = new int[2];
        getLocationOnScreen(self);

        FrameLayout item = new FrameLayout(getContext());
        ImageView icon = new ImageView(getContext());
        item.addView(icon, new LayoutParams(size, size));
        // The label shows only for a count above one; a count of one, zero or less shows the
        // picture alone.
        if (giftCount > 1) {
            TextView countView = new TextView(getContext());
            countView.setText("x" + giftCount);
            countView.setTextColor(0xFFFFFFFF);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = android.view.Gravity.BOTTOM | android.view.Gravity.END;
            item.addView(countView, lp);
        }
        // The frame is added at this view's top-left with no gravity, so the translation alone
        // decides where it is.
        addView(item, new LayoutParams(size, size));
        // The picture is only loaded while the activity is alive; otherwise the icon still flies,
        // but without its image.
        if (AppUtil.isActivityAlive(getContext())) {
            Glide.with(this).load(giftImgUrl).into(icon);
        }

        // Screen points become offsets inside this view, e.g. a sender at screen (100, 600) with
        // this view at (0, 200) starts at (100, 400).
        float startX = fromPos[0] - self[0];
        float startY = fromPos[1] - self[1];
        float endX = toPos[0] - self[0];
        float endY = toPos[1] - self[1];
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(item, View.TRANSLATION_X, startX, endX),
                ObjectAnimator.ofFloat(item, View.TRANSLATION_Y, startY, endY));
        set.setDuration(FLY_DURATION);
        set.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                running.remove(animation);
                removeView(item);
            }
        });
        running.add(set);
        set.start();
    }

    /** Stops every flight and removes the icons. */
    public void clear() {
        // Iterates over a copy, because each cancel runs an end listener that removes from running
        // during the loop.
        for (Animator animator : new ArrayList<>(running)) {
            animator.cancel();
        }
        running.clear();
        removeAllViews();
    }
}
