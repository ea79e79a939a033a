package com.galmeto.kkcommon.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galmeto.kkcommon.util.Logger;

/**
 * A menu at the bottom of the screen: one row an item, in the order added, and a cancel row where
 * {@link #addCancelItem()} asks for it. A tap on an item runs its listener, which dismisses the
 * menu where it wants to. The style gives the colours (0 light, 1 dark, 2 dark and see-through);
 * the margin type 1 sets the menu in from the screen's sides.
 */
public class BottomMenuDialog extends Dialog {
    private static final String TAG = "BottomMenuDialog";

    private final LinearLayout root;
    private int style;
    private boolean built;
    private int itemBackground;
    private View anchor;

    public BottomMenuDialog(Context context) {
        super(context);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
    }

    /** Makes the menu's window now, before it shows. */
    public void build() {
        if (built) {
            return;
        }
        built = true;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        root.setBackgroundColor(backgroundColor());
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    public void prepare() {
        build();
    }

    /** 0 light, 1 dark, 2 dark and see-through. */
    public BottomMenuDialog setStyle(int style) {
        this.style = style;
        root.setBackgroundColor(backgroundColor());
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView && child.getTag() == null) {
                ((TextView) child).setTextColor(textColor());
            }
        }
        return this;
    }

    /** 1 sets the menu in from the screen's sides; 0 lets it span the screen. */
    public void setMarginType(int type) {
        int margin = type == 1 ? dp(12) : 0;
        Window window = getWindow();
        if (window != null) {
            window.getDecorView().setPadding(margin, 0, margin, margin);
        }
    }

    public void setMode(int mode) {
        setMarginType(mode);
    }

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        setOnDismissListener(listener);
    }

    private int backgroundColor() {
        switch (style) {
            case 1:
                return 0xFF222222;
            case 2:
                return 0xCC000000;
            default:
                return 0xFFFFFFFF;
        }
    }

    private int textColor() {
        return style == 0 ? 0xFF333333 : 0xFFFFFFFF;
    }

    public BottomMenuDialog addItem(CharSequence text, View.OnClickListener listener) {
        root.addView(createRow(new TextView(getContext()), text, listener));
        return this;
    }

    public BottomMenuDialog addItem(int textRes, View.OnClickListener listener) {
        return addItem(getContext().getString(textRes), listener);
    }

    /** An item in the colour of colorRes. */
    public BottomMenuDialog addItem(int textRes, int colorRes, View.OnClickListener listener) {
        TextView row = createRow(new TextView(getContext()), getContext().getString(textRes), listener);
        row.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        row.setTag(colorRes);
        root.addView(row);
        return this;
    }

    public BottomMenuDialog addMenuItem(int textRes, int colorRes, View.OnClickListener listener) {
        return addItem(textRes, colorRes, listener);
    }

    /** An item in the colour of colorRes, whose view gets the id viewId. */
    public BottomMenuDialog addMenuItem(int textRes, int colorRes, View.OnClickListener listener, int viewId) {
        addItem(textRes, colorRes, listener);
        root.getChildAt(root.getChildCount() - 1).setId(viewId);
        return this;
    }

    public BottomMenuDialog addOption(int textRes, View.OnClickListener listener) {
        return addItem(textRes, listener);
    }

    public BottomMenuDialog addResItem(int textRes, View.OnClickListener listener) {
        return addItem(textRes, listener);
    }

    /** An item with a check mark that shows whether its setting is on. */
    public BottomMenuDialog addToggleItem(CharSequence text, View.OnClickListener listener, boolean checked) {
        CheckedTextView row = new CheckedTextView(getContext());
        createRow(row, text, listener);
        row.setCheckMarkDrawable(android.R.drawable.checkbox_on_background);
        row.setChecked(checked);
        root.addView(row);
        return this;
    }

    /** The cancel row, under a gap; it dismisses the menu. */
    public BottomMenuDialog addCancelItem() {
        View gap = new View(getContext());
        gap.setBackgroundColor(style == 0 ? 0xFFEBEDF0 : 0xFF000000);
        root.addView(gap, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(6)));
        root.addView(createRow(new TextView(getContext()), getContext().getString(android.R.string.cancel), v -> dismiss()));
        return this;
    }

    private TextView createRow(TextView row, CharSequence text, View.OnClickListener listener) {
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(textColor());
        row.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(52)));
        row.setOnClickListener(listener);
        if (itemBackground != 0) {
            row.setBackgroundResource(itemBackground);
        }
        return row;
    }

    /** The background of each row added after this call. */
    public void setItemBackground(int resId) {
        itemBackground = resId;
    }

    private int dp(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density);
    }

    /** The menu shows with its bottom at the anchor's bottom edge. */
    public void setAnchor(View anchor) {
        this.anchor = anchor;
    }

    public void showMenu() {
        show();
    }

    public void dismissMenu() {
        dismiss();
    }

    @Override
    public void show() {
        build();
        Window window = getWindow();
        if (anchor != null && window != null) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            WindowManager.LayoutParams params = window.getAttributes();
            params.y = Math.max(0, getContext().getResources().getDisplayMetrics().heightPixels
                    - location[1] - anchor.getHeight());
            window.setAttributes(params);
        }
        try {
            super.show();
        } catch (Exception e) {
            Logger.logException(TAG, "show", e);
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            Logger.logException(TAG, "dismiss", e);
        }
    }
}
