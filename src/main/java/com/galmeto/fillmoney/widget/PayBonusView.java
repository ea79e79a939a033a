/*
 * Badge view that inflates its own label layout into itself and lets callers replace the label
 * text. Only the XML constructors exist, so it is built from layouts, as in the payment list rows.
 */
package com.galmeto.fillmoney.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkfillmoney.R;

public class PayBonusView extends LinearLayout {

    private Context context;
    private TextView bonusText;

    public PayBonusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayBonusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }


    private void initView() {
        // Inflates with this view as the parent, so the label layout is attached as a child at
        // once.
        LinearLayout.inflate(context, R.layout.kk_view_pay_bonus, this);
        bonusText = findViewById(R.id.kk_view_pay_bonus_text);
    }

    /**
     * Null or empty text is ignored, so the previous label stays. A row reused by the list keeps
     * its last badge text.
     */
    public void setText(String text){
        if(!TextUtils.isEmpty(text)){
            if(bonusText != null){
                bonusText.setText(text);
            }
        }
    }

}
