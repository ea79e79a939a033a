/*
 * Fills two hooks of SignInPage for the gold-task style: createAdapter returns a
 * GoldTaskSignInPage built on the inherited context, and setBodyLayout gives a non-null body the
 * kk_ffffff colour resource as its background.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.meshow.room.R;

/**
 * 金币任务活动风格 Holder
 * Gold task activity style holder.
 */
public class GoldTaskHolder extends SignInPage {

    public GoldTaskHolder(Context context, View baseUI) {
        super(context, baseUI);
    }

    @Override
    protected SignInAdapter createAdapter() {
        return new GoldTaskSignInPage(context);
    }


    @Override
    protected void setBodyLayout(RelativeLayout body) {
        if(null != body) {
            body.setBackgroundResource(R.color.kk_ffffff);
        }
    }

}
