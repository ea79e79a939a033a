/*
 * Manages the sticker overlay for a room. Its layout is inflated from a stub on the first sticker
 * selection made while visible, and the PasterView built on it shows the chosen stickers. Hiding,
 * or a room state change while visible, refreshes that view on the main thread, and destroy
 * releases it. Every use goes through NullSafe, so these calls do nothing before initialization.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;

import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.PasterInfo;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;

public class PasterPresenter extends BaseRoomView implements RoomEventView.VisibilityListener {
    public final static String TAG= "pa";
    protected Context context;
    protected View rootView;

    protected PasterView presenter; // 贴纸视图管理器
    protected View pasterRoot; // 贴纸视图根布局

    public PasterPresenter(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
        runOnMainThread(() -> {
            NullSafe.ifPresent(presenter, PasterView::refresh);
        });
    }

    @Override
    public void onRoomStateChanged(LiveRoomInfo roomInfo) {
        super.onRoomStateChanged(roomInfo);
        // State changes are ignored while not visible, so no refresh is posted.
        if (!isVisible()) return ;
        runOnMainThread(() -> {
            NullSafe.ifPresent(presenter, PasterView::refresh);
        });
    }

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        if (!isVisible()) return;
    }

    protected void ensureInitialized() {
        if (!isVisible()) return;
        // 初始化贴纸功能视图
        if(pasterRoot == null){
            ViewStub pasterStub = (ViewStub) rootView.findViewById(R.id.stub_paster_view);
            pasterStub.inflate();
            // The root is looked up again from rootView because the inflated layout replaces the
            // stub in the hierarchy.
            pasterRoot = rootView.findViewById(R.id.paster_root);
            presenter = getOrCreatePresenter();
            com.paytm.pgsdk.PaytmLog.debug(TAG, "checkInit init end");
        }
    }

    @Override
    public void hideAll() {

    }

    @Override
    public void destroy() {
        NullSafe.ifPresent(presenter, PasterView::release);
    }

    protected PasterView getOrCreatePresenter() {
        // Returns null until both context and pasterRoot are set; callers tolerate that through
        // NullSafe.
        if (presenter == null && context != null && pasterRoot != null) {
            presenter = new PasterView(context, pasterRoot);
        }
        return presenter;
    }

    public void onPasterSelected(final ArrayList<PasterInfo> pasterInfos) {
        // Visibility is checked here on the calling thread, and again inside ensureInitialized on
        // the main thread.
        if (!isVisible()) return ;
        com.paytm.pgsdk.PaytmLog.debug(TAG, "onPasterSelect pasterInfos = " + pasterInfos);
        runOnMainThread(() -> {
            ensureInitialized();
            NullSafe.ifPresent(presenter, v -> v.showPasters(pasterInfos));
        });
    }
}
