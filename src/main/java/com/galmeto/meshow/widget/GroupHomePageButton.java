package com.galmeto.meshow.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.galmeto.future.R;

/**
 * The join button of a group's home page. A user who may ask to join sees "Join"; once a request
 * is sent (applyStatus 1, or setApplied after the request) it reads "Applied" and no longer takes
 * taps.
 */
public class GroupHomePageButton extends AppCompatTextView {

    public GroupHomePageButton(Context context) {
        super(context);
    }

    public GroupHomePageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The group's apply status for this user: 1 is a request waiting, anything else may apply.
     */
    public void setApplyStatus(long applyStatus) {
        if (applyStatus == 1) {
            setApplied();
        } else {
            setEnabled(true);
            setText(R.string.kk_group_home_page_join);
        }
    }

    public void setApplied() {
        setEnabled(false);
        setText(R.string.kk_group_home_page_applied);
    }
}
