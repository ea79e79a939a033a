/*
 * Keeps a list of PasterInfo entries and rebuilds the child views from it. showPasters copies its
 * input, clears list and views, and then layoutPasters adds one view per entry, placed by margins
 * computed from the entry's posX and posY times the container's size. The container is the parent
 * only when that parent is a ViewGroup; otherwise the list still changes but nothing is drawn.
 * Each paster view is tagged with its id, which is how removePaster finds it. refresh and release
 * both go through clearPasters.
 */
package com.galmeto.meshow.room.live.manager.overlay;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.struct.PasterInfo;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.overlay.PasterView;

import java.util.ArrayList;

/**
 * The host's paster layer: one paster view per paster, holding the paster's text, placed at the
 * paster's relative position inside the paster root. Subclasses supply the paster views (for
 * example draggable ones) and the size of their removal area.
 */
public class PasterLayerManager extends PasterView {
    private static final String TAG = "PasterLayerManager";

    protected final Context context;
    protected ViewGroup pasterContainer;
    /**
     * The pasters now on the layer; refresh and removePaster read it.
     */
    private final ArrayList<PasterInfo> shownPasters = new ArrayList<>();

    public PasterLayerManager(Context context, View parent) {
        super(context, parent);
        this.context = context;
        // A parent that is not a ViewGroup leaves this null; layoutPasters, removePaster and
        // clearPasters each check for null, so such a manager only tracks the list.
        this.pasterContainer = parent instanceof ViewGroup ? (ViewGroup) parent : null;
    }

    /**
     * layoutPasters always passes resId 0 and imgPath null.
     */
    protected com.galmeto.meshow.room.widget.PasterView createPasterView(Context context, int id, int resId, String imgPath) {
        return new com.galmeto.meshow.room.widget.PasterView(context);
    }

    protected int getRemoveAreaHeight() {
        return 0;
    }

    protected TextView createTextView(Context context, int id) {
        TextView textView = new TextView(context);
        // Tagged with the paster id like its outer view.
        textView.setTag(id);
        textView.setTextColor(Color.WHITE);
        return textView;
    }

    /**
     * Replaces the shown pasters; null or empty clears the layer.
     */
    @Override
    public void showPasters(ArrayList<PasterInfo> infos) {
        // The copy is taken before clearPasters empties shownPasters; if a caller passed
        // shownPasters itself, clearing would otherwise empty the input too.
        ArrayList<PasterInfo> copy = infos != null ? new ArrayList<>(infos) : new ArrayList<>();
        // removeAllViews drops every child of the container, not only paster views.
        clearPasters();
        shownPasters.addAll(copy);
        layoutPasters();
    }

    /**
     * Places the pasters again for the current size of the layer.
     */
    @Override
    public void refresh() {
        // Passes a snapshot back through showPasters, which discards every view and builds new
        // ones with the container's current width and height.
        showPasters(new ArrayList<>(shownPasters));
    }

    private void layoutPasters() {
        if (pasterContainer == null) {
            return;
        }
        // A container not yet laid out reports 0 by 0, so every paster lands at margin 0,0 until
        // refresh runs after layout.
        int width = pasterContainer.getWidth();
        int height = pasterContainer.getHeight();
        for (PasterInfo info : shownPasters) {
            // The id is cast to int here and in removePaster, so both compare the same narrowed
            // value.
            int id = (int) info.id;
            com.galmeto.meshow.room.widget.PasterView pasterView = createPasterView(context, id, 0, null);
            pasterView.setTag(id);
            TextView textView = createTextView(context, id);
            textView.setText(info.defaultText);
            pasterView.addView(textView);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // posX and posY scale the container's size: with posX 0.25 and a width of 800 pixels,
            // leftMargin is (int)(0.25 * 800) = 200.
            params.leftMargin = (int) (info.posX * width);
            params.topMargin = (int) (info.posY * height);
            pasterContainer.addView(pasterView, params);
        }
        Logger.logDebug(TAG, "layoutPasters " + shownPasters.size());
        // An empty list hides the container; any paster makes it visible.
        pasterContainer.setVisibility(shownPasters.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void removePaster(int id) {
        // Walks backward so a removal doesn't shift the indexes still to be visited; every entry
        // with the id goes, not only the first.
        for (int i = shownPasters.size() - 1; i >= 0; i--) {
            if ((int) shownPasters.get(i).id == id) {
                shownPasters.remove(i);
            }
        }
        if (pasterContainer == null) {
            return;
        }
        for (int i = pasterContainer.getChildCount() - 1; i >= 0; i--) {
            View child = pasterContainer.getChildAt(i);
            // Compares by value with the Integer tag set in layoutPasters; a null tag or a tag of
            // another type never matches.
            if (child != null && Integer.valueOf(id).equals(child.getTag())) {
                pasterContainer.removeViewAt(i);
            }
        }
    }

    public void clearPasters() {
        shownPasters.clear();
        if (pasterContainer != null) {
            pasterContainer.removeAllViews();
        }
    }

    @Override
    public void release() {
        // Empties the list and the views before the base class releases its own state.
        clearPasters();
        super.release();
    }
}
