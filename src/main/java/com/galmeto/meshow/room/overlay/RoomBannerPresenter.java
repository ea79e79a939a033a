/*
 * Drives a room's web banner through RoomBannerWebManager, which the constructor builds on a view
 * stub inflated inside the room view. Banner flags and action texts go to the InfoListener, and
 * banner links open as a web page unless the room is the user's own. Room changes request banners
 * for rooms of type 1 while banners are enabled. Lifecycle calls show or hide the banner and pause
 * or resume auto flip, and isHidden keeps the banner hidden after the keyboard appears until the
 * room state changes or refreshView runs. destroy releases the manager, and the banner methods do
 * nothing after that.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.RoomBannerWebManager;
import com.galmeto.meshow.room.util.RoomTextUtil;

public class RoomBannerPresenter extends BaseRoomView implements RoomEventView.LifecycleListener {

    private RoomBannerWebManager bannerManager;
    private InfoListener bannerListener;
    private Context context;
    protected long roomId;
    /**
     * Set when the keyboard shows; while true, onPause and onResume leave the banner's visibility
     * alone and only pause or resume flipping.
     */
    private boolean isHidden = false;
    /**
     * Checked only when banners are requested in onRoomChanged; changing it does not remove
     * banners already shown.
     */
    private boolean bannerEnabled = true;

    public RoomBannerPresenter(Context context, View roomView, long roomId, InfoListener bannerListener, boolean enableSupport) {
        super();
        this.context = context;
        this.roomId = roomId;
        this.bannerListener = bannerListener;
        // The room view must still hold an uninflated stub with this id; once inflated the stub is
        // replaced, so a second construction on the same view has no stub to inflate.
        View bannerStub = roomView.findViewById(R.id.stub_room_banner_view);
        View banner = ((ViewStub) bannerStub).inflate();
        bannerManager = new RoomBannerWebManager(this.context, banner, roomView,
                flag -> NullSafe.ifPresent(this.bannerListener, listener -> listener.onFlagChanged(flag))
        ) ;
        bannerManager.setJumpEnabled(enableSupport);
        bannerManager.setActionListener(action -> {
            // Null or empty action texts are dropped; the listener is copied to a local before its
            // null check.
            if (TextUtils.isEmpty(action)) return;
            InfoListener listener = this.bannerListener;
            if (listener != null) {
                listener.onInfoText(action);
            }
        });

        bannerManager.setUrlListener((url) -> {
            // roomId here is the field, so this own-room check follows later room changes.
            if (url == null || this.roomId == CommonSetting.getInstance().getUserId())
                return;
            // The url arrives untyped and is cast to String here.
            RoomTextUtil.showWebPage(this.context, ResourceUtil.getString(R.string.kk_dynamic_detail), (String) url);
        });
    }

    @Override
    public void onRoomStateChanged(LiveRoomInfo roomInfo) {
        //重置banner隐藏状态
        isHidden = false;
        if (bannerManager != null) {
            // Besides clearing the keyboard hide, a room state change resets the banner manager.
            bannerManager.reset();
        }
    }

    @Override
    public void onRoomChanged(LiveRoomInfo room) {
        if (room != null) {
            roomId = room.getRoomId();
        }
        if (bannerManager != null && room != null) {
            // Only room type 1 asks for banners, passing the room's expireTime along with the id
            // just stored.
            if (room.getRoomType() == 1 && bannerEnabled) {
                bannerManager.requestBanners(roomId, room.expireTime);
            }
        }
    }

    public void setBannerEnabled(boolean enabled) {
        bannerEnabled = enabled;
    }

    @Override
    public void destroy() {
        if (bannerManager != null) {
            bannerManager.release();
            bannerManager = null;
        }
        if (bannerListener != null) bannerListener = null;
    }

    @Override
    public void onKeyboardShown(int reason) {
        isHidden = true;
        if (bannerManager != null) bannerManager.hideBanner();
    }

    public void refreshRoomInfo(LiveRoomInfo room) {
        if (room != null) onRoomChanged(room);
    }

    @Override
    public void hideAll() {
        if (bannerManager != null) {
            bannerManager.reset();
        }
    }

    public void setBannerPosition(int maskPos) {
        if (bannerManager != null) {
            bannerManager.setFlipPaused(maskPos);
        }
    }

    public void resumeBannerAsync() {
        if (bannerManager != null) {
            // Posts hideBanner to the main thread; the null check repeats inside because destroy
            // may clear the manager before the post runs.
            runOnMainThread(() -> {
                if (bannerManager != null)
                    bannerManager.hideBanner();
            });
        }
    }

    @Override
    public void onPause() {
        if (bannerManager != null) {
            if (!isHidden) {
                bannerManager.hideBanner();
            }
            bannerManager.pauseAutoFlip();
        }
    }

    @Override
    public void onResume() {
        if (bannerManager != null) {
            if (!isHidden) {
                bannerManager.showBanner();
            }
            bannerManager.resumeAutoFlip();
        }
    }

    public void resumeBanner() {
        if (bannerManager != null)
            runOnMainThread(() -> {
                if (bannerManager != null)
                    bannerManager.showBanner();
            });
    }

    public void pauseBanner() {
        if (bannerManager != null)
            runOnMainThread(() -> {
                if (bannerManager != null)
                    bannerManager.finishHide();
            });
    }

    @Override
    public void refreshView() {
        // Clearing the keyboard hide lets the next onResume show the banner again.
        isHidden = false;
        if (bannerManager != null) {
            bannerManager.showBanner();
        }
    }
}
