/*
 * Reads the reported user's id, nickname and report tag from the launching intent and at once
 * shows a bottom menu of four reasons. Each reason's listener sends one UserReportReq through
 * RequestDispatcher and then dismisses the menu. The dismiss listener finishes the activity, so
 * the menu is all the screen there is.
 */
package com.galmeto.meshow.userreport;

import android.os.Bundle;
import android.view.View;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.UserReportReq;
import com.galmeto.kkcommon.struct.FeedItem;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.BottomMenuDialog;
import com.galmeto.meshow.R;

/**
 * Reports a user. The callers hand in the reported user's id and nickname and the report tag (the
 * place the report comes from: 4 a private chat, 5 a profile); the user picks a reason (1 to 4) and
 * the report is sent. The screen closes when the menu goes away.
 */
public class UserReport extends BaseActivity {

    private static final String TAG = "UserReport";

    public static final String EXTRA_TO_USER_ID = "com.galmeto.meshow.room.UserReport.toUserId";
    public static final String EXTRA_TO_USER_NAME = "com.galmeto.meshow.room.UserReport.toUserName";
    public static final String EXTRA_REPORT_TAG = "com.galmeto.meshow.room.UserReport.reportTag";

    private long toUserId;
    private String toUserName;
    private int reportTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing id or tag reads as 0 and a missing name as null; the menu is still shown and
        // the report still sent with those values.
        toUserId = getIntent().getLongExtra(EXTRA_TO_USER_ID, 0);
        toUserName = getIntent().getStringExtra(EXTRA_TO_USER_NAME);
        reportTag = getIntent().getIntExtra(EXTRA_REPORT_TAG, 0);
        Logger.logDebug(TAG, "report user " + toUserId + " tag " + reportTag);
        showReasons();
    }

    private void showReasons() {
        BottomMenuDialog dialog = new BottomMenuDialog(this);
        dialog.addItem(R.string.kk_user_report_red, reasonListener(dialog, 1));
        dialog.addItem(R.string.kk_user_report_yellow, reasonListener(dialog, 2));
        dialog.addItem(R.string.kk_user_report_green, reasonListener(dialog, 3));
        dialog.addItem(R.string.kk_user_report_other, reasonListener(dialog, 4));
        // A pick dismisses the menu too, so picking a reason also closes the screen.
        dialog.setDismissListener(d -> finish());
        dialog.prepare();
        dialog.show();
    }

    private View.OnClickListener reasonListener(BottomMenuDialog dialog, int reportType) {
        return view -> {
            // send runs before dismiss, so the request is submitted before finish; the callback
            // uses the application context, so the success toast can still appear after the
            // activity is gone.
            send(reportType);
            dialog.dismiss();
        };
    }

    private void send(int reportType) {
        FeedItem item = new FeedItem();
        // FeedItem serves as the request body: type carries the report tag and level the reason,
        // e.g. a report from a profile with the first reason picked sends type 5, level 1.
        item.setType(reportTag);
        item.setUserId(toUserId);
        item.setNickname(toUserName);
        item.setLevel(reportType);
        RequestDispatcher.getInstance().submit(new UserReportReq(result -> {
            // Only success gives feedback; a failed result is dropped without any message.
            if (result.isSuccess()) {
                AppUtil.showToastByResId(getApplicationContext(), R.string.kk_user_report_success);
            }
        }, item));
    }
}
