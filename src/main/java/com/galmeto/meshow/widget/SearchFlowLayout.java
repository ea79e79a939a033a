package com.galmeto.meshow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.util.AppUtil;

import java.util.List;

/**
 * The search screen's history: one label (a TextView) a search word, laid out in lines, each
 * label handing its tap to the listener given with the words.
 */
public class SearchFlowLayout extends FlowLineLayout {

    public SearchFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLineNum(Integer.MAX_VALUE);
    }

    public void setTags(List<String> tags, View.OnClickListener listener) {
        removeAllViews();
        int padH = AppUtil.dpToPx(12);
        int padV = AppUtil.dpToPx(5);
        for (String tag : tags) {
            TextView label = new TextView(getContext());
            label.setText(tag);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            label.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_999999));
            label.setBackgroundResource(R.drawable.kk_bg_with_corner_small_f3f5f9);
            label.setPadding(padH, padV, padH, padV);
            label.setSingleLine(true);
            label.setOnClickListener(listener);
            addView(label);
        }
    }
}
