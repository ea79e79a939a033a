/*
 * Runs a host's live-broadcast screen: it asks for camera and microphone access, waits for the
 * model checker, adds a fragment per screen type, and builds a PushManager2 that fits the current
 * push type. Engine events come into pushCallback. It updates this activity's state and forwards
 * to roomCallback, which passes each event to the fragment on show, or to every fragment for a few
 * events. Three PendingAction slots (socket URL, push URL, app id and channel id) hold one-shot
 * continuations, each cleared after it runs. Start-up goes socket URL, then a push URL younger
 * than two minutes, then the room socket, then the server's start-push reply, then callStartPush.
 * Subclasses supply the container ids and the fragments.
 */
package com.galmeto.kkpush.room;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.facebook.CallbackManager;
import com.galmeto.engine.render.KkGLSurfaceView;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonRoom;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.MessageKindFlags;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.okhttp.bean.UserShareLiveRoomBean;
import com.galmeto.kkcommon.room.RoomDataCache;
import com.galmeto.kkcommon.room.audio.AudioFocusManager;
import com.galmeto.kkcommon.share.FacebookLoginManager;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.sns.parser.ChannelIdParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.RoomSocketParser;
import com.galmeto.kkcommon.sns.httpnew.reqtask.ChannelIdRequest;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RequestTask;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RoomInfoRequest;
import com.galmeto.kkcommon.sns.message.SocketConnection;
import com.galmeto.kkcommon.sns.message.SocketManager;
import com.galmeto.kkcommon.sns.socket.SocketMessageFactory;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NetworkMonitor;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceReleaser;
import com.galmeto.kkcommon.util.StModelChecker;
import com.galmeto.kkcommon.util.permission.PermissionCallback;
import com.galmeto.kkcommon.util.permission.PermissionNames;
import com.galmeto.kkcommon.util.permission.PermissionRequest;
import com.galmeto.kkpush.PushConfig;
import com.galmeto.kkpush.R;
import com.galmeto.kkpush.event.listener.RoomListenerProvider;
import com.galmeto.kkpush.notification.PushBackgroundService;
import com.galmeto.kkpush.preview.FocusTouchHandler;
import com.galmeto.kkpush.preview.PushManager2;
import com.galmeto.kkpush.room.delegate.RoomEventBroadcaster;

import io.agora.rtc.IRtcEngineEventHandler;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 
 * 直播界面activity
 * 
 */
public abstract class BaseKKPushRoom extends CommonRoom<PushRoomController> implements Callback2<ResponseParser>, NetworkMonitor.NetworkListener {
    /**
     * Tag for this class's log lines; the inner classes use it as BaseKKPushRoom.TAG.
     */
    static final String TAG = BaseKKPushRoom.class.getSimpleName();

    /**
     * Shrinks the focus icon from full to half size around its centre over 500 ms. It is created
     * once by setupFocusIcon and dropped in onDestroy.
     */
    private ScaleAnimation focusAnimation;
    /**
     * Rebuilt on every setupFocusIcon call so it watches the current surface; released in
     * onDestroy.
     */
    private FocusTouchHandler focusTouchHelper;
    /**
     * Set by onGetSocketUrl and reset to null by onGetSocketUrlFailed; startPush fetches a URL
     * first while this is null.
     */
    private String socketUrl;
    /**
     * Time of the last successful push-URL fetch. isPushUrlValid accepts the URL for 120000 ms
     * after this, so setting it to 0 forces a fresh fetch.
     */
    private long pushUrlSuccessTime;
    /**
     * The check that changePushMode posts 3500 ms after a mode change; a later change removes it
     * before posting its own.
     */
    private Runnable retryPushRunnable;
    /**
     * Milliseconds from initTime to the socket's onConnected.
     */
    protected long socketCreateDelay;
    private long initTime;
    /**
     * Shared by the socket error dialog and the push-URL error dialog: showing either dismisses
     * the one already up, and onPushSuccess dismisses it too.
     */
    private Dialog netErrorDialog;
    /**
     * Last path passed to setPushTarget; each rebuild of the push manager applies it again.
     */
    private String lastPushTarget;
    /**
     * Run once by onStopPushSuccess, then cleared. restartPush sets it to reconnect, and
     * stopAndFinish clears it before stopping so that finishing does not reconnect.
     */
    private Runnable runAfterStopPush;
    /**
     * Local preview surface last reported through onLocalSurface.
     */
    public SurfaceView previewSurface;
    /**
     * Transaction opened by beginFragmentTransaction; commitFragmentTransaction commits whatever
     * is stored here, so each begin must be followed by its commit before the next begin.
     */
    private FragmentTransaction fragmentTransaction;
    protected SocketManager socketManager;
    protected RoomListenerProvider socketListener;
    /**
     * Runs startPush-related work once onGetPushUrlSuccess fires; set by startPush and by the
     * delayed check in changePushMode.
     */
    PendingAction runAfterGetPushUrl;
    /**
     * Runs once checkRunAfterConfig sees both appId and channelId non-empty.
     */
    PendingAction runAfterGetConfig;
    /**
     * Runs once onGetSocketUrl delivers a URL.
     */
    PendingAction runAfterGetSocketUrl;
    /**
     * appId and channelId start from CommonSetting and are replaced by the channel-id request.
     * Both must be non-empty before a non-normal push can be configured, and the multi-mode
     * switches clear them.
     */
    private String channelId;
    private String appId;
    private boolean isSign;
    private CallbackManager shareCallbackManager;
    private long roomId;
    /**
     * Used instead of roomId as the push user id in PK mode; set through setProgramRoom together
     * with programRoomSource.
     */
    private long programRoomId;
    boolean statusBarShown;
    private int programRoomSource;
    /**
     * Filled by onResult2 when a -65533 call message arrives.
     */
    private LiveRoomInfo roomInfo;
    /**
     * Handle from registerWithTag that routes responses to onResult2; onDestroy unregisters it.
     */
    private String requestHandle;
    /**
     * Broadcaster created in onCreate; every push event reaches the fragments through it.
     */
    PushRoomController roomCallback;
    private View rootView;
    /**
     * bgImageView and pkBgView are alternatives: setBackgroundDrawable shows one and hides the
     * other.
     */
    private ImageView bgImageView;
    private View pkBgView;
    /** 进房、切流加载loading */
    private View pushLoadingView;
    private TextView pushLoadingText;
    /**
     * Null between releasePushManager and the next initPush; most public controls do nothing while
     * it is null.
     */
    private PushManager2 pushManager;
    /**
     * Built lazily by ensurePushCallback and set to null by releasePushManager, so each rebuilt
     * manager gets a fresh callback.
     */
    private PushRoomCallback pushCallback;
    /**
     * The camera view; in video modes initPush creates it as a KkGLSurfaceView.
     * removePreviewSurface detaches it and sets it to null before each rebuild.
     */
    private SurfaceView surfaceView;
    private ImageView focusIcon;
    /**
     * Screen type shown now; the fragments are keyed by this value in PushRoomManager.
     */
    private int currentScreenType;
    /**
     * The chained assignment starts both the requested and the current screen type at PUSH_PORTRAIT.
     */
    private int initialScreenType = currentScreenType = MessageKindFlags.PUSH_PORTRAIT;
    /**
     * Defaults to 9 and is replaced from the extras; the multi modes set 31 or 23, and
     * changeVideoPush sets 9 again.
     */
    private int roomSource = 9;
    /**
     * Push type: 1 normal, 2 mic line, 3 audio only, 4 PK, 6 multi-camera, as the is* predicates
     * at the end read it.
     */
    private int currentPushType = 1;
    /**
     * True from a focus touch until hideFocusIcon runs; while true, further touches start no focus
     * animation.
     */
    private boolean focusDragging = false;
    private boolean isPushUrlReady = false;
    /**
     * Sent as the live type in the start-live socket message.
     */
    private int liveType = 4;
    /**
     * Set in onPause and cleared in onResume; focus touches are ignored while it is true.
     */
    private boolean inBackground = false;
    /** 是否处于切换推流模式中 */
    private volatile boolean isPushModeChanging = false;
    /**
     * Set when the finish dialog is confirmed and reset in onResume; here it is only logged.
     */
    private boolean finishClicked = false;
    /**
     * pushUrlRetryCount and socketRetryCount each allow three requests; the fourth call shows an
     * error dialog and resets the count to 0.
     */
    private int pushUrlRetryCount = 0;
    private int socketRetryCount = 0;
    /**
     * Bound to the thread that creates the activity. onDestroy removes its pending callbacks and
     * sets it to null.
     */
    private Handler mainHandler = new Handler();
    /** 是否正在重新推流 */
    private boolean isRePushing = false;
    /**
     * Set when the server's start-push reply is false and cleared when onStartPushing sends
     * start-live. After a PK mode change, a pending start is replayed.
     */
    private boolean startPushPending = false;
    /**
     * Set when the requested push type is 4. onFragmentInited then starts the push by itself, and
     * setScreenType delays onRoomSwitched by one second.
     */
    private boolean autoStartPush = false;

    /**
     * Lets PushManager2 read the mode at the time it asks, so a change of currentPushType is seen
     * without passing the value again.
     */
    private PushModeQuery pushModeQuery = new PushModeQuery() {
        @Override
        public boolean isMultiUserMode() {
            return BaseKKPushRoom.this.isPushMicLine();
        }

        @Override
        public boolean isPKMode() {
            return BaseKKPushRoom.this.isPushPKLine();
        }
    };

    /**
     * Both events are moved to the UI thread. Completion hides the loading view, adds the
     * fragments and builds the push without preview; preview waits for onSonViewCreated.
     */
    private StModelChecker.ModelCheckListener loadingListener = new StModelChecker.ModelCheckListener() {
        @Override
        public void onProgress(int percent) {
            runOnUiThread(()->showLoadingProgress(percent));
        }

        @Override
        public void onComplete(StModelChecker.ModelResult result) {
            runOnUiThread(()->{
                hideLoadingView();
                setupPushFragment();
                initPush(false);
            });
        }
    };

    /**
     * When false, one status-bar visibility change in PUSH_LANDSCAPE is taken without updating the
     * layout, and the flag is set back to true.
     */
    boolean skipStatusBarUpdate = true;

    @Override
	public int getRoomMode() {
		return 0;
	}

    @Override
    public int getPlayerType() {
        return 0;
    }

