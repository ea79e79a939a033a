package com.galmeto.kkcommon.widget;

import android.content.Context;

/**
 * The message dialogs of {@link DialogKit} under the name that the posters screen uses.
 */
public class KKDialog {

    public static class Builder extends DialogKit.DialogBuilder {
        public Builder(Context context) {
            super(context);
        }
    }
}
