/*
 * Turns a builder's collected parts into a platform AlertDialog. create() reads the fields,
 * applies the colours once the dialog is shown, and keeps the dialog in a field. Later calls to
 * setCanceledOnTouchOutside, setOnDismissListener, isShowing, dismiss and release act on that
 * stored dialog. The int overloads read string resources through the builder's context at the
 * moment they are called.
 */
package com.galmeto.kkcommon.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galmeto.kkcommon.util.Logger;

/**
 * Builds the app's message dialogs: a title, a message and up to two buttons, with optional
 * colours for the title and the buttons (given as colour resources).
 */
public class DialogKit {
    /**
     * Tag that Logger uses for failures in show().
     */
    private static final String TAG = "DialogKit";

    /** Collects the parts of a dialog and makes it on {@link #create()} or {@link #show()}. */
    public static class DialogBuilder {
        protected final Context context;
        /**
         * 0 means no theme was set, and create() then uses the context's theme.
         */
        private int theme;
        private int style;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        /**
         * A dialog can be cancelled by Back unless setCancelable(false) is called.
         */
        private boolean cancelable = true;
        /**
         * These three hold colour resource ids, not colour values. 0 leaves that part in its
         * default colour.
         */
        private int titleColorRes;
        private int positiveColorRes;
        private int negativeColorRes;
        /**
         * Touching outside the dialog cancels it unless this is turned off.
         */
        private boolean canceledOnTouchOutside = true;
        private DialogInterface.OnDismissListener dismissListener;
        private Object tag;
        /**
         * The dialog that the last create() made, or null before that and after release().
         */
        private AlertDialog dialog;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setTitle(int titleRes) {
            // The string is read at this call, so later changes to the context's resources do not
            // affect it.
            return setTitle(context.getString(titleRes));
        }

        public DialogBuilder setTitleRes(int titleRes) {
            return setTitle(titleRes);
        }

        public DialogBuilder setSpannedMessage(CharSequence message) {
            return setMessage(message);
        }

        public DialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public DialogBuilder setMessage(int messageRes) {
            return setMessage(context.getString(messageRes));
        }

        public DialogBuilder setMessageRes(int messageRes) {
            return setMessage(messageRes);
        }

        public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public DialogBuilder setPositiveButton(int textRes, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(textRes), listener);
        }

        public DialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public DialogBuilder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(textRes), listener);
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogBuilder setCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
            // Works both before and after create(): the value is stored for later dialogs and also
            // set on the current one.
            if (dialog != null) {
                dialog.setCanceledOnTouchOutside(cancel);
            }
            return this;
        }

        public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            // Also set on the current dialog, like setCanceledOnTouchOutside.
            if (dialog != null) {
                dialog.setOnDismissListener(listener);
            }
            return this;
        }

        public DialogBuilder setTag(Object tag) {
            this.tag = tag;
            return this;
        }

        public Object getTag() {
            return tag;
        }

        /** A dialog theme resource; 0 keeps the context's. */
        public DialogBuilder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public DialogBuilder setStyle(int style) {
            this.style = style;
            return this;
        }

        public int getStyle() {
            return style;
        }

        public DialogBuilder setTitleColor(int colorRes) {
            titleColorRes = colorRes;
            return this;
        }

        public DialogBuilder setPositiveColor(int colorRes) {
            positiveColorRes = colorRes;
            return this;
        }

        public DialogBuilder setNegativeColor(int colorRes) {
            negativeColorRes = colorRes;
            return this;
        }

        public DialogBuilder setPositiveTextColor(int colorRes) {
            return setPositiveColor(colorRes);
        }

        public DialogBuilder setPositiveButtonColor(int colorRes) {
            return setPositiveColor(colorRes);
        }

        /** The colour of both buttons. */
        public DialogBuilder setButtonColor(int colorRes) {
            positiveColorRes = colorRes;
            negativeColorRes = colorRes;
            return this;
        }

        public AlertDialog create() {
            // A nonzero theme needs the two-argument constructor of the platform builder.
            AlertDialog.Builder builder = theme != 0 ? new AlertDialog.Builder(context, theme)
                    : new AlertDialog.Builder(context);
            builder.setTitle(title).setMessage(message).setCancelable(cancelable);
            // A button is added only when its text was set, so a builder with no texts makes a
            // dialog without buttons.
            if (positiveText != null) {
                builder.setPositiveButton(positiveText, positiveListener);
            }
            if (negativeText != null) {
                builder.setNegativeButton(negativeText, negativeListener);
            }
            final AlertDialog created = builder.create();
            created.setCanceledOnTouchOutside(canceledOnTouchOutside);
            if (dismissListener != null) {
                created.setOnDismissListener(dismissListener);
            }
            // The buttons and the title view are looked up when the dialog shows, because
            // AlertDialog.getButton returns null until the dialog is created, and showing creates
            // it. The colours are applied again on each show.
            created.setOnShowListener(d -> applyColors(created));
            // Each create() replaces the stored dialog, so dismiss and isShowing no longer reach a
            // dialog made earlier.
            dialog = created;
            return created;
        }

        public AlertDialog build() {
            return create();
        }

        /** Makes and shows the dialog; null where the context's window is gone. */
        public AlertDialog show() {
            // Every show() builds a new dialog through create(), even if the builder already made
            // one.
            AlertDialog shown = create();
            try {
                shown.show();
            } catch (Exception e) {
                Logger.logException(TAG, "show", e);
                return null;
            }
            return shown;
        }

        /** Whether the dialog last made by this builder shows. */
        public boolean isShowing() {
            // Returns false before any create() and after release().
            return dialog != null && dialog.isShowing();
        }

        public void dismiss() {
            if (isShowing()) {
                dialog.dismiss();
            }
        }

        /** Dismisses the dialog and drops it. */
        public void release() {
            dismiss();
            // After this, isShowing returns false and the two live setters no longer touch the old
            // dialog.
            dialog = null;
        }

        private void applyColors(AlertDialog dialog) {
            if (positiveColorRes != 0) {
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // The null check covers a dialog that has no button of that kind.
                if (button != null) {
                    button.setTextColor(ContextCompat.getColor(context, positiveColorRes));
                }
            }
            if (negativeColorRes != 0) {
                Button button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                if (button != null) {
                    button.setTextColor(ContextCompat.getColor(context, negativeColorRes));
                }
            }
            if (titleColorRes != 0) {
                // The title view has no public accessor, so it is looked up by the platform's id
                // name alertTitle. If that lookup finds nothing, the null check below skips the
                // colour.
                TextView titleView = dialog.findViewById(
                        context.getResources().getIdentifier("alertTitle", "id", "android"));
                if (titleView != null) {
                    titleView.setTextColor(ContextCompat.getColor(context, titleColorRes));
                }
            }
        }
    }

    /** The same builder under its shorter name. */
    public static class Builder extends DialogBuilder {
        public Builder(Context context) {
            super(context);
        }
    }
}
