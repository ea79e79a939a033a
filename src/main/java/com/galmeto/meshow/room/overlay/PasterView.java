package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.struct.PasterInfo;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;

/**
 * The viewer's paster layer: shows the actor's pasters (sticker texts) over the room at their
 * relative positions inside the paster root, and places them again when the room's size changes.
 */
public class PasterView {
    private static final String TAG = "PasterView";

    private final Context context;
    private final ViewGroup container;
    private final ArrayList<PasterInfo> pasters = new ArrayList<>();

    public PasterView(Context context, View pasterRoot) {
        this.context = context;
        this.container = pasterRoot instanceof ViewGroup ? (ViewGroup) pasterRoot : null;
    }

    /** Replaces the shown pasters; null or empty clears the layer. */
    public void showPasters(ArrayList<PasterInfo> infos) {
        pasters.clear();
        if (infos != null) {
            pasters.addAll(infos);
        }
        Logger.logDebug(TAG, "showPasters " + pasters.size());
        refresh();
    }

    /** Lays the pasters out again for the current size of the layer. */
    public void refresh() {
        if (container == null) {
            return;
        }
        container.removeAllViews();
        int width = container.getWidth();
        int height = container.getHeight();
        for (PasterInfo info : pasters) {
            TextView text = new TextView(context);
            text.setText(info.defaultText);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) (info.posX * width);
            params.topMargin = (int) (info.posY * height);
            container.addView(text, params);
        }
        container.setVisibility(pasters.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void release() {
        pasters.clear();
        if (container != null) {
            container.removeAllViews();
        }
    }
}
