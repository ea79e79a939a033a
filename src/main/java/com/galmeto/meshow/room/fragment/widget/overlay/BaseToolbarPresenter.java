package com.galmeto.meshow.room.fragment.widget.overlay;

import android.view.View;

import com.galmeto.meshow.room.overlay.PanelCallback2;

/**
 * The toolbar of a landscape room over its view; the room's PanelCallback2 hears the toolbar's
 * danmaku switch (setShowing) and its show, hide and reset.
 */
public abstract class BaseToolbarPresenter {

    protected final View rootView;
    protected final PanelCallback2 listener;

    public BaseToolbarPresenter(View rootView, PanelCallback2 listener) {
        this.rootView = rootView;
        this.listener = listener;
    }
}