    /**
     * Asks for camera and microphone. Setup continues only when every permission is granted and
     * the separate microphone check passes; a denial is only logged.
     */
    private void requestPermissions() {
        Logger.d(TAG, "requestPermissionsAndInit");
        PermissionRequest request = PermissionRequest.from(this);
        request.setFlags(true, true);
        request.addPermission(PermissionNames.Permission.CAMERA);
        request.addPermission(PermissionNames.Permission.MICROPHONE);
        request.setCallback(new PermissionCallback() {
            @Override
            public void onDenied(List<String> permissions) {
                Logger.d(BaseKKPushRoom.TAG, "noPermission denied =" + permissions);
            }

            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                Logger.d(BaseKKPushRoom.TAG, "hasPermission granted = " + permissions + " isAll = " + allGranted);
                if(allGranted){
                    // A granted permission is not enough here: AppUtil.hasMicPermission is checked
                    // again, and a failure shows the permission dialog and stops setup.
                    if(!AppUtil.hasMicPermission()){
                        AppUtil.showPermissionDialogFor(PermissionNames.Permission.MICROPHONE, true);
                        return;
                    }
                    initRoomAndSocket();
                }
            }
        });
    }

    /**
     * Returns null while there is no surface. Landscape fills the height and crops the width: with
     * deviceWidth 1080 the view is 1920x1080, and with fallbackHeight 1800 both side margins are
     * (1800-1920)/2 = -60, centring the crop.
     */
    private RelativeLayout.LayoutParams createSurfaceLayoutParams() {
        if (surfaceView == null) {
            return null;
        }
        Logger.info("hsw", "KKpushRoom initSurfaceLayout");
        RelativeLayout.LayoutParams lp;
        if (currentScreenType == MessageKindFlags.PUSH_LANDSCAPE) {
            int playerHeight = AppEnvironment.deviceWidth;
            int captureWidth = playerHeight * 16 / 9;
            lp = new RelativeLayout.LayoutParams(captureWidth, playerHeight);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            int screenWidth = AppEnvironment.fallbackHeight;
            if (captureWidth > screenWidth) {
                lp.leftMargin = (screenWidth - captureWidth) / 2;
                lp.rightMargin = (screenWidth - captureWidth) / 2;
            }
        } else if (isPushPKLine()) {
            Region region = roomCallback.getRegion(CommonSetting.getInstance().getUserId());
            int w = AppEnvironment.deviceWidth;
            int h = w * 3 / 4;

            Logger.d(TAG, "getSurfaceLayoutParms PK ** 1 region = " + region);
            if (region != null) {
                Logger.d(TAG, "getSurfaceLayoutParms PK ** 2 region = " + region.toString());
                // Width and left margin scale by w and height by h; the top margin adds posY times
                // w to the 83 dp offset.
                lp = new RelativeLayout.LayoutParams((int) (region.width * (float) w), (int) (region.height * h));
                lp.leftMargin = (int) (region.posX * (float) w);
                lp.topMargin = AppUtil.dpToPx(83.0F) + (int) (region.posY * (float) w);
                Logger.d(TAG, "getSurfaceLayoutParms PK ** 3 layoutParams.width = " + lp.width + " layoutParams.height = " + lp.height + " layoutParams.leftMargin = " + lp.leftMargin + " layoutParams.topMargin = " + lp.topMargin);
            } else {
                lp = new RelativeLayout.LayoutParams(w / 2, h);
                lp.topMargin = AppUtil.dpToPx(83.0F);
            }

            // The fragment on show is told the new size so its overlays can follow it.
            BaseKKPushFragment currentRoom = PushRoomManager.getInstance().getCurrentRoom();
            if (currentRoom != null && currentRoom.isViewCreated()) {
                currentRoom.onPageChanged(lp.width, lp.height);
            }
        } else {
            // Other modes fill the parent (-1 is MATCH_PARENT), so the fragment receives -1 by -1.
            lp = new RelativeLayout.LayoutParams(-1, -1);
            int screenWidth = AppEnvironment.deviceWidth;
            int w = AppEnvironment.fallbackHeight;
            int py = AppEnvironment.fixedWidth;
            BaseKKPushFragment currentRoom = PushRoomManager.getInstance().getCurrentRoom();
            if (currentRoom != null && currentRoom.isViewCreated()) {
                currentRoom.onPageChanged(lp.width, lp.height);
            }
        }
        return lp;
    }

	/**
	 * Restored state is read before super.onCreate. The intent extras read later overwrite it,
	 * except for keys the extras lack, which keep their restored values. screenType is the
	 * exception: a missing key resets it to PUSH_PORTRAIT.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.d(TAG, "roomlife onCreate()");
		Logger.d(TAG, "id=====>  " + getTaskId());
		// Registered before anything else so onMessageEvent receives events during setup;
		// onDestroy unregisters it.
		EventBusHelper.register(this);
		if (savedInstanceState != null) {
			initDataFromIntent(savedInstanceState);
		}
		// Runs after the restored state has been read, so the subclass's setup in super already
		// sees the restored roomId and roomSource.
		super.onCreate(savedInstanceState);
		PushConfig.getInstance().setPreviewEnabled(true);
		KKCommonApplication.getInstance().setInPushRoom(true);
		appId = CommonSetting.getInstance().getAgoraAppId();
		channelId = CommonSetting.getInstance().getAgoraChannelId();
		// Delivers a task of type -65498 to whatever is registered under the tag "BaseKKRoom".
		com.galmeto.kkcommon.sns.api.CallbackManager.getInstance().deliverByTag("BaseKKRoom", new RequestTask() {
			@Override public int getTaskType() {
				return -65498;
			}
		});
		// Both monitor calls come before any push work so network changes during setup reach this
		// activity; onDestroy releases the monitor.
		NetworkMonitor.init();
		NetworkMonitor.addListener(this);
		initSystemUiListener();
		requestHandle =
				com.galmeto.kkcommon.sns.api.CallbackManager.getInstance().registerWithTag(this, "BaseKKPushRoom");
		shareCallbackManager = CallbackManager.Factory.create();
        FacebookLoginManager.getInstance().init(this, shareCallbackManager);
		// Each event goes to one fragment, and is skipped when that fragment is missing. Most use
		// PushRoomManager's current room; push lifecycle and mic events use the room registered
		// for currentScreenType. onFinishConfirmed and onPushTypeChanged reach every room.
		roomCallback = new RoomEventBroadcaster() {
			@Override
			public void onStreamState(int state) {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onStreamState(state);
				}
			}

			@Override
			public void onPushFailed() {
				if (PushRoomManager.getInstance().getRoom(currentScreenType) != null) {
					PushRoomManager.getInstance().getRoom(currentScreenType).onPushFailed();
				}
            }

			@Override
			public void onNetStateShake() {
				if (PushRoomManager.getInstance().getRoom(currentScreenType) != null) {
					PushRoomManager.getInstance().getRoom(currentScreenType).onNetStateShake();
				}
			}

			@Override
			public void onPushEnd() {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onPushEnd();
				}
            }

			@Override
			public void onMicInfoChanged(int micOwner, String micNo) {
				if (PushRoomManager.getInstance().getRoom(currentScreenType) != null) {
					PushRoomManager.getInstance().getRoom(currentScreenType).onMicInfoChanged(micOwner, micNo);
				}
            }

			@Override
			public Region getRegion(long uid) {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					return PushRoomManager.getInstance().getCurrentRoom().getRegion(uid);
				}
				return null;
            }

			@Override
			public void onStreamReady() {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onStreamReady();
				}
            }

			@Override
			public void onSocketLost() {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onSocketLost();
				}
            }

			@Override
			public void onRoomReset() {
				// Unlike its neighbours this one has no null check; an exception from a missing
				// room is caught and printed.
				try {
					PushRoomManager.getInstance().getRoom(currentScreenType).onRoomReset();
				} catch (Exception e) {
					e.printStackTrace();
				}
            }

			@Override
			public void onSocketRecover() {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onSocketRecover();
				}
            }

			@Override
			public void onPushAborted() {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onPushAborted();
				}
            }

			@Override
			public void onMicStateChanged(int micState) {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onMicStateChanged(micState);
				}
            }

			@Override
			public void onSurfaceReady(long id, SurfaceView surfaceView) {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onSurfaceReady(id, surfaceView);
				}
            }

			@Override
			public void onPointerTap(float rawX, float rawY) {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onPointerTap(rawX, rawY);
				}
            }

			// Keeps the broadcaster's own behaviour instead of forwarding to a fragment.
			@Override
			public void onSocketConnecting() {
				super.onSocketConnecting();
			}

			@Override
			public void onOwnerLeft() {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onOwnerLeft();
				}
            }

			@Override
			public void onUserJoined(long uid, int position) {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onUserJoined(uid, position);
				}
            }

			@Override
			public void onPushRestored() {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onPushRestored();
				}
            }

			@Override
			public void onAudioLeft() {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onAudioLeft();
				}
			}

			@Override
			public void onLoginChanged() {
                if (PushRoomManager.getInstance().getCurrentRoom() != null) {
                    PushRoomManager.getInstance().getCurrentRoom().onLoginChanged();
                }
            }

			@Override
			public void onSwitchAudioMode(boolean isAudioMode) {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onSwitchAudioMode(isAudioMode);
				}
            }

			@Override
			public void onSocketReady() {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onSocketReady();
				}
            }

			@Override
			public void onLogout() {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onLogout();
				}
            }

			@Override
			public void onFinishConfirmed() {
				PushRoomManager.getInstance().forEachRoom(new PushRoomManager.RoomVisitor() {
					@Override
					public void visit(int id, BaseKKPushFragment room) {
						room.onFinishConfirmed();
					}
				});
			}

			@Override
			public void onPushBackground() {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onPushBackground();
				}
            }

			@Override
			public boolean onBackPressedHandled(boolean reset) {
				if (PushRoomManager.getInstance().getRoom(currentScreenType) != null) {
					return PushRoomManager.getInstance().getRoom(currentScreenType).onBackPressedHandled(reset);
				}
				return false;
			}

			@Override
			public void onPushForeground() {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onPushForeground();
				}
            }

			@Override
			public void onFlashOn() {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onFlashOn();
				}
			}

			@Override
			public void onFlashOff() {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onFlashOff();
				}
			}

			@Override
			public void onFlipOn() {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onFlipOn();
				}
			}

			@Override
			public void onFlipOff() {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onFlipOff();
				}
			}

			@Override
			public void onVideoLost() {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onVideoLost();
				}
            }

			@Override
			public void onVideoReady() {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onVideoReady();
				}
            }

			@Override
			public void onAudioJoined() {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onAudioJoined();
				}
            }

			@Override
			public void onPushResumed() {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onPushResumed();
				}
            }

            @Override
            public void onStartPushing() {
				if (PushRoomManager.getInstance().getRoom(currentScreenType) != null) {
					PushRoomManager.getInstance().getRoom(currentScreenType).onStartPushing();
				}
			}

			@Override
			public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] speakers, int totalVolume) {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onAudioVolumeIndication(speakers, totalVolume);
				}
			}

			@Override
			public void onError(int error) {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onError(error);
				}
			}

			@Override
			public void onLocalSurface(long id, SurfaceView surfaceView) {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onLocalSurface(id, surfaceView);
				}
            }

			@Override
			public void onRemoteStatus(String uri, int state) {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onRemoteStatus(uri, state);
				}
            }

			@Override
			public void onPushTypeChanged(int pushType) {
				PushRoomManager.getInstance().forEachRoom(new PushRoomManager.RoomVisitor() {
					@Override
					public void visit(int id, BaseKKPushFragment room) {
						room.onPushTypeChanged(pushType);
					}
				});
            }

			@Override
			public void onPushSuccess() {
				if (PushRoomManager.getInstance().getRoom(currentScreenType) != null) {
					PushRoomManager.getInstance().getRoom(currentScreenType).onPushSuccess();
				}
            }

			@Override
			public void onAutoStartPush() {
				if (PushRoomManager.getInstance().getRoom(currentScreenType) != null) {
					PushRoomManager.getInstance().getRoom(currentScreenType).onAutoStartPush();
				}
            }

			@Override
			public void onPushPaused() {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onPushPaused();
				}
            }

			@Override
			public void onPushSwitched() {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onPushSwitched();
				}
            }

			@Override
			public void onStopPush() {
				if (PushRoomManager.getInstance().getRoom(currentScreenType) != null) {
					PushRoomManager.getInstance().getRoom(currentScreenType).onStopPush();
				}
            }

			@Override
			public void onNetworkQuality(int downlinkQuality, int uplinkQuality) {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onNetworkQuality(downlinkQuality, uplinkQuality);
				}
			}

			@Override
			public void onSocketFailed() {
				if (PushRoomManager.getInstance().getCurrentRoom() != null) {
					PushRoomManager.getInstance().getCurrentRoom().onSocketFailed();
				}
			}
		};

        // Extras are read after roomCallback exists and before initSocket, so the room id and
        // source are in place for the socket and for the push.
        initDataFromIntent(getIntent().getExtras());
		initTime = System.currentTimeMillis();
		initSocket();

		// Views are looked up here; the loading helpers return early while pushLoadingView is
		// null.
		rootView = findViewById(getRootViewId());
		bgImageView = (ImageView) findViewById(R.id.bg_image_view);
		pkBgView = findViewById(R.id.bg_pk_view);
		pushLoadingView=findViewById(R.id.push_loading_progress_rl);
		pushLoadingText=(TextView) findViewById(R.id.push_loading_progress_tv);
		// Permissions come last. Their grant leads through initRoomAndSocket and the model checker
		// to the fragments and the push.
		requestPermissions();
    }

    /**
     * Runs twice on a restored create, first with the saved state and then with the intent extras.
     * It runs again from onNewIntent. Each read falls back to the current value, except
     * screenType, which falls back to PUSH_PORTRAIT.
     */
    protected void initDataFromIntent(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			roomId = savedInstanceState.getLong("roomId", roomId);
			// The room id is also copied into AppEnvironment.liveRoomId, which confirmFinish
			// reports.
			AppEnvironment.liveRoomId = roomId;
			roomSource = savedInstanceState.getInt("roomSource", roomSource);
			initialScreenType = savedInstanceState.getInt("screenType", MessageKindFlags.PUSH_PORTRAIT);
			int requestPushType =
					savedInstanceState.getInt("push_type", PushConfig.getInstance().getPushMicMode());
			// Type 4 starts a normal mic mode and turns on autoStartPush, but currentPushType
			// keeps its previous value.
			if (requestPushType == 4) {
				PushConfig.getInstance().setPushMicMode(1);
				autoStartPush = true;
			} else if (requestPushType == 6
					|| requestPushType == 3) {
				PushConfig.getInstance().setPushMicMode(1);
				currentPushType = requestPushType;
			} else {
				currentPushType = requestPushType;
			}
			// Source 20 overrides everything above and forces a normal push of type 1, even if the
			// extras asked for another type.
			if (roomSource == 20) {
				PushConfig.getInstance().setPushMicMode(1);
				currentPushType = 1;
			}
			// Unlike the other keys, a missing isSign falls back to false rather than the current
			// value.
			isSign = savedInstanceState.getBoolean("isSign", false);
			Logger.d(TAG, "initDataFromIntent ** requestPushType = " + requestPushType + " *** mCurrentPushType = " + currentPushType);
		}
	}

    /** 下载房间背景图到本地缓存 */
    private static class ImageDownloadTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            String imageUrl = strings[0];
            String imgPath = AppEnvironment.pictureCacheDir + imageUrl.hashCode();
            File file = new File(imgPath);
            Logger.d(BaseKKPushRoom.TAG, "DownLoadurl =" + imageUrl);
            Logger.d(BaseKKPushRoom.TAG, "imgPath =" + imgPath);
            if (!file.exists()) {
                long errID = AppUtil.downloadFile(imageUrl, imgPath);
                if (errID != 0L) {
                    Logger.warn(BaseKKPushRoom.TAG, "download failed:" + errID);
                }
            }
            return null;
        }
    }

	/**
	 * Shows the loading view and lets loadingListener drive the rest once the model check
	 * completes.
	 */
	private void initRoomAndSocket() {
		Logger.d(TAG, "init");
		showLoadingView();
		StModelChecker.getInstance().addListener(loadingListener);
	}

	private void initSystemUiListener() {
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				// Bit 4 is View.SYSTEM_UI_FLAG_FULLSCREEN, so shown is true while the status bar
				// is not hidden. Only PUSH_LANDSCAPE reacts to the change.
				boolean shown = (visibility & 4) == 0;
				statusBarShown = shown;
				Logger.info("hsw", "on status bar shown=" + shown);
				if (currentScreenType == MessageKindFlags.PUSH_LANDSCAPE) {
					BaseKKPushFragment room = PushRoomManager.getInstance().getRoom(currentScreenType);
					if (room != null) {
						room.setStatusBarShown(shown);
					}
					if (skipStatusBarUpdate) {
						if (room != null) {
							room.updateStatusBarLayout(shown);
						}
					} else {
						skipStatusBarUpdate = true;
					}
				}
			}
		});
	}

	/**
	 * Only PUSH_MULTI_VIDEO and PUSH_MULTI_AUDIO get their own starting fragment; every other type starts
	 * from a PUSH_PORTRAIT fragment. setScreenType then adds a fragment for initialScreenType if one is
	 * still missing.
	 */
	private void setupPushFragment() {
		if(initialScreenType==MessageKindFlags.PUSH_MULTI_VIDEO
				|| initialScreenType==MessageKindFlags.PUSH_MULTI_AUDIO){
			addFragment(createFragment(initialScreenType));
		}else{
			addFragment(createFragment(MessageKindFlags.PUSH_PORTRAIT));
		}
		setScreenType(initialScreenType);
		// Half a second after the fragments are added, every fragment is told the current push
		// type.
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
			    if(roomCallback != null){
                    roomCallback.onPushTypeChanged(currentPushType);
                }
			}
		},500L);
	}

	/**
	 * The count is logged before the fragment is registered in PushRoomManager, so it shows the
	 * number of rooms before this one.
	 */
	private void addFragment(BaseKKPushFragment fragment) {
		beginFragmentTransaction();
		fragmentTransaction.add(getFragmentContainerId(), fragment);
		commitFragmentTransaction();
		Logger.info("hsw", "fragment count =" + PushRoomManager.getInstance().getRoomCount());
		PushRoomManager.getInstance().addRoom(fragment);
	}

	/**
	 * Writes the percent as text, e.g. 42 becomes "42%"; it does not change visibility.
	 */
	private void showLoadingProgress(int progress) {
		View loadingView = this.pushLoadingView;
		if (loadingView == null) {
			return;
		}
		pushLoadingText.setText(progress + "%");
	}

	private void showLoadingView() {
		View loadingView = this.pushLoadingView;
		if (loadingView == null) {
			return;
		}
		loadingView.setVisibility(View.VISIBLE);
	}

	private void hideLoadingView() {
		View loadingView = this.pushLoadingView;
		if (loadingView == null) {
			return;
		}
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * 根据不同的开播模式，开启推流
	 * 
	 * @param isPreview
	 */
	private void initPush(boolean isPreview) {
        Logger.d(TAG, "initPush needPreview = " + isPreview);
		// The callback must exist first because it is passed into the PushManager2 constructor.
		ensurePushCallback();
		if (!isPushNormal()) {
			if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(channelId)) {
				// 先请求appId和channelId，拿到后再初始化
				if (isAudioOnlyPush() || Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
				    runAfterGetConfig = new PendingAction() {
                        @Override
                        public void execute() {
                            initPush(isPreview);
                        }
                    };
					requestAppIdAndChannelId(getPushUserId(), getPushSource());
					return;
				}
				// Other modes request the config but continue building. The values arrive later
				// through setAppIdAndChannelId in the request callback.
				requestAppIdAndChannelId(getPushUserId(), getPushSource());
			}

			// On newer SDKs the video surface is made here; on KitKat and older the engine
			// supplies it later through onSurfaceReady.
			if (!isAudioOnlyPush() && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				createSurfaceLayout();
			}

			// An existing manager is kept. The mode argument is 4 for multi-camera, 2 for other
			// video and 3 for audio-only, and the normal branch below passes 0.
			if (pushManager == null) {
				if (!isAudioOnlyPush()) {
                    pushManager = new PushManager2(this, roomId,
							isMultiCameraPush() ? 4 : 2,
							(KkGLSurfaceView) surfaceView, currentScreenType, pushCallback, pushModeQuery);
				} else {
					pushManager = new PushManager2(this, roomId, 3, pushCallback);
				}
			}
            // May pass empty or null ids when the request is still in flight; the request callback
            // passes the real ones when they arrive.
            pushManager.setAppIdAndChannelId(appId, channelId);

        } else {
            createSurfaceLayout();
            if (pushManager == null) {
				pushManager = new PushManager2(this, roomId, 0,
						(KkGLSurfaceView) surfaceView, currentScreenType, pushCallback, pushModeQuery);
			}
		}

		// The first build from the model checker passes false; rebuilds after a mode switch pass
		// true.
		if (isPreview) {
			startCameraPreview();
		}
        setupFocusIcon();
	}

	/**
	 * Builds the callback once per manager. releasePushManager sets it to null, so the next
	 * initPush creates a new one.
	 */
	private void ensurePushCallback() {
		if (pushCallback != null) {
			return;
		}
		pushCallback = new PushRoomCallback() {
			// Time of the last shake toast; at most one toast per 30 seconds.
			private long lastNetStateShake = 0L;

			@Override
			public void onStreamState(int state) {
				if (roomCallback != null) {
					roomCallback.onStreamState(state);
				}
			}

			@Override
			public void onPushFailed() {
				Logger.info(BaseKKPushRoom.TAG, "llll ---> onPushFailed()");
				roomCallback.onPushFailed();
			}

			@Override
			public void onNetStateShake() {
				// With toasts at 0 s, a shake at 20 s is dropped and one at 31 s is shown. The
				// timestamp is set when the posted toast runs.
				if (System.currentTimeMillis() - lastNetStateShake > 30000L && mainHandler != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							AppUtil.showToastRes(R.string.kk_push_room_net_state_shake);
							lastNetStateShake = System.currentTimeMillis();
						}
					});
				}
			}

			@Override
			public void onPushEnd() {
				roomCallback.onPushEnd();
			}

			@Override
			public Region getRegion(long uid) {
				return roomCallback.getRegion(uid);
			}

			@Override
			public void onStreamReady() {
				if (roomCallback != null) {
					roomCallback.onStreamReady();
				}
			}

			// Stores the URL and runs the waiting action once; clearing it means a later URL does
			// not repeat the action.
			@Override
			public void onGetSocketUrl(String s) {
				Logger.info(BaseKKPushRoom.TAG, "llll ---> onGetSocketUrl()");
				socketUrl = s;
				if (runAfterGetSocketUrl != null) {
					runAfterGetSocketUrl.execute();
					runAfterGetSocketUrl = null;
				}
			}

			@Override
			public void onSocketLost() {
				roomCallback.onSocketLost();
			}

			@Override
			public void onCameraDenied(int error) {
				showCameraPermissionDenied();
			}

			@Override
			public void onSocketRecover() {
				if (roomCallback != null) {
					roomCallback.onSocketRecover();
				}
			}

			@Override
			public void onPushAborted() {
				PushConfig.getInstance().setPushState(2);
				roomCallback.onPushAborted();
			}

			@Override
			public void onMicStateChanged(int micState) {
				roomCallback.onMicStateChanged(micState);
			}

			// Multi-camera forwards its own surface under roomId. Newer SDKs return because
			// initPush already laid out the surface. KitKat and older adopt the engine's view and
			// lay it out on the main thread.
			@Override
			public void onSurfaceReady(long uid, SurfaceView view) {
				if (isMultiCameraPush()) {
					if (roomCallback != null) {
						roomCallback.onSurfaceReady(roomId, BaseKKPushRoom.this.surfaceView);
					}
					return;
				}
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
					return;
				}
				BaseKKPushRoom.this.surfaceView = view;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						createSurfaceLayout();
                        setupFocusIcon();
					}
				});
			}

			@Override
			public void onPermissionDenied() {
				showCameraPermissionDenied();
			}

			@Override
			public void onOwnerLeft() {
				roomCallback.onOwnerLeft();
			}

			@Override
			public void onUserJoined(long uid, int position) {
				roomCallback.onUserJoined(uid, position);
			}

			@Override
			public void onPushRestored() {
				PushConfig.getInstance().setPushState(1);
				roomCallback.onPushRestored();
			}

			@Override
			public void onAudioLeft() {
				if (roomCallback != null) {
					roomCallback.onAudioLeft();
				}
			}

			// Drops the URL, queues startPush for when a new one arrives, and asks again through
			// requestSocket, which counts toward its limit of three.
			@Override
			public void onGetSocketUrlFailed(long error) {
				Logger.info(BaseKKPushRoom.TAG, "llll ---> onGetSocketUrlFailed()");
				roomCallback.onSocketFailed();
				socketUrl = null;
				runAfterGetSocketUrl = new PendingAction() {
				    @Override
				    public void execute() {
				        startPush();
                    }
                };
				requestSocket();
			}

			// Runs the continuation set by restartPush once the stop is confirmed, then clears it.
			@Override
			public void onStopPushSuccess() {
				Logger.d(BaseKKPushRoom.TAG, "onStopPushSuccess mRunAfterStopPush = " + String.valueOf(runAfterStopPush));
				if (runAfterStopPush != null) {
					runAfterStopPush.run();
					runAfterStopPush = null;
				}
			}

			@Override
			public void onGetSocketUrlStart() {
				Logger.info(BaseKKPushRoom.TAG, "llll ---> onGetSocketUrlStart()");
				roomCallback.onSocketConnecting();
			}

			@Override
			public void onNetworkBad() {
				roomCallback.onNetStateShake();
			}

			@Override
			public void onGetPushUrlSuccess() {
				Logger.info(BaseKKPushRoom.TAG, "llll ---> onGetPushUrlSuccess() *** runAfterGetPushUrl = " + runAfterGetPushUrl);
				// Starts the two-minute validity window checked by isPushUrlValid.
				isPushUrlReady = true;
				pushUrlSuccessTime = System.currentTimeMillis();
				if (runAfterGetPushUrl != null) {
					runAfterGetPushUrl.execute();
					runAfterGetPushUrl = null;
				}
			}

			@Override
			public void onEngineFailed() {
				roomCallback.onPushFailed();
			}

			// Fragments are told first; the audio-mode message is sent only while the socket is
			// connected.
			@Override
			public void onSwitchAudioMode(boolean isAudioMode) {
				Logger.info(BaseKKPushRoom.TAG, "llll ---> onSwitchAudioMode() is socket connected = " + (socketManager.isConnected() ? "true" : "false"));
				roomCallback.onSwitchAudioMode(isAudioMode);
				if (socketManager != null && socketManager.isConnected()) {
					String message =
							SocketMessageFactory.buildAudioModeMessage(isAudioMode);
					socketManager.sendMessage(message);
				}
			}

			@Override
			public void onPushModeSwitch(boolean isAgora) {
				// A zero success time makes isPushUrlValid false, so the next start fetches a new
				// push URL.
				if(isAgora){
					pushUrlSuccessTime = 0L;
				}
				if (roomCallback != null) {
					roomCallback.onPushFailed();
				}
			}

			@Override
			public void onSocketReady() {
				roomCallback.onSocketReady();
			}

			// Marks the URL invalid and retries through reGetPushUrl, which gives up after three
			// attempts.
			@Override
			public void onGetPushUrlFailed(long error) {
				Logger.info(BaseKKPushRoom.TAG, "llll ---> onGetPushUrlFailed()");
				isPushUrlReady = false;
				pushUrlSuccessTime = 0L;
				reGetPushUrl();
			}

			// Mic state 2 marks the push as in the background and 1 as in the foreground.
			@Override
			public void onPushBackground() {
				PushConfig.getInstance().setMicState(2);
				roomCallback.onPushBackground();
			}

			@Override
			public void onPushForeground() {
				PushConfig.getInstance().setMicState(1);
				roomCallback.onPushForeground();
			}

			// The pusher's own mic changes (mute or unmute) are the room's mic states too.
			@Override
			public void onMicOff() {
				onPushBackground();
			}

			@Override
			public void onMicOn() {
				onPushForeground();
			}

			// Flash state 1 is on and 2 off, as the more panel reads it.
			@Override
			public void onFlashOn() {
				PushConfig.getInstance().setFlashState(1);
				roomCallback.onFlashOn();
			}

			@Override
			public void onFlashOff() {
				PushConfig.getInstance().setFlashState(2);
				roomCallback.onFlashOff();
			}

			@Override
			public void onFlipOn() {
				roomCallback.onFlipOn();
			}

			@Override
			public void onFlipOff() {
				roomCallback.onFlipOff();
			}

			@Override
			public void onVideoLost() {
				roomCallback.onVideoLost();
			}

			@Override
			public void onVideoReady() {
				roomCallback.onVideoReady();
			}

			@Override
			public void onAudioJoined() {
				roomCallback.onAudioJoined();
			}

			@Override
			public void onPushResumed() {
				roomCallback.onPushResumed();
			}

			// Clears the pending start and announces the live with liveType, the kind taken from
			// the current screen type, and the room source.
			@Override
			public void onStartPushing() {
				Logger.d(BaseKKPushRoom.TAG, "onStartPush ---> send startlive  mSocketMgr = " + socketManager);
				startPushPending = false;
				int userKind = MessageKindFlags.extractKind(currentScreenType);
				if (socketManager != null) {
					socketManager.sendMessage(SocketMessageFactory.buildStartLiveMessage(liveType, userKind, getRoomSource()));
				}
			}

			@Override
			public void onAudioVolumeIndication(IRtcEngineEventHandler.AudioVolumeInfo[] audioVolumeInfos,
					int i) {
				roomCallback.onAudioVolumeIndication(audioVolumeInfos, i);
			}

			@Override
			public void onError(int error) {
				roomCallback.onError(error);
			}

			@Override
			public void onLocalSurface(long uid, SurfaceView view) {
				previewSurface = view;
				roomCallback.onLocalSurface(uid, view);
			}

			@Override
			public void onRemoteStatus(String url,int state) {
				roomCallback.onRemoteStatus(url,state);
			}

			// A success resets both retry limits and closes any net error dialog still showing.
			@Override
			public void onPushSuccess() {
				Logger.info(BaseKKPushRoom.TAG, "llll ---> onPushSuccess()");
				Logger.info(BaseKKPushRoom.TAG,
						"llll ---> netDlg isShow: " + (netErrorDialog != null && netErrorDialog.isShowing() ? "true"
								: "false"));
				roomCallback.onPushSuccess();
				resetRetryCounters();
				if (netErrorDialog != null && netErrorDialog.isShowing()) {
					netErrorDialog.dismiss();
				}
			}

			@Override
			public void onPushPaused() {
				if (roomCallback != null) {
					roomCallback.onPushPaused();
				}
			}

			@Override
			public void onPushSwitched() {
				roomCallback.onPushSwitched();
			}

			// The stop-live message is sent only while connected; fragments are told either way.
			@Override
			public void onStopPush() {
				Logger.d(BaseKKPushRoom.TAG, "onStopPush ---> send stoplive message");
				if (socketManager != null && socketManager.isConnected()) {
					socketManager.sendMessage(SocketMessageFactory.buildStopLiveMessage());
				}
				roomCallback.onStopPush();
			}

			@Override
			public void onNetworkQuality(int tx, int rx) {
				if (roomCallback != null) {
					roomCallback.onNetworkQuality(tx, rx);
				}
			}

			@Override
			public void onSocketFailed() {
				roomCallback.onSocketFailed();
			}

			@Override
			public void onConnectionInterrupted() {
			}

			@Override
			public void onConnectionLost() {
			}
		};
	}

	/**
	 * A one-shot continuation stored in one of the runAfter fields; whoever runs it then sets the
	 * field to null.
	 */
	interface PendingAction {
	    void execute();
    }

	/**
	 * Read live by PushManager2 to learn whether it pushes in mic-line or PK mode.
	 */
	public interface PushModeQuery {
		boolean isMultiUserMode();

		boolean isPKMode();
	}

	private boolean isPushUrlValid () {
		if (!isPushUrlReady) {
			return false;
		}
		// 推流地址获取成功后两分钟内有效
		if (pushManager != null && !TextUtils.isEmpty(pushManager.getPushUrl()) && System.currentTimeMillis() - pushUrlSuccessTime < 120000L) {
			return true;
		}
		return false;
	}

	private void resetRetryCounters () {
		pushUrlRetryCount = 0;
		socketRetryCount = 0;
	}

	/**
	 * 设置点击对焦的图标和动画
	 */
	private void setupFocusIcon () {
		// Only video pushes with a surface get tap-to-focus; audio-only and multi-camera do not.
		if (surfaceView != null && !isAudioOnlyPush() && !isMultiCameraPush()) {
			if(focusIcon==null){
				focusIcon = new ImageView(this);
				// A 100 dp icon first placed at the centre: the left margin is (deviceWidth - 100
				// dp) / 2 and the top margin is (fallbackHeight - 100 dp) / 2.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtil.dpToPxWithContext(this, 100.0F) , AppUtil.dpToPxWithContext(this, 100.0F));
				layoutParams.setMargins((AppEnvironment.deviceWidth - AppUtil.dpToPxWithContext(this, 100.0F)) / 2 , (AppEnvironment.fallbackHeight - AppUtil.dpToPxWithContext(this, 100.0F)) / 2 , 0 , 0);
				focusIcon.setLayoutParams(layoutParams);
				focusIcon.setImageResource(R.drawable.kk_push_live_focus_icon);
				RelativeLayout layout = (RelativeLayout) findViewById(getContainerId());
				// Inserted just after the surface, so it is drawn above the video but below later
				// children.
				layout.addView(focusIcon , layout.indexOfChild(surfaceView) + 1);
				focusIcon.setVisibility(View.GONE);
			}
			if (focusAnimation == null) {
				focusAnimation = new ScaleAnimation(1.0F , 0.5f , 1.0F , 0.5f ,Animation.RELATIVE_TO_SELF , 0.5f ,Animation.RELATIVE_TO_SELF , 0.5f);
				focusAnimation.setDuration(500L);
				focusAnimation.setFillAfter(true);
				// Once the shrink ends, the icon stays for one more second before hideFocusIcon
				// removes it.
				focusAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart (Animation animation) {
					}
					@Override
					public void onAnimationEnd (Animation animation) {
						mainHandler.postDelayed(new Runnable() {
							@Override
							public void run () {
								hideFocusIcon();
							}
						} , 1000L);
					}
					@Override
					public void onAnimationRepeat (Animation animation) {
					}
				});
			}
			focusTouchHelper = new FocusTouchHandler(surfaceView);
			focusTouchHelper.setFocusListener(new FocusTouchHandler.FocusListener() {
				@Override
				public void onZoomScale (float scale) {
				}
				@Override
				public void onFocusStart (MotionEvent motionEvent) {
					// Centres the icon on the touch. With a 300 px icon (half 150), a touch at
					// (540, 900) and fixedWidth 60, the margins become (390, 690). The event is
					// then passed to the manager for camera focus.
					if (focusIcon != null && focusAnimation != null && !focusDragging && !inBackground) {
						float singleWidth = (float) (focusIcon.getWidth() / 2);
						RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) focusIcon.getLayoutParams();
						layoutParams.setMargins((int) (motionEvent.getRawX() - singleWidth) , (int) (motionEvent.getRawY() - singleWidth - AppEnvironment.fixedWidth) , 0 , 0);
						focusIcon.setLayoutParams(layoutParams);
						focusIcon.setVisibility(View.VISIBLE);
						focusDragging = true;
						focusIcon.startAnimation(focusAnimation);
						if (pushManager != null) {
							pushManager.onTouchEvent(motionEvent);
						}
					}
				}
				@Override
				public void onFocusTap (float focusX , float focusY) {
					if (roomCallback != null) {
						roomCallback.onPointerTap(focusX , focusY);
					}
				}
			});
		}
	}

	/**
	 * Releases the manager now and rebuilds with preview 500 ms later, then applies the last push
	 * target again.
	 */
	public void rebuildPush() {
		releasePushManager();
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				removePreviewSurface();
				initPush(true);
				setPushTarget(lastPushTarget);
			}
		}, 500L);
	}

    /** Socket连接相关 */
    private void initSocket() {
        RoomDataCache.init();
        socketManager = SocketManager.push();
        socketListener = new RoomListenerProvider();
        socketManager.setConnectCallback(new SocketConnection.ConnectCallback() {
            @Override
            public void onConnected() {
                Logger.d(BaseKKPushRoom.TAG, "socket created ---------- >>>>>> ");
                socketCreateDelay = System.currentTimeMillis() - initTime;
                onSocketCreated();
            }
        });
        socketManager.addListener(new PushMessageFilter());
    }

    /** 摄像头权限被拒绝 */
    private void showCameraPermissionDenied() {
        // The dialog's button finishes the activity, since a push cannot go on without the camera.
        AppUtil.showAlertByIdWithListener(this, R.string.kk_permission_camera, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseKKPushRoom.this.finish();
            }
        });
    }

    private void onSocketCreated() {
    }

    /**
     * 重新获取推流地址，超过3次弹出错误提示
     */
    private synchronized void reGetPushUrl () {
		Logger.info(TAG, "reGetPushUrl() --> ");
        // Counts 0, 1 and 2 each send a request. The fourth call shows the dialog and resets the
        // count, so the dialog's retry starts a fresh series of three.
        if (pushUrlRetryCount >= 3) {
            showPushUrlErrorDialog();
			pushUrlRetryCount = 0;
            return;
        }
        pushUrlRetryCount++;
		if (pushManager != null) {
			pushManager.requestUrl();
		}
    }

    public void requestSocket () {
		// Same three-try limit as reGetPushUrl, with the net error dialog once it is used up.
		if (socketRetryCount >= 3) {
			showNetErrorDialog();
			socketRetryCount = 0;
			return;
		}
		socketRetryCount++;
		roomCallback.onSocketConnecting();
		Logger.info(TAG, "==========1202 start requestSocket");
		// On the screen type set by toProgram, leaveProgram reconnects to the room's own socket
		// instead of asking the manager for a URL.
		if (currentScreenType == MessageKindFlags.codeTen) {
			leaveProgram();
        } else {
            if (pushManager != null) {
                pushManager.requestSocketUrl();
            }
        }
    }

    /** 网络错误时提示重连 */
    private void showNetErrorDialog() {
        Logger.info("llll", "showRec dlg");
        // Posted to the main handler; it replaces any error dialog already showing. Retry restarts
        // the push only when AppUtil.getNetworkType is not 0, and terminate finishes the room.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (netErrorDialog != null && netErrorDialog.isShowing()) {
                    netErrorDialog.dismiss();
                }
                EventReporter.reportEvent("room_neterror_page", "99");
                netErrorDialog = AppUtil.showDialogWithButtons(
                        BaseKKPushRoom.this,
                        BaseKKPushRoom.this.getString(R.string.kk_room_force_exit_net_error),
                        BaseKKPushRoom.this.getString(R.string.kk_room_retry_push),
                        BaseKKPushRoom.this.getString(R.string.kk_room_leave_push),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EventReporter.reportEvent("room_neterror_page", "Terminate_show");
                                goFinish();
                            }
                        }, new AppUtil.RetryClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventReporter.reportEvent("room_neterror_page", "Reconnect");
                        if (AppUtil.getNetworkType(BaseKKPushRoom.this) == 0) {
							AppUtil.showErrorDialog(BaseKKPushRoom.this, R.string.kk_room_force_exit_1);
                        } else {
                            restartPush();
                        }
                    }
                });
            }
        });
    }

	private void showPushUrlErrorDialog () {
		Logger.info(TAG, "showRegetPushUrlErrorDialog ");
		// Retry calls reGetPushUrl with the count already reset, so three more fetches are
		// allowed.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (netErrorDialog != null && netErrorDialog.isShowing()) {
					netErrorDialog.dismiss();
				}
				netErrorDialog = AppUtil.showConfirmWithRetry(
						BaseKKPushRoom.this,
						BaseKKPushRoom.this.getString(R.string.kk_push_force_exit_pushurl_error),
						BaseKKPushRoom.this.getString(R.string.kk_leave),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								goFinish();
							}
						}, new AppUtil.RetryClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (AppUtil.getNetworkType(BaseKKPushRoom.this) == 0) {
									AppUtil.showErrorDialog(BaseKKPushRoom.this, R.string.kk_room_force_exit_net_error);
								} else {
									reGetPushUrl();
								}
							}
						});
			}
		});
	}

    /**
     * 退到后台时,启动推流的服务
     */
    private void startBackgroundPushService() {
        Logger.d(TAG, "startBackgroundPushService");
        // The global flag is set before starting the service; from Android O a service started
        // while the app goes to the background must use startForegroundService. Failures are
        // printed and ignored.
        KKCommonApplication.getInstance().putGlobalValue("need_pushing_background", Boolean.TRUE);
        try {
            Intent intent = new Intent(this, PushBackgroundService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intent);
            } else {
                startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing without a manager.
     */
    private void startCameraPreview () {
		Logger.d(TAG, "startPreview()");
        if (pushManager == null) {
            return;
        }
        if (!isAudioOnlyPush()) {
            // codeFourteen calls startPreview(0), on camera 0, instead of startPreview(). Audio-only has no
            // preview at all.
            if (initialScreenType == MessageKindFlags.codeFourteen) {
                pushManager.startPreview(0);
            } else {
                pushManager.startPreview();
            }
		}
    }

    private FragmentTransaction beginFragmentTransaction () {
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		return fragmentTransaction;
	}

    private void stopAndFinish() {
        Logger.d(TAG, "stopAndFinish mRunAfterStopPush = " + runAfterStopPush);
		// Cleared first so the stop confirmation does not trigger the reconnect that restartPush
		// queued.
		runAfterStopPush = null;
		// Read before stopping, because stopPushing changes what isPushing reports; the finish
		// page opens only if the room was pushing or connected.
		boolean pushSuccess = isPushing() || isSocketConnected();
		stopPushing();
        // Cancels this screen's pending HTTP requests and the socket before the activity finishes.
        RequestDispatcher.getInstance().cancelByTag("BaseKKPushRoom");
		destroySocket();
		if (pushSuccess) {
			AppUtil.startActivityByName(this, "com.galmeto.meshow.push.activity.PushFinishActivity");
		}
		finish();
    }

    private void stopBackgroundPushService() {
        Logger.d(TAG, "stopBackgroundPushService");
        // Clears the flag that startBackgroundPushService set and posts event -65389.
        KKCommonApplication.getInstance().putGlobalValue("need_pushing_background", Boolean.FALSE);
        EventBusHelper.postCustomEvent(new CustomEvent<>(-65389));
    }

    /**
     * Runs once the fragment on show has its view: it asks the manager for a push URL and, under
     * autoStartPush, starts the push 500 ms later.
     */
    private void onFragmentInited () {
        Logger.info(TAG, "BaseKKPushRoom onFragmentInited()");
        setPushEnabled(true);
        if (roomCallback == null) {return;}
        if (autoStartPush) {
            roomCallback.onAutoStartPush();
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
                    BaseKKPushRoom.this.startPush();
                }
            }, 500L);
        }
    }

	final void callStartPush () {
		// The lock is on the class, so calls from any instance are serialised.
		synchronized (BaseKKPushRoom.class) {
			Logger.d(TAG, "callStartPush() **** isPushMicLine() = " + isPushMicLine() + "  mIsPushModeChanging = " + isPushModeChanging);
			// A mode change in progress ignores starts; the change's own 3500 ms check calls this
			// again.
			if (isPushModeChanging) {
				return;
			}
			if (!isPushNormal()) {
				if (pushManager == null) {
					return;
				}
				Logger.d(TAG, "callStartPush() **** mMicOwnerPushManager.isConfigInited() = " + pushManager.isConfigInited());
				// Non-normal modes need the app id and channel id before the engine can start;
				// known ids are applied first.
				if (!pushManager.isConfigInited()) {
					if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(channelId)) {
						pushManager.setAppIdAndChannelId(appId, channelId);
					}

					// Applying the config may already start the manager, so isConfigInited is checked
					// again before deferring the start until the config arrives.
					if (!pushManager.isConfigInited()) {
						// 配置未就绪，等拿到appId和channelId后再推流
						runAfterGetConfig = new PendingAction() {
							@Override
							public void execute() {
								Logger.d(BaseKKPushRoom.TAG, "callStartPush agora **** runAfterGetConfig");
								pushManager.startPushStream();
								// isRePushing is cleared wherever a start is actually issued,
								// ending the restart begun by restartPush.
								isRePushing = false;
							}
						};
						requestAppIdAndChannelId(getPushUserId(), getPushSource());
					} else {
						pushManager.startPushStream();
						isRePushing = false;
					}
				} else {
					Logger.d(TAG, "callStartPush agora **** else ConfigInited");
					pushManager.startPushStream();
					isRePushing = false;
				}
			} else {
				Logger.d(TAG, "callStartPush normal");
				if (pushManager != null) {
					pushManager.startPushStream();
					isRePushing = false;
				}
			}
		}
	}

	@Override
	public void switchToLandscapeScreen() {
        switchToScreenType(MessageKindFlags.PUSH_LANDSCAPE);
	}

	/**
	 * 更换房间视图类型
	 */
	private void switchToScreenType(int roomType) {
        // Fragments other than the new type are removed. codeTen is kept while switching to
        // PUSH_PORTRAIT, so a program room survives the switch.
        setScreenType(roomType);
        PushRoomManager.getInstance().forEachRoom(new PushRoomManager.RoomVisitor() {
            @Override public void visit(int index, BaseKKPushFragment room) {
                if (currentScreenType != index) {
                    if (!(currentScreenType == MessageKindFlags.PUSH_PORTRAIT
                            && index == MessageKindFlags.codeTen)) {
                        removeFragment(PushRoomManager.getInstance().getRoom(index));
                    }
                }
            }
        });
        // The surface is resized for the new screen type after the fragments are sorted out.
        refreshSurfaceLayout();
    }

	@Override
	public void switchToPortraitScreen() {
		switchToScreenType(MessageKindFlags.PUSH_PORTRAIT);
	}

	@Override
	public LiveRoomInfo getRoomInfo() {
		return roomInfo;
	}

    public void onPKModeChange(boolean isPKMode) {
        Logger.d(TAG, "BaseKKPushRoom *** onPKModeChange *** isPKMode = " + isPKMode + " *** mCurrentPushType = " + currentPushType);
        // Forced: entering PK pushes as type 4, and leaving it goes back to the configured mic
        // mode.
        changePushMode(isPKMode ? 4 : PushConfig.getInstance().getPushMicMode(), true);
    }

    /**
     * Closes the PK pop-up (matching, inviting) that the screen on show holds in its popup layer,
     * unless the layer shows keep.
     */
    public void clearPkDialog(PopupContent keep) {
        BaseKKPushFragment room = getPopupController();
        if (room == null || room.popupManager == null || (keep != null && room.popupManager.getContent() == keep)) {
            return;
        }
        room.dismissPopup();
    }

    public void onMicModeChange(boolean isMicMode) {
        Logger.d(TAG, "BaseKKPushRoom *** onMicModeChange *** isMicMode = " + isMicMode + " *** mCurrentPushType =" + currentPushType);
        // Not forced, so it rebuilds only when needChangePushMode agrees; otherwise it only stores
        // the mic mode.
        changePushMode(isMicMode ? 2 : 1, false);
    }

	/**
	 * 切换推流模式
	 *
	 * @param pushType
	 * @param needFourceRepush 是否强制重新推流。
	 */
    private void changePushMode(int pushType, boolean needFourceRepush) {
        Logger.d(TAG, "BaseKKPushRoom *** changePushMode *** pushType = " + pushType + " *** mCurrentPushType =" + currentPushType + " *** needFourceRepush = " + needFourceRepush);
        // Timeline: at 0 ms the manager is released, at 500 ms it is rebuilt with preview, and at
        // 3500 ms the push URL is checked and the push restarted.
        if (needFourceRepush || needChangePushMode(pushType)) {
			// Blocks callStartPush until the delayed rebuild has run.
			isPushModeChanging = true;
			if (retryPushRunnable != null) {
				mainHandler.removeCallbacks(retryPushRunnable);
				retryPushRunnable = null;
			}
			releasePushManager();
            currentPushType = pushType;
            PushConfig.getInstance().setPushMicMode(currentPushType);
			mainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					removePreviewSurface();
					initPush(true);
					isPushModeChanging = false;
					// A start that the server approved during the switch is replayed in PK mode by
					// sending start-live now.
					if (isPushPKLine() && startPushPending && pushCallback != null) {
						pushCallback.onStartPushing();
					}
					setPushTarget(lastPushTarget);
				}
			}, 500L);
			retryPushRunnable = new Runnable() {
				@Override
				public void run() {
					Logger.d(BaseKKPushRoom.TAG, "BaseKKPushRoom *** changePushMode 2 ***** isPushUrlValid() = " + isPushUrlValid());
					// A stale URL queues StartPushCallback and requests a new URL; a valid one
					// starts the push at once if the socket is up.
					if (!isPushUrlValid()) {
						pushUrlRetryCount = 0;
						runAfterGetPushUrl = new StartPushCallback(BaseKKPushRoom.this);
						setPushEnabled(false);
					} else {
						if (isSocketConnected()) {
							Logger.d(BaseKKPushRoom.TAG, "BaseKKPushRoom *** changePushMode 4 *** callStartPush ");
							callStartPush();
						}
					}
				}
			};
			mainHandler.postDelayed(retryPushRunnable, 3500L);
		} else {
            PushConfig.getInstance().setPushMicMode(pushType);
        }
    }

    /** 是否需要切换推流方式 */
    private boolean needChangePushMode(int pushType) {
        // Only the normal type 1 qualifies, because isAnyPushMode is true for 2, 3, 4 and 6. From
        // 1 to 2 it returns true; from 2 to 1 it returns false.
        return pushType >= 1 && pushType <= 4
				&& currentPushType != pushType && !isAnyPushMode();
    }

    /**
     * Synchronised so the pending config action runs at most once when several responses arrive.
     */
    private synchronized void checkRunAfterConfig() {
        Logger.d(TAG, "checkRunAfterConfig  **** isPushMicLine() = " + isPushMicLine() + " **** mAppId = " + appId + " **** mChannelId = " + channelId + " **** runAfterGetConfig = " + runAfterGetConfig);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(channelId)) {
            return;
        }
        if (runAfterGetConfig != null) {
			runAfterGetConfig.execute();
			runAfterGetConfig = null;
        }
    }

    /**
     * Only resizes an attached surface; multi-camera has its own layout, and null params are
     * skipped.
     */
    private void refreshSurfaceLayout() {
        if (surfaceView == null || isMultiCameraPush()) {
            return;
        }
        RelativeLayout.LayoutParams layoutParams = createSurfaceLayoutParams();
		NullSafe.ifPresent(layoutParams, (lp)-> {
			Logger.warn(TAG, "refreshSurFaceLayout --> surface  width = " + lp.width + " height = " + lp.height);
			surfaceView.setLayoutParams(lp);
			surfaceView.requestLayout();
		});
    }

	private void commitFragmentTransaction() {
		Logger.info("hsw", "transaction commit soon!");
		// commitAllowingStateLoss lets commits made after onSaveInstanceState go through without
		// throwing.
		fragmentTransaction.commitAllowingStateLoss();
	}

    /**
     * The callback is dropped before release, so ensurePushCallback builds a new one for the next
     * manager.
     */
    private void releasePushManager() {
        Logger.d(TAG, "releasePushManager mPushManager = " + pushManager);
        pushCallback = null;
		if (pushManager != null) {
			pushManager.release();
			pushManager = null;
        }
    }

    private void createSurfaceLayout() {
        Logger.d(TAG, "createAndResetSurfaceLayout");
        // Multi-camera only makes sure a view exists; it is not added to the container here.
        if (isMultiCameraPush()) {
            if (surfaceView == null) {
                surfaceView = new KkGLSurfaceView(this);
            }
            return;
        }
        RelativeLayout parentLayout = (RelativeLayout) findViewById(getContainerId());
		if (isAudioOnlyPush() || parentLayout == null) {
			return;
        }
		// An already attached surface is left alone.
		if (surfaceView != null && parentLayout.indexOfChild(surfaceView) >= 0) {
			return;
		}
		if (surfaceView == null) {
			surfaceView = new KkGLSurfaceView(this);
        }
        RelativeLayout.LayoutParams layoutParams = createSurfaceLayoutParams();
        NullSafe.ifPresent(layoutParams, (lp) -> {
            Logger.warn(TAG, "createAndResetSurfaceLayout --> surface  width = " + lp.width + " height = " + lp.height);
            surfaceView.setLayoutParams(lp);
        });
        if (surfaceView instanceof KkGLSurfaceView) {
            ((KkGLSurfaceView) surfaceView).setIsRemoveOrAdd(true);
        }
        // Index 0 places the video below every other child of the container.
        parentLayout.addView(surfaceView , 0);
    }

    /**
     * releaseSocket and destroySocket call static SocketManager methods; the instance only decides
     * whether to call them.
     */
    private void releaseSocket () {
        Logger.d(TAG, "releaseSocket");
		if (socketManager != null) {
			SocketManager.resumeConnection();
		}
	}

    private void destroySocket() {
        Logger.d(TAG, "destorySocket");
         if (socketManager != null) {
			SocketManager.releaseConnection();
        }
    }

    /**
     * Used as the restart continuation once the push has stopped.
     */
    private void releaseSocketAndReconnect() {
        releaseSocket();
        reConnectSocket();
    }

    private void removeFragment (BaseKKPushFragment fragment) {
		if (fragment == null) {
			return;
		}
		beginFragmentTransaction();
		// The fragment is looked up again by its room type, and that entry is removed from the
		// manager after the commit.
		fragmentTransaction.remove(PushRoomManager.getInstance().getRoom(fragment.getRoomType()));
		commitFragmentTransaction();
        PushRoomManager.getInstance().removeRoom(fragment.getRoomType());
    }

    /**
     * Detaches the surface from the container, or from whatever parent holds it, and sets it to
     * null so createSurfaceLayout makes a fresh view.
     */
    private void removePreviewSurface() {
        if (surfaceView == null) {
            return;
        }
        RelativeLayout parentLayout = (RelativeLayout) findViewById(getContainerId());
		if (parentLayout != null && parentLayout.indexOfChild(surfaceView) >= 0) {
			if(surfaceView instanceof KkGLSurfaceView){
				((KkGLSurfaceView)surfaceView).setIsRemoveOrAdd(true);
            }
            parentLayout.removeView(surfaceView);
        } else {
			if (surfaceView.getParent() != null) {
				((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
			}
        }
        surfaceView = null;
    }

    /**
     * Asks the manager for a push URL; true is passed on entry, false by the mode-change check.
     */
    private void setPushEnabled(boolean resume) {
        if (pushManager != null) {
            pushManager.requestPushUrl(resume);
        }
	}

	/**
	 * Called by fragments once their view exists; preview and init run only if the fragment on
	 * show is ready.
	 */
	public void onSonViewCreated() {
		Logger.d(TAG, "sonViewCreated");
		BaseKKPushFragment currentRoom = PushRoomManager.getInstance().getCurrentRoom();
		if (currentRoom != null && currentRoom.isViewCreated()) {
			Logger.d(TAG, "sonViewCreated currentFragment ViewCreated");
			startCameraPreview();
			onFragmentInited();
		}
	}

	/**
	 * 开始连接房间socket，推流地址无效时先重新获取推流地址
	 */
	public void startPush () {
		Logger.d(TAG, "startPush ---> mSocketUrl = " + socketUrl + "  mIsGetPushUrlSuccess = " + isPushUrlReady);
		// Three stages: get a socket URL, make sure the push URL is valid, then connect the room
		// socket. Each missing stage queues startPush or the connect step as its continuation.
		if (socketUrl == null) {
			if (pushManager != null) {
				runAfterGetSocketUrl = new PendingAction() {
					@Override
					public void execute() {
						startPush();
					}
				};
				// While the manager is already requesting, the continuation just waits for that
				// answer.
				if (!pushManager.isRequesting()) {
					pushManager.requestSocketUrl();
				}
			}
			return;
		}

		// pushUrlRetryCount is reset so this fetch gets the full three tries.
		if (!isPushUrlValid()) {
			pushUrlRetryCount = 0;
			runAfterGetPushUrl = new PendingAction() {
				@Override
				public void execute() {
					socketManager.connectWithListener(roomId, roomSource, socketUrl, socketListener);
					roomCallback.onSocketConnecting();
				}
			};
			reGetPushUrl();
		} else {
			socketManager.connectWithListener(roomId, roomSource, socketUrl, socketListener);
			roomCallback.onSocketConnecting();
		}
	}

	/**
	 * The mixing calls return -1 without a manager, otherwise whatever the manager returns.
	 */
	public int startAudioMixing (String file, boolean loopback ,boolean replace ,int cycle) {
		Logger.d(TAG, "startAudioMixing filePath = " + file + " loopback = " + loopback + " replace = " + replace + " cycle = " + cycle);
		if (pushManager ==null){
			return -1;
		}
		return pushManager.startAudioMixing(file, loopback, replace, cycle);
    }

	public int pauseAudioMixing () {
		Logger.d(TAG, "pauseAudioMixing");
		if (pushManager == null) {
			return -1;
		}
		return pushManager.pauseAudioMixing();
    }

	public int resumeAudioMixing () {
		Logger.d(TAG, "resumeAudioMixing");
		if (pushManager == null) {
            return -1;
        }
		return pushManager.resumeAudioMixing();
    }

	public int adjustAudioMixingVolume (int i) {
		Logger.d(TAG, "adjustAudioMixingVolume volume = " + i);
		if (pushManager == null) {
            return -1;
        }
		return pushManager.adjustAudioMixingVolume(i);
	}

	public int stopAudioMixing () {
		Logger.d(TAG, "stopAudioMixing");
		if (pushManager == null) {
            return -1;
        }
		return pushManager.stopAudioMixing();
    }

	/**
	 * These pass-throughs do nothing in audio-only mode or without a manager.
	 */
	public void setPushExtra (String extra) {
		if (isAudioOnlyPush()) {
            return;
        }
		if (pushManager != null) {
			pushManager.setAudioFile(extra);
		}
	}

	public void setPushTargetWithMode (String target , int mode) {
		if (isAudioOnlyPush()) {
			return;
		}
		if (pushManager != null) {
			pushManager.setIntParam(target, mode);
		}
	}

	public void setPushSize (int width , int height) {
		if (isAudioOnlyPush()) {
			return;
		}
		if (pushManager != null) {
			pushManager.setSize(width, height);
		}
	}

	@Override
	protected void onActivityResult (int requestCode , int resultCode , Intent data) {
		super.onActivityResult(requestCode , resultCode , data);
		roomCallback.onActivityResult(requestCode , resultCode , data);
    }

	@Override
	public void onBack() {
		onBackPressed();
	}

	public void confirmFinish() {
		// PK shows its own warning text. Confirming reports the room id, tells every fragment and
		// finishes; the second button has no listener and only closes the dialog.
		AppUtil.showDialogWithTwoButtons(this
				, "" , getString(isPushPKLine() ? R.string.kk_push_close_pking_tip : R.string.kk_push_confirm_finish_video)
				, getString(R.string.kk_Confirm_)
				, new DialogInterface.OnClickListener() {
					@Override
					public void onClick (DialogInterface dialog , int which) {
						// Reports the room id stored in AppEnvironment.liveRoomId by
						// initDataFromIntent.
						EventReporter.reportEventWithParams("300" , "30002" , "roomId" , "" + AppEnvironment.liveRoomId);
						finishClicked = true;
						roomCallback.onFinishConfirmed();
						dialog.dismiss();
						Logger.d(BaseKKPushRoom.TAG, "goCheckFinish **** isPushing() = " + isPushing());
						goFinish();
					}
				},

				getString(R.string.kk_push_think_again)
				, null , true);
	}

	@Override
	public void onBackPressed () {
		// The fragment is asked first with true; if it does not take the press, the finish dialog
		// opens and the fragment is asked again with false.
		if (roomCallback != null && roomCallback.onBackPressedHandled(true)) {
            return;
        }
		confirmFinish();
		if (roomCallback != null && roomCallback.onBackPressedHandled(false)) {
            return;
        }
	}

	@Override protected void onStart () {
		Logger.d(TAG, "=====>roomLife onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		Logger.d(TAG, "=====>roomlife onresume()");
		super.onResume();
		inBackground = false;
        // Returning to the foreground stops the background service, takes audio focus and resumes
        // the manager and the socket.
        stopBackgroundPushService();
		AudioFocusManager.getInstance().requestFocus();
		finishClicked = false;
		if (pushManager != null) {
			pushManager.resumeFromBackground();
		}
		if (socketManager != null) {
			socketManager.resumeIfPaused();
		}
	}

	@Override
	protected void onPause() {
		Logger.d(TAG, "=====>roomlife  onPause() is finish btn click" + finishClicked);
		super.onPause();
		// The flag stops focus touches while in the background.
		inBackground = true;
		hideFocusIcon();
		if (pushManager != null) {
			pushManager.enterBackground();
		}

		Logger.d(TAG, "onPause isPushing() = " + isPushing() + " isFinishing() = " + isFinishing());
        // 推流中退到后台，启动后台推流服务
        if (isPushing() && !isFinishing()) {
            startBackgroundPushService();
		}
	}

	@Override protected void onStop () {
		Logger.d(TAG, "=====>roomLife onStop");
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.d(TAG, "roomlife onNewIntent()");

		// Extras are read again with the current values as fallbacks; null extras leave the state
		// as it is.
		initDataFromIntent(intent.getExtras());
		initTime = System.currentTimeMillis();
		roomCallback.onNewIntent(intent, true);
    }

    @Override
	protected void onDestroy() {
        Logger.d(TAG, "onDestroy");
        super.onDestroy();
		// Teardown runs after super.onDestroy; listeners, requests and network monitoring stop
		// before the push and surface are released.
		StModelChecker.getInstance().clearListeners();
		hideLoadingView();
        EventBusHelper.unregister(this);
        KKCommonApplication.getInstance().putGlobalValue("need_pushing_background", Boolean.FALSE);
        RoomDataCache.clear();
        KKCommonApplication.getInstance().setInPushRoom(false);
        // 取消此次界面的HTTP请求
        RequestDispatcher.getInstance().cancelByTag("BaseKKPushRoom");
        NetworkMonitor.release();
        if (requestHandle != null) {
            com.galmeto.kkcommon.sns.api.CallbackManager.getInstance().unregister(requestHandle);
            requestHandle = null;
        }
		if (focusTouchHelper != null) {
            focusTouchHelper.release();
            focusTouchHelper = null;
        }
		lastPushTarget = null;
		focusIcon = null;
		focusAnimation = null;
		releasePushManager();
        PushRoomManager.getInstance().reset();
        if (surfaceView != null) {
            if (surfaceView instanceof KkGLSurfaceView) {
                ((KkGLSurfaceView) surfaceView).surfaceDestroyed(null);
            }
            surfaceView = null;
        }
        if (socketManager != null) {
            SocketManager.removePush();
        }
		socketListener = null;
        if (mainHandler != null) {
            // Removes every pending delayed rebuild or start so none runs after destroy; the
            // handler is then set to null.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
		}
		PushConfig.getInstance().setPushState(1);
		ResourceReleaser.release();
		FacebookLoginManager.getInstance().logout();
    }

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(CustomEvent pEvent) {
		Logger.d(TAG, "onMessageEvent event.type = " + pEvent.type);
		int type = pEvent.type;
		switch (type) {
			// Event -65419 ends the room the same way the finish button does.
			case -65419: {
				stopAndFinish();
				break;
			}
			// The voice party's invitation to a friend (VoicePartyInviteDialog): the friend is
			// invited to the actor's room.
			case -65383: {
				UserShareLiveRoomBean invite = (UserShareLiveRoomBean) pEvent.payload;
				KkApiClient.getInstance().inviteActorUsers(invite.actorId, String.valueOf(invite.toUserId), null);
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * The mute and camera controls are skipped in audio-only mode where checked, and do nothing
	 * without a manager.
	 */
	public void muteMicrophone() {
		if (isAudioOnlyPush()) {
            return;
        }
        if (pushManager != null) {
            pushManager.pausePush();
        }
	}

	public void unmuteMicrophone() {
		if (isAudioOnlyPush()) {
            return;
        }
        if (pushManager != null) {
            pushManager.resumePush();
        }
	}

	public void muteCamera() {
        if (isAudioOnlyPush()) {
            return;
        }
        if (pushManager != null) {
            pushManager.muteAudio();
        }
	}

	public void unmuteCamera() {
        if (pushManager != null) {
            pushManager.unmuteAudio();
        }
	}

	public void setInEarMonitor(boolean open) {
		if (pushManager != null) {
			pushManager.setMuted(open);
		}
	}

	public void switchCamera() {
		if (pushManager != null) {
			pushManager.switchCamera();
		}
	}

	public void toggleFlash() {
		if (pushManager != null) {
			pushManager.toggleFlash();
		}
	}

	public void toggleMic() {
		if (pushManager != null) {
			pushManager.toggleMic();
		}
	}

	public void toggleFlip() {
		if (pushManager != null) {
			pushManager.toggleFlip();
		}
	}

	/**
	 * Opens the push's mic (true: a seat's Unmute) or mutes it (false: Mute) through the mic
	 * toggle, which runs only while the pusher's mute is not the state asked.
	 */
	public void setMicMuted(boolean isMicOpened) {
		if (pushManager != null && pushManager.isMicMuted() == isMicOpened) {
			toggleMic();
		}
	}

	/** 切换到节目房间，并连接节目房间的socket */
	public void toProgram(long programRoomId) {
        // Non-positive ids are ignored. The screen switches at once and the room info is requested
        // one second later.
        Logger.d(TAG, "toProgram programRoomId = " + programRoomId);
        if (programRoomId <= 0L) {
            return;
        }
		setScreenType(MessageKindFlags.codeTen);
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (pushCallback != null) {
					pushCallback.onGetSocketUrlStart();
				}
				RequestDispatcher.getInstance().submit(new RoomInfoRequest(programRoomId, new Callback2<RoomSocketParser>() {
				    @Override
				    public void onResult2(RoomSocketParser p) {
				    	// Only a successful reply with a socket URL switches rooms: the manager
				    	// takes the returned room id, the old socket is released, and the program
				    	// room's socket is opened with the same listener. A failure changes
				    	// nothing.
				    	if (p !=  null && p.isSuccess() && !TextUtils.isEmpty(p.webSocketUrl)) {
							if (pushManager != null) {
								pushManager.setRoomId(p.roomId);
							}
							releaseSocket();
							destroySocket();
							Logger.d(BaseKKPushRoom.TAG, "toProgram connect socket p.roomId = " + p.roomId + " p.roomSource = " + p.roomSource + " p.socket = " + p.webSocketUrl + " programRoomId = " + programRoomId);
							socketManager.connectWithListener(p.roomId, p.roomSource, p.webSocketUrl, socketListener);
							roomCallback.onSocketConnecting();
					    }
                    }
                }));
            }
        }, 1000L);
    }

	/**
	 * 离开节目房间，重新连接自己房间的socket
	 */
    public void leaveProgram() {
        Logger.d(TAG, "leaveProgram ");
		// Goes back to portrait and removes the program fragment at once, then looks up the user's
		// own room one second later.
		setScreenType(MessageKindFlags.PUSH_PORTRAIT);
        removeFragment(PushRoomManager.getInstance().getRoom(MessageKindFlags.codeTen));
        Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (pushCallback != null) {
					pushCallback.onGetSocketUrlStart();
				}
				// The user's id is used as the room id of their own room.
				RequestDispatcher.getInstance().submit(new RoomInfoRequest(CommonSetting.getInstance().getUserId(), new Callback2<RoomSocketParser>() {
				    @Override
				    public void onResult2(RoomSocketParser p) {
				    	if (p !=  null && p.isSuccess() && !TextUtils.isEmpty(p.webSocketUrl)) {
							if (pushManager != null) {
								pushManager.setRoomId(p.roomId);
							}
							releaseSocket();
							destroySocket();
							Logger.d(BaseKKPushRoom.TAG, "leaveProgram connect own socket p.roomId = " + p.roomId + " p.roomSource = " + p.roomSource + " p.socket = " + p.webSocketUrl);
							socketManager.connectWithListener(p.roomId, p.roomSource, p.webSocketUrl, socketListener);
							roomCallback.onSocketConnecting();
					    }
                    }
                }));
            }
        }, 1000L);
    }

	public void setRoomInfo(LiveRoomInfo roomInfo) {
		this.roomInfo = roomInfo;
	}

	public long getPushUserId() {
        // In PK, pushing happens under the program room's id set by setProgramRoom.
        if (isPushPKLine()) {
            return programRoomId;
        }
        return roomId;
	}

	public void sendPointerEvent (long uid , float width , float height , float pointerX , float pointerY) {
		// Region updates apply only to video mic-line or PK pushes; the uid is narrowed to int for
		// the manager.
		if ((isPushMicLine() || isPushPKLine()) && !isAudioOnlyPush()) {
			if (pushManager != null) {
				pushManager.setRegion((int) uid , width , height , pointerX , pointerY);
			}
		}
    }

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setBackgroundDrawable(Drawable drawable) {
		Logger.verbose(TAG, "setBackground " + drawable + " , mRootView = " + rootView);
		// A null drawable shows the PK background and clears the image; a drawable hides the PK
		// background.
		if (drawable == null) {
			if (pkBgView != null) {
				pkBgView.setVisibility(View.VISIBLE);
			}
			if (bgImageView != null) {
				bgImageView.setVisibility(View.GONE);
				bgImageView.setImageDrawable(drawable);
			}
		} else {
			if (pkBgView != null) {
				pkBgView.setVisibility(View.GONE);
			}
			if (bgImageView != null) {
				bgImageView.setVisibility(View.VISIBLE);
				bgImageView.setImageDrawable(drawable);
			}
		}
	}

	public void hideFocusIcon() {
		if (focusIcon != null && focusIcon.getVisibility() == View.VISIBLE) {
			focusIcon.clearAnimation();
			focusIcon.setVisibility(View.GONE);
		}
		// The dragging flag is reset even when the icon was not visible, so the next touch can
		// animate.
		focusDragging = false;
	}

	public void hideStatusBar() {
		// SDK 16 is Jelly Bean; older devices keep the status bar.
		if (AppUtil.getSdkVersion() >= 16) {
			AppUtil.setImmersive(this);
		}
    }

	/**
	 * 恢复系统状态栏UI, 去除沉浸式
	 */
	public void restoreStatusBar() {
        if (AppUtil.getSdkVersion() >= 16) {
			AppUtil.setImmersiveUi(this);
            // From KitKat the translucent status and navigation flags are cleared as well.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
		}
	}

	public void setPushTarget(String targetPath) {
	    // Audio-only does not store the path. Otherwise it is kept even without a manager, so the
	    // next rebuild applies it.
	    if (isAudioOnlyPush()) {
            return;
        }
        lastPushTarget = targetPath;
        if (pushManager != null) {
			pushManager.setLogFile(targetPath);
		}
	}

	public void setScreenType (int screenType) {
        // A missing fragment is added in its own transaction before the show/hide transaction
        // begins.
        if (PushRoomManager.getInstance().getRoom(screenType) == null) {
            addFragment(createFragment(screenType));
        }
		beginFragmentTransaction();
        currentScreenType = screenType;
        PushRoomManager.getInstance().setCurrentRoomId(screenType);
        if (pushManager != null) {
            pushManager.setScreenType(screenType);
		}
        // Shows only the fragment for the new type and hides the rest. Under autoStartPush each
        // fragment's onRoomSwitched waits one second.
        PushRoomManager.getInstance().forEachRoom(new PushRoomManager.RoomVisitor() {
            @Override public void visit(final int index, final BaseKKPushFragment room) {
                if (currentScreenType == room.getRoomType()) {
                    fragmentTransaction.show(room);
                } else {
                    fragmentTransaction.hide(room);
                }
                if (autoStartPush) {
                    mainHandler.postDelayed(new Runnable() {
                        @Override public void run() {
                            room.onRoomSwitched(index == currentScreenType);
                        }
                    }, 1000L);
                } else {
                    room.onRoomSwitched(index == currentScreenType);
                }
            }
        });
        commitFragmentTransaction();
	}

    @Override
	public void onResult2(ResponseParser p) throws Exception {
		if (p != null && p instanceof CallMessage) {
			CallMessage callMessage = (CallMessage) p;
			switch (callMessage.getType()) {
				// Stores the room info with this room's source and caches the banner image:
				// bannerType 1 downloads the URL in liveTitle, 2 the URL in notice.
				case -65533: {
					Logger.info(TAG, "BaseKKPushRoom onRoomInfoInted() 1");
					LiveRoomInfo roomInfo = (LiveRoomInfo) callMessage.getRoomInfo();
					roomInfo.setRoomSource(roomSource);
					setRoomInfo(roomInfo);

					// 下载直播间背景图
					if (roomInfo.getBannerType() == 1) {
						if (!TextUtils.isEmpty(roomInfo.liveTitle)) {
							new ImageDownloadTask().execute(roomInfo.liveTitle);
						}
					} else if (roomInfo.getBannerType() == 2 && !TextUtils.isEmpty(roomInfo.notice)) {
						new ImageDownloadTask().execute(roomInfo.notice);
					}
					CommonSetting.getInstance().addRoomToHistory(roomInfo.getRoomId() , roomInfo.getRoomType());

					Logger.info(TAG, "BaseKKPushRoom onRoomInfoInted() 2");
					roomCallback.onRoomInfoInited();
					break;
				}
				// -65516 ends the room after the fragments see the logout.
				case -65516:
					Logger.info(TAG, "BaseKKPushRoom onResponse LOG_OUT() ");
					roomCallback.onLogout();
					goFinish();
					break;
				// -65514 call states are only logged.
				case -65514:
					switch (callMessage.getCallState()) {
						case TelephonyManager.CALL_STATE_IDLE:
							Logger.info("hsw", "CALL_STATE_IDLE");
							break;
						case TelephonyManager.CALL_STATE_RINGING:
							Logger.info("hsw", "CALL_STATE_RINGING");
							break;
						case TelephonyManager.CALL_STATE_OFFHOOK:
							Logger.info("hsw", "CALL_STATE_OFFHOOK");
							break;
					}
					break;
				case -65501:
					Logger.info(TAG, "BaseKKPushRoom onResponse LOG_IN() ");
					roomCallback.onLoginChanged();
					break;
				case -65500:
					Logger.d(TAG, "onResponse ----- > TYPE_START_PUSH ***  p.isBoolResult() = " + callMessage.isBoolResult() + " isPushPKLine() = " + isPushPKLine());
					// The program screen ignores start-push replies.
					if(MessageKindFlags.isCodeTen(currentScreenType)){
						return;
					}
					// On true, a non-PK push starts here and the fragments are told. On false, the
					// start is marked pending and the manager is told that push is ready.
					if (callMessage.isBoolResult()) {
						if (!isPushPKLine()) {
							callStartPush();
                        }
                        if (roomCallback != null) {
                            roomCallback.onStartPushing();
                        }
                    } else {
                        startPushPending = true;
                        if (pushManager != null) {
                            pushManager.notifyPushReady();
                        }
                    }
					break;
				// -65497 stops the push but keeps the activity open.
				case -65497:
					Logger.d(TAG, "BaseKKPushRoom onResponse ** TYPE_SHOW_INVALID_DLG");
					stopPushing();
					break;
				default:
					break;
			}
		}
	}

	public boolean isPushNormal() {
        return currentPushType == 1;
    }

    /**
     * False whenever there is no manager.
     */
    public boolean isPushing () {
		return pushManager != null ? pushManager.isPushing() : false;
	}

	public boolean isSign() {
		return isSign;
	}

	public boolean isSocketConnected() {
		return socketManager != null && socketManager.isConnected();
	}

    /**
     * 停止推流
     */
    public void stopPushing() {
        if (pushManager != null) {
			pushManager.stopPush();
        }
    }

	@Override
	public void goFinish() {
		Logger.d("hsw", "=====> goFinish");
		stopAndFinish();
	}

	@Override
	public void sendSocketMessage(String content) {
		// Empty content and a missing socket manager drop the message.
		if (socketManager != null && !TextUtils.isEmpty(content)) {
			socketManager.sendMessage(content);
		}
	}

	@Override
	public void onNavigationShow() {
		Logger.info("hsw", "KKpushRoom onNavigationShow()");
		if(surfaceView != null){
			surfaceView.setLayoutParams(createSurfaceLayoutParams());
		}
	}

	@Override
	public void onNavigationHide() {
		Logger.info("hsw", "KKpushRoom onNavigationHide()");
		if(surfaceView != null){
			surfaceView.setLayoutParams(createSurfaceLayoutParams());
		}
	}

	public void setProgramRoom (long roomId , int roomSource) {
		programRoomId = roomId;
		this.programRoomSource = roomSource;
	}

	public void setPushTargetOrDefault (String logPath) {
		if (isAudioOnlyPush()) {
			return;
		}
		if (pushManager == null) {
			return;
		}
		// An empty path falls back to lastPushTarget, or null if that is empty too; a new path is
		// not stored.
		if (TextUtils.isEmpty(logPath)) {
			pushManager.setLogFile(TextUtils.isEmpty(lastPushTarget) ? null : lastPushTarget);
		} else {
			pushManager.setLogFile(logPath);
		}
	}

	public void setAppIdAndChannelId (String appId , String channelId) {
		// Both ids must be non-empty; unlike the request callback, it does not run
		// runAfterGetConfig.
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(channelId)) {
			return;
		}
		this.appId = appId;
		this.channelId = channelId;
		if (pushManager != null) {
			pushManager.setAppIdAndChannelId(appId, channelId);
		}
	}

	public int getPushSource () {
		// In PK the program room's source goes with programRoomId.
		if (isPushPKLine()) {
			return programRoomSource;
		}
		return getRoomSource();
	}

	public PushRoomController getRoomCallback () {
		return roomCallback;
	}

	/**
	 * The fragment on show shows and dismisses the room's popups.
	 */
	public BaseKKPushFragment getPopupController() {
		return PushRoomManager.getInstance().getRoom(currentScreenType);
	}

	public void hideVertLoading() {
		hideLoadingView();
	}

	public void hideHoriLoading() {
		hideLoadingView();
	}

	public void onLoadingHidden() {
		Logger.logDebug(TAG, "loading hidden");
	}

	/**
	 * Starts the multi-guest video push.
	 */
	public void startVideoAudio() {
		// Video variant of changeToMultiAudioOrVideoPush.
		changeToMultiAudioOrVideoPush(false);
	}

	public void changeToMultiAudioOrVideoPush(boolean isAudioPush) {
		Logger.d(TAG, "changeToMultiAudioOrVideoPush isAudioPush = " + isAudioPush);
		releasePushManager();
		// Audio uses screen PUSH_MULTI_AUDIO, type 3 and source 31; video uses PUSH_MULTI_VIDEO, type 6
		// and source 23. The screen is switched now and push is rebuilt 500 ms later.
		initialScreenType = isAudioPush ? MessageKindFlags.PUSH_MULTI_AUDIO : MessageKindFlags.PUSH_MULTI_VIDEO;
		currentPushType = isAudioPush ? 3 : 6;
		roomSource = isAudioPush ? 31 : 23;
		Logger.d(TAG, "changeToMultiAudioOrVideoPush after mRoomSource = " + roomSource);
		// The ids are cleared so the rebuilt push requests fresh ones for the new source.
		appId = null;
		channelId = null;
		// The screen switches first and the push is rebuilt 500 ms later, after which every
		// fragment hears the new type.
		setScreenType(initialScreenType);
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				removePreviewSurface();
				initPush(true);
				setPushTarget(lastPushTarget);
				if (roomCallback != null) {
					roomCallback.onPushTypeChanged(currentPushType);
				}
			}
		}, 500L);
	}

	public void changeVideoPush() {
		Logger.d(TAG, "changeVideoPush");
		releasePushManager();
		// Returns to PUSH_PORTRAIT and source 9, taking the push type from the configured mic mode.
		initialScreenType = MessageKindFlags.PUSH_PORTRAIT;
		// As with the multi modes, the ids are cleared and the push is rebuilt after 500 ms.
		currentPushType = PushConfig.getInstance().getPushMicMode();
		roomSource = 9;
		Logger.d(TAG, "changeVideoPush mRoomSource = " + roomSource);
		appId = null;
		channelId = null;
		setScreenType(initialScreenType);
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				removePreviewSurface();
				initPush(true);
				setPushTarget(lastPushTarget);
				if (roomCallback != null) {
					roomCallback.onPushTypeChanged(currentPushType);
				}
			}
		}, 500L);
	}

	/**
	 * Only one restart at a time. Reconnection runs after onStopPushSuccess, and the flag is
	 * cleared only when callStartPush issues a start, so calls return immediately until then.
	 */
	public synchronized void restartPush() {
		Logger.d(TAG, "llll restartPush  mIsRePushing = " + isRePushing + " mRunAfterStopPush = " + runAfterStopPush);
		if (isRePushing) {
			return;
		}
		isRePushing = true;
		// Once stopped, the socket is released and reconnected, and the reconnect starts the push
		// again.
		runAfterStopPush = () -> releaseSocketAndReconnect();
		stopPushing();
		Logger.d(TAG, "llll restartPush  end   mRunAfterStopPush = " + runAfterStopPush);
	}

	@Override
	public long getRoomId() {
		return roomId;
	}

	@Override
	public int getRoomSource() {
		return roomSource;
	}

	@Override
	public void reConnectSocket() {
		Logger.d(TAG, "reConnectSocket");
		if (socketManager != null) {
			// A reconnectable socket reconnects directly; otherwise a new socket URL is requested,
			// with startPush queued.
			if (socketManager.isReconnectable()) {
				socketManager.reconnect(false);
			} else {
				runAfterGetSocketUrl = new PendingAction() {
					@Override
					public void execute() {
						startPush();
					}
				};
				requestSocket();
			}
		}
	}

	public void removeOtherFragments() {
		// Unlike switchToScreenType, this also removes the program fragment.
		PushRoomManager.getInstance().forEachRoom((index, room) -> {
			if (currentScreenType != index) {
				removeFragment(PushRoomManager.getInstance().getRoom(index));
			}
		});
	}

	@Override
	public void setLandscape() {
		// 0 is SCREEN_ORIENTATION_LANDSCAPE and 1024 is FLAG_FULLSCREEN; both branches set the
		// flag, and SDK 16 and up also hide the status bar.
		setRequestedOrientation(0);
		if (Build.VERSION.SDK_INT < 16) {
			getWindow().setFlags(1024, 1024);
		} else {
			getWindow().setFlags(1024, 1024);
			hideStatusBar();
		}
	}

	@Override
	public void setPortrait() {
		// 1 is SCREEN_ORIENTATION_PORTRAIT; fullscreen is cleared and the status bar restored.
		setRequestedOrientation(1);
		getWindow().clearFlags(1024);
		restoreStatusBar();
	}

	public void requestAppIdAndChannelId (long userId , int roomSource) {
		Logger.d(TAG, "requestMyAppIdAndChannelId **  request ** userId = " + userId + " ** roomSource = " + roomSource + " **** mAppId = " + appId + " **** mChannelId = " + channelId);
		// Known ids end the call; the request is sent only while an id is missing.
		if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(channelId)) {
			return;
		}
		RequestDispatcher.getInstance().submit(new ChannelIdRequest(this , userId , roomSource , new Callback2<ChannelIdParser>() {
			@Override
			public void onResult2(ChannelIdParser responseParser) throws Exception {
				String appIdResp = "";
				String channelIdResp;
				if (responseParser.isSuccess()) {
					appIdResp = responseParser.getAppId();
					channelIdResp = responseParser.getChannelId();
					// PK ids belong to the program room, so only other modes save them in
					// CommonSetting.
					if (!isPushPKLine()) {
						CommonSetting.getInstance().saveAgoraAppId(appIdResp);
						CommonSetting.getInstance().saveAgoraChannelId(channelIdResp);
					}
					appId = appIdResp;
					channelId = channelIdResp;
					if (pushManager != null) {
						pushManager.setAppIdAndChannelId(appId, channelId);
					}
					// Runs the action parked by initPush or callStartPush now that both ids are
					// set.
					checkRunAfterConfig();
				} else {
					// A failed request shows an error dialog and leaves runAfterGetConfig parked.
					AppUtil.showErrorDialog(BaseKKPushRoom.this, R.string.kk_room_force_exit_1);
					channelIdResp = "";
				}
				Logger.d(BaseKKPushRoom.TAG, "requestMyAppIdAndChannelId **  onResponse ** appId = " + appIdResp + " ** channelId = " + channelIdResp);
			}
		}));
	}

	public boolean isAudioOnlyPush () {
		return currentPushType == 3;
	}

	/**
	 * The preview page before the live: shown on create, hidden once the host starts the live.
	 */
	public void setPreviewVisible(boolean visible) {
		PushConfig.getInstance().setPreviewEnabled(visible);
	}

	public void startPreview() {
		setPreviewVisible(true);
		startCameraPreview();
	}

	/**
	 * The net error dialog's retry: the socket reconnects, and the push starts again once it is up.
	 */
	public void reconnect() {
		reConnectSocket();
	}

	/**
	 * Multi-camera is type 6; isAudioOnlyPush checks type 3.
	 */
	public boolean isMultiCameraPush () {
		return currentPushType == 6;
	}

	/**
	 * 判断是否为非普通的推流模式
	 */
	public boolean isAnyPushMode() {
        return currentPushType == 2
				|| currentPushType == 3
				|| currentPushType == 4
				|| currentPushType == 6;
    }

    public boolean isPushMicLine() {
        return currentPushType == 2;
    }

    public boolean isPushPKLine() {
        return currentPushType == 4;
    }

    /**
     * The RelativeLayout that holds the surface and the focus icon.
     */
    public abstract int getContainerId();

    /**
     * Creates the fragment for a screen type; setScreenType and setupPushFragment call it for
     * types not yet added.
     */
    public abstract BaseKKPushFragment createFragment(int screenType);

    /**
     * Container that fragment transactions add fragments to.
     */
    public abstract int getFragmentContainerId();

    protected abstract int getRootViewId();

    public abstract void onPushReady();
}
