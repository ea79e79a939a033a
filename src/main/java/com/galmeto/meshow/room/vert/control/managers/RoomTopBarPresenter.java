package com.galmeto.meshow.room.vert.control.managers;

import android.view.View;

import com.galmeto.meshow.room.UI.vert.mgr.view.PanelView;
import com.galmeto.meshow.room.overlay.RoomStateListener2;

/**
 * The top bar of a vertical room: the subclass makes its panel view, which is bound to the room's
 * view and listener here; show slides the bar in and hide slides it out.
 */
public abstract class RoomTopBarPresenter<V extends PanelView<RoomStateListener2>> {

    protected final V view;

    public RoomTopBarPresenter(View rootView, RoomStateListener2 listener) {
        view = createView();
        view.bind(rootView, listener);
    }

    protected abstract V createView();

    public void show() {
        view.slideIn();
    }

    public void hide() {
        view.slideOut();
    }
}
