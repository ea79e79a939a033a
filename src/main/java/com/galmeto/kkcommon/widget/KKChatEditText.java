package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The room's chat field. {@link #insertAt} puts a mention of a user at the cursor and keeps the
 * user's id while the text is being written.
 */
public class KKChatEditText extends AppCompatEditText {
    private long atUserId;

    public KKChatEditText(Context context) {
        super(context);
    }

    public KKChatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KKChatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Inserts text (such as "@name ") at the cursor for the user userId. */
    public void insertAt(String text, long userId) {
        if (text == null) {
            return;
        }
        atUserId = userId;
        Editable editable = getText();
        if (editable == null) {
            setText(text);
            setSelection(text.length());
            return;
        }
        int start = Math.max(getSelectionStart(), 0);
        editable.insert(start, text);
        setSelection(Math.min(start + text.length(), editable.length()));
    }

    /** The user last mentioned, 0 for none. */
    public long getAtUserId() {
        return atUserId;
    }
}
