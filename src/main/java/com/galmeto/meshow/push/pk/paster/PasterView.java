/*
 * Lists the room's pasters as rows in a 240 dp scroll area with a cancel row under it. The views
 * are built in getView and refilled by refreshList whenever setPasters or getView runs. Text
 * pasters come before picture pasters; a tap on a row hands its paster to the listener, and cancel
 * calls onClose. release drops the views but keeps the pasters, so a later getView builds and
 * fills a fresh tree.
 */
package com.galmeto.meshow.push.pk.paster;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.struct.PasterInfo;
import com.galmeto.kkcommon.struct.RoomPastersInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.push.R;

import java.util.ArrayList;

/**
 * The host's paster picker, shown in the push room's popup: a cancel row, then one row per paster
 * of the room's catalogue (text pasters, then picture pasters). A tap hands the paster to the
 * listener; cancel tells it to close.
 */
public class PasterView implements PopupContent {
    /**
     * Tag for the debug log in refreshList.
     */
    private static final String TAG = "PasterView";

    public interface PasterViewListener {
        void onClose();

        void onPasterPicked(PasterInfo pasterInfo);
    }

    private final Context context;
    private final PasterViewListener listener;
    private LinearLayout rootView;
    private LinearLayout listLayout;
    private RoomPastersInfo pasters;

    public PasterView(Context context, PasterViewListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * May come before getView; the list is then filled when the view is built.
     */
    public void setPasters(RoomPastersInfo pasters) {
        this.pasters = pasters;
        refreshList();
    }

    @Override
    public View getView() {
        if (rootView == null) {
            rootView = new LinearLayout(context);
            rootView.setOrientation(LinearLayout.VERTICAL);
            rootView.setBackgroundColor(Color.WHITE);
            TextView cancel = new TextView(context);
            cancel.setText(R.string.kk_cancel);
            cancel.setGravity(Gravity.CENTER);
            int padding = AppUtil.dpToPx(14f);
            cancel.setPadding(padding, padding, padding, padding);
            cancel.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClose();
                }
            });
            ScrollView scroll = new ScrollView(context);
            listLayout = new LinearLayout(context);
            listLayout.setOrientation(LinearLayout.VERTICAL);
            scroll.addView(listLayout);
            // The scroll area has a fixed height, so a long catalogue scrolls instead of pushing
            // the cancel row away.
            rootView.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.dpToPx(240f)));
            rootView.addView(cancel);
            refreshList();
        }
        return rootView;
    }

    private void refreshList() {
        // Before getView or after release there is no list to fill; the pasters wait in their
        // field.
        if (listLayout == null) {
            return;
        }
        // Clearing first keeps a second setPasters from stacking rows on the old ones.
        listLayout.removeAllViews();
        if (pasters == null) {
            return;
        }
        addItems(pasters.textPasterList);
        addItems(pasters.picturePasterList);
        // Logs the row count; for example 3 text and 2 picture pasters give 5.
        Logger.logDebug(TAG, "refreshList " + listLayout.getChildCount());
    }

    private void addItems(ArrayList<PasterInfo> items) {
        if (items == null) {
            return;
        }
        int padding = AppUtil.dpToPx(12f);
        for (PasterInfo info : items) {
            // Null entries are skipped, so the row count can be below the combined list sizes.
            if (info == null) {
                continue;
            }
            TextView item = new TextView(context);
            // Without default text, the row shows the paster's id as its label.
            item.setText(info.defaultText != null ? info.defaultText : String.valueOf(info.id));
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(v -> {
                if (listener != null) {
                    // Each lambda captures its own loop variable, so each row hands back its own
                    // paster.
                    listener.onPasterPicked(info);
                }
            });
            listLayout.addView(item);
        }
    }

    @Override
    public int getHeight() {
        // The popup sizes to its content: the 240 dp list plus the cancel row.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public Drawable getBackground() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    public boolean isOutsideTouchable() {
        return true;
    }

    @Override
    public void release() {
        rootView = null;
        listLayout = null;
    }
}
