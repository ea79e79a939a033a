package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.galmeto.kkcommon.R;

/**
 * A text field in a frame: its EditText has the id edt_input, and its length can be capped.
 */
public class EditInputLayout extends FrameLayout {
    private final EditText editText;

    public EditInputLayout(Context context) {
        this(context, null);
    }

    public EditInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.kk_edit_input_layout, this, true);
        editText = findViewById(R.id.edt_input);
    }

    /** Caps the text at max characters. */
    public void setMaxLength(int max) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }

    public EditText getEditext() {
        return editText;
    }
}
