/*
 * A RadioGroup, built from XML attributes, that restyles its children once inflation finishes.
 * With more than one child, the first, middle and last children get left, middle and right segment
 * backgrounds. With exactly one child, the group hides itself. Text colour marks the selection:
 * every child is reset to textColor and the checked one is painted pink. Each check change is then
 * passed on to the optional OnSegmentChangeListener.
 */
package com.galmeto.meshow.room.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galmeto.meshow.room.R;

/*
 * For displaying RadioButtons in a segmented control appearance
 */
public class SegmentedRadioGroup extends RadioGroup {

    public interface OnSegmentChangeListener{
        void onSegmentChecked(RadioGroup group, int checkedId);
    }

    /**
     * ARGB colour used for the text of unchecked segments.
     */
    private int textColor = 0xF0C5C5C5;
    private OnSegmentChangeListener segmentListener;

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
    }

    /**
     * With 3 children, the result is left, middle, right. With 2 children, the loop does not run
     * and they get left and right. With 0 children, nothing changes.
     */
    private void styleSegments() {
        int groupCount = super.getChildCount();
        if (groupCount > 1) {
            View left = super.getChildAt(0);
            left.setBackgroundResource(R.drawable.kk_segment_left);
            int i = 1;
            while (i < groupCount - 1) {
                left = super.getChildAt(i);
                left.setBackgroundResource(R.drawable.kk_segment_mid);
                i++;
            }
            left = super.getChildAt(groupCount - 1);
            left.setBackgroundResource(R.drawable.kk_segment_right);
        } else if (groupCount == 1) {
            setVisibility(View.GONE);
        }
    }

    public void resetTextColors() {
        TextView child;
        int groupCount = super.getChildCount();
        for (int i = 0; i < groupCount; i++) {
            // Every child must be a TextView (RadioButton is one), or this cast throws.
            child = (TextView) super.getChildAt(i);
            child.setTextColor(textColor);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        styleSegments();
        resetTextColors();
        // At inflation the first child is coloured as selected, whatever the group's checked id
        // is.
        if(getChildAt(0) != null) {
            ((TextView)getChildAt(0)).setTextColor(getResources().getColor(R.color.kk_standard_pink));
        }
        // The recolouring depends on this listener. A later setOnCheckedChangeListener call would
        // replace it, so outside code should use setSegmentedCheckedChangeListener instead.
        this.setOnCheckedChangeListener(new OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                resetTextColors();
                TextView checked = (TextView) group.findViewById(checkedId);
                if (checked != null) {
                    checked.setTextColor(getResources().getColor(R.color.kk_standard_pink));
                }
                if(segmentListener != null) {
                    segmentListener.onSegmentChecked(group,checkedId);
                }
            }
        });


    }

    public void setSegmentedCheckedChangeListener(OnSegmentChangeListener segmentListener) {
        this.segmentListener = segmentListener;
    }

}
