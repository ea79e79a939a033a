/*
 * Shows 27 labels, "#" then A to Z, in equal cells down the view. onTouchEvent maps the touch's
 * height to a cell and calls the listener only when the cell changes, so a drag reports each
 * letter once. Up or cancel clears the last cell, so the next touch reports even the same letter
 * again.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter index at the side of a list: "#" and A to Z, one under the other. A touch on a letter
 * tells the listener the letter's index and the letter.
 */
public class SideBarView extends View {

    /** Gets the touched letter and its index (0 for "#"). */
    public interface OnLetterChangedListener {
        void onLetterChanged(int index, String letter);
    }

    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnLetterChangedListener listener;
    private int touchedIndex = -1;

    public SideBarView(Context context) {
        this(context, null);
    }

    public SideBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SideBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity makes the letter size follow the user's font scale.
        paint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(0xFF666666);
    }

    public void setOnLetterChangedListener(OnLetterChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each letter gets an equal slice of the height; at 540 px each cell is 20 px.
        float cell = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // Letters are centred across, since the paint aligns text to the centre, with the
            // baseline three quarters down each cell.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell * 0.75f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchedIndex = -1;
            return true;
        }
        // At height 540, y 130 gives 6.5, truncated to 6, which is "F"; truncation also maps
        // touches up to one cell above the view to 0.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // Drags past either end give an index out of range and are ignored, as is a repeat of the
        // current letter.
        if (index >= 0 && index < LETTERS.length && index != touchedIndex) {
            touchedIndex = index;
            if (listener != null) {
                listener.onLetterChanged(index, LETTERS[index]);
            }
        }
        // Always consuming keeps the rest of the gesture coming to this view.
        return true;
    }
}
