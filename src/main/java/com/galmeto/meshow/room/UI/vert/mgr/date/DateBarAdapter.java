package com.galmeto.meshow.room.UI.vert.mgr.date;

import android.view.View;

import com.galmeto.meshow.room.overlay.DateBar;

/**
 * The loading bar of a multi-video (dating) room: it goes once the room's seats have arrived.
 */
public class DateBarAdapter extends DateBar {

    public DateBarAdapter(View rootView) {
        super(rootView);
    }

    /** The seats' users were replaced by the room's list: the room has loaded. */
    public void refresh() {
        hideLoading();
    }
}
