package com.galmeto.meshow.room.vert.control.managers;

import android.content.Context;
import android.view.View;

/**
 * The floating panel of a vertical room; the listener hears it open and close.
 */
public class RoomFloatPresenter {
    private final View rootView;
    private final Context context;
    private final FloatListener listener;

    public RoomFloatPresenter(View rootView, Context context, FloatListener listener) {
        this.rootView = rootView;
        this.context = context;
        this.listener = listener;
    }
}
