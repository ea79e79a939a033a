package com.galmeto.kkcommon.pop;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one {@link PopupContent} at a time in a {@link KKPopupWindow} over an anchor view. Setting
 * a new content replaces the window (a showing one is dismissed first); the window is made as soon
 * as the content is set, so callers may adjust it before {@link #show()}.
 */
public class PopupLayer implements PopupWindowManager {
    private static final String TAG = "PopupLayer";

    /** Gets the touches that reach the window, y shifted by the content's offset. */
    public interface TouchHandler {
        boolean handleTouch(int action, float x, float y);
    }

    protected final View anchor;
    protected PopupContent content;
    protected KKPopupWindow popupWindow;
    protected TouchHandler touchHandler;
    protected PopupWindow.OnDismissListener dismissListener;
    protected int gravity = Gravity.BOTTOM;
    protected int offset;
    protected Boolean outsideTouchable;
    private final List<Runnable> readyTasks = new ArrayList<>();
    private String statPage;
    private String statLocation;

    public PopupLayer(View anchor) {
        this.anchor = anchor;
    }

    public View getAnchor() {
        return anchor;
    }

    public View getAnchorView() {
        return anchor;
    }

    public View getParentView() {
        return anchor;
    }

    public View getRootView() {
        return anchor == null ? null : anchor.getRootView();
    }

    /** Sets the content and makes its window; a showing popup is dismissed first. */
    public void setContent(PopupContent popupContent) {
        if (isShowing()) {
            dismiss();
        }
        content = popupContent;
        popupWindow = null;
        if (popupContent == null || popupContent.getView() == null) {
            return;
        }
        final KKPopupWindow window = new KKPopupWindow(popupContent.getView(), popupContent.getWidth(),
                popupContent.getHeight(), popupContent.isFocusable());
        if (popupContent.getAnimationStyle() != 0) {
            window.setAnimationStyle(popupContent.getAnimationStyle());
        }
        window.setTouchable(popupContent.isTouchable());
        boolean outside = outsideTouchable != null ? outsideTouchable : popupContent.isOutsideTouchable();
        if (outside) {
            window.setBackgroundDrawable(popupContent.getBackground());
        }
        window.setOutsideTouchable(outside);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (popupWindow != window) {
                    return;
                }
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                reset();
            }
        });
        popupWindow = window;
    }

    public void setPopView(PopupContent popupContent) {
        setContent(popupContent);
    }

    public void setPopup(PopupContent popupContent) {
        setContent(popupContent);
    }

    public void setPop(PopupContent popupContent) {
        setContent(popupContent);
    }

    public void setView(PopupContent popupContent) {
        setContent(popupContent);
    }

    public void setContentView(PopupContent popupContent) {
        setContent(popupContent);
    }

    public void addPopup(PopupContent popupContent) {
        setContent(popupContent);
    }

    /** Sets the content and a listener for its dismissal. */
    public void attach(PopupContent popupContent, PopupWindow.OnDismissListener listener) {
        setContent(popupContent);
        dismissListener = listener;
    }

    public PopupContent getContent() {
        return content;
    }

    public PopupContent getPopLayout() {
        return content;
    }

    public PopupContent getCurrentPopup() {
        return content;
    }

    public PopupContent getCurrentPop() {
        return content;
    }

    public PopupContent getCurrentContent() {
        return content;
    }

    public PopupContent getPopView() {
        return content;
    }

    public PopupContent getView() {
        return content;
    }

    /** The window of the current content, or null before a content with a view is set. */
    public KKPopupWindow getPopupWindow() {
        return popupWindow;
    }

    public int getPopupHeight() {
        if (content == null || content.getView() == null) {
            return 0;
        }
        int height = content.getView().getHeight();
        return height > 0 ? height : Math.max(content.getHeight(), 0);
    }

    /**
     * Shows the content set last at gravity, or moves the showing one there: callers set the
     * content (or show it) and then its gravity.
     */
    public void setGravity(int gravity) {
        boolean moved = this.gravity != gravity;
        this.gravity = gravity;
        if (popupWindow == null || (isShowing() && !moved)) {
            return;
        }
        if (isShowing()) {
            // Taken down and put up again at the new gravity; its dismiss listener sees no
            // window of this layer and keeps the content.
            KKPopupWindow window = popupWindow;
            popupWindow = null;
            window.dismiss();
            popupWindow = window;
        }
        show();
    }

    public void setPosition(int gravity) {
        setGravity(gravity);
    }

    public void setPopGravity(int gravity) {
        setGravity(gravity);
    }

    /** A y offset added to the content's own location. */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setOutsideTouchable(boolean touchable) {
        outsideTouchable = touchable;
        if (popupWindow != null) {
            popupWindow.setOutsideTouchable(touchable);
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        dismissListener = listener;
    }

    /** How the window of the content set last meets the soft keyboard. */
    public void setSoftInputMode(int mode) {
        if (popupWindow != null) {
            popupWindow.setSoftInputMode(mode);
        }
    }

    public void setOnDismissAction(PopupWindow.OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    public void setOnDismissCallback(PopupWindow.OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /** Shows the current content at the layer's gravity. */
    public void show() {
        if (popupWindow == null || anchor == null || isShowing()) {
            return;
        }
        popupWindow.showAtLocation(anchor, gravity, content.getLocationX(), content.getLocationY() + offset);
        if (statLocation != null) {
            Logger.logDebug(TAG, "show page=" + statPage + " location=" + statLocation);
        }
        List<Runnable> tasks = new ArrayList<>(readyTasks);
        readyTasks.clear();
        for (Runnable task : tasks) {
            task.run();
        }
    }

    public void show(PopupContent popupContent) {
        setContent(popupContent);
        show();
    }

    public void showContent(PopupContent popupContent) {
        show(popupContent);
    }

    public void show(int gravity) {
        setGravity(gravity);
        show();
    }

    public void showAtGravity(int gravity) {
        show(gravity);
    }

    public void showWithGravity(int gravity) {
        show(gravity);
    }

    /** Shows at gravity, placed by the content's own x and y. */
    public void showWithOffset(int gravity) {
        show(gravity);
    }

    public void showAtLocation(int gravity) {
        show(gravity);
    }

    /** Runs task now when the popup shows, else at its next show. */
    public void runWhenReady(Runnable task) {
        if (isShowing()) {
            task.run();
        } else {
            readyTasks.add(task);
        }
    }

    /** Keeps the page and location that the next show is reported under. */
    public void setStatInfo(String page, String location, Context context) {
        statPage = page;
        statLocation = location;
    }

    public void setEventInfo(String page, String location, Context context) {
        setStatInfo(page, location, context);
    }

    public void setReportPage(String page, String location, Context context) {
        setStatInfo(page, location, context);
    }

    public void setPageEvent(String page, String location, Context context) {
        setStatInfo(page, location, context);
    }

    public void setReportInfo(String page, String location, Context context) {
        setStatInfo(page, location, context);
    }

    public void setPageInfo(String page, String location, Context context) {
        setStatInfo(page, location, context);
    }

    public void setHeader(String page, String location, Context context) {
        showPopup(page, location, context);
    }

    public void reportExposure(String page, String location, Context context) {
        setStatInfo(page, location, context);
    }

    /** Shows the current content, reported under page and location. */
    public void reportShow(String page, String location, Context context) {
        showPopup(page, location, context);
    }

    /** Keeps the page and location and shows the current content. */
    public void showPopup(String page, String location, Context context) {
        setStatInfo(page, location, context);
        show();
    }

    public void dismiss() {
        if (isShowing()) {
            popupWindow.dismiss();
        } else if (popupWindow != null) {
            reset();
        }
    }

    public void hide() {
        dismiss();
    }

    public void close() {
        dismiss();
    }

    /** Dismisses the popup, releases its content and drops the listener. */
    public void release() {
        dismissListener = null;
        if (content != null) {
            content.release();
        }
        dismiss();
        readyTasks.clear();
    }

    /** Drops the content and its window after a dismissal. */
    protected void reset() {
        content = null;
        popupWindow = null;
    }
}
