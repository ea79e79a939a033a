/*
 * Positions the banner's top-icons view through its bottom margin. A banner web being shown or
 * hidden picks 315 dp or 128 dp, and the mic seat layout can override that. The inMic flag is set
 * only for the two-seat layout; while it is set, setBannerWebVisible ignores web changes until
 * onMicPosChange or a room state change clears it. Margins take effect only through
 * applyBottomMargin, which the constructor never calls.
 */
package com.galmeto.meshow.room.overlay;

import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.onmic.MicTemplateManager;

public class BannerTopIconsController extends BaseRoomView {
    private static final String TAG = "r9";
    private View bannerRoot;
    private View iconsView;
    private int bannerBottomMargin;
    private boolean inMic;

    public BannerTopIconsController(View viewRoot) {
        bannerBottomMargin = AppUtil.dpToPx(133.0F);
        inMic = false;
        try {
            bannerRoot = viewRoot;
            iconsView = viewRoot.findViewById(R.id.room_banner_top_icons_ll);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRoomStateChanged(LiveRoomInfo roomInfo) {
        super.onRoomStateChanged(roomInfo);
        inMic = false;
    }

    private void applyBottomMargin() {
        if (iconsView == null) return;

        // The cast needs iconsView's parent to be a RelativeLayout; otherwise it throws
        // ClassCastException.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iconsView.getLayoutParams();
        layoutParams.bottomMargin = bannerBottomMargin;
        iconsView.setLayoutParams(layoutParams);
        iconsView.requestLayout();
    }

    public void setBannerWebVisible(boolean visible) {
        com.paytm.pgsdk.PaytmLog.debug(TAG, "onBannerWebVisible visible = " + visible + " mIsInMic = " + inMic);
        if (inMic) return;
        bannerBottomMargin = AppUtil.dpToPx(visible ? 315.0F : 128.0F);
        applyBottomMargin();
    }

    public void onMicPosChange(int micSeatNo, MicTemplateManager.Region region) {
        com.paytm.pgsdk.PaytmLog.debug(TAG, "onReqMicPosChange micPosSize = " + micSeatNo + " region = " + region);
        // Seat counts 0 and 1, and any count other than 2, all reset the margin to 128 dp and
        // leave inMic false.
        switch (micSeatNo) {
            case 0:
            case 1:
                inMic = false;
                bannerBottomMargin = AppUtil.dpToPx(128.0F);
                break;
            case 2:
                inMic = true;
                if (null != region) {
                    // Distance from the region's lower edge to the root's bottom, plus 10 dp.
                    // Example: a root 1920 px tall with a region at y 600 and height 800 gives 520
                    // px plus 10 dp.
                    bannerBottomMargin = (bannerRoot.getHeight() - region.y - region.height) + AppUtil.dpToPx(10.0F);
                } else {
                    bannerBottomMargin = AppUtil.dpToPx(315.0F);
                }
                break;
            default:
                inMic = false;
                bannerBottomMargin = AppUtil.dpToPx(128.0F);
        }
        com.paytm.pgsdk.PaytmLog.debug(TAG, "onReqMicPosChange after mDelayCashBagBottomMargin = " + bannerBottomMargin);
        applyBottomMargin();
    }

}
