/*
 * Base fragment for a live room screen, generic in its room controller T and room activity K. It
 * creates its controller at construction and takes the room's callbacks and the presenter's
 * lifecycle calls. Most of these it leaves empty for subclasses or forwards to a matching
 * RoomCallback method. Work that needs the view is queued with addPendingTask and run once by
 * notifyViewCreated. Room-state changes are posted to a Handler and, once roomInited is set, can
 * trigger refreshRoomData. Room id, info, type and mode all come from getRoomActivity, which
 * returns null here, so those getters give their fallbacks unless a subclass overrides it.
 */
package com.galmeto.kkcommon.room;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonRoom;
import com.galmeto.kkcommon.MessageCodeMapper;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.cfg.AppConfig;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.pop.SharePopup;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetGiftListReq;
import com.galmeto.kkcommon.sns.message.MessageBuilder;
import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ExecutableTask;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class BaseRoomFragment<T extends RoomController, K extends CommonRoom> extends Fragment implements RoomCallback, BaseKKRoomFragment {

    private static final String TAG = BaseRoomFragment.class.getSimpleName();
    /**
     * Layer that share popups are set into; while it is null, both showSharePopup and
     * showStarRankingShare return without doing anything.
     */
    public PopupLayer popupWindow;
    public T room;
    /**
     * Tasks that wait for the view; notifyViewCreated runs and removes them, so the list is empty
     * after each call.
     */
    List<ExecutableTask> pendingTasks = new ArrayList<>();
    /**
     * Set true only by notifyViewCreated and reset to false in onActivityCreated; isActive and
     * RoomFragmentManager.allViewCreated read it.
     */
    protected boolean viewCreated = false;
    /**
     * Gates reloading: room data is refreshed on room-info init or on a type change only while
     * this is true, and only setRoomInited sets it.
     */
    protected boolean roomInited;

    /**
     * Built without a Looper argument, so it is bound to the looper of the thread that constructs
     * the fragment; onRoomStateChanged runs its work there.
     */
    private Handler handler = new Handler();

    /**
     * Must be positive, because RoomFragmentManager.register throws otherwise and files the
     * fragment under typeKey of this value.
     */
    public abstract int getRoomType();

    public BaseRoomFragment() {
        // createRoom runs from the base constructor, before a subclass's own field initializers,
        // so it must not read subclass fields.
        room = createRoom();
    }

    @Override
    public void onRoomActivate() {

    }

    public abstract T createRoom();

    @Override
    public void onRoomDestroy() {
    }

    @Override
    public void onRoomReload() {
    }

    @Override
    public void onRoomUpdate() {

    }

    @Override
    public void onRoomLeave() {
        onLeaveRoom();
    }

    /** Runs when the user leaves the room. */
    protected void onLeaveRoom() {
    }

    @Override
    public void onRoomInfoInited() {
        // Room info arriving before setRoomInited(true) is not followed by a data refresh.
        if (roomInited) {
            Logger.logDebug(TAG, TAG + "on room info inted get gift data");
            refreshRoomData();
        }
    }

    @Override
    public RelativeLayout.LayoutParams adjustLayoutParams(RelativeLayout.LayoutParams lp) {
        // Builds a new full-size params object aligned to the parent top; only its margins depend
        // on the room.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // A type with flag two gets only the top margin, and room mode 2 gets neither margin,
        // filling the parent.
        if (MessageCodeMapper.hasFlagTwo(getRoomType())) {
            p.topMargin = getTopMargin();
        } else if (getRoomMode() == 2) {
        } else {
            p.topMargin = getTopMargin();
            if (getRoomType2() == 2 || getRoomType2() == 9) { // 16:9
                // The bottom margin is what is left of fallbackHeight after fixedWidth, a video
                // 9/16 of the width tall and the top margin. With fallbackHeight 1920, fixedWidth
                // 0, deviceWidth 1080 and top margin 0, that is 1920 - 0 - 607.5 - 0 = 1312.5,
                // which the cast truncates to 1312.
                p.bottomMargin = (int) (AppEnvironment.fallbackHeight - AppEnvironment.fixedWidth - AppEnvironment.deviceWidth * 9f / 16 - getTopMargin());
            } else if (getRoomType2() == 1 || getRoomType2() == 14 || getRoomType2() == 17 || getRoomType2() == 23 || getRoomType2() == 24 || getRoomType2() == 31 || getRoomType2() == 33 || getRoomType2() == 27) {
                // The same sum with a 4:3 video, 3/4 of the width tall: width 1080 gives 810, so
                // the margin is 1110 with the same other values. Room types not listed keep only
                // the top margin.
                p.bottomMargin = (int) (AppEnvironment.fallbackHeight - AppEnvironment.fixedWidth - AppEnvironment.deviceWidth * 3f / 4 - getTopMargin());
            }
        }
        return p;
    }

    public T getRoom() {
        return room;
    }

    @Override
    public void sendMessage(String message) {
        if (room != null) {
            room.onMessage(message);
        }
    }

    public int getRoomTypeFlag(int type) {
        // Masks getRoomType() with 3, keeping its low two bits: type 6 gives 2 and type 7 gives 3.
        return getRoomType() & 3;
    }

    public int getRoomTypeFlag() {
        return getRoomTypeFlag(getRoomType());
    }

    /** The source of the room that the room screen shows, 0 outside a room screen. */
    public int getRoomSource() {
        return getRoomActivity() instanceof BaseKKRoom ? ((BaseKKRoom) getRoomActivity()).getRoomSource() : 0;
    }

    public Drawable getRoomBackground() {
        // With no room activity the type is 0, which RoomBackgrounds maps to its default
        // background.
        return RoomBackgrounds.backgroundFor(getRoomType2());
    }

    public void setRoomInited(boolean flag) {
        this.roomInited = flag;
    }

    public boolean isRoomInited() {
        return roomInited;
    }

    public boolean onRoomKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view counts as not created until notifyViewCreated runs again.
        viewCreated = false;

        HashMap<Integer, Gift> gifts = GiftManager.getInstance().getGifts();
        // Preloads app data when the gift map is missing or empty, so rooms can show gifts.
        if (gifts == null || gifts.size() == 0) {
            AppUtil.preloadAppData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRoomStateChanged(final int state, boolean dismissing, long rid, final int originRoomType) {
        // The state change is handled later on the handler's thread rather than inside the
        // caller's callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // State 0 means the room is ready; any other state refreshes the screen.
                if (state == 0) {
                    onRoomReady();
                } else {
                    onRoomRefresh();
                    if (roomInited) { // room type changed
                        // Room data is reloaded only when the current type differs from
                        // originRoomType; for example, a room going from type 1 to 2 reloads,
                        // while a refresh that stays at 1 does not.
                        if (getRoomType2() != originRoomType) {
                            refreshRoomData();
                        }
                    }
                }
            }
        });
    }

    /** A game's play state in the room changed (0: none); rooms that show games take it. */
    public void onPlayStateChanged(int state, boolean selfRoom, long roomId, int gameId) {
    }

    public boolean isViewCreated() {
        return viewCreated;
    }

    @Override
    public void onOtherRoom(long rid, int roomSource, int status) {
        Logger.logVerbose("hsw", "isOtherRoom " + rid + ",rs=" + roomSource + ",st=" + status);
    }

    public void addPendingTask(ExecutableTask t) {
        pendingTasks.add(t);
    }

    public void notifyViewCreated() {
        Logger.logVerbose("roomlife", getClass().getSimpleName() + " tellParentViewCreated");
        // The flag is set before the tasks run, so a task that checks isViewCreated sees true.
        viewCreated = true;
        // The controller resumes before any queued task runs.
        getRoom().onResume();
        Iterator<ExecutableTask> iterator = pendingTasks.iterator();
        while (iterator.hasNext()) {
            iterator.next().execute();
            // Each task runs once, in the order it was added, and is removed right after it runs.
            iterator.remove();
        }
    }

    /** Opens the room's more menu; a room that has none leaves the screen as it is. */
    public void showMoreMenu() {
    }

    @Override
    public void showSharePopup(int shareGuide, String photo) {
        // There is nothing to show without a popup layer or without room info.
        if (popupWindow == null || getRoomActivity().getRoomInfo() == null) {
            return;
        }
        // Avoids replacing a share popup that is already showing.
        if (popupWindow != null && popupWindow.isShowing() && popupWindow.getContent() instanceof SharePopup) {
            return;
        }
        SharePopup sharePopup;
        if (shareGuide == 2) {
            sharePopup = new SharePopup(getRoomActivity(), getRoomActivity().getRoomInfo(), 1);
        } else {
            sharePopup = new SharePopup(getRoomActivity(), getRoomActivity().getRoomInfo(), 1);
        }
        sharePopup.setFriendsEnabled(true);
        // A click outside dismisses the layer, hiding calls onPopupShare, and showing reports an
        // event and then calls onPopupReport, which subclasses can override.
        sharePopup.setExternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        sharePopup.setOnHideListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPopupShare();
            }
        });
        sharePopup.setOnShowListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportEvent(getRoomActivity(), "21", "2116");
                onPopupReport();
            }
        });
        popupWindow.setContent(sharePopup);
        popupWindow.setHeader(EventReporter.getEventCode("300"), "21", getRoomActivity());
        popupWindow.setGravity(Gravity.BOTTOM);
    }

    protected void onPopupReport() {

    }

    protected void onPopupShare() {

    }

    public abstract MessageListener createRoomAdapter();

    protected abstract void onRoomReady();

    @Override
    public void showStarRankingShare() {
        if (popupWindow == null || getRoomActivity().getRoomInfo() == null) {
            return;
        }
        if (popupWindow != null && popupWindow.isShowing() && popupWindow.getContent() instanceof SharePopup) {
            return;
        }
        // Image and link come from the app config; the title comes from a string resource.
        AppConfig config = AppConfigManager.getInstance().getAppConfig();
        String title = getContext().getString(R.string.kk_share_in_star_ranking_content);

        String img = config.starRankingShareImgUrl;
        String url = config.starRankingShareUrl;

        SharePopup sharePopup = new SharePopup(getRoomActivity(), "", title, url, img, getRoomId());
        sharePopup.setExternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        sharePopup.setOnHideListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPopupShare();
            }
        });
        sharePopup.setOnShowListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportEvent(getRoomActivity(), "21", "2116");
                onPopupReport();
            }
        });
        popupWindow.setContent(sharePopup);
        popupWindow.setGravity(Gravity.BOTTOM);
    }

    protected abstract void onRoomRefresh();

    public void refreshRoomData() {
        // Asks the room over its controller for room info and the gift list, then also fetches the
        // gift list by an HTTP request.
        getRoom().onMessage(MessageBuilder.createRoomInfoRequest());
        getRoom().onMessage(MessageBuilder.createGiftListRequest());
        RequestDispatcher.getInstance().submit(new GetGiftListReq(getContext(), null));
    }

    public String getString2(int str) {
        return ResourceUtil.getString(str);
    }

    public View getRoomContainer() {
        // Finds the view by the id the room activity gives for its fragment container.
        return getRoomActivity().findViewById(getRoomActivity().getFragmentContainerId());
    }

    public K getRoomActivity() {
        return null;
    }

    public long getRoomId() {
        // The room id is 0 when there is no room activity; the info, type and mode getters below
        // fall back to null, 0 and 0 in the same way.
        if (getRoomActivity() != null) {
            return getRoomActivity().getRoomId();
        }
        return 0;
    }

    public LiveRoomInfo getRoomInfo() {
        if (getRoomActivity() != null) {
            return getRoomActivity().getRoomInfo();
        }
        return null;
    }

    public int getRoomType2() {
        if (getRoomActivity() != null) {
            return getRoomActivity().getRoomType();
        }
        return 0;
    }

    public int getRoomMode() {
        if (getRoomActivity() != null) {
            return getRoomActivity().getRoomMode();
        }
        return 0;
    }

    protected int getTopMargin() {
        // Subclasses override this to push content below a top bar; adjustLayoutParams and
        // getTopSpace use it.
        return 0;
    }

    public void onPageChanged(int prev, int current) {

    }

    public void onVisibilityChanged(boolean visible) {
    }

    public void onUserVisibilityChanged(boolean visible) {
    }

    /** The room's fragment shows on screen now. */
    public boolean isRoomVisible() {
        return isVisible();
    }


    // ---- the room's other callbacks, with the base behaviour that subclasses override

    @Override
    public void onRoomStart() {
    }

    @Override
    public void onRoomResume() {
    }

    @Override
    public void onRoomBackground() {
    }

    @Override
    public void onRoomIntent(Intent intent, boolean sameRoomId) {
    }

    @Override
    public void onRoomStop() {
    }

    @Override
    public void onRoomIdChanged(long newRoomId) {
    }

    /** Takes no back press by default. */
    @Override
    public boolean handleBackPressed(boolean intercept) {
        return false;
    }

    @Override
    public void onRoomNetworkChanged() {
    }

    @Override
    public void onRoomTypeChanged(int prevRoomType) {
    }

    @Override
    public void onRoomShow() {
    }

    @Override
    public void onRoomHide() {
    }

    @Override
    public void onRoomHidden() {
    }

    @Override
    public int getRoomFlag() {
        // Same value as getRoomTypeFlag(), the low two bits of getRoomType().
        return getRoomTypeFlag(getRoomType());
    }

    @Override
    public int getTopSpace() {
        return getTopMargin();
    }

    // ---- what the room activity's presenter tells each fragment (RoomLifecycleCallback)

    /** Lets the presenter, in another package, run onRoomReady. */
    public void notifyRoomReady() {
        onRoomReady();
    }

    public void onRoomChanged(int source, boolean flag, long roomId, int type) {
        // Goes through onRoomStateChanged, so this call is also posted to the handler.
        onRoomStateChanged(source, flag, roomId, type);
    }

    public void onNewIntent(Intent intent, boolean destroySocket) {
        onRoomIntent(intent, destroySocket);
    }

    public boolean handleBack(boolean setBtnClicked) {
        return handleBackPressed(setBtnClicked);
    }

    public void onBackPressed() {
    }

    public void onUserChanged(long userId) {
    }

    public void onPageSelected(int position) {
    }

    public void onRoomDataChanged() {
        // The presenter's data-change call, onRoomPause and onNetworkLost below reach subclasses
        // through the matching RoomCallback hooks.
        onRoomUpdate();
    }

    public void onRoomPause() {
        onRoomBackground();
    }

    public void onRoomFinish() {
    }

    public void onProgramChanged() {
    }

    public void onRoomModeChanged(int mode, long fromRoomId, long toRoomId, int roomSource) {
    }

    public void onRoomRedirect(long roomId, int roomSource, int screenType) {
    }

    public void onLiveHall(int hallFlag, String liveHall) {
    }

    public void onResume2Diff() {
    }

    public void onSocketUrlStart() {
    }

    public void onSocketUrlFailed(long errCode) {
    }

    public void onSocketConnecting() {
    }

    public void onNetworkLost() {
        onRoomNetworkChanged();
    }

    public void onNetError() {
    }

    public void onError(int code, String msg) {
    }

    public void applyImmersiveLayout() {
    }

    public void onPlayerPrepared() {
    }

    public void onBufferingUpdate(int percent) {
    }

    public void onStreamGot() {
    }

    public void onPlayError() {
    }

    public RelativeLayout.LayoutParams getVideoLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        // Video layout uses the same margins that adjustLayoutParams computes for the fragment.
        return adjustLayoutParams(layoutParams);
    }

    /**
     * The stream level the room plays at. The room's presenter falls back to 7 where no fragment
     * answers; a fragment gives the same unless it overrides this.
     */
    public int getVideoLevel() {
        return 7;
    }

    /** The decode level the room plays with: 1, the presenter's fallback, unless overridden. */
    public int getVideoDecodeLevel() {
        return 1;
    }

    public void onShownChanged(boolean shown) {
        // Forwards to onVisibilityChanged, which is empty unless overridden.
        onVisibilityChanged(shown);
    }

    /**
     * The room's screen flags, as BaseKKRoom.applyFragment and RoomErrorHandler read them: 1 a
     * portrait room, 3 a landscape one (a fragment whose type has flag two, the landscape slot).
     */
    public int getRoomFlags(int type) {
        return MessageCodeMapper.hasFlagTwo(getRoomTypeFlag(type)) ? 3 : getRoomTypeFlag(type);
    }

    /** Whether the fragment is attached and its view made. */
    public boolean isActive() {
        return isAdded() && viewCreated;
    }

}
