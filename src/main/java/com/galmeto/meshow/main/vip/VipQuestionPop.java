/*
 * Popup showing a static question layout; its only behavior is closing when the user touches above
 * the bottom panel.
 */
package com.galmeto.meshow.main.vip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.galmeto.future.R;
import com.galmeto.kkcommon.pop.BasePopup;

public class VipQuestionPop extends BasePopup {

    private View contentView;
    private View bottomLayout;

    public VipQuestionPop(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.kk_vip_question_pop, null));
        contentView = getContentView();
        initViews();
    }

    private void initViews() {
        bottomLayout = contentView.findViewById(R.id.vip_question_bottom);
        contentView.findViewById(R.id.vip_question_root).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int[] location = new int[2];
                bottomLayout.getLocationOnScreen(location);
                // Compares the raw screen Y of the touch with the panel's top edge on screen;
                // returning false leaves the event unconsumed.
                if (motionEvent.getRawY() < location[1]) {
                    dismiss();
                }
                return false;
            }
        });
    }

}
