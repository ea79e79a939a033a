package com.galmeto.meshow.room.mvp.view.panel.base;

import android.animation.ValueAnimator;
import android.view.View;

import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.mgr.base.floor.panel.OverlayPanel;
import com.galmeto.meshow.room.overlay.PanelCallback2;

/**
 * The room overlay's info panel: bound to the overlay's root with the panel callback, it slides
 * the room info view (base_roominfo_view) in from the top and out again in 300 ms, as the exit
 * panel does its top bar. A root without that view slides nothing.
 */
public class BaseInfoPanel implements OverlayPanel {
    protected View rootView;
    protected PanelCallback2 presenter;
    private View infoView;
    private float infoTranslationY;

    @Override
    public void bind(View rootView, PanelCallback2 presenter) {
        this.rootView = rootView;
        this.presenter = presenter;
        infoView = rootView.findViewById(R.id.base_roominfo_view);
        if (infoView != null) {
            infoTranslationY = infoView.getTranslationY();
        }
    }

    @Override
    public void slideIn() {
        slide(-500.0f, infoTranslationY);
    }

    @Override
    public void slideOut() {
        slide(infoTranslationY, -500.0f);
    }

    private void slide(float from, float to) {
        if (infoView == null) {
            return;
        }
        ValueAnimator anim = ValueAnimator.ofFloat(from, to);
        anim.addUpdateListener(animator -> infoView.setTranslationY((Float) animator.getAnimatedValue()));
        anim.setDuration(300);
        anim.start();
    }
}
