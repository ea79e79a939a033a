/*
 * Builds a vertical panel with a 0-to-100 seek bar above a row of five equal-width labels. It
 * keeps one stored value per label in an array index-aligned with FLAGS and NAMES. Tapping a label
 * selects it, colours it and moves the bar to that label's stored value. A user drag writes the
 * new value back into that slot and hands the label's flag and value to the listener. The stored
 * values are read from PushConfig only here, in the constructor.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkpush.PushConfig;
import com.galmeto.meshow.room.R;

/**
 * The beauty tab of the beauty popup: one entry for each beauty the engine takes (whiten, smooth,
 * redden, bigger eyes, thinner face) and a bar from 0 to 100 for the selected one. Moving the bar
 * reports the entry's engine flag and the value; each entry starts at the value PushConfig keeps.
 */
public class RoomBeautyChangeLayout extends LinearLayout {

    private static final String TAG = "RoomBeautyChangeLayout";

    /** The engine's flags, in the order the entries show (see LivePushController). */
    private static final int[] FLAGS = {4, 3, 1, 5, 6};
    /**
     * Label text for each entry, in the same order as FLAGS and as the values read from PushConfig
     * below. All three must keep equal length and order.
     */
    private static final int[] NAMES = {R.string.kk_beauty_whiten, R.string.kk_beauty_smooth,
            R.string.kk_beauty_redden, R.string.kk_beauty_big_eye, R.string.kk_beauty_thin_face};

    public interface OnBeautyChangeListener {
        void onBeautyChanged(int mode, int value);
    }

    private final SeekBar seekBar;
    private final TextView[] items = new TextView[FLAGS.length];
    /**
     * Last value of each entry, indexed like FLAGS, so switching back to an entry restores its bar
     * position.
     */
    private final int[] values = new int[FLAGS.length];
    private int selected;
    private OnBeautyChangeListener listener;

    public RoomBeautyChangeLayout(Context context) {
        this(context, null);
    }

    public RoomBeautyChangeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int pad = AppUtil.dpToPx(12);
        setPadding(pad, pad, pad, pad);
        seekBar = new SeekBar(context);
        seekBar.setMax(100);
        addView(seekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        addView(row, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        PushConfig config = PushConfig.getInstance();
        // Slot order must match NAMES: slot 0 whiten, 1 smooth, 2 redden, 3 eye, 4 face.
        values[0] = config.getBeautifyWhitenStrength();
        values[1] = config.getBeautifySmoothStrength();
        values[2] = config.getBeautifyReddenStrength();
        values[3] = config.getBeautifyEnlargeEyeRatio();
        values[4] = config.getBeautifyShrinkFaceRatio();
        for (int i = 0; i < FLAGS.length; i++) {
            final int index = i;
            TextView item = new TextView(context);
            item.setText(NAMES[i]);
            item.setGravity(Gravity.CENTER);
            item.setPadding(0, pad, 0, pad);
            item.setOnClickListener(v -> select(index));
            row.addView(item, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            items[i] = item;
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // select() moves the bar with setProgress, which also calls here with fromUser
                // false. Returning stops an entry switch from being reported or from writing one
                // entry's value into another slot.
                if (!fromUser) {
                    return;
                }
                values[selected] = progress;
                Logger.logDebug(TAG, "beauty " + FLAGS[selected] + " = " + progress);
                if (listener != null) {
                    // Example: with the second entry selected, dragging to 40 stores values[1] =
                    // 40 and reports mode 3, value 40.
                    listener.onBeautyChanged(FLAGS[selected], progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // Runs last because select reads items and values and moves the bar. The listener is
        // already set, but fromUser is false, so nothing is reported.
        select(0);
    }

    public void setListener(OnBeautyChangeListener listener) {
        this.listener = listener;
    }

    private void select(int index) {
        selected = index;
        for (int i = 0; i < items.length; i++) {
            items[i].setSelected(i == index);
            items[i].setTextColor(getResources().getColor(i == index ? R.color.kk_color_theme : R.color.kk_C2C2C2));
        }
        seekBar.setProgress(values[index]);
    }
}
