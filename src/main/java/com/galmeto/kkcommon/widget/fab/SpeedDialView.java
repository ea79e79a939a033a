package com.galmeto.kkcommon.widget.fab;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A round main button that opens a column of action buttons above it. A tap on the main button
 * first asks the change listener, which may take the tap; else it opens or closes the actions. A
 * tap on an action goes to the action listener, and the column closes unless the listener returns
 * true.
 */
public class SpeedDialView extends LinearLayout {

    /** Hears the main button: onMainActionSelected returns true to take the tap; onToggleChanged hears the column open or close. */
    public interface OnChangeListener {
        boolean onMainActionSelected();

        void onToggleChanged(boolean isOpen);
    }

    /** Hears an action; returns true to keep the column open. */
    public interface OnActionSelectedListener {
        boolean onActionSelected(SpeedDialActionItem actionItem);
    }

    private final LinearLayout actionsLayout;
    private final ImageButton mainFab;
    private final GradientDrawable mainBackground = new GradientDrawable();
    private final List<SpeedDialActionItem> items = new ArrayList<>();
    private OnChangeListener onChangeListener;
    private OnActionSelectedListener onActionSelectedListener;
    private int openedColor = 0xFFFF3399;
    private int closedColor = 0xFFFF3399;
    private boolean open;

    public SpeedDialView(Context context) {
        this(context, null);
    }

    public SpeedDialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        actionsLayout = new LinearLayout(context);
        actionsLayout.setOrientation(VERTICAL);
        actionsLayout.setVisibility(GONE);
        addView(actionsLayout);
        mainFab = new ImageButton(context);
        mainBackground.setShape(GradientDrawable.OVAL);
        mainBackground.setColor(closedColor);
        mainFab.setBackground(mainBackground);
        mainFab.setImageResource(android.R.drawable.ic_input_add);
        int size = dp(56);
        addView(mainFab, new LayoutParams(size, size));
        mainFab.setOnClickListener(v -> {
            if (onChangeListener != null && onChangeListener.onMainActionSelected()) {
                return;
            }
            toggle();
        });
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** Adds an action button to the column. */
    public void addActionItem(final SpeedDialActionItem item) {
        items.add(item);
        ImageButton button = new ImageButton(getContext());
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(item.getBackgroundColor());
        button.setBackground(background);
        button.setImageResource(item.getIconRes());
        button.setId(item.getId());
        int size = dp(40);
        LayoutParams lp = new LayoutParams(size, size);
        lp.bottomMargin = dp(12);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        actionsLayout.addView(button, lp);
        button.setOnClickListener(v -> {
            boolean keepOpen = onActionSelectedListener != null && onActionSelectedListener.onActionSelected(item);
            if (!keepOpen) {
                close();
            }
        });
    }

    /** Opens the column of actions. */
    public void open() {
        setOpen(true);
    }

    public void close() {
        setOpen(false);
    }

    public void toggle() {
        setOpen(!open);
    }

    public boolean isOpen() {
        return open;
    }

    private void setOpen(boolean open) {
        if (this.open == open) {
            return;
        }
        this.open = open;
        actionsLayout.setVisibility(open ? VISIBLE : GONE);
        mainBackground.setColor(open ? openedColor : closedColor);
        mainFab.setRotation(open ? 45f : 0f);
        if (onChangeListener != null) {
            onChangeListener.onToggleChanged(open);
        }
    }

    public void setOnChangeListener(OnChangeListener listener) {
        onChangeListener = listener;
    }

    public void setOnActionSelectedListener(OnActionSelectedListener listener) {
        onActionSelectedListener = listener;
    }

    public void setMainFabOpenedBackgroundColor(int color) {
        openedColor = color;
        if (open) {
            mainBackground.setColor(color);
        }
    }

    public void setMainFabClosedBackgroundColor(int color) {
        closedColor = color;
        if (!open) {
            mainBackground.setColor(color);
        }
    }
}
