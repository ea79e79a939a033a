/*
 * Builds a one-row input in code: an edit field and a send button, with the view's attach and
 * detach events driving focus and the dismiss callback. A tap on send trims the text and hands it
 * to the TextCallback.
 */
package com.galmeto.meshow.room.fragment.manager.impl.danmaku;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.TextCallback;

/**
 * The danmaku input of a landscape room, shown at the bottom over the keyboard: the text goes to
 * the room's sender, and the DismissListener hears when the input leaves the screen.
 */
public class DanmakuChatView implements PopupContent {

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * The content that getView hands to the popup; every view below is added to it.
     */
    private final LinearLayout root;
    private final EditText input;
    private DismissListener dismissListener;

    public DanmakuChatView(Context context, TextCallback sender) {
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setBackgroundColor(0xFFFFFFFF);
        input = new EditText(context);
        input.setHint(R.string.kk_room_danmaku_hint);
        // Width 0 with weight 1 makes the field take all the width the button leaves.
        root.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        Button send = new Button(context);
        send.setText(R.string.kk_room_danmaku_send);
        send.setOnClickListener(v -> {
            // The text is trimmed before the check, so a line of only spaces sends nothing and
            // stays in the field, as does any text when there is no sender.
            String text = input.getText().toString().trim();
            if (!TextUtils.isEmpty(text) && sender != null) {
                sender.onText(text);
                // The field is cleared only after a send, ready for the next line.
                input.setText("");
            }
        });
        root.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Detaching from the window is what tells the listener the input has gone, whatever
        // removed the view. The field is focused on attach so typing starts at once.
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                input.requestFocus();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // The field is read at detach time, so a listener set after construction is still
                // heard.
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        });
    }

    public void setDismissListener(DismissListener listener) {
        // Replaces any earlier listener; null silences the callback.
        this.dismissListener = listener;
    }

    /** The input rises with the soft keyboard. */
    public int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
    }

    @Override
    public View getView() {
        return root;
    }
}
