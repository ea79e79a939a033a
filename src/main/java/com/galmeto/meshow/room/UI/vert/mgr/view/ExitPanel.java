/*
 * Handles the exit tap for toolbar presenters by choosing between leaving, the exit guide and a
 * three-button follow prompt. bindView is the entry point: it runs the base bind, fills this
 * class's rootView and presenter, then rebinds btn_exit. exitRoom reads the current user's guide
 * record. A recent record behaves like the base panel. An older one offers the guide when the
 * followed check passes, the follow prompt for non-guests, and otherwise leaves. The prompt's
 * buttons are follow then leave, leave, or stay.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.ConfirmDialog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.ToolbarBase;
import com.galmeto.meshow.room.guide.UserGuideDbHelper;
import com.galmeto.meshow.room.struct.TimedCount;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * Exit panel that can offer a follow dialog before leaving. It keeps its own rootView and
 * presenter because the base class fields are private.
 */
public class ExitPanel<T extends ToolbarBase> extends BaseExitPanel<T> {
    private View rootView;
    private T presenter;
    /**
     * Kept so that a request made while the dialog is still showing is ignored instead of opening
     * a second one.
     */
    private ConfirmDialog followDialog = null;


    /**
     * Uses its presenter parameter, which onShow fills from the field set in bindView.
     */
    private void showFollowDialog(Context context, T presenter) {
        if (followDialog == null || !followDialog.isShowing()) {
            followDialog = new ConfirmDialog(context);

            followDialog.setMessage(R.string.kk_follow_tip);

            // Follow calls onFollowClick and then onHide, so the user follows and then leaves.
            // Each button also reports its own event code.
            followDialog.setPositiveButton(R.string.kk_follow, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    presenter.onFollowClick();
                    presenter.onHide();
                    EventReporter.report("326", "32601");
                }
            });

            // Leaves without following.
            followDialog.setNeutralButton(R.string.kk_leave_showroom, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    presenter.onHide();
                    EventReporter.report("326", "32602");
                }
            });
            // Only dismisses, so the user stays in the room.
            followDialog.setNegativeButton(R.string.kk_Cancel_, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    EventReporter.report("326", "32603");
                }
            });
            followDialog.setCancelable(false);
            // The dialog is built and shown only after all three buttons and the cancelable flag
            // are set.
            followDialog.create().show();
        }

    }

    @Override
    public boolean hideGuide() {
        return super.hideGuide();
    }

    @Override
    public void onShow() {
        super.onShow();
        // rootView here is this class's field from bindView, so calling onShow before bindView
        // throws on a null rootView.
        showFollowDialog(rootView.getContext(), presenter);
    }



    @Override
    public void exitRoom() {
        UserGuideDbHelper dbHelper = UserGuideDbHelper.getInstance(rootView.getContext());
        long userId = dbHelper.getCurrentUserId();
        TimedCount timedCount = dbHelper.queryGuide(userId);
        // isFollowed is checked against the current user id taken from the guide database.
        boolean local = LocalSettings.getInstance().isFollowed(userId);
        if (timedCount != null) {
            // Example: a record 240000 ms old is under 300000, so this branch matches the base
            // class. At 360000 ms the later branches decide.
            if ((System.currentTimeMillis() - timedCount.time) < 5 * 60 * 1000) {
                boolean showExitGuide = LocalSettings.getInstance().isShowExitLiveRoomGuide();
                if (showExitGuide) {
                    showGuide(rootView.getContext(), (RelativeLayout) rootView);
                } else presenter.onHide();
            } else if (local) {
                boolean showExitGuide = LocalSettings.getInstance().isShowExitLiveRoomGuide();
                if (showExitGuide) {
                    showGuide(rootView.getContext(), (RelativeLayout) rootView);
                } else presenter.onHide();
            } else if (!(LocalSettings.getInstance().isGuest())) {
                onShow();
            } else {
                presenter.onHide();
            }
        } else {
            // With no guide record at all, every prompt is skipped and the user leaves.
            presenter.onHide();
        }
    }

    /**
     * Must be used instead of bind. bind alone leaves this class's rootView and presenter null,
     * and the overridden exitRoom and onShow read them.
     */
    public void bindView(final View view, final T presenter) {
        super.bind(view, presenter);
        rootView = view;
        this.presenter = presenter;
        // Replaces the listener the base bind set. Both call the same overridden exitRoom.
        final View exit = view.findViewById(R.id.btn_exit);
        if (exit != null) {
            exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    exitRoom();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }
}
