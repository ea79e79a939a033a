/*
 * Builds a vertical panel with one 0-to-100 seek bar above a horizontally scrolling row of filter
 * labels, whose names come from a string-array resource. Only one strength is kept: the bar is
 * shared by all filters and is not moved when the filter changes. A report therefore pairs the
 * selected filter's name with the bar's current progress. Both a label tap and a user drag go
 * through report().
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;

/**
 * The filter tab of the beauty popup: a row of filters and a bar from 0 to 100 for the strength of
 * the selected one. Picking a filter or moving the bar reports the filter's name and its strength.
 */
public class RoomBeautyFliterLayout extends LinearLayout {

    private static final String TAG = "RoomBeautyFliterLayout";

    public interface OnFilterChangeListener {
        void onFilterChanged(String filterName, int value);
    }

    private final SeekBar seekBar;
    private final String[] names;
    private final TextView[] items;
    private int selected;
    private OnFilterChangeListener listener;

    public RoomBeautyFliterLayout(Context context) {
        this(context, null);
    }

    public RoomBeautyFliterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = AppUtil.dpToPx(12);
        setPadding(pad, pad, pad, pad);
        seekBar = new SeekBar(context);
        seekBar.setMax(100);
        // The bar starts at full strength; the listener is not set yet, so this reports nothing.
        seekBar.setProgress(100);
        addView(seekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        scroll.addView(row);
        addView(scroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The array is read once, and its order gives each filter's index. select(0) and report()
        // expect at least one name.
        names = getResources().getStringArray(R.array.kk_beauty_filter_names);
        items = new TextView[names.length];
        for (int i = 0; i < names.length; i++) {
            final int index = i;
            TextView item = new TextView(context);
            item.setText(names[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(pad, pad, pad, pad);
            // Example: with the bar at 60, tapping the third label selects index 2 and reports
            // names[2] with 60.
            item.setOnClickListener(v -> {
                select(index);
                report();
            });
            row.addView(item);
            items[i] = item;
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags by the user are reported; setProgress calls made in code are not.
                if (fromUser) {
                    report();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // Marks the first filter without calling report, so no callback fires while the panel is
        // built.
        select(0);
    }

    public void setListener(OnFilterChangeListener listener) {
        this.listener = listener;
    }

    private void select(int index) {
        selected = index;
        for (int i = 0; i < items.length; i++) {
            items[i].setTextColor(getResources().getColor(i == index ? R.color.kk_color_theme : R.color.kk_C2C2C2));
        }
    }

    /**
     * Reads name and strength at call time, so it must run after selected has been updated.
     */
    private void report() {
        Logger.logDebug(TAG, "filter " + names[selected] + " = " + seekBar.getProgress());
        if (listener != null) {
            listener.onFilterChanged(names[selected], seekBar.getProgress());
        }
    }
}
