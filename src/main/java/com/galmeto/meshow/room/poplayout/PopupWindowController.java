/*
 * Puts a PopupContent into a fresh KKPopupWindow and configures it, using the content,
 * popupWindow, touchHandler and dismissListener fields held by PopupLayer. A previous popup is
 * dismissed first, so one window at a time belongs to this controller. Touches inside the window
 * go to touchHandler with y shifted by the content's offset. Dismissing notifies dismissListener
 * and then calls reset(). Content that allows outside touches closes on an outside tap; other
 * content closes only on the back key.
 */
package com.galmeto.meshow.room.poplayout;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.pop.KKPopupWindow;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.util.Logger;

/**
 * 弹框，基于 {@link PopupWindow} 实现
 *
 */
public class PopupWindowController extends PopupLayer {
    private static final String TAG = "h2";

    public PopupWindowController(View anchorView) {
        super(anchorView);
    }

    /**
     * 显示 popupContent 对应的view
     */
    @Override
    public void show(final PopupContent popupContent) {
        // Content without a view is ignored and the current popup stays as it is.
        if (popupContent.getView() == null) {
            return;
        }
        // The old window's dismiss callback runs here, before content is replaced.
        if (isShowing()) {
            dismiss();
        }
        content = popupContent;
        popupWindow = new KKPopupWindow(popupContent.getView(), popupContent.getWidth(), popupContent.getHeight(), true);

        popupWindow.setFocusable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean res = false;
                Logger.logInfo(TAG, "mPopupWindow onTouch x=" + event.getX() + ",y=" + event.getY() + "  " + event.getAction());
                // Only action codes up to ACTION_OUTSIDE (down, up, move, cancel, outside) are
                // forwarded; pointer actions carry larger codes and are skipped. y is shifted by
                // getYOffset, so touch y 100 with offset 1260 becomes 1360. The handler's result
                // decides whether the window consumes the event.
                if (content != null && touchHandler != null && event.getAction() <= MotionEvent.ACTION_OUTSIDE) {
                    res = touchHandler.handleTouch(event.getAction(), event.getX(), content.getYOffset() + event.getY());
                    Logger.logDebug(TAG, "res = " + res + ",y==" + content.getYOffset());
                }
                return res;
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null)
                    dismissListener.onDismiss();
                reset();
            }
        });
        popupWindow.setAnimationStyle(popupContent.getAnimationStyle());

        popupWindow.setTouchable(true);
        // With a background drawable set, the window closes on an outside touch. Otherwise the
        // content view is made focusable in touch mode so it receives the back key, which
        // dismisses the window and clears popupWindow.
        if (popupContent.isOutsideTouchable()) {
            //点击外部popueWindow消失
            popupWindow.setBackgroundDrawable(popupContent.getBackground());
            //点击外部popupWindow消失
            popupWindow.setOutsideTouchable(true);
        } else {
            //点击外部popupWindow不会消失，只能点返回键消失
            popupWindow.setOutsideTouchable(false);
            content.getView().setFocusable(true);
            content.getView().setFocusableInTouchMode(true);
            content.getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        popupWindow.dismiss();
                        popupWindow = null;
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
    }
}
