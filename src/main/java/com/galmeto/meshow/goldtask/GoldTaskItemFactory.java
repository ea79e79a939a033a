/*
 * Task list page whose rows are GoldTaskHolder instances built from each item view;
 * GoldFlyLeftPage uses it.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.view.View;

public class GoldTaskItemFactory extends GoldTaskListPage {

    public GoldTaskItemFactory(Context context) {
        super(context);
    }

    @Override
    public SignInPage createTaskHolder(View itemView) {
        return new GoldTaskHolder(context, itemView);
    }

}
