/*
 * Hosts the app's main tabbed screen and acts as the hub that turns launch intents, push payloads
 * and app-wide messages into navigation, dialogs and session work. onCreate registers with
 * EventBus, EventManager and CallbackManager, builds the tabs, parses the intent into
 * pendingNotify and acts on it, then posts initAfterLaunch to start the user session once the
 * layout is queued. After that, onMessage, onResult2 and onMessageEvent react to login, password,
 * stealth, download, share and logout results, mostly by updating LocalSettings or CommonSetting
 * and switching tabs. uiHandler carries delayed UI steps. onDestroy unregisters the tokens taken
 * in onCreate and releases the shared managers and caches.
 */
package com.galmeto.meshow.main;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TabHost;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.google.android.gms.common.GoogleApiAvailability;
import com.galmeto.kkcommon.room.chat.listener.ChatListener;
import com.galmeto.bangim.core.user.ChatManager;
import com.galmeto.bangim.im.core.ImLoginManager;
import com.galmeto.bangim.core.session.ImSessionHelper;
import com.galmeto.bangim.frame.model.ConversationBean;
import com.galmeto.fillmoney.googlepay.GooglePayHelper;
import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.BaseSetting;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.RoomEntryConstants;
import com.galmeto.kkcommon.RoomTypeUtil;
import com.galmeto.kkcommon.ScreenTypeUtil;
import com.galmeto.kkcommon.activity.ActivityCallback;
import com.galmeto.kkcommon.activity.ActivityCallbackBuilder;
import com.galmeto.kkcommon.activity.FromWhereFragmentActivity;
import com.galmeto.kkcommon.anim.SimpleAnimationListener;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.db.message.MessageDbHelper;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.okhttp.bean.GroupInfoBean;
import com.galmeto.kkcommon.okhttp.bean.SayHiBean;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.download.DownloadFile;
import com.galmeto.kkcommon.sns.download.DownloadResult;
import com.galmeto.kkcommon.sns.httpnew.reqtask.AppIdChannelRequest;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RequestTask;
import com.galmeto.kkcommon.sns.message.SocketManager;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.sns.parser.ChannelIdParser;
import com.galmeto.kkcommon.sns.parser.NotifyParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.VersionCheckParser;
import com.galmeto.kkcommon.struct.City;
import com.galmeto.kkcommon.struct.ContactEntry;
import com.galmeto.kkcommon.struct.ContactGroup;
import com.galmeto.kkcommon.struct.DeviceInfo;
import com.galmeto.kkcommon.struct.ErrorData;
import com.galmeto.kkcommon.struct.NewsInfo;
import com.galmeto.kkcommon.struct.NotifyInfo;
import com.galmeto.kkcommon.util.AnimUtil;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.FileManager;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.RoomLinkHandler;
import com.galmeto.kkcommon.util.StatusBarUtil;
import com.galmeto.kkcommon.util.TaskExecutor;
import com.galmeto.kkcommon.util.cache.ImageCacheManager;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.kkcommon.widget.DialogBuilder;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.VersionUpdateManager;
import com.galmeto.meshow.WebPageDialog;
import com.galmeto.meshow.main.account.cache.AccountDbHelper;
import com.galmeto.meshow.account.session.AccountSession;
import com.galmeto.meshow.dynamic.ActivityResultHandler;
import com.galmeto.meshow.dynamic.DynamicDetailDialog;
import com.galmeto.meshow.dynamic.TopicActivity;
import com.galmeto.meshow.im.message.MessageListActivity;
import com.galmeto.meshow.main.editprofile.EditProfileActivity;
import com.galmeto.meshow.main.more.SettingActivity;
import com.galmeto.meshow.room.RoomSession;
import com.galmeto.meshow.room.http.HttpManager;
import com.galmeto.meshow.room.http.request.UserInfoRequest;
import com.galmeto.meshow.room.http.request.UserLevelRequest;
import com.galmeto.meshow.room.mode.UploadTaskManager;
import com.galmeto.meshow.room.sns.httpparser.UserLevelParser;
import com.galmeto.meshow.room.upgrade.UpgradeLevelManager;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.galmeto.meshow.room.poplayout.OnDismissListener;
import com.galmeto.meshow.struct.TopicInfo;
import com.galmeto.meshow.tab.KKFragmentTabHost;
import com.galmeto.meshow.tab.NavigationTabBar;
import com.galmeto.meshow.tab.NavigationTabManager;
import com.galmeto.meshow.util.ThemeUtils;
import com.networkbench.agent.impl.NBSAppAgent;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.File;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Gets app messages through onMessage, request results through onResult2 and EventBus events
 * through onMessageEvent. HandlerLeak is suppressed because the class creates anonymous Handler
 * subclasses.
 */
@SuppressLint("HandlerLeak")
@NBSInstrumented
public class MainActivity extends FromWhereFragmentActivity implements EventManager.OnMsgListener, Callback2<ResponseParser>, OnDismissListener {

	/**
	 * When non-null, message 1 on uiHandler does not route into a room; the password-set result
	 * and onDestroy also read it.
	 */
	private StubHolder pendingCallback = null;
	/**
	 * Built with the no-argument Handler constructor, so it uses the looper of the thread that
	 * constructs the activity, the main thread. Message 3 is sent from onCreate; onDestroy removes
	 * every pending message and posted runnable, including the delayed upgrade check and the
	 * posted clearSession calls.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The room route is skipped while a room is already active or a pending callback
				// exists.
				if (pendingCallback == null && !RoomTextUtil.isRoomActive()) {
					enterRoomFromMessage(msg.arg1, (ContactGroup) msg.obj, MainActivity.this);
				}
				break;
			case 2:
				refreshMainView();
				break;
			case 3:
				// Sent 5000 ms after onCreate when the splash has not finished; it marks back play
				// as checked only if back play is open.
				if (LocalSettings.getInstance().isBackPlayOpen()) {
					LocalSettings.getInstance().setBackPlayChecked(true);
				}
				break;
			case 4:
				// The guide is shown only over tab index 0; any visible back-play tip is taken off
				// the root so the two overlays do not stack.
				if (tabManager != null && tabManager.getCurrentTab() == 0) {
					showGuideOverlay();
				}
				if (backPlayTipLayer != null && backPlayTipLayer.isShown()) {
					rootView.removeView(backPlayTipLayer);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Time of the last back press that showed the quit toast. It starts at 0, so the first press
	 * always gives the toast.
	 */
	private long lastBackPressTime;

	private NavigationTabManager tabManager;

	private LoadingDialog loadingDialog;
	/**
	 * Static flag, set true in onCreate and false in onDestroy and protectApp, so other code can
	 * check whether this screen is alive.
	 */
	public static boolean isAlive;

	private LivePushLauncher liveStarter;
	private DialogBuilder errorDialog;

	private ImSessionHelper imManager;
	/**
	 * Contact list cache; emptied and dropped on a successful 10001025 message and released in
	 * onDestroy.
	 */
	ContactGroup contactCache = null;

	/**
	 * Token returned by EventManager.register; onDestroy unregisters it and sets it to null.
	 */
	protected String busToken;
	/**
	 * Token returned by CallbackManager.registerWithTag under the tag "MainActivity"; released in
	 * onDestroy the same way.
	 */
	private String snsToken;
	/**
	 * The "enterFrom" extra of the latest intent, or null; passed on to createRoomIntent when a
	 * push opens a room.
	 */
	private String enterFrom;

	private GooglePayHelper googlePayHelper;

	private UpgradeLevelManager upgradeManager;

	/**
	 * Read from the "loginNumberName" extra; onResume shows the wrong-credentials toast once,
	 * clears the login state and resets the flag.
	 */
	private boolean loginNumberWrong = false;

	/**
	 * Created on first use by showBackPlayTip and added to rootView once.
	 */
	private RelativeLayout backPlayTipLayer;
	/**
	 * Removed from rootView in onResume once the splash is marked done.
	 */
	private RelativeLayout splashLayer;
	/**
	 * Built on first use by showGuideOverlay and removed when the user taps it after the finger
	 * animation ends.
	 */
	private RelativeLayout guideLayer;
	/**
	 * Root of the kk_main2 layout; every overlay in this class is added to and removed from it.
	 */
	private RelativeLayout rootView;
	private BackPlayManager lifecycleHelper;

