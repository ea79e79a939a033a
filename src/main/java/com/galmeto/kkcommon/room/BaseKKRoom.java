/*
 * Runs a live room screen as an abstract activity that ties a video player, a room socket and a
 * set of room fragments to one room id, room source and screen type. onCreate reads those values
 * from the extras, builds the fragment for the source, sets up the video view and socket, requests
 * the stream URL and adds the fragments after a delay based on the device tier. onNewIntent reuses
 * the same activity for another room and rebuilds only what changed. Socket and player replies,
 * network changes and server messages meet in one main-thread Handler, which paces reconnect
 * attempts and shows the network error dialog when they run out. With the default server, leaving
 * the room sends the task to the back instead of finishing it.
 */
package com.galmeto.kkcommon.room;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentTransaction;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonRoom;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.MessageCodeMapper;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.RoomTypeUtil;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.cfg.AppSettings;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.exception.MustOverrideException;
import com.galmeto.kkcommon.ijkplayer.services.MediaPlayerService;
import com.galmeto.kkcommon.ijkplayer.widget.media.IjkVideoView;
import com.galmeto.kkcommon.okhttp.bean.RoomSocketRes;
import com.galmeto.kkcommon.room.audio.AudioFocusManager;
import com.galmeto.kkcommon.room.presenter.RoomFragmentBroadcaster;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RequestTask;
import com.galmeto.kkcommon.sns.message.MessageBuilder;
import com.galmeto.kkcommon.sns.message.MessageListener;
import com.galmeto.kkcommon.sns.message.SocketConnection;
import com.galmeto.kkcommon.sns.message.SocketListenerWrapper;
import com.galmeto.kkcommon.sns.message.SocketManager;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.surface.ConnectionManager;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EnterFromTracker;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.RoomFilterConfig;
import com.galmeto.kkcommon.util.RoomStateMonitor;
import com.galmeto.kkcommon.util.StatsUtil;
import com.galmeto.kkcommon.video.RoomUrlManager;
import com.galmeto.kkcommon.video.VideoManager;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclasses supply the layout ids and the fragment for each room source and screen type. This
 * class keeps the room identity, moves the fragments between shown and hidden, and handles the
 * room-wide replies it receives as a registered Callback2 listener.
 */
public abstract class BaseKKRoom extends CommonRoom<RoomCallback> implements Callback2<ResponseParser> {

    private final static String TAG = BaseKKRoom.class.getSimpleName();

    /**
     * Number of reconnect attempts reConnect makes before it gives up and shows the network error
     * dialog. The count starts again when a stream arrives or a new intent comes in.
     */
    private static final int INFINITY_COUNT = 3;
    /**
     * Last value from AppUtil.getNetworkType, refreshed in onStart and onNewIntent. The
     * connectivity receiver compares each broadcast with it to spot drops and changes.
     */
    private int lastNetState = 0;
    /**
     * Attempts made since the last success. reConnect raises it, and onStreamGot, onStart and
     * onNewIntent set it back to 0.
     */
    private int reconnectCount = 0;
    /**
     * Fires 10 s after a network loss, or 5 s after a reconnect attempt. If isShake is still set
     * by then, the error dialog appears.
     */
    private static final int MSG_RECONNECT = 1;
    /**
     * Posted by postReconnect with a 200 ms delay. WeakRoomHandler then runs reConnect.
     */
    private static final int MSG_SWITCH_SOCKET_URL_SUCCESS = 2;
    /**
     * Milliseconds from startTime to the first stream, set in onStreamGot. 0 means no stream yet,
     * and onResult2 sets -1 for an offline room.
     */
    protected long streamCost;
    /**
     * Milliseconds from startTime until the socket reported onConnected. It stays 0 until then.
     */
    protected long socketConnectCost;
    private View mRootView;
    /**
     * Anonymous RoomFragmentBroadcaster built in onCreate. It forwards room events to the current
     * fragment, and most callers check it for null because it is not yet built during the early
     * part of onCreate.
     */
    RoomLifecycleCallback presenter;
    private boolean vertGame;
    private boolean gameRoom;
    private ImageView mBackgroundImageView;
    private View mPkBackgroundView;
    private BroadcastReceiver myReceiver;
    private IjkVideoView videoView;
    private FragmentTransaction fragmentTransaction;
    /**
     * Room type of the fragment being shown. It stays -1 until applyFragment or showRoomFragment
     * sets it, and its bit 2 picks which fragment key is visible.
     */
    private int currentFragmentId = -1;
    private long startTime;
    private long roomId;
    private long userId;

    private String enterFrom;

    /**
     * Starts at the app-wide server type. parseIntent replaces it with the extra or a filter
     * override, and goFinish sets it to -1.
     */
    private int roomSource = AppSettings.serverType;

    /**
     * Screen type that createFragment and the surface binding use. It starts at 2 and parseIntent
     * can change it.
     */
    protected int screenType = 2;

    private LiveRoomInfo roomInfo;

    private int fromType;

    /**
     * Posts and handles MSG_RECONNECT and MSG_SWITCH_SOCKET_URL_SUCCESS. onStart rebuilds it if it
     * is null.
     */
    private Handler mHandler = new WeakRoomHandler(this);
    /**
     * Key returned when this activity registered with CallbackManager. It is null whenever the
     * room is not registered, so unregistering happens at most once per registration.
     */
    private String registerKey;

    /**
     * Last mode from a room-mode message. 0 turns on offline playback, and onBackPressed then
     * leaves at once through goFinish. Because the field starts at 0, pressing back before any
     * mode message arrives also takes that path.
     */
    private int roomMode;
    /**
     * Set in the socket's onConnected and cleared when a connect starts or the room changes.
     * goBack reads it to decide whether to release the socket and player.
     */
    private boolean socketConnected = false;

    /**
     * Marks a network loss that is still waiting to recover. Recovery clears it and reconnects,
     * and if it is still set when MSG_RECONNECT fires, the error dialog appears.
     */
    private boolean isShake = false;

    private Dialog errorDialog;

    /**
     * Adds the room fragments once. It sets itself to null after running, so the delayed call
     * posted in onCreate does nothing if it already ran.
     */
    Runnable showFragmentTask = new Runnable() {
        @Override
        public void run() {
            Logger.logVerbose(TAG, "room time node fragment create start " + System.currentTimeMillis() % 100000);
            showRoomFragments();
            showFragmentTask = null;
        }
    };

    /**
     * Starts a fresh transaction and stores it in fragmentTransaction. Helpers such as
     * commitFragments and the visitors then work on that shared field, so each use must begin with
     * this call.
     */
    private FragmentTransaction newFragmentTransaction() {
        return fragmentTransaction = getSupportFragmentManager().beginTransaction();
    }

    /**
     * True for every room source except 13, 14, 16, 17 and the types RoomTypeUtil flags as
     * special. Only these normal rooms wait the tier-based delay before the fragments are added.
     */
    private boolean isNormalRoom() {
        return roomSource != 13 && !RoomTypeUtil.isSpecialRoomType(roomSource) &&
                roomSource != 14 && roomSource != 17 &&
                roomSource != 16;
    }

