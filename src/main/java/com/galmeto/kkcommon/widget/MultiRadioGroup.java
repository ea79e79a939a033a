package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import java.util.ArrayList;
import java.util.List;

/**
 * A radio group whose buttons may sit in rows of their own: one button at a time is checked among
 * all the buttons inside it. The button checked when the layout was made is the default.
 */
public class MultiRadioGroup extends LinearLayout {

    /** Hears the checked button change. */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(MultiRadioGroup group, int checkedId);
    }

    private final List<RadioButton> buttons = new ArrayList<>();
    private OnCheckedChangeListener listener;
    private int checkedId = View.NO_ID;
    private int defaultId = View.NO_ID;
    private boolean updating;

    private final CompoundButton.OnCheckedChangeListener buttonListener = (button, isChecked) -> {
        if (updating || !isChecked) {
            return;
        }
        check(button.getId());
    };

    public MultiRadioGroup(Context context) {
        super(context);
    }

    public MultiRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        collect(this);
        defaultId = checkedId;
    }

    private void collect(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                RadioButton button = (RadioButton) child;
                buttons.add(button);
                button.setOnCheckedChangeListener(buttonListener);
                if (button.isChecked()) {
                    checkedId = button.getId();
                }
            } else if (child instanceof ViewGroup) {
                collect((ViewGroup) child);
            }
        }
    }

    /** Checks the button of this id and unchecks the others. */
    public void check(int id) {
        updating = true;
        for (RadioButton button : buttons) {
            button.setChecked(button.getId() == id);
        }
        updating = false;
        if (checkedId != id) {
            checkedId = id;
            if (listener != null) {
                listener.onCheckedChanged(this, id);
            }
        }
    }

    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    /** The id of the button checked when the layout was made, or NO_ID. */
    public int getCheckedDefaultId() {
        return defaultId;
    }

    public void resetToDefault() {
        check(defaultId);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }
}
