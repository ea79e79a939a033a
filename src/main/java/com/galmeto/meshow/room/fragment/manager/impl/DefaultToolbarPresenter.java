package com.galmeto.meshow.room.fragment.manager.impl;

import android.view.View;

import com.galmeto.meshow.room.fragment.widget.overlay.BaseToolbarPresenter;
import com.galmeto.meshow.room.overlay.PanelCallback2;

/**
 * The toolbar a landscape room makes when its subclass gives none of its own.
 */
public class DefaultToolbarPresenter extends BaseToolbarPresenter {

    public DefaultToolbarPresenter(View rootView, PanelCallback2 listener) {
        super(rootView, listener);
    }
}
