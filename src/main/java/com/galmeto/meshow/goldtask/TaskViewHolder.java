/*
 * Base for view holders tied to a context and root view. findView looks up children by id, and the
 * show, hide, destroy and selection hooks do nothing until a subclass overrides them.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.view.View;

public abstract class TaskViewHolder {
    protected View rootView;
    protected Context context;

    public TaskViewHolder(Context context, View rootView) {
        this.rootView = rootView;
        this.context = context;
    }

    /**
     * Returns null when no root view was given, instead of throwing.
     */
    protected <T extends View> T findView(int viewId) {
        if (rootView == null) {
            return null;
        } else {
            return rootView.findViewById(viewId);
        }
    }

    protected void onShow() {

    }

    protected void onHide() {

    }

    protected void onDestroyView() {

    }

    protected void onSelectedChanged(boolean selected) {
    }
}
