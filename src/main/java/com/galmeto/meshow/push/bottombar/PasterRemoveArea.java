/*
 * Keeps a layer of draggable pasters over a parent view and shows a remove area while a paster is
 * being dragged. Each paster view is built with one shared drag listener, whose events toggle the
 * remove area and are passed on to the PasterCallback given at construction. Two translation
 * animators show and hide the remove area; each is built on first use and then reused, and a new
 * request cancels whichever one is running. release cancels those animators and drops the
 * callback.
 */
package com.galmeto.meshow.push.bottombar;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.util.AnimatorUtil;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.SimpleAnimatorListener;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.room.live.manager.overlay.PasterLayerManager;
import com.galmeto.meshow.room.widget.DraggablePasterView;
import com.galmeto.meshow.room.widget.PasterView;
import com.paytm.pgsdk.PaytmLog;

public class PasterRemoveArea extends PasterLayerManager {

    public interface PasterCallback {
        void onPasterRemove(int id);

        void onPasterMoved(int id, float posX, float posY);

        void onPasterClick(int id, String defaultContent);
    }

    private static final String TAG = "t0";
    private PasterCallback callback;
    private View removeAreaView;
    private Animator showAnimator, hideAnimator;

    /**
     * Shared by every DraggablePasterView made in createPasterView. Every event except onDragStart
     * hides the remove area, and callbacks go through NullSafe, so nothing is sent once release
     * has cleared the callback.
     */
    private DraggablePasterView.DragListener dragListener = new DraggablePasterView.DragListener() {

        // removePaster runs before the area is hidden and the callback is told, so the callback is
        // notified only after this layer has removed the paster.
        @Override
        public void onDragRemove(int id) {
            PaytmLog.debug(TAG, "mDragListener onDragRemove pasterId = " + id);
            removePaster(id);
            setRemoveAreaVisible(View.INVISIBLE);
            NullSafe.ifPresent(callback, cb -> cb.onPasterRemove(id));
        }

        @Override
        public void onDragStart() {
            setRemoveAreaVisible(View.VISIBLE);
        }

        @Override
        public void onDragEnd(int id, float x, float y) {
            PaytmLog.debug(TAG, "mDragListener onDragEnd pasterId = " + id + " posX = " + x + " posY = " + y);
            setRemoveAreaVisible(View.INVISIBLE);
            NullSafe.ifPresent(callback, cb -> cb.onPasterMoved(id, x, y));
        }

        @Override
        public void onDragCancel() {
            PaytmLog.debug(TAG, "onDragCancel");
            setRemoveAreaVisible(View.INVISIBLE);
        }

        @Override
        public void onClick(int id, String defaultContent) {
            PaytmLog.debug(TAG, "mDragListener onClick pasterId = " + id + " defaultContent = " + defaultContent);
            setRemoveAreaVisible(View.INVISIBLE);
            NullSafe.ifPresent(callback, cb -> cb.onPasterClick(id, defaultContent));
        }
    };

    public PasterRemoveArea(Context context, View parent, PasterCallback callback) {
        super(context, parent);
        this.callback = callback;
        // The remove area must be inside parent with this id; if it is missing, removeAreaView is
        // null and every visibility request returns at once.
        removeAreaView = parent.findViewById(R.id.paster_remove_aera_rl);
    }

    @Override
    protected PasterView createPasterView(Context context, int id, int resId, String imgPath) {
        // Each paster gets the remove area height in pixels along with the shared listener.
        return new DraggablePasterView(context, id, resId, getRemoveAreaHeight(), imgPath, dragListener);
    }

    @Override
    protected int getRemoveAreaHeight() {
        // This is 66 dp converted to pixels. The same value is passed to both animators and set as
        // translationY in the hide animator's start and cancel handlers.
        return AppUtil.dpToPx(66);
    }

    @Override
    protected TextView createTextView(Context context, int id) {
        return super.createTextView(context, id);
    }

    @Override
    public void clearPasters() {
        // A missing or empty container has nothing to reset. Otherwise each DraggablePasterView
        // child is reset before the superclass clears the pasters, and any other kind of child is
        // skipped.
        if (pasterContainer == null || pasterContainer.getChildCount() == 0)
            return;

        for (int i = 0; i < pasterContainer.getChildCount(); i++) {
            View child = pasterContainer.getChildAt(i);
            if (child == null || !(child instanceof DraggablePasterView)) continue;
            ((DraggablePasterView) child).reset();
        }
        super.clearPasters();
    }

    private void setRemoveAreaVisible(int visibility) {
        PaytmLog.debug(TAG, "setRemoveAeraVisible visibility = " + visibility);
        // A request for the visibility the view already has is ignored while no hide animation is
        // running, so repeated drag events don't restart animations.
        if (removeAreaView == null || (visibility == removeAreaView.getVisibility()
                && !(hideAnimator != null && hideAnimator.isRunning())))
            return;

        // Any running animator is cancelled first. Android's Animator.cancel also fires
        // onAnimationEnd, so a cancelled hide leaves the view INVISIBLE with translationY 0 until
        // the show animator's start handler sets it VISIBLE. Example: a drag starts while the area
        // is still hiding; the view is still VISIBLE but the hide is running, so the request
        // passes the check above and the show runs.
        cancelAnimations();
        if (visibility == View.VISIBLE) {
            if (showAnimator == null) {
                showAnimator = AnimatorUtil.translationY(removeAreaView, 200,
                        0, getRemoveAreaHeight());
                showAnimator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // A cancelled show leaves the view at translationY 0, the same value its
                        // start handler sets.
                        removeAreaView.setTranslationY(0);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        removeAreaView.setTranslationY(0);
                        removeAreaView.setVisibility(View.VISIBLE);
                    }
                });
            }
            showAnimator.start();
        } else {
            if (hideAnimator == null) {
                hideAnimator = AnimatorUtil.translationY(removeAreaView, 200,
                        getRemoveAreaHeight(), 0);
                hideAnimator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only the end of the hide makes the view INVISIBLE, so the view stays
                        // VISIBLE while the hide runs; translationY then goes back to 0.
                        removeAreaView.setTranslationY(0);
                        removeAreaView.setVisibility(View.INVISIBLE);

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        removeAreaView.setTranslationY(getRemoveAreaHeight());
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        removeAreaView.setTranslationY(getRemoveAreaHeight());
                    }
                });
            }
            hideAnimator.start();
        }
    }

    /**
     * Only animators that are running get cancelled, so their cancel handlers fire only when a
     * transition is in progress.
     */
    private void cancelAnimations() {
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }
    }

    @Override
    public void release() {
        // The superclass is released first, then the animations are cancelled and the callback is
        // dropped, so later drag events no longer reach the PasterCallback.
        super.release();
        cancelAnimations();
        callback = null;
    }
}
