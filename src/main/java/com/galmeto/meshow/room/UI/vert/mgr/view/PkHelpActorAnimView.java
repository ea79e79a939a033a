/*
 * Every show method sets the picture and caption, then goes through play, which first calls hide
 * so that only one animation exists at a time and a replaced one never reaches its callback. The
 * single animator field is the shared state between play, pause and hide. The crying forms use a
 * fixed face and caption. The props forms load the picture from a URL, build the caption from the
 * gift name and count, and hand the user id to their callback at the end.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.R;

/**
 * The crying of a PK's loser over its half of the PK area: a crying face on the left half (the
 * Alt forms: the right half), or the props that a fan used on it with their name and count. Each
 * plays for a moment and then tells its callback; pause holds it, hide ends it without the callback.
 */
public class PkHelpActorAnimView extends FrameLayout {
    /**
     * The whole fade in milliseconds; the four alpha keyframes are spaced evenly, so the fade in,
     * the hold and the fade out each take about 2500 / 3 ≈ 833 ms.
     */
    private static final long DURATION = 2500;

    private final LinearLayout body;
    private final ImageView image;
    private final TextView label;
    private ObjectAnimator animator;

    /**
     * Builds a vertical column with a 64 dp square picture above a white caption, centred
     * vertically; the view starts GONE, so nothing shows until play runs.
     */
    public PkHelpActorAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setGravity(Gravity.CENTER_HORIZONTAL);
        image = new ImageView(context);
        body.addView(image, new LinearLayout.LayoutParams(AppUtil.dp2px(64), AppUtil.dp2px(64)));
        label = new TextView(context);
        label.setTextColor(0xFFFFFFFF);
        body.addView(label);
        addView(body, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        setVisibility(View.GONE);
    }

    /**
     * A null onFinish is allowed; the animation's end then only hides the view.
     */
    public void showCryAnim(long userId, Action onFinish) {
        image.setImageResource(R.drawable.kk_pk_cry_face);
        play(Gravity.START, getContext().getString(R.string.kk_pk_crying), () -> {
            if (onFinish != null) {
                onFinish.run();
            }
        });
    }

    public void showCryAnimAlt(long userId, Action onFinish) {
        image.setImageResource(R.drawable.kk_pk_cry_face);
        play(Gravity.END, getContext().getString(R.string.kk_pk_crying), () -> {
            if (onFinish != null) {
                onFinish.run();
            }
        });
    }

    /**
     * The user id is passed through to the callback when the animation ends.
     */
    public void showCryAnimWithProps(long userId, String giftName, int giftCount, String imageUrl, Consumer aniPlayFinishedCallback) {
        showProps(userId, Gravity.START, giftName, giftCount, imageUrl, aniPlayFinishedCallback);
    }

    public void showCryAnimWithPropsAlt(long userId, String giftName, int giftCount, String imageUrl, Consumer aniPlayFinishedCallback) {
        showProps(userId, Gravity.END, giftName, giftCount, imageUrl, aniPlayFinishedCallback);
    }

    /**
     * The callback is a raw Consumer, hence the unchecked suppression; it receives userId as its
     * argument.
     */
    @SuppressWarnings("unchecked")
    private void showProps(long userId, int side, String giftName, int giftCount, String imageUrl, Consumer callback) {
        ImageLoader.with(getContext()).load(imageUrl).into(image);
        play(side, getContext().getString(R.string.kk_pk_cry_props, giftName, giftCount), () -> {
            if (callback != null) {
                callback.accept(userId);
            }
        });
    }

    private void play(int side, String text, Runnable onEnd) {
        // Cancels any earlier animation without its end callback, so a new show replaces the old
        // one instead of stacking on it.
        hide();
        label.setText(text);
        LayoutParams params = (LayoutParams) body.getLayoutParams();
        // The side is combined with vertical centring, e.g. Gravity.START gives START |
        // CENTER_VERTICAL, the middle of the left edge.
        params.gravity = side | Gravity.CENTER_VERTICAL;
        body.setLayoutParams(params);
        setVisibility(View.VISIBLE);
        animator = ObjectAnimator.ofFloat(body, View.ALPHA, 0f, 1f, 1f, 0f).setDuration(DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls onAnimationEnd on cancel; hide removes this listener first,
                // so only a natural end hides the view and runs onEnd.
                setVisibility(View.GONE);
                onEnd.run();
            }
        });
        animator.start();
    }

    public void pause() {
        // Pauses only a running animation; with none started, or after hide, this does nothing.
        if (animator != null && animator.isRunning()) {
            animator.pause();
        }
    }

    public void hide() {
        if (animator != null) {
            // Listeners must go before cancel, because cancel fires onAnimationEnd, which would
            // otherwise run the caller's callback. Clearing the field also makes a later pause a
            // no-op.
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        setVisibility(View.GONE);
    }
}
