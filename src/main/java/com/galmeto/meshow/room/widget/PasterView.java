package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * One paster on the room's paster layer: a frame that holds the paster's picture or text, placed
 * by the layer at the paster's position. DraggablePasterView lets the host move it.
 */
public class PasterView extends FrameLayout {

    public PasterView(Context context) {
        super(context);
    }
}
