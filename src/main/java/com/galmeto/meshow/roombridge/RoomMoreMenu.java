/*
 * Builds the menu as a plain vertical LinearLayout of ten text rows, created in the constructor in
 * a fixed order: message, collect, share, feedback, report, clear, vip, shop, game, download.
 * getView hands out that one layout for the caller to show. Each MoreMenuPop setter only attaches
 * a click listener to its row. A row whose setter is never called does nothing when tapped, and
 * calling a setter again replaces the earlier listener.
 */
package com.galmeto.meshow.roombridge;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.pop.MoreMenuPop;
import com.galmeto.meshow.R;

/**
 * The room's "more" menu: one row per action, each row calling the listener the room set for it.
 */
public class RoomMoreMenu implements MoreMenuPop {

    private final LinearLayout view;
    private final TextView message, collect, share, feedback, report, clear, vip, shop, game, download;

    public RoomMoreMenu(Context context) {
        // The container must exist before the first addRow call, since each row is appended to it.
        view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(context.getResources().getColor(R.color.kk_start_menu_bg));
        // The call order sets the top-to-bottom order of the rows.
        message = addRow(context, R.string.kk_start_menu_message);
        collect = addRow(context, R.string.kk_start_menu_collect);
        share = addRow(context, R.string.kk_start_menu_share);
        feedback = addRow(context, R.string.kk_start_menu_feedback);
        report = addRow(context, R.string.kk_start_menu_report);
        clear = addRow(context, R.string.kk_start_menu_clear);
        vip = addRow(context, R.string.kk_start_menu_vip);
        shop = addRow(context, R.string.kk_start_menu_shop);
        game = addRow(context, R.string.kk_start_menu_game);
        download = addRow(context, R.string.kk_start_menu_download);
    }

    /**
     * Creates one styled row and appends it at the bottom of the container at full width. It
     * returns the row so the caller can keep it for its click setter.
     */
    private TextView addRow(Context context, int textRes) {
        TextView row = new TextView(context);
        row.setText(textRes);
        row.setTextColor(context.getResources().getColor(R.color.kk_start_menu_text));
        row.setGravity(Gravity.CENTER_VERTICAL);
        // 12dp in pixels: density 3 gives 36 and density 1.5 gives 18; the cast drops any
        // fraction.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        view.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }

    @Override
    public View getView() {
        // Always the same layout instance built in the constructor; nothing is rebuilt per call.
        return view;
    }

    @Override
    public void setOnMessageClick(View.OnClickListener listener) {
        message.setOnClickListener(listener);
    }

    @Override
    public void setOnCollectClick(View.OnClickListener listener) {
        collect.setOnClickListener(listener);
    }

    @Override
    public void setOnShareClick(View.OnClickListener listener) {
        share.setOnClickListener(listener);
    }

    @Override
    public void setOnFeedbackClick(View.OnClickListener listener) {
        feedback.setOnClickListener(listener);
    }

    @Override
    public void setOnReportClick(View.OnClickListener listener) {
        report.setOnClickListener(listener);
    }

    @Override
    public void setOnClearClick(View.OnClickListener listener) {
        clear.setOnClickListener(listener);
    }

    @Override
    public void setOnVipClick(View.OnClickListener listener) {
        vip.setOnClickListener(listener);
    }

    @Override
    public void setOnShopClick(View.OnClickListener listener) {
        shop.setOnClickListener(listener);
    }

    @Override
    public void setOnGameClick(View.OnClickListener listener) {
        game.setOnClickListener(listener);
    }

    @Override
    public void setOnDownloadClick(View.OnClickListener listener) {
        download.setOnClickListener(listener);
    }
}
