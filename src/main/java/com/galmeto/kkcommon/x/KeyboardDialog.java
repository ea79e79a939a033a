/*
 * Relays soft-keyboard show and hide events to registered callbacks, using a popup window anchored
 * at a view to detect them. The first attach builds the popup, hooks its content view's state
 * listener and shows it after a delay, and later attaches only add callbacks. dismiss tears the
 * popup down, so a later attach builds a fresh one.
 */
package com.galmeto.kkcommon.x;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.KeyboardPopupWindow;
import com.galmeto.kkcommon.widget.KeyboardPopLayout;

import java.util.ArrayList;
import java.util.List;

public class KeyboardDialog extends Dialog {
    private Context context;
    private KeyboardPopupWindow keyboardPop;

    /**
     * Read by the popup's listener on each event, so callbacks added after the popup exists are
     * notified too.
     */
    List<BaseActivity.KeyboardCallback> listeners = new ArrayList<>();

    public KeyboardDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public void attach(View anchor, BaseActivity.KeyboardCallback callback) {
        // A null anchor returns before the callback is registered, so nothing is added.
        if (anchor == null)
            return;
        // contains uses equals, so the same callback attached twice is registered once.
        if (!listeners.contains(callback)) {
            listeners.add(callback);
        }
        if (keyboardPop != null)
            return;
        keyboardPop = new KeyboardPopupWindow(context);
        keyboardPop.getContentView().setListener(new KeyboardPopLayout.KeyboardStateListener() {
            // Starts false, so a hide with no prior show is dropped. For example, hide, show(300),
            // hide delivers onKeyboardShown(300) and then one onKeyboardHide.
            private boolean keyboardShowing;

            @Override
            public void onKeyboardStateChanged(boolean show, int height) {
                if (show) {
                    keyboardShowing = true;
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onKeyboardShown(height);
                    }
                } else {
                    if (!keyboardShowing) {
                        return;
                    }
                    keyboardShowing = false;
                    for (int i = 0; i < listeners.size(); i++) {
                        listeners.get(i).onKeyboardHide();
                    }
                }
            }
        });
        // The 200 ms wait can outlive a dismiss, which nulls keyboardPop, and the check then skips
        // the show.
        anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (keyboardPop != null) {
                    keyboardPop.showAtBottom(anchor);
                }
            }
        }, 200);
    }

    public void removeListener(BaseActivity.KeyboardCallback informer) {
        listeners.remove(informer);
    }

    public void detach(BaseActivity.KeyboardCallback informer) {
        removeListener(informer);
    }

    @Override
    public void dismiss() {
        if (keyboardPop != null) {
            keyboardPop.dismiss();
            keyboardPop = null;
        }
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Status bar colour needs API 21 and the flag that lets the window draw system bar
        // backgrounds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.BLACK);
        }
    }
}