    private void commitFragments() {
        Logger.logVerbose(TAG, "transaction commit soon!");
        // Allowing state loss lets the commit go through after onSaveInstanceState, for example
        // when a delayed task runs while the room is in the background.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Removes the fragments queued in fragmentList, adds every registered fragment that is not yet
     * marked as added, and shows the current one. Each queued fragment is removed in its own
     * committed transaction, and its added-state is cleared so a fragment of that room type can be
     * added again.
     */
    private void showRoomFragments() {
        for (Iterator<BaseRoomFragment> iterator = RoomFragmentManager.getInstance().fragmentList.iterator(); iterator.hasNext(); ) {
            BaseRoomFragment fragment = iterator.next();
            newFragmentTransaction().remove(fragment);
            commitFragments();
            RoomFragmentManager.getInstance().clearStateOf(fragment.getRoomType());
            // Removing through the iterator keeps the loop valid while it drains the list.
            iterator.remove();
        }

        newFragmentTransaction();
        // All additions share one transaction. markState stops a second call from adding the same
        // fragment twice.
        RoomFragmentManager.getInstance().forEach((valueEnum, fragment) -> {
            if (!RoomFragmentManager.getInstance().getState(valueEnum)) {
                fragmentTransaction.add(getFragmentContainerId(), fragment);
                RoomFragmentManager.getInstance().markState(valueEnum);
            }
        });
        commitFragments();

        Logger.logVerbose(TAG, "room time node show fragment " + System.currentTimeMillis() % 100000);

        showRoomFragment(currentFragmentId);
    }

    /**
     * Registers a new fragment for its room type after moving aside any fragment already
     * registered for that type. It then applies the new fragment's orientation and current type.
     */
    private void addFragment(BaseRoomFragment fragment) {
        if (RoomFragmentManager.getInstance().contains(fragment.getRoomType())) {
            detachFragment(fragment);
        }
        Logger.logVerbose(TAG, "fragment count =" + RoomFragmentManager.getInstance().size());
        RoomFragmentManager.getInstance().register(fragment);
        applyFragment(fragment);
    }

    public abstract BaseRoomFragment createFragment(int roomSource, int screenType);

    /**
     * Asks the subclass for the fragment of the current source and screen type. It registers that
     * fragment when the manager is not already of its type or when roomChanged is true. Otherwise
     * only the new fragment's orientation is applied and the instance is not kept. The return
     * value tells onNewIntent whether to rebuild every fragment or only show the current one.
     */
    private boolean changeRoomSource(boolean roomChanged) {
        Logger.logVerbose(TAG, "roomSourceChange " + roomChanged);
        BaseRoomFragment fragment = createFragment(getRoomSource(), screenType);
        boolean newCreated;

        if (!RoomFragmentManager.getInstance().isType(fragment.getRoomType()) || roomChanged) {
            newCreated = true;
            addFragment(fragment);
        } else {
            applyFragment(fragment);
            newCreated = false;
        }
        return newCreated;
    }

    /**
     * Needs the fragment at currentFragmentId, so changeRoomSource must run first. Both levels
     * must be non-zero: a subclass fragment that returns 0 from either getter stops room creation
     * with MustOverrideException.
     */
    private void initVideoView() {
        videoView = (IjkVideoView) findViewById(getVideoViewId());
        // Stays invisible until playback makes it visible, for example through showVideoView.
        videoView.setVisibility(View.INVISIBLE);
        int videoDecodeLevel = RoomFragmentManager.getInstance().getFragment(currentFragmentId).getVideoDecodeLevel();
        if (videoDecodeLevel == 0) {
            throw new MustOverrideException("getVideoDecodeLevel()", "SonFragment");
        }
        int videoLevel = RoomFragmentManager.getInstance().getFragment(currentFragmentId).getVideoLevel();
        if (videoLevel == 0) {
            throw new MustOverrideException("getVideoLevel()", "SonFragment");
        }
        VideoManager.getInstance().setupRoom(videoView, videoDecodeLevel, videoLevel, roomId, roomSource);
        initPlayerCallbacks();
    }

    /**
     * Sets up the room cache and socket pull, then hooks connection success.
     */
    private void initSocket() {
        RoomDataCache.init();
        SocketManager.pull();
        SocketManager manager = SocketManager.getInstance();
        manager.setConnectCallback(new SocketConnection.ConnectCallback() {
            // On connect, records socketConnectCost, tries the time report, sends the enter-room
            // message and then resets the room state.
            @Override
            public void onConnected() {
                socketConnected = true;
                socketConnectCost = System.currentTimeMillis() - startTime;
                reportRoomTime();
                sendRoomMessage(MessageBuilder.getEnterRoomMessage());
                resetRoomState();
            }
        });

        // MessageFilter is added as a listener, so it sees every message the socket manager
        // delivers to its listeners.
        manager.addListener(new MessageFilter());
    }

    protected abstract int getRootViewId();

    /** The id of the room's IjkVideoView in its layout. */
    protected abstract int getVideoViewId();

    @Override
    protected void onStart() {
        Logger.logDebug("lll", "=====>roomLife onStart");
        super.onStart();
        if (mHandler == null) {
            mHandler = new WeakRoomHandler(this);
        }
        lastNetState = AppUtil.getNetworkType(this);
        reconnectCount = 0;
        isShake = false;
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }
        if (myReceiver == null) {
            myReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        int curState = AppUtil.getNetworkType(BaseKKRoom.this);
                        Logger.logDebug("llll", "on netWork change state before : " + lastNetState + " ,after : " + curState +
                                " socketState = " + socketConnected + " ,isShake :" + isShake);
                        // Any drop in the numeric network type, for example from 2 to 1, shows the
                        // unstable-network toast.
                        if (curState - lastNetState < 0) {
                            AppUtil.showToastResId(R.string.kk_live_room_net_state_shake);
                        }
                        // State 2 or 1 counts as connected. If a loss was pending, the 10 s timer
                        // is cancelled and a reconnect is posted. State 2 also shows a second
                        // toast.
                        if (curState == 2) {
                            lastNetState = curState;
                            if (isShake) {
                                mHandler.removeMessages(BaseKKRoom.MSG_RECONNECT);
                                isShake = false;
                                postReconnect();
                            }
                            AppUtil.showToastByResId(KKCommonApplication.getInstance(), R.string.kk_live_room_net_state_mobile);
                        } else if (curState == 1) {
                            lastNetState = curState;
                            if (isShake) {
                                mHandler.removeMessages(BaseKKRoom.MSG_RECONNECT);
                                isShake = false;
                                postReconnect();
                            }
                        } else if (curState == 0 || curState - lastNetState != 0) {
                            if (mHandler.hasMessages(MSG_RECONNECT)) {
                                return;
                            }
                            lastNetState = curState;
                            mHandler.removeMessages(BaseKKRoom.MSG_RECONNECT);
                            isShake = true;
                            if (presenter != null) {
                                presenter.onNetworkLost();
                            }
                            mHandler.sendMessageDelayed(mHandler.obtainMessage(BaseKKRoom.MSG_RECONNECT), 10 * 1000);
                        }
                    }
                }
            };
        }

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(myReceiver, mFilter);
    }

    @Override
    protected void onStop() {
        Logger.logDebug("llll", "=====>roomLife onStop");
        super.onStop();
        unregisterReceiver(myReceiver);
        if (mHandler.hasMessages(MSG_RECONNECT)) {
            mHandler.removeMessages(MSG_RECONNECT);
        }
        if (mHandler.hasMessages(MSG_SWITCH_SOCKET_URL_SUCCESS)) {
            mHandler.removeMessages(MSG_SWITCH_SOCKET_URL_SUCCESS);
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    /**
     * Keeps only a weak reference to the room, so a queued message does not keep a destroyed
     * activity reachable. A message that arrives after the room has been collected is dropped.
     */
    private static class WeakRoomHandler extends Handler {
        WeakReference<BaseKKRoom> kkRoom;

        public WeakRoomHandler(BaseKKRoom room) {
            kkRoom = new WeakReference<BaseKKRoom>(room);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECONNECT:
                    // Shows the dialog only while a loss is still pending. The flag is cleared
                    // first so that a later timer cannot show the dialog again.
                    if (kkRoom.get() != null && kkRoom.get().isShake) {
                        kkRoom.get().isShake = false;
                        kkRoom.get().showNetErrorDialog();
                    }
                    break;
                case MSG_SWITCH_SOCKET_URL_SUCCESS:
                    if (kkRoom.get() != null) {
                        kkRoom.get().reConnect();
                    }
                    break;
            }
        }
    }

    /**
     * Wraps a socket listener. After passing on an error, it resets the shared player and clears
     * its video source.
     */
    public static class SocketErrorCallback extends SocketListenerWrapper {

        public SocketErrorCallback(MessageListener l) {
            super(l);
        }

        @Override
        public void onError(Exception e) {
            listener.onError(e);
            VideoManager.getInstance().resetPlayer();
            VideoManager.getInstance().setVideoSource(null);
        }
    }

    public boolean isVideoPlaying() {
        return videoView.isInPlaybackState();
    }

    /**
     * Reports only once both costs are known. Both the socket and the stream callbacks call it, so
     * whichever arrives second sends the report. For example, with socketConnectCost 400 and
     * streamCost -1 from an offline room, the report is sent with -1.
     */
    private void reportRoomTime() {
        if (socketConnectCost > 0 && streamCost != 0) {
            EventReporter.reportEnterRoomCost(this, AppEnvironment.liveRoomId,
                    streamCost, socketConnectCost, fromType);
        }
    }

    /**
     * shown is true when the fullscreen flag is clear. Only rooms whose current fragment id passes
     * hasFlagTwo get the callbacks. onVisibilityChanged is passed on only while statusBarSkipped
     * is set, and otherwise the flag is set so the next change gets through. A missing fragment
     * throws a NullPointerException, which is caught.
     */
    private void setStatusBarListener() {
        getWindow().getDecorView()
                .setOnSystemUiVisibilityChangeListener(visibility -> {
                    boolean shown = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0;
                    Logger.logVerbose(TAG, "on status bar shown=" + shown);
                    try {
                        if (MessageCodeMapper.hasFlagTwo(currentFragmentId)) {
                            RoomFragmentManager.getInstance().getFragment(currentFragmentId).onUserVisibilityChanged(shown);
                            if (statusBarSkipped) {
                                RoomFragmentManager.getInstance().getFragment(currentFragmentId).onVisibilityChanged(shown);
                            } else {
                                statusBarSkipped = true;
                            }
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Closes the create-to-request timing and asks VideoManager to prepare the room. The socket
     * URL and stream states come back through the listeners from initPlayerCallbacks.
     */
    private void requestStreamUrl() {
        Logger.logVerbose(TAG, "BaseKKRoom onFragmentInited()");
        StatsUtil.end("onCreate_to_request_flv_url");
        VideoManager.getInstance().prepareRoom(userId, roomId, roomSource);
    }

    public abstract int getFragmentContainerId();

    /**
     * Called through MSG_SWITCH_SOCKET_URL_SUCCESS. It first arms the 5 s dialog timer if none is
     * pending. After three attempts it shows the dialog and resets the count. Otherwise, only
     * while the socket is disconnected, it counts one more attempt and re-enters the room through
     * VideoManager. Example: the fourth call after three failed attempts shows the dialog instead
     * of retrying.
     */
    private synchronized void reConnect() {
        Logger.logVerbose("llll", "reconnecting count = " + reconnectCount);
        if (!mHandler.hasMessages(MSG_RECONNECT)) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_RECONNECT), 5 * 1000);
        }
        if (reconnectCount >= INFINITY_COUNT) {
            showNetErrorDialog();
            reconnectCount = 0;
            return;
        }
        if (SocketManager.getInstance() != null && !SocketManager.getInstance().isConnected()) {
            reconnectCount += 1;
            VideoManager.getInstance().onRoomEnter(userId, roomId, roomSource);
        }
    }

    @Override
    public long getRoomId() {
        return roomId;
    }

    /**
     * Takes the fragment registered for the given fragment's room type out of the manager and
     * passes it to the manager's addFragment. Null input does nothing.
     */
    private void detachFragment(BaseRoomFragment fragment) {
        if (fragment == null) {
            return;
        }
        BaseRoomFragment old = RoomFragmentManager.getInstance().remove(fragment.getRoomType());
        RoomFragmentManager.getInstance().addFragment(old);
    }

    /**
     * Showing the fragment changes currentFragmentId, so the surface is bound again afterwards to
     * match it.
     */
    private void switchRoomFragment(int i) {
        showRoomFragment(i);
        refreshSurfaceView();
    }

    @Override
    public int getScreenType() {
        return screenType;
    }

    @Override
    public void reconnectSocket() {
        if (SocketManager.getInstance().hasConnectedSocket()) {
            SocketManager.getInstance().disconnect(false);
        } else {
            requestSocket();
        }
    }

    /**
     * In shared-socket mode it reuses the existing connection and only sends the enter-room
     * message. Otherwise it fetches a ws URL for userId. If reportUnexpectedSocketRoom returns
     * true for the answer, the cached socket is dropped and the fragments are redirected to the
     * room and source in the answer. Otherwise it connects, but only when the URL is non-empty.
     */
    private void requestSocket() {
        presenter.onSocketUrlStart();
        Logger.logVerbose("BaseKKRoom", "==========1202 start requestSocket");
        if (KKCommonApplication.getInstance().isSharedSocketMode()) {
            SocketManager.getInstance().sendMessage(MessageBuilder.getEnterRoomMessage());
            presenter.onSocketConnecting();
        } else {
            RoomUrlManager.getInstance().getWsUrl(userId, new ResponseCallback<RoomSocketRes>() {
                @Override
                public void onSuccess(RoomSocketRes object) {

                    if (AppUtil.reportUnexpectedSocketRoom(roomId, roomSource, object.roomId, object.roomSource, object.toString())) {

                        RoomUrlManager.getInstance().removeInvalidSocket(userId);
                        presenter.onRoomRedirect(object.roomId, object.roomSource, object.streamType);
                    } else {

                        if (!TextUtils.isEmpty(object.ws) && null != SocketManager.getInstance()) {
                            SocketManager.getInstance().connect(roomId, roomSource, object.ws);
                            presenter.onSocketConnecting();
                        }
                    }
                }

                @Override
                public void onError(long code, String msg) {
                    presenter.onSocketUrlFailed(code);
                }
            });
        }
    }

    @Override
    public void setLandscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // Below API 16 only the fullscreen window flag is set. From 16 on, the immersive layout is
        // used instead.
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            applyImmersiveLayout();
        }
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public void setRoomSource(int roomSource) {
        this.roomSource = roomSource;
    }

    public void hideVideoView() {
        videoView.setVisibility(View.GONE);
        VideoManager.getInstance().hideSurface();
    }

    public void showVideoView() {
        videoView.setVisibility(View.VISIBLE);
        VideoManager.getInstance().showSurface();
    }

    /**
     * Uses the background taken from the last slide event, unless there is none or the source is
     * in the listed set. In those cases the per-source default is used, and source 18 gets null,
     * which shows the PK view. Source 18 reaches that branch only when no slide background has
     * arrived. Example: a stored slide background with source 14 still gets the default for 14.
     */
    private void setLoadingBackground() {
        Logger.logVerbose(TAG, "setLoadingBackground()");
        if (loadingBackground == null ||
                roomSource == 14 || roomSource == 17 ||
                roomSource == 16 || roomSource == 23 ||
                roomSource == 24 || roomSource == 31 ||
                roomSource == 33 || roomSource == 27) {
            if (roomSource == 18) {
                setBackground(null);
            } else {
                setBackground(RoomBackgrounds.backgroundFor(roomSource));
            }
        } else {
            setBackground(loadingBackground);
        }
    }

    public void setSurfaceViewType() {
        Logger.logVerbose(TAG, "setSurfaceViewType()");
    }

    public void stopVideoPlay() {
        VideoManager.getInstance().resetPlayer();
    }

    /**
     * Reads the room identity from a bundle and sets the changed flags that onNewIntent acts on. A
     * null bundle gives roomId -1 and source 0. userId falls back to the room id when its extra is
     * missing.
     */
    protected void parseIntent(Bundle bundle) {
        Long newRoomId = -1L;
        int newRoomSource = 0;
        int newRoomType = 0;
        if (bundle != null) {
            newRoomId = bundle.getLong("roomId", -1L);

            userId = bundle.getLong("userId", newRoomId);

            newRoomSource = bundle.getInt("roomSource", roomSource);

            newRoomType = bundle.getInt("screenType", screenType);

            setEnterFrom(bundle.getString("enterFrom"));

            setFromType(bundle.getInt("fromType", 0));

            Logger.logVerbose(TAG, "room intent roomId=" + newRoomId + ",roomSource=" + newRoomSource + ",streamType=" + newRoomType + "enterfrom = " + enterFrom);

            // The third-party extra can only turn the default server off here, never back on.
            boolean isthirdParty = bundle.getBoolean("com.galmeto.meshow.room.isThirdParty", false);
            if (isthirdParty) {
                AppSettings.setUseDefaultServer(!isthirdParty);
            }
        }

        // The overrides are cleared before filtering, so overrides from an earlier intent never
        // carry over. Only values the listener sets by the time applyFilter returns affect this
        // parse. onResult2 later applies the stored values to the room info.
        overrideRoomSource = null;
        overrideScreenType = null;
        RoomFilterConfig.getInstance().applyFilter(newRoomId, newRoomType, new RoomFilterConfig.FilterResultListener() {
            @Override
            public void onFilterPassed(Integer newRoomSource, Integer newScreenType) {
                overrideRoomSource = newRoomSource;
                overrideScreenType = newScreenType;
            }
        });

        if (overrideRoomSource != null) {
            newRoomSource = overrideRoomSource;
        }

        if (overrideScreenType != null) {
            newRoomType = overrideScreenType;
        }

        // A missing room id (-1) always counts as a change. These flags are only ever set to true
        // here, and onNewIntent clears them before calling (onResume clears roomIdChanged too).
        if (newRoomId == -1L || newRoomId != roomId) {
            roomIdChanged = true;
            setRoomId(newRoomId);
        }

        // A source of -1 always counts as a change, even when it equals the current value.
        if (newRoomSource == -1 || roomSource != newRoomSource) {
            roomSourceChanged = true;
        }

        setRoomSource(newRoomSource);

        // Example: current screen type 2 with an extra of 1 sets screenTypeChanged and switches to
        // 1.
        if (newRoomType != screenType) {
            screenTypeChanged = true;
            screenType = newRoomType;
        }
    }

    /**
     * Takes the background from the current fragment, fixes the video margins, and then binds and
     * plays with the play type for the current fragment's orientation flag, or the vertical-game
     * type.
     */
    protected void refreshSurfaceView() {
        Logger.logVerbose(TAG, "freshSurfaceView()");
        setBackground(RoomFragmentManager.getInstance().getCurrent().getRoomBackground());
        updateVideoMargin();
        boolean isVertLiveRoom = MessageCodeMapper.hasFlagTwo(currentFragmentId);
        if (vertGame && gameRoom) {
            VideoManager.getInstance().bindRoomAndPlay(ConnectionManager.TYPE_VERT_GAME);
        } else {
            VideoManager.getInstance().bindRoomAndPlay(ConnectionManager.getPlayType(isVertLiveRoom, 0));
        }
    }

    /**
     * Like refreshSurfaceView, but only binds the surface type worked out from flag, source and
     * screen type. It does not start playback.
     */
    public void resetSurfaceView() {
        Logger.logVerbose(TAG, "resetSurfaceView()");
        updateVideoMargin();
        boolean isVertLiveRoom = MessageCodeMapper.hasFlagTwo(currentFragmentId);
        VideoManager.getInstance().bindRoom(ConnectionManager.getSurfaceType(isVertLiveRoom, roomSource, screenType, 0));
    }

    /**
     * Result of the last areFragmentsCreated check. Because it is a field, it keeps its previous
     * value when no fragments are registered.
     */
    boolean fragmentsCreated;

    /**
     * AND of isViewCreated over every registered fragment. The first fragment visited sets the
     * value and each later one can only clear it. For example, views created, not created and
     * created give false.
     */
    protected boolean areFragmentsCreated() {
        RoomFragmentManager.getInstance().forEach(new RoomFragmentManager.FragmentVisitor() {
            boolean first = true;

            @Override
            public void visit(int key, BaseRoomFragment fragment) {
                if (first)
                    fragmentsCreated = fragment.isViewCreated();
                else
                    fragmentsCreated &= fragment.isViewCreated();
                first = false;
            }
        });

        if (fragmentsCreated)
            Logger.logVerbose(TAG, "room time node fragment created " + System.currentTimeMillis() % 100000);

        return fragmentsCreated;
    }

    public RoomLifecycleCallback getPresenter() {
        return presenter;
    }

    /**
     * Records the leave with the application. When room info is known, it also submits an action-1
     * call message carrying that info.
     */
    protected void notifyRoomLeave() {
        KKCommonApplication.getInstance().recordRoomLeave(roomId);

        if (null != roomInfo) {

            CallbackManager.getInstance().submitRequest(new RequestTask() {
                @Override
                public CallMessage createMessage() {
                    CallMessage message = new CallMessage();
                    message.setAction(1);
                    message.setRoomInfo(roomInfo);
                    return message;
                }

                @Override
                public int getTaskType() {
                    return -65464;
                }
            });
        }
    }

    public String getEnterFrom() {
        return enterFrom;
    }

    @Override
    public void finish() {
        // Raises the finishing flag before the activity closes. onResume and onDestroy clear it
        // again.
        KKCommonApplication.getInstance().setRoomFinishing(true);
        super.finish();
    }

    @Override
    public void goFinish() {
        Logger.logDebug(TAG, "=====> goFinish");
        finishClicked = true;
        RequestDispatcher.getInstance().cancelByTag("BaseKKRoom");
        presenter.onRoomFinish();
        resetRoomState();
        if (AppSettings.useDefaultServer) {
            if (null != registerKey) {
                CallbackManager.getInstance().unregister(registerKey);
                registerKey = null;
            }
            KKCommonApplication.getInstance().popRoom(getClass().getSimpleName());
            roomId = -1;
            roomSource = -1;
            screenType = -1;
            roomInfo = null;
            VideoManager.getInstance().releaseAll();
            SocketManager.getInstance().resumeConnection();
            SocketManager.getInstance().releaseConnection();
            moveTaskToBack(true);
            overridePendingTransition(R.anim.kk_activity_close_enter, R.anim.kk_activity_close_exit);
            resetRoomState();
        } else {
            finish();
        }
    }

    /**
     * Installs the socket-URL and stream listeners on VideoManager. onNewIntent calls it again
     * after starting a new room.
     */
    protected void initPlayerCallbacks() {
        VideoManager.getInstance().setListener(new VideoManager.VideoListener() {
            @Override
            public void onRelease() {
                Logger.logVerbose(TAG, "BaseKKRoom onResume2Diff()");
                presenter.onResume2Diff();
            }

            @Override
            public void onSocketUrl(String socketUrl) {
                Logger.logVerbose(TAG, "BaseKKRoom onGetSocketUrl(), socket url = " + socketUrl);
                StatsUtil.begin("ready_to_connect");
                Logger.logDebug(TAG, "直连socket去");
                // As in requestSocket, shared-socket mode reuses the open connection by sending
                // the enter-room message instead of connecting to the URL.
                if (KKCommonApplication.getInstance().isSharedSocketMode()) {
                    SocketManager.getInstance().sendMessage(MessageBuilder.getEnterRoomMessage());
                } else {
                    SocketManager.getInstance().connect(roomId,roomSource,socketUrl);
                }
                presenter.onSocketConnecting();
            }

            // A failed URL request schedules a reconnect 200 ms later, which counts toward the
            // three-attempt limit.
            @Override
            public void onError(long errCode) {
                Logger.logVerbose(TAG, "BaseKKRoom onGetSocketUrlFailed()");
                presenter.onSocketUrlFailed(errCode);
                postReconnect();
            }

            @Override
            public void onSwitch() {
                Logger.logVerbose(TAG, "BaseKKRoom onGetSocketUrlStart()");
                presenter.onSocketUrlStart();
            }

            @Override
            public void onRoomRedirect(long newRoomId, int newRoomSource, int version) {
                presenter.onRoomRedirect(newRoomId, newRoomSource, version);
            }
        });

        VideoManager.getInstance().setPlayerCallback(new IjkVideoView.StreamStateListener() {
            @Override
            public void onBufferingUpdate(int percent) {
                // Buffering progress is not passed on for sources 17, 23, 24, 27, 31 and 33.
                if (roomSource != 17 && roomSource != 23
                        && roomSource != 24 && roomSource != 31
                        && roomSource != 33 && roomSource != 27) {
                    presenter.onBufferingUpdate(percent);
                }
            }

            @Override
            public void onPrepared() {
                presenter.onPlayerPrepared();
            }

            @Override
            public void onStreamGot() {
                Logger.logDebug("xlg", "onStreamGot");
                presenter.onStreamGot();
                streamCost = System.currentTimeMillis() - startTime;
                reportRoomTime();
                reconnectCount = 0;
                if (errorDialog != null && errorDialog.isShowing()) {
                    errorDialog.dismiss();
                }
            }
            @Override
            public void onPlayError() {
                VideoManager.getInstance().resetPlayer();
                presenter.onPlayError();
                postReconnect();
            }
        });
    }
    /**
     * Tells VideoManager about the change, then hides or shows the view and surface. When pausing,
     * the presenter also gets a buffering update of 100.
     */
    public void setVideoPaused(boolean paused) {
        VideoManager.getInstance().onRoomChanged(paused, roomId, roomSource);
        if (paused) {
            hideVideoView();

            NullSafe.ifPresent(presenter, callback -> presenter.onBufferingUpdate(100));
        } else {
            showVideoView();
        }
    }

    @Override
    public void switchToLandscape() {
        // Saves orientation 2, then switches to the room type of the fragment registered under key
        // 2. switchToPortrait does the same with 0.
        CommonSetting.getInstance().saveLastOrientation(2);
        RoomFragmentManager.getInstance().getFragment(2);
        switchRoomFragment(RoomFragmentManager.getInstance().getFragment(2).getRoomType());
    }

    /**
     * Clears the application's room data and submits an action-0 call message with no room info.
     * It runs on socket connect, on goFinish and on a new intent with the default server.
     */
    protected void resetRoomState() {
        KKCommonApplication.getInstance().resetRoomData();
        CallbackManager.getInstance().submitRequest(new RequestTask() {
            @Override
            public CallMessage createMessage() {
                CallMessage message = new CallMessage();
                message.setAction(0);
                return message;
            }

            @Override
            public int getTaskType() {
                return -65464;
            }
        });
    }

    @Override
    public void switchToPortrait() {
        CommonSetting.getInstance().saveLastOrientation(0);
        RoomFragmentManager.getInstance().getFragment(0);
        switchRoomFragment(RoomFragmentManager.getInstance().getFragment(0).getRoomType());
    }

    @Override
    public void setPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        clearImmersiveFlags();
    }

    public void change2PKVert() {
        Logger.logVerbose(TAG, "change2PKVert()");
        setBackground(RoomFragmentManager.getInstance().getCurrent().getRoomBackground());
    }

    public void stopLoading() {
        Logger.logVerbose(TAG, "stopLoading()");
    }

    @Override
    public void onResult2(ResponseParser object) {
        if (object == null || !(object instanceof CallMessage)) {
            return;
        }
        CallMessage msg = (CallMessage) object;
        switch (msg.getType()) {
            case -65534:
                // Mode 0 turns on offline playback. The new source and screen type come from the
                // message's extras.
                int roomMode = msg.getRoomMode();
                VideoManager.getInstance().setOfflineMode(roomMode == 0);
                Logger.logVerbose(TAG, "====ROOM_MODE " + roomMode);
                int newRoomSource = ((Integer) msg.getExtra("roomSource"));
                int streamType = ((Integer) msg.getExtra("screenType"));
                this.roomMode = roomMode;
                presenter.onRoomModeChanged(roomMode, msg.getStartTime(), msg.getEndTime(), newRoomSource);
                // Offline: loading stops, the player is refreshed and streamCost becomes -1, so
                // the time report can go out without a stream. Online: a source of 0 is ignored. A
                // different source starts the room with that source and redirects the fragments,
                // and the same source starts it and shows the surface.
                if (roomMode == 0) {
                    stopLoading();
                    VideoManager.getInstance().refreshPlayer();
                    streamCost = -1;
                    reportRoomTime();
                } else {
                    if(newRoomSource  == 0){
                        break;
                    }
                    if (newRoomSource != roomSource) {
                        VideoManager.getInstance().startRoom(roomId, newRoomSource);
                        presenter.onRoomRedirect(roomId, newRoomSource, streamType);
                    } else {
                        VideoManager.getInstance().startRoom(roomId, newRoomSource);
                        VideoManager.getInstance().showSurface();
                    }
                }
                break;
            case -65498:
                // goFinish runs first for its cleanup, and then the activity is finished in both
                // server modes.
                goFinish();
                finish();
                break;
            case -65501:
                presenter.onProgramChanged();
                break;
            case -65516:
                presenter.onRoomDataChanged();
                break;
            case -65533:
                Logger.logVerbose(TAG, "BaseKKRoom onRoomInfoInted() 1");
                // The info is stamped with the current source and screen type, and then any filter
                // overrides take their place. Since setRoomInfo stores this same object, the
                // overrides are also applied to the stored info.
                LiveRoomInfo roominfo = (LiveRoomInfo) msg.getData();
                roominfo.setRoomSource(roomSource);
                roominfo.setScreenType(screenType);
                setRoomInfo(roominfo);
                if (overrideRoomSource != null) {
                    roominfo.setRoomSource(overrideRoomSource);
                }

                if (overrideScreenType != null) {
                    roominfo.setScreenType(overrideScreenType);
                }
                CommonSetting.getInstance().addRoomToHistory(roominfo.getUserId(), roominfo.getNickName());
                Logger.logVerbose(TAG, "BaseKKRoom onRoomInfoInted() 2");
                presenter.onRoomInfoInited();
                break;
            case -65486:
                Logger.logDebug("TEST", "BaseKkRoom ****  onResponse KKType.AppMessageType.TYPE_ROOM_PROG_ON_NEWACT_CHANGE");
                UserInfo user = (UserInfo) msg.getData();
                if (user != null) {
                    // Only a positive actor id replaces userId and tells VideoManager that the
                    // actor changed.
                    long actorId = user.getUserId();
                    if (actorId > 0) {
                        userId = actorId;
                        VideoManager.getInstance().onActorChanged(userId, roomId, roomSource);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the presenter only once it exists. The superclass method is not called.
        NullSafe.ifPresent(presenter, callback -> presenter.onActivityResult(requestCode, resultCode, data));
    }

    @Override
    public void onBackPressed() {
        EventReporter.reportClick(this, "300", "97", AppEnvironment.liveRoomId, null, null);
        Logger.logDebug(TAG, "=====> onBackPressed()");
        // With roomMode 0, back leaves at once. Otherwise the current fragment may consume back
        // through handleBack(true). If it does not, the room goes back and the fragment is told
        // with false. Exceptions in this path are swallowed.
        if (roomMode == 0) {
            goFinish();
            return;
        }
        try {
            if (presenter != null && presenter.handleBack(true)) {
                return;
            }
            goBack();
            if (presenter != null) {
                presenter.handleBack(false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Cleared on the first onResume, so restoreRoom is called only on later resumes.
     */
    boolean firstLaunch = true;
    boolean roomSourceChanged = false;
    boolean roomIdChanged = false;
    boolean screenTypeChanged = false;
    /**
     * Set by goFinish and cleared in onResume. onPause checks it so a user exit skips the leave
     * notice and the hangup.
     */
    private boolean finishClicked = false;
    /**
     * Drawable from the latest slide-background event. setLoadingBackground prefers it over the
     * per-source default.
     */
    private Drawable loadingBackground;
    /**
     * Source and screen type chosen by RoomFilterConfig during the last parse. null means no
     * override.
     */
    Integer overrideRoomSource;
    Integer overrideScreenType;
    /**
     * Starts as true and is only ever set to true here, so the status-bar listener passes
     * visibility changes on.
     */
    boolean statusBarSkipped = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.logVerbose(TAG, "BaseKKRoom roomlife onCreate() this = " + this);
        Logger.logDebug(TAG, "id=====>  " + getTaskId());

        EventBusHelper.register(this);

        StatsUtil.end("room_click_to_onCreate");
        StatsUtil.begin("onCreate_to_request_flv_url");
        StatsUtil.begin("onCreateContent");

        if (savedInstanceState != null) {
            parseIntent(savedInstanceState);
        }

        KKCommonApplication.getInstance().setRoomHidden(false);
        KKCommonApplication.getInstance().pushRoom(getClass().getSimpleName());

        // Outside shared-socket mode, a connection left over from a previous room is released
        // before this room sets up its own.
        if (!KKCommonApplication.getInstance().isSharedSocketMode()) {
            if (SocketManager.hasInstance()) {
                SocketManager.getInstance().releaseConnection();
            }
        }

        super.onCreate(savedInstanceState);

        MediaPlayerService.setMediaPlayer(null);
        RoomStateMonitor.start();
        setStatusBarListener();

        // Registered with the tag that goFinish and onDestroy later use to cancel this room's
        // requests.
        registerKey = CallbackManager.getInstance().registerWithTag(this, "BaseKKRoom");

        this.presenter = new RoomFragmentBroadcaster() {
            @Override
            public void onRoomDataChanged() {
                if(areFragmentsCreated() && RoomFragmentManager.getInstance().getCurrent() != null) {
                    RoomFragmentManager.getInstance().getCurrent().onRoomDataChanged();
                }
            }

            @Override
            public boolean handleBack(boolean setBtnClicked) {
                if (RoomFragmentManager.getInstance().getFragment(currentFragmentId) != null)
                    return RoomFragmentManager.getInstance().getFragment(currentFragmentId).handleBack(setBtnClicked);
                return false;
            }

            @Override
            public void onStreamGot() {
                super.onStreamGot();
                stopLoading();
            }

            @Override
            public void onRoomRefresh() {
                try {
                    RoomFragmentManager.getInstance().getFragment(currentFragmentId).onRoomRefresh();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetworkLost() {
                if (RoomFragmentManager.getInstance().getFragment(currentFragmentId) != null)
                    RoomFragmentManager.getInstance().getFragment(currentFragmentId).onNetworkLost();
            }

            @Override
            public void onRoomPause() {
                if (RoomFragmentManager.getInstance().getFragment(currentFragmentId) != null)
                    RoomFragmentManager.getInstance().getFragment(currentFragmentId).onRoomPause();
            }

            @Override
            public void onRoomInfoInited() {
                super.onRoomInfoInited();
            }

            @Override
            public void onProgramChanged() {
                if(areFragmentsCreated() && RoomFragmentManager.getInstance().getCurrent() != null) {
                    RoomFragmentManager.getInstance().getCurrent().onProgramChanged();
                }
            }

            @Override
            public void onSocketConnecting() {
                socketConnected = false;
                super.onSocketConnecting();
            }

            @Override
            public void onRoomFinish() {
                RoomFragmentManager.getInstance().forEach(new RoomFragmentManager.FragmentVisitor() {
                    @Override
                    public void visit(int key, BaseRoomFragment val) {
                        val.onRoomFinish();
                    }
                });
            }

            @Override
            public RelativeLayout.LayoutParams getVideoLayoutParams(RelativeLayout.LayoutParams layoutParams) {
                if (RoomFragmentManager.getInstance().getFragment(currentFragmentId) != null)
                    return RoomFragmentManager.getInstance().getFragment(currentFragmentId).getVideoLayoutParams(layoutParams);
                return null;
            }

            // Source 1 always gets 7 and source 2 uses the saved setting. Other sources ask the
            // current fragment, with 7 as the fallback. getVideoDecodeLevel works the same way
            // with 1.
            @Override
            public int getVideoLevel() {
                if (roomSource == 1) {
                    return 7;
                } else if (roomSource == 2) {
                    return CommonSetting.getInstance().getVideoLevel();
                } else
                    return RoomFragmentManager.getInstance().getFragment(currentFragmentId) != null
                            ? RoomFragmentManager.getInstance().getFragment(currentFragmentId).getVideoLevel() : 7;
            }

            @Override
            public int getVideoDecodeLevel() {
                if (roomSource == 1) {
                    return 1;
                } else if (roomSource == 2) {
                    return CommonSetting.getInstance().getVideoDecodeLevel();
                } else
                    return RoomFragmentManager.getInstance().getFragment(currentFragmentId) != null
                            ? RoomFragmentManager.getInstance().getFragment(currentFragmentId).getVideoDecodeLevel() : 1;
            }

            @Override
            public void onRoomRedirect(long roomId, int roomSource, int screenType) {
                if (RoomFragmentManager.getInstance().getFragment(currentFragmentId) != null)
                    RoomFragmentManager.getInstance().getFragment(currentFragmentId).onRoomRedirect(roomId, roomSource, screenType);
            }

            @Override
            public void onLiveHall(int hallFlag, String liveHall) {
                if (RoomFragmentManager.getInstance().getFragment(currentFragmentId) != null) {
                    RoomFragmentManager.getInstance().getFragment(currentFragmentId).onLiveHall(hallFlag, liveHall);
                }
            }

            @Override
            public void onRoomResume() {
                if (RoomFragmentManager.getInstance().getFragment(currentFragmentId) != null) {
                    RoomFragmentManager.getInstance().getFragment(currentFragmentId).onRoomResume();
                }
            }
        };
        parseIntent(getIntent().getExtras());
        streamCost = 0;
        socketConnectCost = 0;
        startTime = System.currentTimeMillis();
        initSocket();
        mRootView = findViewById(getRootViewId());
        mBackgroundImageView = (ImageView) findViewById(R.id.bg_image_view);
        setLoadingBackground();
        changeRoomSource(true);
        initVideoView();
        resetSurfaceView();
        requestStreamUrl();

        // Slower device tiers wait longer before the fragments are added. n = 4 - tier and delay =
        // 50 + 150n + 100n² ms. Tier 4 gives 50 ms, tier 3 gives 300 ms, tier 2 gives 750 ms and
        // tier 5 gives 0 ms. Rooms that are not normal add them at once.
        int n = 4 - AppEnvironment.getDeviceTier();
        int transformTime =  50 + n * 150 + 100 * n * n;

        Logger.logDebug(TAG, "delay transform => " + transformTime);
        mHandler.postDelayed(() -> {
            if (showFragmentTask != null)
                showFragmentTask.run();
        }, isNormalRoom() ? transformTime : 0);

         StatsUtil.end("onCreateContent");
    }

    @Override
    protected void onDestroy() {
        Logger.logDebug(TAG, "=====>roomlife onDestroy(),this = " + this);
        EventBusHelper.unregister(this);
        RoomDataCache.clear();
        RoomStateMonitor.stop();
        RequestDispatcher.getInstance().cancelByTag("BaseKKRoom");
        if (null != registerKey) {
            CallbackManager.getInstance().unregister(registerKey);
            registerKey = null;
        }

        RoomFragmentManager.getInstance().reset();
        if (!KKCommonApplication.getInstance().isSharedSocketMode()) {
            VideoManager.getInstance().releaseAll();
            SocketManager.getInstance();
            SocketManager.removePull();
        }else{
            SocketManager.getInstance().stopPullIfNeeded();
            VideoManager.getInstance().releaseAsync();
        }
        super.onDestroy();
        myReceiver = null;
        loadingBackground = null;
        KKCommonApplication.getInstance().setRoomFinishing(false);
    }

    /**
     * Runs on the main thread. Event type -65436 stores its payload as the loading background,
     * which is used the next time setLoadingBackground runs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CustomEvent event) {
        if (event.type == -65436) {
            Drawable bmpBg = (Drawable) event.payload;
            Logger.logVerbose(TAG, "on event TYPE_SLIP_MAIN_BG drawable = " + bmpBg);
            loadingBackground = bmpBg;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.logDebug(TAG, "fatherClass onNewIntent()");
        if (null == registerKey) {
            registerKey = CallbackManager.getInstance().registerWithTag(this, "BaseKKRoom");
        }
        KKCommonApplication.getInstance().pushRoom(getClass().getSimpleName());
        lastNetState = AppUtil.getNetworkType(this);
        reconnectCount = 0;
        isShake = false;

        if (AppSettings.useDefaultServer) {
            resetRoomState();
        }
        roomSourceChanged = false;
        roomIdChanged = false;
        screenTypeChanged = false;

        if (intent.getExtras() == null) {
            return;
        }

        super.onNewIntent(intent);

        setIntent(intent);

        parseIntent(intent.getExtras());

        setLoadingBackground();
        VideoManager.getInstance().isHangedUp();

        // Any change restarts the timing. A new room id hides the old surface, and a new source
        // drops the room data and the socket. Fragments are rebuilt only when changeRoomSource
        // registered a new one.
        if (roomIdChanged || roomSourceChanged || screenTypeChanged) {
            socketConnected = false;
            if (roomIdChanged) {
                VideoManager.getInstance().hideSurface();
            }
            streamCost = 0;
            socketConnectCost = 0;
            startTime = System.currentTimeMillis();
            if (roomSourceChanged) {
                KKCommonApplication.getInstance().resetRoomData();
                SocketManager.getInstance().releaseConnection();
            }

            boolean newCreated = changeRoomSource(roomSourceChanged);

            if (newCreated)
                showRoomFragments();
            else
                showRoomFragment(currentFragmentId);

            resetSurfaceView();

            presenter.onNewIntent(intent, newCreated);

            // Only a new room or source starts playback again. The listeners are reinstalled and a
            // fresh stream URL is requested, while a screen-type change alone keeps the current
            // stream.
            if (roomIdChanged || roomSourceChanged) {
                VideoManager.getInstance().startRoom(getRoomId(), getRoomSource());
                initPlayerCallbacks();
                KKCommonApplication.getInstance().resetRoomData();
                SocketManager.getInstance().releaseConnection();
                requestStreamUrl();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.logDebug(TAG, "=====>roomlife  onPause() is finish btn click" + finishClicked);

        if (AppSettings.useDefaultServer) {
            if (finishClicked) {
                return;
            }

            if (roomId == 0) {
                return;
            }
            notifyRoomLeave();

            VideoManager.getInstance().hangup(getRoomId());
        }else{
            VideoManager.getInstance().hangup(getRoomId());
        }
    }

    @Override
    protected void onResume() {
        Logger.logDebug(TAG, "=====>roomlife onresume() room in stack " + KKCommonApplication.getInstance().isRoomInStack());

        super.onResume();
        try {
            if (!firstLaunch && !KKCommonApplication.getInstance().isRoomInStack()) {
                KKCommonApplication.getInstance().restoreRoom(this);
            }

            firstLaunch = false;
            AudioFocusManager.getInstance().requestFocus();
            finishClicked = false;
            KKCommonApplication.getInstance().setRoomFinishing(false);

            if (AppSettings.useDefaultServer) {
                // Playback resumes from hangup only while the room id is unchanged. A changed room
                // is started by onCreate or onNewIntent instead, and counts as unchanged from the
                // next resume on.
                if (VideoManager.getInstance().isHangedUp() && !roomIdChanged) {
                    Logger.logVerbose("", "330=== onresume videomanager resume");
                    VideoManager.getInstance().resumeFromHangup();
                }
            }else {
                if( !roomIdChanged) {
                    Logger.logVerbose("", "330=== onresume videomanager resume");
                    VideoManager.getInstance().resumeFromHangup();
                }
            }
            roomIdChanged = false;
            SocketManager.getInstance().resumeIfPaused();

            if (VideoManager.getInstance().isCallInterrupted()) {
                VideoManager.getInstance().startPlay();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyImmersiveLayout() {
        // Both immersive helpers do nothing below SDK 16. clearImmersiveFlags also drops the
        // translucent bars on KitKat and later.
        if (AppUtil.getSdkVersion() >= 16) {
            AppUtil.setImmersive(BaseKKRoom.this);
        }
    }

    public void clearImmersiveFlags() {
        if (AppUtil.getSdkVersion() >= 16) {
            AppUtil.setImmersiveUi(BaseKKRoom.this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // When the intent carries extras, the saved state is written into that bundle instead of
        // outState, so a recreated room restores none of its old fragments: onCreate adds its own
        // and reads the room from the intent again.
        if (getIntent() != null && getIntent().getExtras() != null) {
            super.onSaveInstanceState(getIntent().getExtras());
        } else {
            super.onSaveInstanceState(outState);
        }
    }

    /** A message that the room's fragments send through their controller goes to the socket. */
    @Override
    public void onRoomMessage(String message) {
        sendRoomMessage(message);
    }

    @Override
    public void sendRoomMessage(String message) {
        // Null or empty messages are dropped without reaching the socket.
        if (!TextUtils.isEmpty(message)) {
            SocketManager.getInstance().sendMessage(message);
        }
    }

    public void setRoomInfo(LiveRoomInfo roomInfo) {
        this.roomInfo = roomInfo;
    }

    protected void setFromType(int fromType) {
        this.fromType = fromType;
    }

    /**
     * Makes hideFragmentType current and shows only the fragment whose key equals
     * currentFragmentId & 2, hiding all others. Each fragment is told whether it is shown.
     * Example: type 3 gives 3 & 2 = 2, so key 2 is shown, and type 1 gives 0, so key 0 is shown.
     */
    public void showRoomFragment(int hideFragmentType) {
        newFragmentTransaction();

        currentFragmentId = hideFragmentType;
        RoomFragmentManager.getInstance().setCurrentType(hideFragmentType);
        KKCommonApplication.getInstance().setCurrentFragmentType(currentFragmentId);

        RoomFragmentManager.getInstance().forEach(new RoomFragmentManager.FragmentVisitor() {
            @Override
            public void visit(int key, BaseRoomFragment val) {
                if ((currentFragmentId & 2) == key) {
                    fragmentTransaction.show(val);
                    StatsUtil.begin("frag_show_to_create");
                } else {
                    fragmentTransaction.hide(val);
                }
                val.onShownChanged((key == (currentFragmentId & 2)));
            }
        });

        commitFragments();
        StatsUtil.begin("fragment_create");
    }

    /**
     * The socket starts connecting only once every fragment's view exists, and callers retry until
     * that is true.
     */
    public void connectSocketIfCreated() {
        if (areFragmentsCreated()) {
            StatsUtil.end("fragment_create");
            SocketManager.getInstance().startConnect();
        }
    }

    @Override
    public LiveRoomInfo getRoomInfo() {
        return roomInfo;
    }

    @Override
    public int getRoomSource() {
        return roomSource;
    }

    /**
     * Only RelativeLayout params are adjusted. The current fragment may return new params, and a
     * null result leaves the video view unchanged.
     */
    protected void updateVideoMargin() {
        if (videoView != null && presenter != null) {
            ViewGroup.LayoutParams params = videoView.getLayoutParams();
            if (params instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams lp = presenter.getVideoLayoutParams((RelativeLayout.LayoutParams) params);
                if (lp != null) {
                    Logger.logVerbose(TAG, "ijk set topmargin = " + lp.topMargin);
                    videoView.setLayoutParams(lp);
                }
            }
        }
    }

    /** Shows the PK background in place of the room's background image. */
    public void enterPkLayout() {
        setBackground(null);
    }

    /** Hides the PK background and shows the room's background image again. */
    public void exitPkLayout() {
        if (mPkBackgroundView != null) {
            mPkBackgroundView.setVisibility(View.GONE);
        }
        if (mBackgroundImageView != null) {
            mBackgroundImageView.setVisibility(View.VISIBLE);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setBackground(Drawable bitmap) {
        Logger.logInfo(TAG, "setBackground " + bitmap + " , mRootView = " + mRootView);
        if (bitmap == null) {
            if(mPkBackgroundView==null) {
                Logger.logDebug("xlg","初始化了pk bg");
                ((ViewStub) findViewById(R.id.stub_room_pk_bg)).inflate();
                mPkBackgroundView = findViewById(R.id.bg_pk_view);
            }
            if(mPkBackgroundView!=null) {
                mPkBackgroundView.setVisibility(View.VISIBLE);
            }
            if (mBackgroundImageView != null) {
                mBackgroundImageView.setVisibility(View.GONE);
                mBackgroundImageView.setImageDrawable(bitmap);
            }
        } else {
            if(mPkBackgroundView!=null) {
                mPkBackgroundView.setVisibility(View.GONE);
            }
            if (mBackgroundImageView != null) {
                mBackgroundImageView.setVisibility(View.VISIBLE);
                mBackgroundImageView.setImageDrawable(bitmap);
            }
        }
    }

    /**
     * Also passes the value to the shared EnterFromTracker, so other screens can read where the
     * room was entered from.
     */
    public void setEnterFrom(String enterFrom) {
        this.enterFrom = enterFrom;
        EnterFromTracker.getInstance().setEnterFrom(this.enterFrom);
    }

    @Override
    public void goBack() {
        Logger.logDebug(TAG, "=====> goabck");
        notifyRoomLeave();
        overridePendingTransition(R.anim.kk_main_in, R.anim.kk_chat_room_out);
        if (AppSettings.useDefaultServer) {
            Logger.logDebug(TAG, "=====> goabck mSocketConnected=" + socketConnected);
            if (!socketConnected) {
                SocketManager.getInstance().resumeConnection();
                SocketManager.getInstance().releaseConnection();
                VideoManager.getInstance().releaseAll();
            }
            KKCommonApplication.getInstance().popRoom(getClass().getSimpleName());
            moveTaskToBack(true);
            overridePendingTransition(R.anim.kk_main_in, R.anim.kk_chat_room_out);
        } else {
            finish();
        }
    }

    @Override
    public void postReconnect() {
        Logger.logDebug("llll", "reConnect");
        if (mHandler != null && !mHandler.hasMessages(MSG_SWITCH_SOCKET_URL_SUCCESS)) {
            Logger.logDebug("llll", "reConnect send delay");
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SWITCH_SOCKET_URL_SUCCESS), 200);
        }
    }

    /**
     * True for screen types whose value shifted right by one is 1, such as 2 and 3.
     */
    private boolean isLandscapeType(int screenType) {
        return (screenType >> 1) == 1;
    }

    /**
     * True for odd screen types, such as 1 and 3.
     */
    private boolean isPortraitType(int screenType) {
        return (screenType & 1) == 1;
    }

    /**
     * Acts only when the fragment's flags for the current source are odd. Flags 3 set landscape
     * and flags 1 set portrait, and both make the fragment current. Flags 0 or 2 change nothing,
     * so currentFragmentId keeps its earlier value.
     */
    private void applyFragment(BaseRoomFragment fragment) {
        int screenType = fragment.getRoomFlags(getRoomSource());
        if (isPortraitType(screenType)) {
            if (isLandscapeType(screenType)) {
                setLandscape();
            } else {
                setPortrait();
            }
            currentFragmentId = fragment.getRoomType();
            RoomFragmentManager.getInstance().setCurrentType(currentFragmentId);
        }
    }

    /**
     * Does nothing while a dialog is already showing. Otherwise the fragments are told and loading
     * stops. Leave calls goFinish. Retry with network type 0 shows an error dialog instead, and
     * with any other type posts a reconnect.
     */
    private void showNetErrorDialog() {
        Logger.logVerbose("llll", "showRec dlg");
        if (errorDialog != null && errorDialog.isShowing()) {
            return;
        }
        if (presenter != null) {
            presenter.onNetError();
        }
        stopLoading();
        EventReporter.reportEvent("room_neterror_page", "99");

        errorDialog = AppUtil.showConfirmWithRetry(BaseKKRoom.this,
                getString(R.string.kk_room_force_exit_1),
                getString(R.string.kk_leave),
                (dialog, which) -> {
                    EventReporter.reportEvent("room_neterror_page", "Terminate_show");
                    goFinish();
                }, new AppUtil.OnRetryClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventReporter.reportEvent("room_neterror_page", "Reconnect");
                        if (AppUtil.getNetworkType(BaseKKRoom.this) == 0) {
                            AppUtil.showErrorDialog(BaseKKRoom.this, R.string.kk_room_force_exit_net_error);
                        } else {
                            postReconnect();
                        }
                    }
                });
    }

}
