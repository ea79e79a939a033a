package com.galmeto.meshow.room.fragment.manager.impl;

import android.view.View;

import com.galmeto.meshow.room.fragment.widget.overlay.BaseToolbarPresenter;
import com.galmeto.meshow.room.overlay.PanelCallback2;

/**
 * The toolbar a landscape room makes when its subclass gives none of its own.
 */
public class DefaultToolbarPresenter extends BaseToolbarPresenter {

    protected final View rootView;
    /** Hears the toolbar's danmaku switch (setShowing) and its show, hide and reset. */
    protected final PanelCallback2 listener;

    public DefaultToolbarPresenter(View rootView, PanelCallback2 listener) {
        this.rootView = rootView;
        this.listener = listener;
    }

    /** A landscape room's view, so it joins the landscape rooms' group. */
    @Override
    public int getRoomType() {
        return 2;
    }
}
