/*
 * Wraps PopupWindow so that showAtLocation, the four-argument showAsDropDown and dismiss each
 * catch any Exception from the platform call and log it through Logger under TAG. The exception
 * does not reach the caller. The constructors pass their arguments straight to PopupWindow, and
 * every other behaviour is the platform's.
 */
package com.galmeto.kkcommon.pop;

import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.util.Logger;

/**
 * A {@link PopupWindow} that does not let a dismiss or a show on a window that is gone
 * crash the app.
 */
public class KKPopupWindow extends PopupWindow {
    /**
     * Tag under which each caught exception is logged.
     */
    private static final String TAG = "KKPopupWindow";

    /** A dismiss listener that {@link PopupLayer#attach} takes. */
    public interface OnDismissListener extends PopupWindow.OnDismissListener {
    }

    public KKPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    public KKPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height);
    }

    public KKPopupWindow(View contentView) {
        super(contentView);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        try {
            super.showAtLocation(parent, gravity, x, y);
        } catch (Exception e) {
            Logger.logException(TAG, "showAtLocation", e);
        }
    }

    /**
     * Only this overload of showAsDropDown is overridden here.
     */
    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        try {
            super.showAsDropDown(anchor, xoff, yoff, gravity);
        } catch (Exception e) {
            Logger.logException(TAG, "showAsDropDown", e);
        }
    }

    /**
     * Dismissing a window whose host is already gone is logged rather than thrown.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            Logger.logException(TAG, "dismiss", e);
        }
    }
}
