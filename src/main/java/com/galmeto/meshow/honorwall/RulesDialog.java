/*
 * Shows rule text in a custom layout inside an AlertDialog. The constructor inflates the layout
 * once and wires the rules_i_know_btn button to dismiss. setRulesText fills the text view, and
 * show() attaches the layout and sizes the window to 290dp wide with a transparent background.
 * Touching outside also dismisses it.
 */
package com.galmeto.meshow.honorwall;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.NullSafe;

public class RulesDialog extends AlertDialog {

    private View contentView;
    private TextView rulesContent;

    public RulesDialog(Context context) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.kk_game_record_rules, null);
        setCanceledOnTouchOutside(true);
        initViews();
    }

    private void initViews() {
        contentView.findViewById(R.id.rules_i_know_btn).setOnClickListener(v -> dismiss());
        rulesContent = contentView.findViewById(R.id.rules_content_tv);
    }

    /**
     * Null or empty text is ignored, so the view keeps whatever text it showed before.
     */
    public void setRulesText(String rulesText) {
        if (!TextUtils.isEmpty(rulesText) && null != rulesContent) {
            rulesContent.setText(rulesText);
        }
    }

    @Override
    public void show() {
        // The content view and window size are set after super.show(), so they apply to the window
        // the dialog has just shown.
        super.show();
        setContentView(contentView);
        NullSafe.ifPresent(getWindow(), window -> {
            window.setLayout(AppUtil.dpToPx(290.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawableResource(com.galmeto.bangim.R.color.transparent);
        });
    }
}