	/**
	 * Push payload taken from the latest intent; parseIntent sets it or resets it to null, and
	 * handleNotifyClick and the open helpers read it.
	 */
	private NotifyInfo pendingNotify;

	public MainActivity() {
		// Handler for divider and config messages; the instance is not kept.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message 10 resets the receive divider to 0 and its state for index 0; 11 stores
				// arg1 as the divider; 2008, 2037, 10091 and 10099 are dispatched again as
				// AppMessages of the same type with every other field zeroed or null.
				switch (msg.what) {
				case 10:
					LocalSettings.getInstance().setReceiveDivider(0);
					LocalSettings.getInstance().setReceiveDividerState(0, false);
					break;
				case 11:
					LocalSettings.getInstance().setReceiveDivider(msg.arg1);
					break;
				case 2008:
					EventManager.getInstance().dispatch(new AppMessage(2008, 0L, 0, null, null, null));
					break;
				case 2037:
					EventManager.getInstance().dispatch(new AppMessage(2037, 0L, 0, null, null, null));
					break;
				case 10091:
					EventManager.getInstance().dispatch(new AppMessage(10091, 0L, 0, null, null, null));
					break;
				case 10099:
					EventManager.getInstance().dispatch(new AppMessage(10099, 0L, 0, null, null, null));
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public int getStatusBarColor() {
		// Uses the current theme colour for the status bar.
		return ThemeUtils.getThemeColor();
	}

	@Override
	protected ActivityCallback buildActivityConfig() {
		// The activity callback holds a single ActivityResultHandler bound to this activity.
		ActivityCallbackBuilder builder = new ActivityCallbackBuilder();
		builder.addHandler(new ActivityResultHandler(this));
		return builder.build();
	}

	@Override
	public void onResult2(ResponseParser parser) throws Exception {

		// Only CallMessage results are handled; type -65516 drops the socket, dispatches message
		// 2017 with int parameter -2 and forces logout only when this activity is on top; type
		// -65501 just drops an active socket.
		if(parser instanceof CallMessage) {
			if(parser.getType() == -65516 ) {
				if(SocketManager.isInstanceActive()) {
					SocketManager.getInstance().disconnect(false);
				}

				// Dispatched whether or not this screen is on top; only the forced-logout dialog
				// depends on isTopActivity.
				EventManager.getInstance().dispatch(new AppMessage(2017, 0L, -2, null, null, null));
				if (AppUtil.isTopActivity(this)) {
					AppUtil.handleForceLogout(this);
				}
			} else if(parser.getType() == -65501 && SocketManager.isInstanceActive()) {
				SocketManager.getInstance().disconnect(false);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 2 comes from the profile prompt in showLackInfoDialog.
		// Guests are skipped.
		if (resultCode == RESULT_OK && requestCode == 2 && !CommonSetting.getInstance().isGuest()) {
			RequestDispatcher.getInstance().submit(new UserInfoRequest(this, Long.valueOf(CommonSetting.getInstance().getUserId()), true));
		}
	}

	@Override
	public void onBackPressed() {
		// Double press to exit. Example: a press at 10,000 ms with lastBackPressTime 0 gives
		// 10,000 ≥ 2,000, so it shows the toast and stores 10,000; a press at 11,500 gives 1,500 <
		// 2,000, so it reports the click, exits the app and finishes. A press at 12,500 instead
		// would toast again.
		long now = System.currentTimeMillis();
		if (now - lastBackPressTime >= 2000L) {
			AppUtil.showToastText(this, getString(R.string.quit_again_toast));
			lastBackPressTime = now;
			return;
		}
		EventReporter.reportClick(this, "41", "97");
		KKCommonApplication.getInstance().exitApp();
		finish();
	}

	private void initAfterLaunch() {
		// View.post queues the block on the main thread behind the current work, so it runs after
		// onCreate returns. The receiver, BackPlayManager and push-token request are set up before
		// initUserSession(true).
		rootView.post(() -> {
			CallbackManager.getInstance().addReceiver("TransReceiver", new MainRequestTask(this));

			lifecycleHelper = new BackPlayManager(this, rootView);

			registerUserChangeListener();

			initUserSession(true);
		});
	}

	private void loadGroupInfo() {
		// On success the group info is saved through AppUtil; on error both the stored group info
		// and the group message status are set to null, so a failed fetch leaves them empty rather
		// than holding earlier values.
		KkApiClient.getInstance().getDefaultGroupInfo(new ResponseCallback<GroupInfoBean>() {
			@Override
			public void onSuccess(GroupInfoBean bean) {
				AppUtil.saveGroupInfo(bean.groupInfo);
			}

			@Override
			public void onError(long errorCode, String errorMessage) {
				CommonSetting.getInstance().saveUserGroupInfo(null);
				CommonSetting.getInstance().saveGroupMsgStatus(null);
			}
		});
	}

	private void loadSayHiTypeOne() {
		// Say-hi list type 1 goes to the quick chat list; errors are ignored and leave any stored
		// list in place.
		KkApiClient.getInstance().getSayHi(1, new ResponseCallback<SayHiBean>() {
			@Override
			public void onSuccess(SayHiBean bean) {
				CommonSetting.getInstance().saveQuickChatList(bean.list);
			}

			@Override
			public void onError(long errorCode, String errorMessage) {

			}
		});
	}

	private void loadSayHiTypeZero() {
		// Say-hi list type 0 is stored as the streamer say-hi list; errors are ignored.
		KkApiClient.getInstance().getSayHi(0, new ResponseCallback<SayHiBean>() {
			@Override
			public void onSuccess(SayHiBean bean) {
				CommonSetting.getInstance().saveStreamerSayHi(bean.list);

			}

			@Override
			public void onError(long errorCode, String errorMessage) {

			}
		});
	}

	private void loadSayHiTypeTwo() {
		// Say-hi list type 2 is stored as the one-to-one streamer list; errors are ignored.
		KkApiClient.getInstance().getSayHi(2, new ResponseCallback<SayHiBean>() {
			@Override
			public void onSuccess(SayHiBean bean) {
				CommonSetting.getInstance().saveStreamerSayHiOneToOne(bean.list);
			}

			@Override
			public void onError(long errorCode, String errorMessage) {

			}
		});
	}

	/**
	 * Needs tabManager to exist, since a non-empty "fragment" extra selects that tab. A NotifyInfo
	 * under "mesObject" wins; otherwise a non-empty "google.message_id" means a push intent whose
	 * "data" string is parsed, and a parse result of 0 counts as success.
	 */
	private void parseIntent(Intent intent) {
		Serializable info = intent.getSerializableExtra("mesObject");
		if (info != null && info instanceof NotifyInfo) {
			pendingNotify = (NotifyInfo) info;
		}else {
			pendingNotify = null;
		}

		// be started by notify system
		if(!TextUtils.isEmpty(intent.getStringExtra("google.message_id")) && pendingNotify == null) {
			NotifyParser parser = new NotifyParser();
			// Any nonzero parse result clears pendingNotify, so a bad payload opens nothing.
			if (parser.parse(intent.getStringExtra("data")) == 0L) {
				pendingNotify = parser.getInfo();
			}else {
				pendingNotify = null;
			}
		}

		// Overwritten on every parsed intent, so a new intent without the extra sets it to null.
		enterFrom = intent.getStringExtra("enterFrom");
		intent.getBooleanExtra("networkTip", false);

		final String fragment = intent.getStringExtra("fragment");
		if(!TextUtils.isEmpty(fragment))
		{
			tabManager.selectTab(fragment);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: EventBus registration and the pending jump run before super.onCreate, and
		// parseIntent runs only after tabManager is built because it may select a tab.
		NBSTraceEngine.startTracing(MainActivity.class.getName());
		EventBusHelper.register(this);

		handlePendingJump();

		int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
		// 0 is ConnectionResult.SUCCESS and 18 is SERVICE_UPDATING; in every other case the user
		// is asked to install or fix Google Play services.
		if (result != 0 && 18 != result) {
			GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);
		}

		isAlive = true;
		super.onCreate(savedInstanceState);

		// Both registrations happen before any intent handling, so messages dispatched while
		// acting on the intent reach onMessage and onResult2.
		busToken = EventManager.getInstance().register(this);
		snsToken = CallbackManager.getInstance().registerWithTag(this, "MainActivity");

		getIntent().getBooleanExtra("com.galmeto.meshow.main.MainActivity.LoginFailed", false);
		loginNumberWrong = getIntent().getBooleanExtra("loginNumberName", false);
		getIntent().getStringExtra("from");
		getIntent().getStringExtra("Tag");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		setContentView(R.layout.kk_main2);
		StatusBarUtil.setStatusBar(this,null);
		rootView = (RelativeLayout) findViewById(R.id.main_activity_root_view);

		loadSayHiTypeOne();
		loadSayHiTypeZero();
		loadSayHiTypeTwo();

		final View divideView = findViewById(com.galmeto.bangim.R.id.line);
		tabManager = new NavigationTabManager(this, (KKFragmentTabHost) findViewById(android.R.id.tabhost), (NavigationTabBar)findViewById(R.id.tablayout), divideView, "live");
		tabManager.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				Logger.logDebug("MainActivity", "TabChangedListener tabId = " + tabId);
				// Each tab change is broadcast as message -65472 with the tab id in each of the
				// last three arguments.
				AppMessage msg = new AppMessage(-65472, 0L, 0, tabId, tabId,  tabId);
				EventManager.getInstance().dispatch(msg);

			}
		});

		parseIntent(getIntent());
		handleNotifyClick();
		tabManager.setTabFlag("news",
				LocalSettings.getInstance().getNewsFlag());

		// The manager is attached before the version check and detached in onDestroy; onMessage's
		// 10007002 case passes check results back to it.
		VersionUpdateManager.getInstance().attach(this);
		if (LocalSettings.getInstance().isAutoCheckVersion()) {
			VersionUpdateManager.getInstance().checkVersion(false, this);
		}

		// Message 3 fires 5000 ms later on uiHandler; onDestroy removes it if still pending.
		if (!LocalSettings.getInstance().isSplashDone()) {
			uiHandler.sendEmptyMessageDelayed(3, 5000L);
		}

		initAfterLaunch();
		liveStarter = new LivePushLauncher(this, rootView);
		startLiveButton = (ImageView) findViewById(R.id.kk_start_live);
		startLiveButton.setImageDrawable(ThemeUtils.getStartLiveDrawable());
		// Each tap reports the click, turns on the transition and starts the live push flow.
		startLiveButton.setOnClickListener(v -> {
			EventReporter.reportClick(MainActivity.this, "41", "live_click");
			liveStarter.setUseTransition(true);
			liveStarter.startLive();
		});

		imManager = new ImSessionHelper(this);

		NBSAppInstrumentation.activityCreateEndIns();
	}

	private ImageView startLiveButton;

	/**
	 * Routes by notifyType: "activity" opens the web page with its url and reports actId;
	 * "private" opens the message list; "playing", "new", "star" and "peer" open a room; "dynamic"
	 * and "topic" open their detail screens; "bindBack" in any letter case opens settings. An
	 * empty or other type only reports the event. pendingNotify is not cleared here; each onCreate
	 * or onNewIntent parses again first.
	 */
	private void handleNotifyClick() {
		if (pendingNotify != null) {
				final String notify_type = pendingNotify.notifyType;
				EventReporter.reportEvent("600", "60002", pendingNotify.msg);
				Logger.logInfo("MainActivity", "gotoActivity , msType: " + notify_type);
				if (!TextUtils.isEmpty(notify_type)) {
					if (notify_type.equals("activity")) {
						Intent intent = new Intent(this, ActionWebview.class);
						intent.putExtra("ActionWebview.url", pendingNotify.url);
						intent.putExtra("ActionWebview.title", getString(R.string.activity_notify));
						this.startActivity(intent);
						EventReporter.reportEventWithParam("96", "9601", "actId", pendingNotify.actId);
					} else if (notify_type.equals("private")) {
						this.startActivity(new Intent(this, MessageListActivity.class));
					} else if (notify_type.equals("playing") || notify_type.equals("new")
							|| notify_type.equals("star") || notify_type.equals("peer")) {
						openRoomFromNotify();
					}
					else if (pendingNotify.notifyType.equals("dynamic")) {
						openDynamicNotify();
					}
					else if (pendingNotify.notifyType.equals("topic")) {
						openTopicNotify();
					}
					else if (notify_type.equalsIgnoreCase("bindBack")) {
						this.startActivity(new Intent(this, SettingActivity.class));
					}
				}

		}
	}

	private void openDynamicNotify() {
		// Does nothing when the payload has no dynamic id, that is 0.
		if(pendingNotify != null && pendingNotify.dynamicId != 0L) {
			// The detail dialog takes the post as a RoomInfo whose ownerId is the news id.
			com.galmeto.kkcommon.struct.RoomInfo newsInfo = new com.galmeto.kkcommon.struct.RoomInfo();
			newsInfo.ownerId = pendingNotify.dynamicId;
			DynamicDetailDialog dynamicDetailDialog = new DynamicDetailDialog(this);
			dynamicDetailDialog.create(newsInfo);
			dynamicDetailDialog.showDetail();
		}
	}

	private void openTopicNotify() {
		// A topic id of 0 opens nothing; the TopicInfo carries id and name under "key_data".
		if(pendingNotify != null && pendingNotify.topicId != 0L) {
			Intent toIntent = new Intent(this, TopicActivity.class);
			TopicInfo info = new TopicInfo();
			info.id = pendingNotify.topicId;
			info.title = pendingNotify.topicName;
			toIntent.putExtra("key_data", info);
			startActivity(toIntent);
		}
	}

	/**
	 * 从通知中获得房间信息，并且跳转到指定房间
	 */
	private void openRoomFromNotify() {
		if (pendingNotify != null) {
			// The pushed user id serves as the room id and is passed as both ids; zero or negative
			// ids stop here with a warning.
			final long roomId = pendingNotify.userId;
			if (roomId <= 0L) {
				Logger.logWarning("MainActivity", "push message has an error no roomid");
				return;
			}
			try {
				// Load state is 1 for "playing" and 2 for the other room types that reach here.
				AppEnvironment.loadState = (pendingNotify.notifyType.equals("playing") ? 1 : 2);
				Intent intent = AppUtil.createRoomIntent(this, roomId, roomId, pendingNotify.roomSource, pendingNotify.streamType, enterFrom);
				// With no earlier room (lastRoomId 0) no flag is added and lastRoomId stays 0.
				// Example: last 5 and push 5 adds REORDER_TO_FRONT; last 5 and push 7 adds
				// SINGLE_TOP and records 7.
				if (AppEnvironment.lastRoomId != 0L)
				{
					if (AppEnvironment.lastRoomId == roomId)
					{
						AppEnvironment.lastRoomId = roomId;
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					}
					else if (AppEnvironment.lastRoomId != roomId)
					{
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						AppEnvironment.lastRoomId = roomId;
					}
				}
				AppUtil.startRoomIntent(this, intent);
			} catch (Exception e) {
				// Any failure building or starting the room intent is printed and swallowed, so
				// the main screen stays up.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Whether the guide animation has finished, so the overlay may be dismissed
	 */
	private boolean guideAnimationDone =  false;

	/**
	 * 显示新手指导图层
	 */
	private void showGuideOverlay() {
		// The shown flag is saved before the overlay is built, so the guide appears at most once
		// even if the activity goes away mid-display.
		if(LocalSettings.getInstance().isGuideShown()) {
			return;
		}
		LocalSettings.getInstance().setGuideShown(true);

		if(guideLayer == null) {
			guideLayer = new RelativeLayout(this);
			// Full-screen, half-transparent black layer laid over the whole root.
			LayoutParams guideLayerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			guideLayer.setLayoutParams(guideLayerParams);
			guideLayer.setBackgroundResource(com.galmeto.bangim.R.color.kk_black_50);
			rootView.addView(guideLayer);
		} else {
			guideLayer.removeAllViews();
		}

		// 手指动画帧的大小
		final int fKFingerAnimW = AppUtil.dpToPxWithContext(this,100f);
		RelativeLayout fingerAnimLayout = new RelativeLayout(this);
		// The 100 dp square frame sits at the right edge, 45 dp from the top.
		LayoutParams fingerAnimLayoutParams = new LayoutParams(fKFingerAnimW, fKFingerAnimW);
		fingerAnimLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		fingerAnimLayoutParams.topMargin = AppUtil.dpToPxWithContext(this, 45f);
		fingerAnimLayout.setLayoutParams(fingerAnimLayoutParams);
		guideLayer.addView(fingerAnimLayout);

		final ImageView circleView = new ImageView(this);
		circleView.setImageResource(R.drawable.kk_guide_circle_full);
		LayoutParams circleViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The ring sits 68 dp from the left and 18 dp from the top of the frame; both line views
		// share this same params object, so all three images overlap exactly.
		circleViewParams.leftMargin = AppUtil.dpToPxWithContext(this, 68f);
		circleViewParams.topMargin = AppUtil.dpToPxWithContext(this, 18f);
		circleView.setLayoutParams(circleViewParams);
		fingerAnimLayout.addView(circleView);

		final ImageView circleLineView = new ImageView(this);
		circleLineView.setImageResource(R.drawable.kk_guide_circle_line);
		circleLineView.setLayoutParams(circleViewParams);
		fingerAnimLayout.addView(circleLineView);

		final ImageView circleLineView2 = new ImageView(this);
		circleLineView2.setImageResource(R.drawable.kk_guide_circle_line);
		circleLineView2.setLayoutParams(circleViewParams);
		fingerAnimLayout.addView(circleLineView2);
		// The second ripple line stays hidden until its delayed start.
		circleLineView2.setVisibility(View.GONE);

		final ImageView fingerView = new ImageView(this);
		fingerView.setImageResource(R.drawable.kk_finger_move_left);
		LayoutParams fingerViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fingerViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		fingerView.setLayoutParams(fingerViewParams);
		fingerAnimLayout.addView(fingerView);

		// fingerMoveX is the frame width less 59 dp, 41 dp in all; at 2 px per dp that is 200 −
		// 118 = 82 px, passed as the positive and negative deltas. The move lasts 800 ms after a
		// 1000 ms offset, and fillAfter keeps the finger at its end point.
		int fingerMoveX = fKFingerAnimW - AppUtil.dpToPxWithContext(this, 59f);
		TranslateAnimation animation = AnimUtil.translate(800, 0f, fingerMoveX, 0f, - fingerMoveX);
		animation.setFillAfter(true);
		animation.setStartOffset(1000L);
		fingerView.startAnimation(animation);

		// Set after startAnimation but within the 1000 ms start offset, so onAnimationEnd still
		// fires.
		animation.setAnimationListener(new SimpleAnimationListener() {

			@Override
			public void onAnimationEnd(Animation anim) {
				// Taps on the overlay count only from here. The ring then pulses between full and
				// half opacity every second, and each line grows to twice its size while fading
				// out over 2000 ms, repeating forever.
				guideAnimationDone = true;
				AlphaAnimation circleAnim = AnimUtil.alpha(1000, 1f, 0.5f);
				circleAnim.setRepeatMode(Animation.REVERSE);
				circleAnim.setRepeatCount(Animation.INFINITE);
				circleView.startAnimation(circleAnim);

				AlphaAnimation lineAnimA = AnimUtil.alpha(2000, 1f, 0f);
				lineAnimA.setRepeatCount(Animation.INFINITE);
				ScaleAnimation lineAnimC = AnimUtil.scale(2000, 1f, 2f, 1f, 2f);
				lineAnimC.setRepeatCount(Animation.INFINITE);
				// AnimationSet(false) lets the alpha and scale animations each keep their own
				// interpolator.
				AnimationSet lineAnim = new AnimationSet(false);
				lineAnim.addAnimation(lineAnimA);
				lineAnim.addAnimation(lineAnimC);
				circleLineView.startAnimation(lineAnim);

				// The second line starts 1000 ms later, half of the 2000 ms cycle, so the two
				// ripples alternate.
				circleLineView2.postDelayed(new Runnable() {
					@Override
					public void run() {
						AlphaAnimation lineAnimA = AnimUtil.alpha(2000, 1f, 0f);
						lineAnimA.setRepeatCount(Animation.INFINITE);
						ScaleAnimation lineAnimC = AnimUtil.scale(2000, 1f, 2f, 1f, 2f);
						lineAnimC.setRepeatCount(Animation.INFINITE);
						AnimationSet lineAnim = new AnimationSet(false);
						lineAnim.addAnimation(lineAnimA);
						lineAnim.addAnimation(lineAnimC);
						circleLineView2.setVisibility(View.VISIBLE);
						circleLineView2.startAnimation(lineAnim);
					}
				}, 1000L);
			}
		});

		ImageView indicateTextView = new ImageView(this);
		indicateTextView.setImageResource(R.drawable.kk_indicate_guide_text);
		LayoutParams indicateTextViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Placed a quarter of the device width from the left; on a 1080 px wide screen that is 270
		// px.
		indicateTextViewParams.leftMargin = AppEnvironment.deviceWidth / 4;
		indicateTextViewParams.topMargin = AppUtil.dpToPxWithContext(this, 90f);
		indicateTextView.setLayoutParams(indicateTextViewParams);
		guideLayer.addView(indicateTextView);

		guideLayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				// Taps before the finger animation ends, about 1.8 s after it starts, are ignored.
				// The three infinite animations are cleared before the layer is removed.
				if(guideAnimationDone) {
					circleView.clearAnimation();
					circleLineView.clearAnimation();
					circleLineView2.clearAnimation();
					rootView.removeView(guideLayer);
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
	}

	private void enterRoomFromMessage(int router, ContactGroup aMessage, Context context) {

	}

	@Override
	public void onMessage(AppMessage message) {
		Logger.logInfo("MainActivity", "onMsg:" + message);
		// Return codes are checked before the message type. 30001005 and 30001007 on top show the
		// invalid-login dialog (except for message 10001025) and stop; 20001006 on top shows the
		// update dialog. When not on top these codes fall through to the switch.
		if (AppUtil.isTopActivity(this)
				&& (message.getReturnCode() == 30001005L || message
				.getReturnCode() == 30001007L)) {
			if(!this.isDestroyed() && !this.isFinishing()) {
				if (message.getMessageType() != 10001025) {
					AppUtil.showLoginInvalidDialog(this, getString(com.lxj.xpopup.R.string.app_name),
							getString(com.galmeto.bangim.R.string.kk_error_http_invalid_token), false);
				}
			}
			return;
		} else if (message.getReturnCode() == 20001006L && AppUtil.isTopActivity(this)) {
			AppUtil.showUpdateDialog(this);
			return;
		}
		switch (message.getMessageType()) {
		case -65469:
			// Switches to the "videochat" tab.
			if (tabManager != null) {
				tabManager.selectTab("videochat");
			}
			break;
		case -65455:
			// Needs a non-empty high string parameter and a NewsInfo payload; int parameter 7
			// opens publishing in mode 5 and 10 in mode 4; other values do nothing.
			if(!TextUtils.isEmpty(message.getStrHParam()) && message.getData() != null) {
				int from = message.getIntLParam();
				if(from == 7) {
					AppUtil.openPublishWithNews(this, 5, (NewsInfo) message.getData());
				} else if(from == 10) {
					AppUtil.openPublishWithNews(this, 4, (NewsInfo) message.getData());
				}
			}
			break;
		case 202: {
			// A nonzero return code ends handling; the installer starts only when the finished
			// download's URL is the update APK.
			if (message.getReturnCode() != 0L) {
				return;
			}
			DownloadResult downloadResult = (DownloadResult) message.getData();
			if (VersionUpdateManager.getInstance().isApkUrl(downloadResult.getUrl())) {
				VersionUpdateManager.getInstance().install(this);
			}
			break;
		}
		case 204:
			if (message.getReturnCode() == 0L) {
				final DownloadFile downloadFile = (DownloadFile) message.getData();
				// Only a download in state 4 has its local file deleted; other states keep it.
				if (downloadFile != null && downloadFile.getState() == 4) {
					File pictureFile = new File(downloadFile.getPath());
					pictureFile.delete();
				}
			}
			break;
		case 2018: {
			String strMessage = message.getStrHParam();
			int intParam = message.getIntLParam();
			if (tabManager != null)
			{
				// The high string parameter names the tab and the int parameter is the text
				// resource to show.
				tabManager.setTabTextRes(strMessage, intParam);
			}
			break;
		}
		case 2036:
			if (tabManager != null) {
				// Leaves tab index 2 for "live" and logs out of IM, both only when the tabs exist.
				if(tabManager.getCurrentTab() == 2) {
					tabManager.selectTab("live");
				}
				ImLoginManager.getInstance().logout();
			}
			break;
		case 2007:
			// Signed out (SettingActivity.onLogoutDone, clearLoginState): handed on as the log-out
			// message (-65516) that the screens' callbacks handle; the me tab then opens the login.
			CallbackManager.getInstance().submitRequest(new RequestTask() {
				@Override
				public int getTaskType() {
					return -65516;
				}
			});
			break;
		case 2044:
			// Shows the account notice through AppUtil.
			AppUtil.showAccountNotice();
			break;
		case 10082:
		case 10083:
		case 10084:
		case 10085:
		case 10086:
		case 100871:
		case 100872:
		case 100873:
		case 100874:
			// Share results: failures are silent, and only 10085, 10086 and 100871 show a success
			// toast; the other share types pass quietly.
			if (message.getReturnCode() == 0L) {
				int messageType = message.getMessageType();
				if (messageType == 10085) {
					AppUtil.showToastMessage(ResourceUtil.getStringByName("kk_room_share_qq") + ResourceUtil.getStringByName("kk_room_share_success"));
				} else if (messageType == 10086) {
					AppUtil.showToastMessage(ResourceUtil.getStringByName("kk_room_share_qqkj") + ResourceUtil.getStringByName("kk_room_share_success"));
				} else if (messageType == 100871) {
					AppUtil.showToastMessage(getString(com.galmeto.bangim.R.string.kk_room_share_success, getString(R.string.kk_facebook)));
				}

			}
			break;
		case 10001005:
			// A non-empty low string parameter adds the reset-success toast. The new password is
			// encoded with the account name by default, the user id for login type -3 or the phone
			// number for -4, and stored. If no local user id is set, a Long payload supplies it.
			if (message.getReturnCode() == 0L) {
				if (!TextUtils.isEmpty(message.getStrLParam())) {
					AppUtil.showToastByResId(this, R.string.kk_reset_pwd_success_tip);
				}
				final String password = message.getStrHParam();
				String encoded = AppUtil.encodeCredentials(LocalSettings.getInstance().getAccount(), password);

				if(LocalSettings.getInstance().getLoginType() == -3) {
					encoded = AppUtil.encodeCredentials("" + LocalSettings.getInstance().getUserId(), password);
				} else if(LocalSettings.getInstance().getLoginType() == -4) {
					encoded = AppUtil.encodeCredentials(LocalSettings.getInstance().getPhoneNumber(), password);
				}
				LocalSettings.getInstance().setPassword(encoded);
				long userId =  LocalSettings.getInstance().getUserId();
				if(userId <= 0L && message.getData() != null) {
					userId = (Long)message.getData();
				}

				AccountDbHelper.getInstance(getApplicationContext()).saveAccount(userId, null, 0, 3);
			}
			break;
		case 10001006:
		case 40000010:
		case 40001011:
			// A successful result runs the session setup again without the launch flag.
			if (message.getReturnCode() == 0L) {
				initUserSession(false);
			}
			break;
		case 10001013:
		case 40000021:
		case 40000022: {
			// 登录返回 刷新sessionId
			final long rc = message.getReturnCode();
			// The loading dialog from the retry button is dismissed on every outcome before the
			// return code is examined.
			if(loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			// 0 rebuilds the session and closes the login dialog; 402101 on top shows the
			// account-protect dialog and stops. Example: return code 1070103 with int parameter -1
			// shows its error toast, then clears the session.
			if (rc == 0L) {
				initUserSession(false);

				AppUtil.dismissLoginDialog(this);
			} else if (rc == 402101L && AppUtil.isTopActivity(this)) {
				Logger.logInfo("MainActivity", "msg:LOGIN_ACCOUNT_PROTECT");
				RoomTextUtil.showAccountProtectDialog(this, (ErrorData) message.getData());
				return;
			} else if (message.getIntLParam() < 0
					&& (rc == 1070103L || rc == 1030102L)) {
				AppUtil.showToastText(this, ErrorCodes.getErrorMessage(rc));
				// Posted to uiHandler, so the session is cleared only after this dispatch returns.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						AppUtil.clearSession();
					}
				});
			} else if (rc == 1130110L && AppUtil.isTopActivity(this)) {
					AppUtil.showSimpleMessageDialog(this, ErrorCodes.getErrorMessage(rc));
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							AppUtil.clearSession();
						}
					});
				} else if ((rc == 1130104L || rc == 1130108L)
						&& AppUtil.isTopActivity(this)) {
				// For these codes the user is moved off tab index 3 to "live".
				if (tabManager != null && tabManager.getCurrentTab() == 3) {
					tabManager.selectTab("live");
				}
			} else if (AppUtil.isTopActivity(this) && !LocalSettings.getInstance().hasPassword()) {
				// Only one error dialog at a time; a second failure while it is showing is
				// dropped.
				if (errorDialog != null && errorDialog.isShowing()) {
					break;
				}
				errorDialog = new DialogBuilder(this);
				String errorMsg = ErrorCodes.getErrorMessage(rc);
				errorDialog.setMessage(errorMsg);
				errorDialog.setCancelable(false);
				// A one-element array lets the listeners share the flag. Retry sets it so the
				// dismiss listener skips clearing the user; cancel, or a dismiss without retry,
				// clears the user and dispatches 10001025.
				final boolean[] retrying = {false};
				errorDialog.setPositiveButton(com.galmeto.bangim.R.string.kk_retry, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						retrying[0] = true;
						loadingDialog = new LoadingDialog(MainActivity.this);
						loadingDialog.setMessage(getString(com.galmeto.bangim.R.string.kk_logining));
						loadingDialog.setCanceledOnTouchOutside(false);
						loadingDialog.show();
						// requestLogin sends a request only when no login is running and no
						// session id is stored.
						requestLogin(true);
					}
				});
				errorDialog.setNegativeButton(R.string.cancel_login, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LocalSettings.getInstance().clearUserInfo();
						AccountSession.getInstance().clear();
						EventManager.getInstance().dispatch(
								new AppMessage(10001025, 0L, 0, null, null, null));
					}
				});
				errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (retrying[0]) {
							return;
						}
						LocalSettings.getInstance().clearUserInfo();
						AccountSession.getInstance().clear();
						EventManager.getInstance().dispatch(
								new AppMessage(10001025, 0L, 0, null, null, null));
					}
				});
				errorDialog.create().show();
			}
			break;
		}
		case 10001025:
			if (message.getReturnCode() == 0L) {
				// Empties the cached contact list and index map before dropping the cache, so
				// other holders of the same objects see them empty.
				if (contactCache != null) {
					List<ContactEntry> items = contactCache.items;
					if (items != null) {
						items.clear();
					}
					SparseIntArray indexMap = contactCache.indexMap;
					if (indexMap != null) {
						indexMap.clear();
					}
					contactCache = null;
				}
				// Clears the Facebook access token, then dispatches 2017 with -2, the same message
				// the socket logout path in onResult2 sends.
				AccessToken.setCurrentAccessToken(null);
				EventManager.getInstance().dispatch(new AppMessage(2017, 0L, -2, null, null, null));
			}
			break;
		case 10005017:
		case 10005030:
			// The password reminder is set only once, on success with a non-positive int
			// parameter; the main view refreshes on top whatever the result.
			if (message.getReturnCode() == 0L && message.getIntLParam() <= 0
					&& !LocalSettings.getInstance().isPasswordRemind()) {
				LocalSettings.getInstance().setPasswordRemind(true);
			}
			if (AppUtil.isTopActivity(this)) {
				Logger.logInfo("MainActivity", "[godeye] onMsg ClassName same");
				refreshMainView();
			}
			break;
		case 10005044:
			if (message.getReturnCode() == 0L) {
				// The "me" tab reads as the stealth label while stealth is on, the normal label
				// otherwise.
				if (!LocalSettings.getInstance().isStealth())
				{
					tabManager.setTabTextRes("me", R.string.kk_navigation_tab_me);
				}
				else
				{
					tabManager.setTabTextRes("me", R.string.kk_stealth);
				}
			}
			break;
		case 10005057:
			if (message.getReturnCode() == 0L) {
				// On success the toasts and the stealth tip appear only when this screen is on
				// top, while the tab label updates either way; any failure shows the failure
				// toast.
				boolean isHide = LocalSettings.getInstance().isStealth();
				if(AppUtil.isTopActivity(this)) {
					if (isHide) {
						AppUtil.showToastByResId(this, R.string.kk_make_invisible_text);
						if(LocalSettings.getInstance().isStealthTipEnabled()) {
							DialogBuilder stealthDialog = new DialogBuilder(this);
							SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.kk_stealth_switch_tip));
							ForegroundColorSpan highlightSpan = new ForegroundColorSpan(-10438422);
							// Characters 10 to 13 of the tip text are drawn in the highlight
							// colour; the text must have at least 14 characters or setSpan throws.
							builder.setSpan(highlightSpan, 10, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							stealthDialog.setTitle(com.lxj.xpopup.R.string.app_name);
							stealthDialog.setSpannedMessage(builder);
							stealthDialog.setPositiveButton(com.galmeto.bangim.R.string.kk_know, null);
							stealthDialog.create().show();
							// The tip is switched off after its first display.
							LocalSettings.getInstance().setStealthTipEnabled(false);
						}
					} else {
						AppUtil.showToastByResId(this, R.string.kk_make_visible_text);
					}
				}
				if (!isHide)
				{
					tabManager.setTabTextRes("me", R.string.kk_navigation_tab_me);
				}
				else
				{
					tabManager.setTabTextRes("me", R.string.kk_stealth);
				}
				break;
			}
			AppUtil.showToastByResId(this, R.string.kk_stealth_switch_faild);
			break;
		case 10007002:
			Logger.logDebug("MainActivity", "check version rc=" + message.getReturnCode());
			// The payload must be a VersionCheckParser; the return code and parser go back to the
			// version manager.
			VersionUpdateManager.getInstance().onCheckVersionResult(this, message.getReturnCode(), (VersionCheckParser) message.getData());
			break;
		case 10007006:
			Logger.logDebug("MainActivity", "GuestLogin rc=" + message.getReturnCode());
			// Return code 91 starts another guest login; every further 91 repeats it.
			if (message.getReturnCode() == 91L) {
				Logger.logDebug("MainActivity", "GuestLogin time out ,retry");
				HttpManager.getInstance().getQuestLogin();
			}
			break;
		case 40000012:
			if (message.getReturnCode() == 0L) {
				// Only a user without third-party login (type -1) has the new password encoded
				// with the user id and saved in both settings and the account database.
				if (LocalSettings.getInstance().getThirdLoginType() == -1) {
					final String password = message.getStrHParam();
					if (password != null) {
						String encoded = AppUtil.encodeCredentials("" + LocalSettings.getInstance().getUserId(), password);
						LocalSettings.getInstance().setPassword(encoded);
						AccountDbHelper.getInstance(getApplicationContext()).savePassword(encoded, LocalSettings.getInstance().getUserId());
					}
				}
				StubHolder holder = pendingCallback;
				if (holder != null) {
					holder.dismiss();
					throw null;
				}
				if (holder != null) {
					holder.release();
					throw null;
				}
				if (AppUtil.isTopActivity(this)) {
					AppUtil.showToastResId(com.galmeto.bangim.R.string.kk_set_password_ok);
				}
				// On success the password flag is set and the reminder and pending flags cleared,
				// then handling ends.
				LocalSettings.getInstance().setHasPassword(true);
				LocalSettings.getInstance().setPasswordRemind(false);
				LocalSettings.getInstance().setPasswordPending(false);
				return;
			}
			// Failure toasts appear only when the int parameter is zero or negative.
			if (message.getReturnCode() != 0L && message.getIntLParam() <= 0) {
				StubHolder holder = pendingCallback;
				if (holder != null) {
					holder.dismiss();
					throw null;
				}
				if (AppUtil.isTopActivity(this)) {
					AppUtil.showToastResId(com.galmeto.bangim.R.string.kk_set_password_failed);
				}
			}
			break;
		case 40000016:
			if(message.getReturnCode() == 0L) {
				// The high string parameter must be a decimal number; anything else makes
				// parseLong throw.
				final long id = Long.parseLong(message.getStrHParam());
				if(id > 0L) {
					Logger.logDebug("MainActivity", "get userId =" + id);
					// A positive id is stored as the guest id, device info is sent if it has not
					// been yet, and guest login starts.
					LocalSettings.getInstance().setGuestUserId(id);
					if(!LocalSettings.getInstance().isDeviceInfoSent()) {
						Logger.logDebug("MainActivity", "sendDeviceInfo HTTP_GET_MOBILE_GUEST_USER");
						HttpManager.getInstance().sendDeviceInfo(DeviceInfo.getInstance());
					}

					Logger.logDebug("MainActivity", "GuestLogin (AainActivity)");
					HttpManager.getInstance().getQuestLogin();
				} else {
					Logger.logWarning("MainActivity", "get userId error=" + id);
				}
			} else {
				Logger.logWarning("MainActivity", "error tag=40000016,return =" + message.getReturnCode());
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		Logger.logVerbose("MainActivity", "===1229  mainactivity onNewIntent");
		Logger.logVerbose("FCM", "===1229  mainactivity onNewIntent");


		super.onNewIntent(intent);

		// The new intent is parsed directly; setIntent is not called, so getIntent() still returns
		// the launch intent.
		if(intent != null) {
			parseIntent(intent);
			handleNotifyClick();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Undoes the tab lock set in onSaveInstanceState.
		if(tabManager != null) {
			tabManager.unlockTabSwitch();
		}
	}

	private void checkPersonalInfo() {
        if (CommonSetting.getInstance().isGuest()) return;
        // Guests are never prompted; others are asked whenever the birthday is empty or the city
        // id matches no known city, which is checked on every resume.
        if (TextUtils.isEmpty(CommonSetting.getInstance().getBirthday()) || City.getCityById(CommonSetting.getInstance().getCityId()) == null) {
            showLackInfoDialog();
        }
    }

    private void showLackInfoDialog() {
        AppUtil.showAlertWithListener(this,
                getString(R.string.kk_add_personal_info),
                (dialog, which) -> {
                    dialog.dismiss();
                    // Request code 2 matches the check in onActivityResult, which refreshes user
                    // info after a successful edit.
                    startActivityForResult(new Intent(this, EditProfileActivity.class), 2);

                });
    }

	/**
	 * Set in onPause and never reset, so from the first pause on every resume checks the back-play
	 * tip.
	 */
	private boolean isPaused = false;

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(MainActivity.class.getName());
		super.onResume();
		if (tabManager != null)
		{
			tabManager.unlockTabSwitch();
		}

		// Runs once per flag set from the launch intent: toast, clear the login state in the
		// background, reset the flag.
		if (loginNumberWrong) {
			AppUtil.showToast(getString(com.galmeto.bangim.R.string.kk_id_pwd_wrong));

			clearLoginState();
			loginNumberWrong = false;
		}

		if (tabManager != null)
			tabManager.refresh();

		if (splashLayer != null && LocalSettings.getInstance().isSplashDone()) {
			rootView.removeView(splashLayer);
		}

		// The tip shows only after a pause, when not yet shown and back play is open;
		// showBackPlayTip checks the shown flag again itself.
		if (isPaused && !LocalSettings.getInstance().isBackPlayTipShown()
				&& LocalSettings.getInstance().isBackPlayOpen()) {
			showBackPlayTip();
		}

		checkPersonalInfo();

	  NBSAppInstrumentation.activityResumeEndIns();
	}


	private void clearLoginState() {
		// Runs on the task executor thread. Messages 2007, 2035 and 2036 are dispatched before
		// settings and the account session are cleared; onMessage handles 2007 and 2036 by
		// submitting the -65516 task and by leaving tab 2 and logging out of IM.
		TaskExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				AccountDbHelper.getInstance(getApplicationContext()).updateAccountState(null, null, 0, 5);

				EventManager.getInstance().dispatch(new AppMessage(2007, 0L, 0, null, null, null));
				EventManager.getInstance().dispatch(new AppMessage(2035, 0L, 0, null, null, null));
				EventManager.getInstance().dispatch(new AppMessage(2036, 0L, 0, null, null, null));

				UploadTaskManager.getInstance().clearTasks();

				LocalSettings.getInstance().clearUserInfo();
				LocalSettings.getInstance().clearLoginInfo();
				AccountSession.getInstance().clear();

			}
		});

	}

	@Override 
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Locks tab switching while state is saved; onRestoreInstanceState and onResume unlock it.
		if(tabManager != null) {
			tabManager.lockTabSwitch();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		isPaused = true;
	}

	/**
	 * 当用户登录功能     后台登录成功时      需重新初始化user相关配置
	 */
	private void registerUserChangeListener() {
		// Asks for the push token; a changed token is stored and device info is uploaded every
		// time, while an unchanged token or a failure uploads only if device info was never sent.
		LocalSettings.getInstance().requestPushToken(new AppUtil.LoadCallback() {

			@Override
			public void onSuccess(String jsonObject)
			{
				if(!LocalSettings.getInstance().getPushToken().equals(jsonObject)) {
					LocalSettings.getInstance().setPushToken(jsonObject);
					uploadAppsFlyerUid();
				} else {
					uploadDeviceInfoIfNeeded();
				}
			}

			@Override
			public void onFailure()
			{
				uploadDeviceInfoIfNeeded();
			}

		});
	}

	/**
	 * 正常用户初始化
	 */
	private void initUserSession(boolean isLaunch) {
		// Does nothing without a stored session id. Otherwise it sets the tracking user id,
		// updates chat with the stored IM info, loads group info and user data, starts uploads,
		// applies level settings and payments, then refreshes room and task state.
		final String sessionId = LocalSettings.getInstance().getSessionId();
		if(!TextUtils.isEmpty(sessionId)) {
			NBSAppAgent.setUserIdentifier("" + CommonSetting.getInstance().getUserId());
			// the IM sign-in of the session, as RegisterSuccess does after registering
			ChatManager.getInstance().update(CommonSetting.getInstance().getImInfo());
		loadGroupInfo();
			HttpManager.getInstance().requestUserData(LocalSettings.getInstance().getUserId());
			HttpManager.getInstance().requestStartupData();
			HttpManager.getInstance().requestExtraData();

			// A logged-in user without a password gets a validation-code request.
			if(LocalSettings.getInstance().isLoggedIn() && !LocalSettings.getInstance().hasPassword()) {
				HttpManager.getInstance().requestValidCode();
			}

			LocalSettings.getInstance().initUserSettings();

			// 初始化上传服务
			UploadTaskManager.getInstance().setContext(getApplicationContext());
			UploadTaskManager.getInstance().start();

			RequestDispatcher.getInstance().submit(new UserLevelRequest(this, new Callback2<UserLevelParser>() {
				@Override
				public void onResult2(UserLevelParser userLevelParser) throws Exception {
					if(userLevelParser.getResultCode() == 0L) {
						BaseSetting settings = LocalSettings.getInstance();
						// Zero levels map to 1. Example: receiveType 0 stores a buffer size of 1,
						// while 3 stores 3; actorLevel and richLevel map the same way to
						// concurrency and quality.
						settings.setBufferSize(userLevelParser.receiveType == 0 ? 1 : userLevelParser.receiveType);
						settings.setConcurrency(userLevelParser.actorLevel == 0 ? 1 : userLevelParser.actorLevel);
						settings.setQuality(userLevelParser.richLevel != 0 ? userLevelParser.richLevel : 1);
					}
				}
			}));

			// Login type 1 also fetches the app and channel ids with room source 9, and clears
			// temp files except at launch.
			if (CommonSetting.getInstance().getLoginType() == 1) {
				requestAppIdAndChannelId(LocalSettings.getInstance().getUserId(), 9);
				if (!isLaunch) {
					FileManager.getInstance().clearTempFiles();
				}
			}

			int state = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
			if (state != 0 && 18 != state) {
				GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);
			} else {
				// Any earlier payment helper is destroyed before a new one starts, so repeated
				// logins keep one live helper.
				NullSafe.ifPresent(googlePayHelper, helper -> helper.destroy());
				googlePayHelper = new GooglePayHelper();
				googlePayHelper.init();
			}

			refreshRoomSession();
			requestDailyTask();

			// Actor type 1 with the ratio switch open posts event -65434, which onMessageEvent
			// turns into an upgrade check 1000 ms later.
			if (CommonSetting.getInstance().getActorType() == 1 && CommonSetting.getInstance().isAnchorRatioOpen()) {
				EventBusHelper.postCustomEvent(new CustomEvent<>(-65434));
			}
		}
	}

	private void uploadDeviceInfoIfNeeded() {
		// Sends device info only when it has not been sent before.
		if (!LocalSettings.getInstance().isDeviceInfoSent()) {
			uploadAppsFlyerUid();
		}
	}

	private void refreshRoomSession() {
		// Guests get area 0 and its display name instead of a room session update.
		if (CommonSetting.getInstance().isGuest()) {
			LocalSettings.getInstance().setAreaId(0);
			LocalSettings.getInstance().setAreaName(City.getCityDisplayName(0, true));
			return;
		}
		RoomSession.getInstance().update();
	}

	private void requestDailyTask() {
		Logger.logVerbose("MainActivity", "requestDailyTask");
		// Asks for the daily task state with notify request 10000027.
		AppUtil.sendNotifyRequest(this, 10000027L);
	}

	private void requestAppIdAndChannelId(long userId, int roomSource) {
		Logger.logDebug("MainActivity", "requestMyAppIdAndChannelId **  request ** userId = " + userId + " ** roomSource = " + roomSource);
		RequestDispatcher.getInstance().submit(new AppIdChannelRequest(this, userId, roomSource, new Callback2<ChannelIdParser>() {
			@Override
			public void onResult2(ChannelIdParser parser) throws Exception {
				// On failure nothing is stored and the log shows empty ids.
				String appId = "";
				String channelId;
				if (parser.isSuccess()) {
					appId = parser.getAppId();
					channelId = parser.getChannelId();
					CommonSetting.getInstance().setAppId(appId);
					CommonSetting.getInstance().setChannelId(channelId);
				} else {
					channelId = "";
				}
				Logger.logDebug("MainActivity",
						"requestMyAppIdAndChannelId **  onResponse ** appId = " + appId + " ** channelId = " + channelId);
			}
		}));
	}

	private void uploadAppsFlyerUid() {
		String appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(this);
		// The stored tracking id is replaced only when it differs from the current one.
		if(!LocalSettings.getInstance().getAppsFlyerId().equals(appsFlyerId)) {
			LocalSettings.getInstance().setAppsFlyerId(appsFlyerId);
		}

		// Logged-in users, those with a positive user id, send full device info; others send the
		// anonymous form.
		if(LocalSettings.getInstance().getUserId() > 0L) {
			HttpManager.getInstance().sendDeviceInfo(DeviceInfo.getInstance());
		} else {
			HttpManager.getInstance().sendAnonymousDeviceInfo();
		}
	}

	@Override
	protected void onRestart() {
		// The lifecycle overrides around here only add performance tracing calls before and after
		// the framework methods.
		NBSAppInstrumentation.activityRestartBeginIns(MainActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	protected void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(MainActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(MainActivity.class.getName());
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		NBSActionInstrumentation.onKeyDownAction(keyCode, MainActivity.class.getName());
		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onDestroy() {
		Logger.logVerbose("MainActivity", "===1229  mainactivity onDestroy");
		// Order of teardown: EventBus, IM helper and tabs first, then the two tokens, each nulled
		// so a second pass skips it, then the message database, version manager, handler queue,
		// caches, gifts and payments.
		super.onDestroy();

		EventBusHelper.unregister(this);

		StubHolder holder = pendingCallback;
		if(holder != null) {
			holder.release();
			throw null;
		}

		if(imManager != null) {
			imManager.release();
		}

		if(tabManager != null) {
			tabManager.destroy();
		}

		isAlive = false;

		if(busToken != null) {
			EventManager.getInstance().unregister(busToken);
			busToken = null;
		}

		if(snsToken != null) {
			CallbackManager.getInstance().unregister(snsToken);
			snsToken = null;
		}


		MessageDbHelper.close();
		VersionUpdateManager.getInstance().detach(this);

		uiHandler.removeMessages(3);
		uiHandler.removeMessages(4);
		uiHandler.removeMessages(1);
		// Also drops runnables posted with post or postDelayed, such as a pending upgrade check.
		uiHandler.removeCallbacksAndMessages(null);
		if(lifecycleHelper != null) {
			lifecycleHelper.onActivityDestroy();
		}

		if (contactCache != null) {
			contactCache.release();
			contactCache = null;
		}
		ImageCacheManager.getInstance(this).clear();
		// Image loader errors during teardown are printed and ignored so the steps after it still
		// run.
		try {
			ImageLoader.getInstance(getApplicationContext()).onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
		GiftManager.getInstance().release();

		NullSafe.ifPresent(googlePayHelper, helper -> helper.destroy());
	}

	private void showBackPlayTip() {

		// Shows at most once: the shown flag is saved before the layer is built.
		if (LocalSettings.getInstance().isBackPlayTipShown()) {
			return;
		}

		LocalSettings.getInstance().setBackPlayTipShown(true);

		if(backPlayTipLayer == null) {
			backPlayTipLayer = new RelativeLayout(this);
			LayoutParams backPlayTipLayerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			backPlayTipLayer.setLayoutParams(backPlayTipLayerParams);
			rootView.addView(backPlayTipLayer);
		}
		backPlayTipLayer.setVisibility(View.VISIBLE);

		ImageView bgView = new ImageView(this);
		// The id lets the text view align its top with this background image.
		bgView.setId(R.id.bg_id);
		bgView.setBackgroundResource(R.drawable.kk_back_play_tip_bg);
		LayoutParams bgViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		bgViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		bgViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bgViewParams.bottomMargin = AppUtil.dpToPxWithContext(this, 72f);
		bgView.setLayoutParams(bgViewParams);
		backPlayTipLayer.addView(bgView);

		TextView textView = new TextView(this);
		textView.setText(R.string.kk_back_play_tip);
		textView.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_text_white));

		LayoutParams textViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		textViewParams.addRule(RelativeLayout.ALIGN_TOP, bgView.getId());
		textViewParams.topMargin = AppUtil.dpToPxWithContext(this, 10f) ;
		textView.setLayoutParams(textViewParams);
		backPlayTipLayer.addView(textView);

		backPlayTipLayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				rootView.removeView(backPlayTipLayer);
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		// Fades the layer in over 1000 ms, then out over 2500 ms, 3500 ms in all; a tap removes it
		// from the root.
		ObjectAnimator anim1 = ObjectAnimator.ofFloat(backPlayTipLayer, "alpha", 0f, 1f);
		anim1.setDuration(1000L);
		ObjectAnimator anim2 = ObjectAnimator.ofFloat(backPlayTipLayer, "alpha", 1f, 0f);
		anim2.setDuration(2500L);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(anim1).before(anim2);
		animatorSet.start();
	}

	@Override
	public void onDismiss() {
	}

	@Override
	protected void protectApp() {
		// Schedules a one-shot relaunch of the launcher intent 100 ms later through AlarmManager,
		// then finishes and ends the process.
		isAlive = false;
		LoadingNew.loadingLaunched = false;
		Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName());
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, launchIntent,
				PendingIntent.FLAG_ONE_SHOT);
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + 100L, pendingIntent);
		finish();
		System.exit(0);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(CustomEvent event) {
		Logger.logVerbose("MainActivity", "onMessageEvent == " + event.type);
		// Runs on the main thread. -65452 reloads conversations and posts -65451 on error, success
		// or empty alike, so listeners always hear back; -65434 starts the upgrade check.
		switch (event.type){
			case -65452:
				ChatManager.getInstance().loadConversations(new ChatListener() {
					@Override
					public void onError(long userId, String error) {
						EventBusHelper.postCustomEvent(new CustomEvent<>(-65451));
					}

					@Override
					public void onSuccess(List<ConversationBean> list) {
						EventBusHelper.postCustomEvent(new CustomEvent<>(-65451));
					}

					@Override
					public void isEmpty() {
						EventBusHelper.postCustomEvent(new CustomEvent<>(-65451));
					}
				});
				break;
			case -65434:
				checkUpgradeDelayed(1000L);
				break;
			default:
				break;
		}
	}

	private void checkUpgradeDelayed(long delayMillis) {

		// Guests never get the upgrade check.
		if (CommonSetting.getInstance().isGuest()) return;

		if(uiHandler != null) {
			// After the delay the cards load on whatever activity is then on top, with one manager
			// created on first use and reused.
			uiHandler.postDelayed(() -> KKCommonApplication.getInstance().runOnTopActivity(activity -> {
				if (upgradeManager == null) {
					upgradeManager = new UpgradeLevelManager();
				}
				upgradeManager.loadUpgradeCards(activity);
			}), delayMillis);
		}

	}

	private boolean handlePendingJump() {
		// The room-source map must hold roomId as a Long and roomSource and screenType as
		// Integers; the room id is passed as both ids.
		HashMap paramMap = (HashMap) KKCommonApplication.getInstance().getExtra(RoomEntryConstants.launcherInRoomSource);
		if (paramMap != null){
			Logger.logVerbose("MainActivity", "prevLoadingJump openRoom");
			AppUtil.enterRoom(this, (Long) paramMap.get("roomId"), (Long) paramMap.get("roomId"), RoomTypeUtil.normalizeRoomType((Integer) paramMap.get("roomSource")), ScreenTypeUtil.toScreenType((Integer) paramMap.get("screenType")));
			return true;
		}
		// A stored jump with a non-empty URL opens either a room, with a reset, or a web dialog
		// carrying the title and share fields; it returns true only when something was opened.
		Object jumpData = KKCommonApplication.getInstance().getExtra("loading_jump");
		if (jumpData != null) {
			LoadingNew.JumpParams p = (LoadingNew.JumpParams)jumpData;
			Logger.logVerbose("MainActivity", "check url = " + p.jumpUrl);
			if (!TextUtils.isEmpty(p.jumpUrl)) {
				RoomLinkHandler.INSTANCE.handleRoomLink(p.jumpUrl, new RoomLinkHandler.RoomLinkListener() {
					@Override
					public void onOtherLink(String url) {
						WebPageDialog dlg = new WebPageDialog();
						dlg.setContext(MainActivity.this);
						dlg.setUrl(p.jumpUrl);
						dlg.setTitle(p.title);
						dlg.setShareDesc(p.shareDesc);
						dlg.setShareUrl(p.shareUrl);
						dlg.show();
					}

					@Override
					public void onRoomLink(long roomId, int roomType, int screenType) {
						AppUtil.enterRoomAndReset(MainActivity.this, roomId, roomId, roomType, screenType);
					}
				});

				return true;
			}
		}
		return false;
	}

	private void requestLogin(boolean isDialogError) {
		// Acts only when no login is running and no session id is stored. A third-party type other
		// than -1 logs in with its token, type 45 with the open id too; otherwise the saved login
		// name is used and the flag is passed through.
		if(!LocalSettings.getInstance().isLoggingIn() && LocalSettings.getInstance().getSessionId() == null) {
			if(LocalSettings.getInstance().getThirdLoginType() != -1) {
				int type = LocalSettings.getInstance().getThirdLoginType();
				if(45 == type) {
					HttpManager.getInstance().loginWithTypeAndKey(type, LocalSettings.getInstance().getThirdToken(), LocalSettings.getInstance().getThirdOpenId());
				} else {
					HttpManager.getInstance().loginByType(type, LocalSettings.getInstance().getThirdToken());
				}
			} else {
				final String userName = LocalSettings.getInstance().getLoginName();
				HttpManager.getInstance().loginWithDefaultAccount(userName, isDialogError);
			}
		}
	}

	private void refreshMainView() {
	}
}
