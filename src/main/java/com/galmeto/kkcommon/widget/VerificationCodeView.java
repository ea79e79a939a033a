/*
 * Collects a six-digit numeric code. A hidden one-pixel EditText takes the real input, and six
 * bordered boxes show its characters, one in each. The constructor builds both and adds a text
 * watcher that redraws every box after each edit and reports to the listener. A tap on the view
 * focuses the field and brings up the keyboard. release clears the listener and hides the
 * keyboard.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A code of six digits typed into one hidden field and shown one digit a box. The listener hears
 * every change, and the whole code once all the boxes are filled.
 */
public class VerificationCodeView extends LinearLayout {
    /**
     * Sets the number of boxes, the length filter on the field and the length at which onComplete
     * fires.
     */
    private static final int LENGTH = 6;

    /** Hears the typed code. */
    public interface OnCodeFinishListener {
        void onTextChange(View view, String result);

        void onComplete(View view, String result);
    }

    private final EditText input;
    private final TextView[] boxes = new TextView[LENGTH];
    private OnCodeFinishListener listener;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps the field at six characters, so longer pasted text is cut to six.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        // The field is fully transparent and 1x1 px, yet it still takes focus and keys while only
        // the boxes are seen.
        input.setAlpha(0f);
        input.setCursorVisible(false);
        addView(input, new LayoutParams(1, 1));
        float density = context.getResources().getDisplayMetrics().density;
        for (int i = 0; i < LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(20);
            GradientDrawable border = new GradientDrawable();
            // The border is one density unit wide, and the cast truncates, so density 2.625 gives
            // a 2 px border; the corners are 4dp and the boxes are 44dp tall.
            border.setStroke((int) density, 0xFFCCCCCC);
            border.setCornerRadius(4 * density);
            box.setBackground(border);
            // A width of 0 with weight 1 splits the row's remaining width equally among the six
            // boxes.
            LayoutParams lp = new LayoutParams(0, (int) (44 * density), 1f);
            lp.leftMargin = (int) (4 * density);
            lp.rightMargin = (int) (4 * density);
            addView(box, lp);
            boxes[i] = box;
        }
        setOnClickListener(v -> showSoftInput());
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString();
                for (int i = 0; i < LENGTH; i++) {
                    // Every box is rewritten on each change, so deleting blanks the trailing
                    // boxes; with the code "12", boxes 0 and 1 show 1 and 2 and the other four are
                    // empty.
                    boxes[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
                }
                if (listener != null) {
                    listener.onTextChange(VerificationCodeView.this, code);
                    // onComplete fires on every change that leaves six characters, right after
                    // onTextChange; with no listener, nothing is reported.
                    if (code.length() == LENGTH) {
                        listener.onComplete(VerificationCodeView.this, code);
                    }
                }
            }
        });
    }

    public void setOnCodeFinishListener(OnCodeFinishListener listener) {
        this.listener = listener;
    }

    /** The code typed so far. */
    public String getResult() {
        return input.getText().toString();
    }

    /** Focuses the field and brings up the keyboard. */
    public void showSoftInput() {
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Hides the keyboard and drops the listener. */
    public void release() {
        // Once the listener is cleared, later text changes only update the boxes.
        listener = null;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
    }
}
