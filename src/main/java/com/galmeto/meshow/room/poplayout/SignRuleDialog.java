/*
 * A full-screen dialog that shows the sign-in rules layout, built through the nested builder.
 * create makes a new dialog, inflates the layout, wires the close button and stretches the window
 * to match the parent in both directions. show reuses the dialog from an earlier create or calls
 * create first, and the builder's dismiss does nothing until a dialog exists.
 */
package com.galmeto.meshow.room.poplayout;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.galmeto.meshow.room.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class SignRuleDialog extends Dialog {

    public SignRuleDialog(Context context) {
        super(context, R.style.Theme_KKGiftStarDialog);

    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    public static class SignRuleDialogBuilder {
        private SignRuleDialog dialog;
        private Context context;

        public SignRuleDialogBuilder(Context context) {
            this.context = context;
        }

        /**
         * The width, height and gravity are applied after setContentView in create, so they
         * replace whatever the theme gave the window.
         */
        private void applyWindowParams(Dialog d) {
            Window dialogWindow = d.getWindow();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }

        public SignRuleDialogBuilder create() {
            dialog = new SignRuleDialog(context);
            View mLayout = LayoutInflater.from(context).inflate(R.layout.kk_gold_task_sign_rule_layout, null);
            mLayout.setFocusable(true);
            mLayout.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The anonymous listener has no dismiss of its own, so this resolves to the
                    // builder's dismiss and closes the dialog the builder currently holds.
                    dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            dialog.setCancelable(true);
            dialog.setContentView(mLayout);
            applyWindowParams(dialog);
            return this;
        }

        public void dismiss() {
            if (null != dialog) {
                dialog.dismiss();
            }
        }

        /**
         * Calling create again builds a fresh dialog, and from then on the builder refers only to
         * the new one.
         */
        public SignRuleDialogBuilder show() {
            if (null != dialog) {
                dialog.show();
            } else {
                create();
                dialog.show();
            }
            return this;
        }

    }

}
