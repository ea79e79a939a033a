package com.galmeto.kkcommon.widget;

import android.content.Context;

/**
 * The bottom menu of a comment: {@link BottomMenuDialog} with open and close for show and dismiss.
 */
public class CommentMenuDialog extends BottomMenuDialog {
    public CommentMenuDialog(Context context) {
        super(context);
    }

    public void open() {
        show();
    }

    public void close() {
        dismiss();
    }
}
