/*
 * Plays gift and special-effect animations for the current room through a GiftPlayManager, which
 * the first onRoomChanged builds from the gift layout under the root view. onGiftMessage passes an
 * incoming gift event through a chain of checks (enabled, not paused, same room, storage mounted,
 * known gift, screen and view shown, supported type) before asking the manager to play an SVGA or
 * video gift. While the view is hidden or no room or manager is set yet, playSpecialEffect stores
 * its effect in pendingEffect, and onRoomChanged runs that one stored effect. Pause, resume and
 * screen changes stop or show the manager's playback, and destroy releases the manager.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.effect.GiftPlayManager;
import com.galmeto.kkcommon.shop.Car;
import com.galmeto.kkcommon.sns.parser2.MicEvent;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.MeshowSetting;
import com.galmeto.meshow.room.R;
import com.opensource.svgaplayer.SVGADrawable;

import org.cocos2dx.lib.GiftAnimationType;

public class GiftEffectHolder extends BaseRoomView implements RoomEventView.LifecycleListener {

    public static final String TAG = "tb";

	private Context context;
    private Selectable effectCallback;
    private View rootView;
    /**
     * Stays null until the first onRoomChanged builds it.
     */
    private GiftPlayManager giftPlayMgr;
    private boolean initialized;
    private long roomId;
    /**
     * Holds at most one deferred effect. A newer call replaces it, and it is cleared after it runs
     * or on destroy.
     */
    private Runnable pendingEffect;
    /**
     * Set by onPause and cleared by onResume; while it is set, gift messages are dropped.
     */
    private boolean paused = false;
    /**
     * Mirrors the last setLandscape value, and playback needs it to be true.
     */
    private boolean isShow;
    private boolean screenShown = true;
    private boolean effectEnabled = true;
    /**
     * When true, onPause and onResume leave the manager's playback as it is.
     */
    private boolean keepPlayingInBackground;

    public GiftEffectHolder(Context context, View rootView, Selectable effectCallback) {
        this.effectCallback = effectCallback;
        this.context = context;
        initialized = false;
        this.rootView = rootView;
    }

    private boolean canPlayEffect() {
        // All three must hold: the global gift-effect setting, the screen flag from setScreenShown
        // and the show flag from setLandscape.
        return MeshowSetting.getInstance().isGiftEffectEnabled() && screenShown && isShow;
    }

    private void initGiftLayout(View layout) {
        RelativeLayout giftLayout = (RelativeLayout) layout.findViewById(R.id.gift_svga_rl);

        ensureGiftManager(giftLayout);
    }

    public static GiftAnimationType toAnimationType(int type) {
        // Example: type 9 maps to SVGA, 10 to MP4, both 1 and 7 to SWF, and 5 to UNKNOWN.
        GiftAnimationType typeEnum = GiftAnimationType.UNKNOWN;
        switch (type) {
        case 3:
            typeEnum = GiftAnimationType.GIF;
            break;
        case 9:
            typeEnum = GiftAnimationType.SVGA;
            break;
        case 10:
            typeEnum = GiftAnimationType.MP4;
            break;
        case 2:
            typeEnum = GiftAnimationType.SEQUENCE;
            break;
        case 1:
        case 7:
            typeEnum = GiftAnimationType.SWF;
            break;
        case 4:
            typeEnum = GiftAnimationType.THREE_DIMENSION;
            break;
        default:
            break;
        }
        return typeEnum;
    }

    private void ensureGiftManager(RelativeLayout giftLayout) {
        // The manager is created only once; later calls keep it and ignore the layout passed in.
        if (giftPlayMgr == null) {
            giftPlayMgr = new GiftPlayManager(context, giftLayout);
        }
    }

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        Logger.logDebug(TAG, "onNewRoom mPlayEffectAfterNewRoom = " + pendingEffect);
        // A null roomInfo keeps the previous room id.
        if (roomInfo != null) {
            roomId = roomInfo.getRoomId();
        }
        // Layout init and the pending effect both run on the main thread. Init comes first so that
        // the effect can use the manager.
        runOnMainThread(() -> {
            if (initialized == false) {
                initialized = true;
                initGiftLayout(rootView);
            }
            if (pendingEffect != null) {
                pendingEffect.run();
                pendingEffect = null;
            }
        });
    }

    @Override
    public void destroy() {
        // super.destroy clears the main-handler posts, so a queued room-change task does not run
        // afterward.
        super.destroy();
        if (giftPlayMgr != null) {
            giftPlayMgr.release();
        }
        pendingEffect = null;
    }

    public void pauseGift() {
        if (giftPlayMgr != null) {
            giftPlayMgr.stopAndHidePlay();
        }
    }

    public void setScreenShown(boolean shown) {
        screenShown = shown;
        if (giftPlayMgr != null) {
            if (shown) {
                giftPlayMgr.showPlay();
            } else {
                giftPlayMgr.stopAndHidePlay();
            }
        }
    }

    public void onGiftMessage(MicEvent msg) {
        if (!effectEnabled) {
            return;
        }

        if (paused) { // 在房间页面结束后不再显示动画
            return;
        }

        int gCount = msg.getGiftCount();
        // Events from another room are dropped; while roomId is still 0, only an event carrying
        // room id 0 passes.
        if (roomId != msg.getRoomId()) {
            return;
        }
        if (!AppUtil.isExternalStorageMounted()) {
            return;
        }

        if (msg.isCarArrival()) {
            return;
        }

        boolean isNguardBuy = (msg.getGiftId() == 40000404);
        if (isNguardBuy) {
            return;
        }
        Gift gift = GiftManager.getInstance().getGift(msg.getGiftId());
        if (gift == null) {
            return;
        }
        // The effect url comes from the message, and the music url comes from the locally known
        // gift.
        String giftUrl = msg.getEffectUrl();
        String musicUrl = gift.getMusicUrl();

        if (!canPlayEffect()) {
            return;
        }
        int animationType = msg.getAnimationType();
        GiftAnimationType type = toAnimationType(animationType);
        if (giftUrl == null || type == GiftAnimationType.UNKNOWN) {
            return;
        }

        // paused is checked a second time here, after the lookups above.
        if (paused) {
            return;
        }

        // Only animation type 9 (SVGA, with music) and type 10 (video, without music) play. The
        // other mapped types pass the checks above but play nothing here.
        if (effectCallback != null && effectCallback.isReady()) {

            switch (animationType) {

                case 9:
                    giftPlayMgr.playSvgaGift(gift.getId(), gift.getVersion(), gCount, giftUrl, musicUrl);
                    break;

                case 10:
                    giftPlayMgr.playVideoGift(gift.getId(), gift.getVersion(), gCount, giftUrl);
            }
        }
    }

    public void playSpecialEffect(@NonNull Car.MediaFormat format, @NonNull String videoPath, @Nullable String musicPath, @Nullable Consumer<SVGADrawable> callback) {
        Logger.logDebug(TAG, "playSpecialEffect isScreenShown = " + screenShown + " mIsShow = " + isShow + " mGiftPlayMgr = " + giftPlayMgr + " mRoomId = " + roomId);
        // The effect is deferred while roomId is 0 or less, as it is before onRoomChanged supplies
        // a room.
        if (!screenShown || !isShow || giftPlayMgr == null || roomId <= 0) {
            // The lambda reads giftPlayMgr when it runs, not now, so it uses the manager that
            // onRoomChanged builds later.
            pendingEffect = () -> giftPlayMgr.playSpecialEffect(format, videoPath, musicPath, callback);
        } else {
            giftPlayMgr.playSpecialEffect(format, videoPath, musicPath, callback);
        }
    }

    /**
     * Plays a record animation (breakDailyRecord, breakTotalRecord, loveRecord) that
     * BreakRecordDownloader keeps, with the overlay drawn over it. The stream is the opened file,
     * which the special-effect player reads again by its path.
     */
    public void playSvga(java.io.InputStream stream, String record, Consumer overlay) {
        try {
            stream.close();
        } catch (java.io.IOException e) {
            Logger.logDebug(TAG, "playSvga close " + e);
        }
        playSpecialEffect(Car.MediaFormat.svga, com.galmeto.kkcommon.util.BreakRecordDownloader.getInstance().getRecordFile(record).getPath(), null, overlay);
    }

    public void setKeepPlaying(boolean keepPlayingOnly) {
        this.keepPlayingInBackground = keepPlayingOnly;
    }

    @Override
    public void onPause() {
        paused = true;
        // paused is set even when playback is left running, so new gift messages are still
        // dropped.
        if (!isVisible() || keepPlayingInBackground) {
            return;
        }
        if (giftPlayMgr != null) {
            giftPlayMgr.stopAndHidePlay();
        }
    }

    @Override
    public void onResume() {
        paused = false;
        if (!isVisible() || keepPlayingInBackground) {
            return;
        }

        if (giftPlayMgr != null) {
            giftPlayMgr.showPlay();
        }
    }

    @Override
    public void setLandscape(boolean isShow) {
        super.setLandscape(isShow);
        Logger.logDebug("yhw", "onShow  ** isSHow = " + isShow + " ** this = " + this);
        this.isShow = isShow;
    }

    public void setEffectEnabled(boolean effectEnabled) {
        this.effectEnabled = effectEnabled;
    }

    public void resumeGift() {
        // Unlike setScreenShown, this checks only isShow and not screenShown.
        if (giftPlayMgr != null && isShow) {
            giftPlayMgr.showPlay();
        }
    }
}
