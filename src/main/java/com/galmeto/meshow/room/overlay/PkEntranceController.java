/*
 * Keeps the entrance view's top margin in portrait. The margin is 83 dp by default and after each
 * room state change, or 10 dp below the rank bar once the bar's bottom edge is reported. Every
 * change is written through applyTopMargin, which posts to the main thread. In landscape, both the
 * update and the layout write are skipped.
 */
package com.galmeto.meshow.room.overlay;

import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.R;

public class PkEntranceController extends BaseRoomView {
    private static final String TAG = "qb";
    private int entranceTopMargin;
    private View entranceView;

    public PkEntranceController(View viewRoot) {
        entranceTopMargin = AppUtil.dpToPx(83.0F);
        if (viewRoot != null) {
            entranceView = viewRoot.findViewById(R.id.room_entrance_ll);
        }
    }

    @Override
    public void onRoomStateChanged(LiveRoomInfo roomInfo) {
        super.onRoomStateChanged(roomInfo);
        resetTopMargin();
    }

    private void applyTopMargin() {
        runOnMainThread(() -> {
            // Orientation is checked again when the posted work runs, since it may have changed
            // after posting. Missing layout params are skipped.
            if (null != entranceView && !KKCommonApplication.getInstance().isLandscape()) {
                com.paytm.pgsdk.PaytmLog.debug(TAG, "refreshPkEntranceLocation  mEntranceTopMargin = " + entranceTopMargin);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) entranceView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.topMargin = entranceTopMargin;
                    entranceView.setLayoutParams(layoutParams);
                }
            }
        });
    }

    public void onRankBarShown(int top2lineBottom) {
        com.paytm.pgsdk.PaytmLog.debug(TAG, "onStartRankBarShown  top2lineBottom = " + top2lineBottom);
        // A bottom of 0 or less is ignored. Example: 300 px gives a margin of 300 px plus 10 dp.
        if (top2lineBottom > 0 && !KKCommonApplication.getInstance().isLandscape()) {
            entranceTopMargin = top2lineBottom + AppUtil.dpToPx(10.0F);
            applyTopMargin();
        }
    }

    public void resetTopMargin() {
        com.paytm.pgsdk.PaytmLog.debug(TAG, "resetPkEntranceTopMargin  ");
        if (KKCommonApplication.getInstance().isLandscape()) {
            return;
        }
        entranceTopMargin = AppUtil.dpToPx(83.0F);
        applyTopMargin();
    }
}
