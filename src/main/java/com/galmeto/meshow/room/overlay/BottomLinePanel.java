/*
 * Watermark holder that also recolours the bottom_line view inside its container when a layout
 * height change reports it visible; the keyboard callbacks only pass through to the parent.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.view.View;

import com.galmeto.meshow.room.R;

public class BottomLinePanel  extends WatermarkHolder{

    private View containerView;
    private Context context;
    public BottomLinePanel(Context context,View watermarkContainer) {
        super(watermarkContainer);
        containerView=watermarkContainer;
        this.context=context;
    }

    @Override
    protected void onLayoutHeightChanged(boolean visible) {
        super.onLayoutHeightChanged(visible);
        if (visible) {
            // A hidden state does not reset the colour, so the line keeps it after it is first
            // made visible.
            containerView.findViewById(R.id.bottom_line).setBackgroundColor(context.getResources().getColor(R.color.kk_4cffffff));
        }
    }

    @Override
    public void onKeyboardShown(int visibleItemCount) {
        super.onKeyboardShown(visibleItemCount);
    }

    @Override
    public void onKeyboardHide() {
        super.onKeyboardHide();
    }
}
