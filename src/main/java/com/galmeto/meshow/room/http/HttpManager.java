/*
 * Turns the app's account, room, profile and messaging requests into HTTP calls and reports each
 * reply as an event. Each public method builds a ServerTask that records its inputs, gets a URL
 * from UrlConfig and fires it through OkHttpManager. The reply lambda then parses the stream with
 * a fresh parser and writes results into LocalSettings or CommonSetting. It finishes by
 * dispatching an AppMessage through EventManager, keyed by the task's operation code and carrying
 * the parsed return code. The login flows share one sequence: clear the token, store the profile
 * and token on success, fetch emoticon packs and the message count, register the FCM token, then
 * let LoginInterceptManager take the result before the event and a -65501 request task go out. The
 * constructor registers this object with CallbackManager, so a -65515 CallMessage reaching
 * onResult2 replays a login from JSON.
 */
package com.galmeto.meshow.room.http;

import android.text.TextUtils;
import android.util.SparseArray;

import app.fcm.FcmTopicManager;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.galmeto.bangim.logic.im.data.StrangerManager;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.baseurl.OkHttpManager;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.sns.ReturnCodes;
import com.galmeto.kkcommon.sns.ServerTask;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.RequestTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.sns.http.parser.BindAccountParser;
import com.galmeto.kkcommon.sns.parser.CallMessage;
import com.galmeto.kkcommon.sns.parser.PackageListParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.RoomSocketParser;
import com.galmeto.kkcommon.sns.parser.RoomPageParser;
import com.galmeto.kkcommon.sns.parser.ShowMoneyParser;
import com.galmeto.kkcommon.sns.parser.SnsJsonParser;
import com.galmeto.kkcommon.sns.parser.VersionCheckParser;
import com.galmeto.kkcommon.struct.BaseUser;
import com.galmeto.kkcommon.struct.DeviceInfo;
import com.galmeto.kkcommon.struct.RegisterUser;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.TaskExecutor;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.http.intercept.LoginInterceptManager;
import com.galmeto.meshow.room.mode.UploadTaskManager;
import com.galmeto.meshow.room.sns.httpparser.GameListParser;
import com.galmeto.meshow.room.sns.httpparser.GuardInfoParser;
import com.galmeto.meshow.room.sns.httpparser.KasOrderParser;
import com.galmeto.meshow.room.sns.httpparser.LoginParser;
import com.galmeto.meshow.room.sns.httpparser.LoginParser2;
import com.galmeto.meshow.room.sns.httpparser.LoginRoomListParser;
import com.galmeto.meshow.room.sns.httpparser.MessageCountParser;
import com.galmeto.meshow.room.sns.httpparser.NewsDetailParser;
import com.galmeto.meshow.room.sns.httpparser.NewsIdParser;
import com.galmeto.meshow.room.sns.httpparser.RoomMessageListParser;
import com.galmeto.meshow.room.sns.httpparser.UserIdParser;
import com.galmeto.meshow.room.sns.httpparser.UserProfileParser;
import com.galmeto.meshow.room.sns.httpparser.UserReportParser;
import com.galmeto.meshow.room.sns.httpparser.WeChatLoginParser;
import com.galmeto.meshow.room.sns.httpparser.WeChatUserInfoParser;
import com.galmeto.meshow.room.sns.httpparser.WhetherRechargeParser;
import com.galmeto.meshow.room.sns.httpparser.FacePackParser;
import com.galmeto.meshow.room.struct.EmoticonPack;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.galmeto.meshow.struct.LiveRoomInfo;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds no request state of its own beyond the singleton: every reply builds its own parser inside
 * its lambda, so concurrent replies never share a parser. All shared state lives in LocalSettings,
 * CommonSetting and StrangerManager.
 */
@NBSInstrumented
public class HttpManager implements Callback2 {
    private static final String TAG = "HttpManager";

    /**
     * volatile is what makes the double-checked locking in getInstance correct; without it another
     * thread could see a non-null reference to an object whose constructor has not finished.
     */
    private static volatile HttpManager instance;

    /**
     * Private so getInstance is the only creator, which keeps the CallbackManager registration
     * below to a single listener.
     */
    private HttpManager() {
        // The registration is what routes parsed callbacks into onResult2; an object that never
        // passed through here would not see the -65515 relogin messages.
        CallbackManager.getInstance().registerWithTag(this, "MeshowHttpManager");
    }

    /**
     * Deletes each pack's local emo.cfg whose pack id and version no longer match a locally known
     * key. A pack's key is its id and version joined by an underscore: pack 7 at version 3 gives
     * "7_3". If the local keys hold only "7_2", the file emoCacheDir + "7/emo.cfg" is deleted.
     */
    private void removeStaleEmoFiles(List<EmoticonPack> facePacks) {
        // A null or empty pack list from the server removes nothing.
        if (facePacks == null || facePacks.size() <= 0) return;
        List<String> listTargetEmo = RoomTextUtil.getLocalEmoKeys();
        // With no local keys known at all the method deletes nothing, rather than treating every
        // existing file as stale.
        if (listTargetEmo == null || listTargetEmo.size() <= 0) return;

        String filePath;
        for (int i = 0; i < facePacks.size(); i++) {
            filePath = AppEnvironment.emoCacheDir + facePacks.get(i).getPackId() + "/emo.cfg";
            // A file is removed only if it exists on disk and its id_version key is absent, so a
            // pack that was never cached here is left alone.
            if (new File(filePath).exists() && !listTargetEmo.contains(facePacks.get(i).getPackId() + "_" + facePacks.get(i).getVersion())) {
                new File(filePath).delete();
            }
        }
    }

    /**
     * Shared by getFansList and getFansWithFlag. The URL is built from the operation code, the
     * task's startTime (the user id) and its subCode (the page number or the flag), so the two
     * callers differ only in those fields. The event carries the page total in its int slot and
     * echoes the task's tag back.
     */
    private void requestFans(final ServerTask task) {
        String url = UrlConfig.getFansUrl(task.getOperation(), task.getStartTime(), task.getSubCode());
        Logger.logDebug(TAG, "getMyFansEx url=" + url);
        // The task's tag is passed as this request's tag; getFansWithFlag sets it to "1" for fans
        // and leaves it unset otherwise.
        OkHttpManager.getInstance().request(url, task.getOperation(), task.getTag(), is -> {
            RoomPageParser roomPageParser = new RoomPageParser();
            long retCode = SnsJsonParser.parseStreamResult(is, roomPageParser);
            // The nodes are copied into a new list before release() so the dispatched list does
            // not depend on the parser's storage after it is released.
            ArrayList fans = new ArrayList<>();
            fans.addAll(roomPageParser.getRoomNodes());
            int total = roomPageParser.getPageTotal();
            roomPageParser.release();
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, total, task.getTag(), null, fans));
        });
    }

    /**
     * Lazy double-checked singleton: the unsynchronized first check keeps later calls lock-free,
     * and the second check inside the lock stops two threads from both constructing.
     */
    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    /**
     * Reads its inputs out of the task: tag is the account name, label the password, message the
     * union id, subCode the login type, and a code of 0 marks an auto-login. The login builders
     * below fill these fields and set startTime to 1, which is what reportLogin receives as true.
     */
    private void login(final ServerTask task) {
        // Because the token is set again only on a successful reply, a failed or rejected login
        // leaves no token from the previous session behind.
        LocalSettings.getInstance().setToken(null);//make sure it set to null
        final String name = task.getTag();
        final String psw = task.getLabel();
        final String unionId = task.getMessage();
        final int type = task.getSubCode();
        final boolean isAutoLogin = (task.getCode() == 0);
        Logger.logDebug(TAG, "loginEx=>" + name + ",type=" + type + ",unionid=" + unionId);
        // Types 20 and 45 cannot log in without a union id. In that case the saved login account
        // is cleared to (null, -1) and a -1 result is dispatched at once, with no request sent.
        if(20 == type && TextUtils.isEmpty(unionId)) {
            LocalSettings.getInstance().setLoginAccount(null, -1);
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), -1, type, name, psw, null));
            return;
        }
        if(45 == type && TextUtils.isEmpty(unionId)) {
            LocalSettings.getInstance().setLoginAccount(null, -1);
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), -1, type, name, psw, null));
            return;
        }
        String url;
        url = UrlConfig.getLoginUrl(unionId, name, psw, type, isAutoLogin);
        // Reported before the request goes out, so the login type is recorded whether or not the
        // reply succeeds.
        EventReporter.reportParam("1000", "100001", "loginType", String.valueOf(type));
        Logger.logDebug(TAG, "===051818 loginEx url=" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", is -> {
            // Starts as the plain account name; only an auto-login of types -4, -3 or -2 replaces
            // it with the encoded credentials before it is saved.
            String loginName = name;
            final LoginParser2 loginParser = new LoginParser2();
            long retCode = SnsJsonParser.parseStreamResult(is, loginParser);
            if (retCode == 0) {
                // Compared before setUserProfile overwrites the stored id. A different id means
                // another account, so device info is marked unsent; sendDeviceInfo sets the flag
                // back once a send succeeds.
                if (loginParser.userInfoParser.userInfo.getUserId() != LocalSettings.getInstance().getUserId()) {
                    LocalSettings.getInstance().setDeviceInfoSent(false);//account changed
                }
                // The client id is sent again when the server returned none or one that differs
                // from the locally stored userId2. sendClientId itself skips the call when the
                // stored user id is 0 or the id is empty.
                if (TextUtils.isEmpty(loginParser.gtClientId) || !TextUtils.equals(LocalSettings.getInstance().getUserId2(), loginParser.gtClientId)) {
                    sendClientId(LocalSettings.getInstance().getUserId2());
                }

                if (!TextUtils.isEmpty(loginParser.fcmToken)) {
                    Logger.logVerbose("FCM", "fcm remote token = " + loginParser.fcmToken);
                    // The stored remote token id is the user id and the token joined with no
                    // separator: user 123 with token "abc" gives "123abc". registerFcmToken builds
                    // the same string and skips the upload when it matches, so a token the server
                    // already reported is not uploaded again.
                    LocalSettings.getInstance().setFcmRemoteTokenId(loginParser.userInfoParser.userInfo.getUserId() + loginParser.fcmToken);
                }
                // The profile is stored first because later calls such as reportLogin read the
                // user id back from LocalSettings, and they must see the new account.
                LocalSettings.getInstance().setUserProfile(loginParser.userInfoParser.userInfo);
                LocalSettings.getInstance().setToken(loginParser.token);
                LocalSettings.getInstance().setLoginType(type);
                // The emoticon request is issued only after the new token is in LocalSettings.
                getMucEmoList();
                // Saves the account according to the login type. Types -4, -3 and -2 save a
                // credential and an account name; 1, 2, 23, 48, 49 and 50 go through
                // setLoginAccount; 45 also saves the union id. Any other type only logs a warning
                // and keeps nothing.
                if (type == -4 || type == -3 || type == -2) {
                    if (isAutoLogin) {
                        loginName = AppUtil.encodeCredentials(name, psw);
                    }
                    LocalSettings.getInstance().setLoginCredential(loginName);
                    LocalSettings.getInstance().setAccount(name);
                } else if (type == 1 || type == 2 || type == 23) {
                    LocalSettings.getInstance().setLoginAccount(name, type);
                } else if (type == 45) {
                    LocalSettings.getInstance().setLoginAccount(name, type);
                    LocalSettings.getInstance().setUnionId(unionId);
                } else if (type == 48 || type == 49 || type == 50) {
                    LocalSettings.getInstance().setLoginAccount(name, type);
                } else {
                    Logger.logWarning(TAG, "on error...lost login type");
                }
                // Returns null without a request for a visitor or when the session token is empty,
                // so the count is fetched only for a real session.
                getNewMessageCount(false);
                // task.getStartTime() == 1 is true for every task built by the login builders
                // below, since each sets startTime to 1.
                EventReporter.reportLogin(LocalSettings.getInstance().getUserId(), task.getStartTime() == 1);
                LocalSettings.getInstance().setJustRegistered(false);
                // register fcm
                registerFcmToken();
            } else if (retCode == 1130108 || retCode == 1130104) {
                // These two return codes show the lock dialog with the server's lock description;
                // the failure event is still dispatched below.
                AppUtil.showLoginBlackDialog(loginParser.lockDesc);
            }
            Logger.logDebug(TAG, "====loginEx MessageDump");
            // The interceptor receives whether the login succeeded. When it returns true,
            // everything below is skipped: no event, no -65501 task and no 2011 message.
            if (LoginInterceptManager.getInstance().getLoginInterceptor().intercept(retCode == 0)) {
                return;
            }
            // The event carries the login type, the name and the password, so listeners can tell
            // which login finished and with what account.
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, type, name, psw, null));
            // Submitted after every result that the interceptor lets through, success or failure.
            CallbackManager.getInstance().submitRequest(new RequestTask() {
                @Override
                public int getTaskType() {
                    return -65501;
                }
            });
            // A reply flagged as needing a password raises the separate 2011 message after the
            // login result.
            if (loginParser.needPassword) {
                EventManager.getInstance().dispatch(new AppMessage(2011, 0, 0, null, null, null));
            }
            loginParser.release();
        });
    }


    /**
     * Replays a login from a JSON reply handed over by onResult2 rather than from a request. The
     * success steps are the same as in login, except that the login type and account are not
     * touched: the event is built from the stored type and account instead. A null string is
     * ignored. A failure dispatches nothing, apart from the lock dialog for the two lock codes.
     */
    private void loginFromJson(String jsonStr) {
        if (jsonStr == null) return;

        final LoginParser2 loginParser = new LoginParser2();
        // Parses the string directly, unlike the request flows that parse a stream.
        long retCode = loginParser.parse(jsonStr);
        if (retCode == 0) {
            if (loginParser.userInfoParser.userInfo.getUserId() != LocalSettings.getInstance().getUserId()) {
                LocalSettings.getInstance().setDeviceInfoSent(false);//account changed
            }
            if (TextUtils.isEmpty(loginParser.gtClientId) || !TextUtils.equals(LocalSettings.getInstance().getUserId2(), loginParser.gtClientId)) {
                sendClientId(LocalSettings.getInstance().getUserId2());
            }

            if (!TextUtils.isEmpty(loginParser.fcmToken)) {
                Logger.logVerbose("FCM", "fcm remote token = " + loginParser.fcmToken);
                LocalSettings.getInstance().setFcmRemoteTokenId(loginParser.userInfoParser.userInfo.getUserId() + loginParser.fcmToken);
            }
            LocalSettings.getInstance().setUserProfile(loginParser.userInfoParser.userInfo);
            LocalSettings.getInstance().setToken(loginParser.token);
            Logger.logVerbose("token", "login parser set token");


            getMucEmoList();
            getNewMessageCount(false);
            EventReporter.reportLogin(LocalSettings.getInstance().getUserId(), true);
            LocalSettings.getInstance().setJustRegistered(false);

            Logger.logDebug(TAG, "====loginEx MessageDump");
            // An intercepted relogin stops before any event and before FCM registration, because
            // here registerFcmToken runs last.
            if (LoginInterceptManager.getInstance().getLoginInterceptor().intercept(retCode == 0)) {
                return;
            }
            // Picks the name from the stored login type: a negative type such as -4 uses the
            // account name, and any other value, such as 48, uses the third-party account.
            final String loginName = LocalSettings.getInstance().getLoginType() < 0 ? LocalSettings.getInstance().getAccountName() : LocalSettings.getInstance().getThirdPartyAccount();
            // Sent under 10001013, the same operation code as the login builders, so listeners of
            // a normal login also receive the relogin result. 4003 follows straight after it.
            EventManager.getInstance().dispatch(new AppMessage(10001013, retCode, LocalSettings.getInstance().getLoginType(), loginName, null, null));
            EventManager.getInstance().dispatch(new AppMessage(4003, 0, 0, null, null, null));

            CallbackManager.getInstance().submitRequest(new RequestTask() {
                @Override
                public int getTaskType() {
                    return -65501;
                }
            });
            if (loginParser.needPassword) {
                EventManager.getInstance().dispatch(new AppMessage(2011, 0, 0, null, null, null));
            }
            loginParser.release();
            // register fcm
            registerFcmToken();

        } else if (retCode == 1130108 || retCode == 1130104) {
            AppUtil.showLoginBlackDialog(loginParser.lockDesc);
        }

    }

    /**
     * Skips visitors, and skips devices where Google Play services does not report success (0).
     * Otherwise it asks Firebase for the instance id on a TaskExecutor thread. When that finishes,
     * it subscribes the topics and uploads the token if the user-and-token pair has changed.
     */
    private void registerFcmToken() {
        if (LocalSettings.getInstance().isVisitor()) {
            return;
        }
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(KKCommonApplication.getInstance()) != 0) {
            return;
        }
        TaskExecutor.getInstance().execute(() -> FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(task -> {
            try {
                // getResult on a failed Firebase task throws. That exception, like any other in
                // the block, lands in the catch below and is only printed.
                String token = ((InstanceIdResult) task.getResult()).getToken();
                if (!task.isSuccessful() || TextUtils.isEmpty(token)) {
                    Logger.logError(TAG, "getInstanceId failed" + task.getException());
                    return;
                }
                Logger.logVerbose("FCM", "fcm token: " + token);
                // Built the same way as the remote token id stored by the login flows, so the two
                // can be compared directly.
                String currentTokenId = LocalSettings.getInstance().getUserId() + token;
                String savedTokenId = LocalSettings.getInstance().getFcmRemoteTokenId();
                Logger.logVerbose("FCM", "subscribeTopic");
                // The stored topics are a comma-separated string: "a,b" subscribes "a" and "b".
                // Subscribing happens on every successful fetch, before the change check.
                FcmTopicManager.subscribeTopics(LocalSettings.getInstance().getFcmTopics().split(","));
                FcmTopicManager.subscribeDefaultTopics();
                // only upload when the token or the user changed
                if (!TextUtils.isEmpty(token) && !currentTokenId.equals(savedTokenId)) {
                    FcmTopicManager.uploadToken(token);
                    LocalSettings.getInstance().setFcmRemoteTokenId(LocalSettings.getInstance().getUserId() + token);
                    LocalSettings.getInstance().setFcmToken(token);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
    }


    /**
     * Password login that can end in a second step. Code 402101 is reported with a BaseUser
     * holding the account, password, type, auto-login flag, user id and phone number: the same
     * fields loginViaVerify reads. Only types -4, -3 and -2 save a credential here; any other type
     * is logged and saves no account.
     */
    private void loginViaPass(final ServerTask task) {
        LocalSettings.getInstance().setToken(null);//make sure it set to null
        final String name = task.getTag();
        final String psw = task.getLabel();
        final int type = task.getSubCode();
        final boolean isAutoLogin = (task.getCode() == 0);
        Logger.logDebug(TAG, "loginViaPass=>" + name + ",type=" + type);
        String url;
        // Passes an empty union id, since this path has no third-party key.
        url = UrlConfig.getLoginUrl("", name, psw, type, isAutoLogin);
        Logger.logDebug(TAG, "===051818 loginViaPass url=" + url);
        EventReporter.reportParam("1000", "100001", "loginType", String.valueOf(type));
        OkHttpManager.getInstance().request(url, task.getOperation(), "", is -> {
            String loginName = name;
            final LoginParser2 loginParser = new LoginParser2();
            long retCode = SnsJsonParser.parseStreamResult(is, loginParser);
            if (retCode == 0) {
                if (loginParser.userInfoParser.userInfo.getUserId() != LocalSettings.getInstance().getUserId()) {
                    LocalSettings.getInstance().setDeviceInfoSent(false);//account changed
                }
                if (TextUtils.isEmpty(loginParser.gtClientId) || !TextUtils.equals(LocalSettings.getInstance().getUserId2(), loginParser.gtClientId)) {
                    sendClientId(LocalSettings.getInstance().getUserId2());
                }
                if (!TextUtils.isEmpty(loginParser.fcmToken)) {
                    Logger.logVerbose("FCM", "fcm remote token = " + loginParser.fcmToken);
                    LocalSettings.getInstance().setFcmRemoteTokenId(loginParser.userInfoParser.userInfo.getUserId() + loginParser.fcmToken);
                }
                LocalSettings.getInstance().setUserProfile(loginParser.userInfoParser.userInfo);
                LocalSettings.getInstance().setToken(loginParser.token);
                LocalSettings.getInstance().setLoginType(type);
                getMucEmoList();
                if (type == -4 || type == -3 || type == -2) {
                    if (isAutoLogin) {
                        loginName = AppUtil.encodeCredentials(name, psw);
                    }
                    LocalSettings.getInstance().setLoginCredential(loginName);
                    LocalSettings.getInstance().setAccount(name);
                } else {
                    Logger.logWarning(TAG, "on error...lost login type");
                }
                getNewMessageCount(false);
                EventReporter.reportLogin(LocalSettings.getInstance().getUserId(), task.getStartTime() == 1);
                LocalSettings.getInstance().setJustRegistered(false);
                Logger.logDebug(TAG, "====loginEx MessageDump");
                // On success the interceptor is asked first here. If it lets the result through,
                // FCM registration runs and the shared code below asks the interceptor again
                // before dispatching.
                if (LoginInterceptManager.getInstance().getLoginInterceptor().intercept(retCode == 0)) {
                    return;
                }
                // register fcm
                registerFcmToken();
            }
            // Stays null unless the reply is 402101, so every other result is dispatched with no
            // payload.
            BaseUser baseUser = null;
            if (retCode == 402101) {
                Logger.logDebug(TAG, "===051818 loginViaPass ret LOGIN_ABNORMAL_LOGIN");
                baseUser = new BaseUser();
                baseUser.account = name;
                baseUser.password = psw;
                baseUser.loginType = type;
                baseUser.autoLogin = isAutoLogin;
                baseUser.userId = loginParser.userId;
                baseUser.phoneNum = loginParser.phoneNum;
            } else if (retCode == 0) {
                Logger.logDebug(TAG, "===051818 loginViaPass ret OK");
            } else if (retCode == 1130108 || retCode == 1130104) {
                AppUtil.showLoginBlackDialog(loginParser.lockDesc);
            }
            Logger.logDebug(TAG, "====loginEx MessageDump");
            if (LoginInterceptManager.getInstance().getLoginInterceptor().intercept(retCode == 0)) {
                return;
            }
            // The BaseUser, when set, is the payload that lets a listener continue with
            // loginViaVerify.
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, type, name, psw, baseUser));
            CallbackManager.getInstance().submitRequest(new RequestTask() {
                @Override
                public int getTaskType() {
                    return -65501;
                }
            });
            if (loginParser.needPassword) {
                EventManager.getInstance().dispatch(new AppMessage(2011, 0, 0, null, null, null));
            }
            loginParser.release();
        });
    }

    /**
     * The second step after 402101: it logs in with the BaseUser from loginViaPass and returns a
     * 40000022 task holding that user. On success it saves the encoded credentials when autoLogin
     * is set, and the plain account otherwise. The event carries only the return code, not the
     * user.
     */
    public ServerTask loginViaVerify(final BaseUser baseUser) {
        LocalSettings.getInstance().setToken(null);//make sure it set to null
        final ServerTask task = new ServerTask(40000022);
        task.setResult(baseUser);

        Logger.logDebug(TAG, "loginViaVerify=>" + baseUser);
        final String url = UrlConfig.getLoginViaVerifyUrl(baseUser);

        Logger.logDebug(TAG, "===051818 loginViaVerify url=" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", is -> {
            final LoginParser2 loginParser = new LoginParser2();
            long retCode = SnsJsonParser.parseStreamResult(is, loginParser);
            if (retCode == 0) {
                if (loginParser.userInfoParser.userInfo.getUserId() != LocalSettings.getInstance().getUserId()) {
                    LocalSettings.getInstance().setDeviceInfoSent(false);//account changed
                }
                if (TextUtils.isEmpty(loginParser.gtClientId) || !TextUtils.equals(LocalSettings.getInstance().getUserId2(), loginParser.gtClientId)) {
                    sendClientId(LocalSettings.getInstance().getUserId2());
                }
                if (!TextUtils.isEmpty(loginParser.fcmToken)) {
                    Logger.logVerbose("FCM", "fcm remote token = " + loginParser.fcmToken);
                    LocalSettings.getInstance().setFcmRemoteTokenId(loginParser.userInfoParser.userInfo.getUserId() + loginParser.fcmToken);
                }
                LocalSettings.getInstance().setUserProfile(loginParser.userInfoParser.userInfo);
                LocalSettings.getInstance().setToken(loginParser.token);
                getMucEmoList();
                // Mirrors the auto-login rule of the other flows: the saved credential is the
                // encoded account and password only for an auto-login.
                if (baseUser.autoLogin) {
                    String secur = AppUtil.encodeCredentials(baseUser.account, baseUser.password);
                    LocalSettings.getInstance().setLoginCredential(secur);
                } else {
                    LocalSettings.getInstance().setLoginCredential(baseUser.account);
                }
                LocalSettings.getInstance().setAccount(baseUser.account);
                getNewMessageCount(false);
                EventReporter.reportLogin(LocalSettings.getInstance().getUserId(), task.getStartTime() == 1);
                LocalSettings.getInstance().setJustRegistered(false);
                Logger.logDebug(TAG, "====loginEx MessageDump");
                if (LoginInterceptManager.getInstance().getLoginInterceptor().intercept(retCode == 0)) {
                    return;
                }
                // register fcm
                registerFcmToken();
            } else if (retCode == 1130108 || retCode == 1130104) {
                AppUtil.showLoginBlackDialog(loginParser.lockDesc);
            }

            Logger.logDebug(TAG, "====loginEx MessageDump");
            if (LoginInterceptManager.getInstance().getLoginInterceptor().intercept(retCode == 0)) {
                return;
            }

            // The event's int slot is 0 here, not the login type as in the other login flows.
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, 0, null, null, null));
            CallbackManager.getInstance().submitRequest(new RequestTask() {
                @Override
                public int getTaskType() {
                    return -65501;
                }
            });
            if (loginParser.needPassword) {
                EventManager.getInstance().dispatch(new AppMessage(2011, 0, 0, null, null, null));
            }

            loginParser.release();

        });

        return task;
    }

    /**
     * Logs in by type and account only, with no password or key. Types 20 and 45 therefore fail at
     * once, because they need a union id.
     */
    public ServerTask loginByType(int loginSource, String account) {
        ServerTask task = new ServerTask(10001013);
        task.setTag(account);
        task.setSubCode(loginSource);
        task.setStartTime(1);

        login(task);
        return task;
    }

    /**
     * The third-party key goes into the task's message, which login reads as the union id required
     * by types 20 and 45.
     */
    public ServerTask loginWithTypeAndKey(int loginSource, String account, String thirdKey) {
        ServerTask task = new ServerTask(10001013);
        task.setTag(account);
        task.setSubCode(loginSource);
        task.setMessage(thirdKey);
        task.setStartTime(1);

        login(task);
        return task;
    }

    /**
     * Name and password login through the same login path; no union id is set.
     */
    public ServerTask loginWithNameAndPassword(int loginSource, String account, String password) {
        ServerTask task = new ServerTask(10001013);
        task.setTag(account);
        task.setLabel(password);
        task.setSubCode(loginSource);
        task.setStartTime(1);

        login(task);
        return task;
    }

    /**
     * The code is fixed at 0, so loginViaPass treats every call here as an auto-login and encodes
     * the saved credential. The auto flag only sets startTime, which reportLogin receives.
     */
    public ServerTask loginWithPassword(String loginID, String passWord, int loginSource, boolean auto) {
        ServerTask task = new ServerTask(40000021);
        task.setTag(loginID);
        task.setLabel(passWord);
        task.setCode(0);
        task.setSubCode(loginSource);
        task.setStartTime(auto ? 1 : 0);

        loginViaPass(task);
        return task;
    }

    /**
     * Logs in again with the saved account. A null password is replaced by the encoded saved
     * account and password, which becomes the task's tag, the name loginViaPass sends. Code 1
     * means loginViaPass does not encode it a second time.
     */
    public ServerTask loginWithDefaultAccount(String password, boolean auto) {
        if (null == password) password = AppUtil.encodeCredentials(LocalSettings.getInstance().getSavedAccount(), LocalSettings.getInstance().getSavedPassword());
        ServerTask task = new ServerTask(40000021);
        task.setTag(password);
        task.setCode(1);
        task.setSubCode(LocalSettings.getInstance().getLoginType());
        task.setStartTime(auto ? 1 : 0);
        int loginType = LocalSettings.getInstance().getLoginType();
        // Both branches set the subCode to the stored login type.
        if (LocalSettings.getInstance().getLoginType() != 0) {
            task.setSubCode(LocalSettings.getInstance().getLoginType());
        } else {
            task.setSubCode(loginType);
        }

        loginViaPass(task);
        return task;

    }


    /**
     * Buys a guard in a room: room id in startTime, guard type in code, duration in subCode. The
     * event payload is the parser's showMoney value.
     */
    public ServerTask purchaseGuard(long roomId, int type, int duration) {
        final ServerTask task = new ServerTask(20031002);
        task.setStartTime(roomId);
        task.setCode(type);
        task.setSubCode(duration);

        final String url = UrlConfig.getPurchaseGuardUrl(task.getStartTime(), task.getCode(), task.getSubCode());
        Logger.logDebug(TAG, "purchaseGuard url=" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", is -> {
            ShowMoneyParser showMoneyParser = new ShowMoneyParser();
            long retCode = SnsJsonParser.parseStreamResult(is, showMoneyParser);

            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, 0, null, null, showMoneyParser.showMoney));

            showMoneyParser.release();
        });
        return task;
    }


    /**
     * The SMS code goes into the tag and the account into the label. The event carries both back
     * together with the stored user id as its payload.
     */
    public ServerTask resetPassword(final String account, final String smsCode) {
        ServerTask task = new ServerTask(10001005);
        task.setTag(smsCode);
        task.setLabel(account);

        String url = UrlConfig.getResetPasswordUrl(account, smsCode);
        Logger.logDebug(TAG, "reset psw url=" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", is -> {
            ApiResult parser = new ApiResult();
            long retCode = SnsJsonParser.parseStreamResult(is, parser);

            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, -1, smsCode, account, LocalSettings.getInstance().getUserId()));

            parser.release();
        });
        return task;
    }

    /**
     * Registers a user. On success it marks the session as just registered and saves the profile,
     * the account with its login type, the union id for type 45, and the token. The canInvite
     * value goes in the int slot and a copy of the room list is the payload; a failure dispatches
     * -1 with nothing.
     */
    public ServerTask register(final RegisterUser user) {
        ServerTask task = new ServerTask(10001006);
        task.setResult(user);
        String url = UrlConfig.getRegisterUrl(user);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", str -> {
            LoginRoomListParser loginRoomListParser = new LoginRoomListParser();
            long retCode = SnsJsonParser.parseStreamResult(str, loginRoomListParser);
            if (retCode == 0) {
                LocalSettings.getInstance().setJustRegistered(true);
                LocalSettings.getInstance().setUserProfile(loginRoomListParser.userInfo);
                // Copied before reset() at the end of the lambda, so the dispatched list is
                // independent of the parser.
                ArrayList rooms = new ArrayList<>(loginRoomListParser.roomList);
                LocalSettings.getInstance().setLoginAccount(user.account, user.getLoginType());
                if(user.getLoginType() == 45) {
                    LocalSettings.getInstance().setUnionId(user.unionId);
                }
                // The token is saved after the account, and the emoticon request that follows is
                // issued with the new session in place.
                LocalSettings.getInstance().setToken(loginRoomListParser.loginToken);
                getMucEmoList();
                EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, loginRoomListParser.canInvite, null, null, rooms));
                EventReporter.reportLogin(loginRoomListParser.userInfo.getUserId(), true);
                EventReporter.reportValue(null, "25", "2411", user.getLoginType());
            } else {
                if (retCode == 1130108 || retCode == 1130104) {
                    AppUtil.showLoginBlackDialog(loginRoomListParser.blackDesc);
                }
                EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, -1, null, null, null));
            }

            // Checked on both success and failure, so a 2011 message can follow even a failed
            // registration.
            if (loginRoomListParser.loginFlag) {
                EventManager.getInstance().dispatch(new AppMessage(2011, 0, 0, null, null, null));
            }
            loginRoomListParser.reset();
        });
        return task;
    }


    /**
     * Confirms a registration SMS code. On success the account is saved, the profile and token are
     * stored, and the login type is fixed at -4. A -65501 task is then submitted, followed by the
     * event. That event carries canInvite in the int slot, the UDP address and the account as
     * strings, and a copy of the room list.
     */
    public ServerTask verifyRegisterCode(final String account, final String smsCode) {
        ServerTask task = new ServerTask(40001011);
        task.setTag(account);
        task.setLabel(smsCode);

        String url = UrlConfig.getVerifyRegisterCodeUrl(account, task.getLabel());
        Logger.logDebug(TAG, "verifyRegisterCode url=" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", str -> {

            LoginRoomListParser loginRoomListParser = new LoginRoomListParser();
            long retCode = SnsJsonParser.parseStreamResult(str, loginRoomListParser);
            if (retCode == 0) {
                LocalSettings.getInstance().setAccount(account);
                LocalSettings.getInstance().setJustRegistered(true);
                LocalSettings.getInstance().setUserProfile(loginRoomListParser.userInfo);
                ArrayList rooms = new ArrayList<>(loginRoomListParser.roomList);
                LocalSettings.getInstance().setToken(loginRoomListParser.loginToken);
                AppUtil.maskAllButLast2(account);
                LocalSettings.getInstance().setLoginType(-4);
                getMucEmoList();
                CallbackManager.getInstance().submitRequest(new RequestTask() {
                    @Override
                    public int getTaskType() {
                        return -65501;
                    }
                });
                EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, loginRoomListParser.canInvite, loginRoomListParser.udpAddress, account, rooms));
                EventReporter.reportLogin(LocalSettings.getInstance().getUserId(), true);
                EventReporter.report(null, "25", "2410");
            } else {
                if (retCode == 1130108 || retCode == 1130104) {
                    AppUtil.showLoginBlackDialog(loginRoomListParser.blackDesc);
                }
                EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, -1, null, null, null));
            }
            loginRoomListParser.reset();
        });
        return task;
    }


    /**
     * Searches rooms by key. The event carries the page total in its int slot and a copy of the
     * room nodes.
     */
    public ServerTask searchRoom(final String key) {
        ServerTask task = new ServerTask(10002008);
        task.setTag(key);

        String url = UrlConfig.getSearchRoomUrl(task.getTag());
        Logger.logDebug(TAG, "get searchroom url=" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", is -> {
            RoomPageParser roomPageParser = new RoomPageParser();
            long retCode = SnsJsonParser.parseStreamResult(is, roomPageParser);
            ArrayList roomList = new ArrayList<>(roomPageParser.getRoomNodes());
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, roomPageParser.getPageTotal(), null, null, roomList));
            roomPageParser.release();
        });
        return task;
    }


    /**
     * Returns null without a request when no user is stored (id 0) or the id is empty. A
     * successful reply records the id joined to the user id, e.g. "abc_123", so a later send can
     * be compared against it. No event is dispatched.
     */
    public ServerTask sendClientId(final String thirdParthUserId) {
        if (LocalSettings.getInstance().getUserId() == 0 || TextUtils.isEmpty(thirdParthUserId)) return null;

        final ServerTask task = new ServerTask(10005035);
        task.setTag(thirdParthUserId);
        String url = UrlConfig.getSendClientIdUrl(task.getTag());

        Logger.logDebug(TAG, "send client url==" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", str -> {

            ApiResult result = new ApiResult();
            long retCode = SnsJsonParser.parseStreamResult(str, result);
            result.release();
            if(retCode == 0) {
                LocalSettings.getInstance().setClientIdSent(true);
                LocalSettings.getInstance().setSendClientIdData(task.getTag() + "_" + LocalSettings.getInstance().getUserId());
            }
        });
        return task;
    }

    /**
     * Fills cpuAbi and buildId from LocalSettings into the given DeviceInfo before building the
     * URL, so the caller's object is changed. Only a successful reply marks device info as sent
     * and saves its IP version and version name; no event is dispatched.
     */
    public ServerTask sendDeviceInfo(final DeviceInfo info) {
        Logger.logDebug(TAG, "sendDeviceInfo->" + info);
        ServerTask task = new ServerTask(10007003);
        info.cpuAbi = LocalSettings.getInstance().getCpuAbi();
        info.buildId = LocalSettings.getInstance().getBuildId();
        task.setResult(info);

        String url = UrlConfig.getSendDeviceInfoUrl(info);
        Logger.logDebug(TAG, "send devices info url=" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", str -> {

            ApiResult result = new ApiResult();
            long retCode = SnsJsonParser.parseStreamResult(str, result);
            if (retCode == 0) {
                Logger.logDebug(TAG, "sendDevicesInfoEx success,rc=" + retCode);
                LocalSettings.getInstance().setDeviceInfoSent(true);// success, update state
                LocalSettings.getInstance().setIpVersion(info.ipVersion);
                LocalSettings.getInstance().setVersionName(info.versionName);
            } else {
                Logger.logWarning(TAG, "sendDevicesInfoEx failed,rc=" + retCode);
            }
        });
        return task;
    }

    /**
     * Fires the guest-login query and reports only the return code.
     */
    public ServerTask getQuestLogin() {
        ServerTask task = new ServerTask(10007006);

        String url = UrlConfig.getQuestLoginUrl();
        Logger.logDebug(TAG, "get QuestLogin url=" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", is -> {

            ApiResult parser = new ApiResult();
            long retCode = SnsJsonParser.parseStreamResult(is, parser);
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, 0, null, null, null));
            parser.release();
        });
        return task;
    }

    /**
     * Asks for a verification code on the signed-in user's bound phone (message 10001022), for a
     * user who has not set a password yet.
     */
    public ServerTask requestValidCode() {
        return sendSms(LocalSettings.getInstance().getPhoneNumber(), 0);
    }

    /**
     * Asks for an SMS code. The third URL argument is fixed at 0, and the phone number comes back
     * in the event's first string.
     */
    public ServerTask sendSms(final String phoneNum, int authType) {
        ServerTask task = new ServerTask(10001022);
        task.setTag(phoneNum);
        task.setCode(authType);

        String url = UrlConfig.getSendSmsUrl(phoneNum, authType, 0);
        Logger.logDebug(TAG, "sendSMSEx url=" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", is -> {

            ApiResult parser = new ApiResult();
            long retCode = SnsJsonParser.parseStreamResult(is, parser);
            parser.release();
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, 0, phoneNum, null, null));
        });
        return task;
    }


    /**
     * Switches a guard's car: openCar true is sent as code 0 and false as 1. The event's int slot
     * holds the room id cast to int, so an id above Integer.MAX_VALUE wraps to a negative number.
     */
    public ServerTask setGuardCar(final long roomId, boolean openCar) {
        ServerTask task = new ServerTask(20031009);
        task.setStartTime(roomId);
        if (openCar) {
            task.setCode(0);
        } else {
            task.setCode(1);
        }

        String url = UrlConfig.getSetGuardCarUrl(roomId, task.getCode());
        Logger.logDebug(TAG, "setGuardCarEx url=" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", is -> {

            ApiResult parser = new ApiResult();
            long retCode = SnsJsonParser.parseStreamResult(is, parser);

            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, (int) roomId, null, null, null));

            parser.release();
        });
        return task;
    }


    /**
     * The event echoes the new password in its first string.
     */
    public ServerTask setPassword(final String newPsw) {
        ServerTask task = new ServerTask(40000012);
        task.setTag(newPsw);

        String url = UrlConfig.getSetPasswordUrl(newPsw);
        Logger.logDebug(TAG, "set psw url=" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", is -> {
            ApiResult parser = new ApiResult();
            long retCode = SnsJsonParser.parseStreamResult(is, parser);
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, -1, newPsw, null, null));
            parser.release();
        });
        return task;
    }


    /**
     * The reply carries no new state, so on success the locally stored stealth flag is simply
     * inverted. The local flag therefore tracks the server only by flipping, not by reading the
     * reply.
     */
    public ServerTask toggleStealth() {
        ServerTask task = new ServerTask(10005057);

        String url = UrlConfig.getSetStealthUrl();
        Logger.logDebug(TAG, "setStealth url=" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", is -> {
            ApiResult parser = new ApiResult();
            long retCode = SnsJsonParser.parseStreamResult(is, parser);
            if (retCode == 0) {
                boolean isStealth = CommonSetting.getInstance().isStealth();
                CommonSetting.getInstance().setStealth(!isStealth);
            }
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, -1, null, null, null));
            parser.release();
        });
        return task;
    }


    /**
     * Binds an account given as an id, phone or email with its type. The event echoes the type and
     * the value.
     */
    public ServerTask bindAccountAll(String idOrPhoneOrEmail, int type) {

        ServerTask task = new ServerTask(10001009);
        task.setTag(idOrPhoneOrEmail);
        task.setCode(type);

        final String url = UrlConfig.getBindAccountAllUrl(task.getTag(), task.getCode());
        Logger.logDebug(TAG, "bindAccountAll url = " + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", is -> {
            ApiResult parser = new ApiResult();
            long retCode = SnsJsonParser.parseStreamResult(is, parser);
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, task.getCode(), task.getTag(), null, null));

            parser.release();
        });
        return task;

    }


    /**
     * Unbinds the account of the given type and echoes the type in the event.
     */
    public ServerTask unBindAccountAll(int type) {

        ServerTask task = new ServerTask(10001010);
        task.setCode(type);

        String url = UrlConfig.getUnbindAccountAllUrl(task.getCode());
        Logger.logDebug(TAG, "unBindAccountAll url = " + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", is -> {
            ApiResult parser = new ApiResult();
            long retCode = SnsJsonParser.parseStreamResult(is, parser);
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, task.getCode(), null, null, null));

            parser.release();
        });
        return task;

    }


    /**
     * The old password is the tag and the new one the label. The event echoes the old password,
     * not the new one.
     */
    public ServerTask changeAccountPassword(String OldPwd, String NewPwd) {

        ServerTask task = new ServerTask(10001042);
        task.setTag(OldPwd);
        task.setLabel(NewPwd);

        String url = UrlConfig.getChangePasswordUrl(task.getTag(), task.getLabel());
        OkHttpManager.getInstance().request(url, task.getOperation(), "", is -> {
            ApiResult parser = new ApiResult();
            long retCode = SnsJsonParser.parseStreamResult(is, parser);
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, -1, task.getTag(), null, null));

            parser.release();

        });
        return task;
    }


    /**
     * Sends the new profile but does not store it locally; the event carries the profile that was
     * sent, whatever the result.
     */
    public ServerTask updateMyProfile(final UserInfo newUserProfile) {
        final ServerTask task = new ServerTask(10005002);
        task.setResult(newUserProfile);
        final String url = UrlConfig.getUpdateProfileUrl(newUserProfile);
        Logger.logDebug(TAG, "updateMyProfileEx url= " + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", is -> {
            ApiResult parser = new ApiResult();
            long retCode = SnsJsonParser.parseStreamResult(is, parser);
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, -1, null, null, newUserProfile));
            parser.release();
        });
        return task;
    }


    /**
     * Fetches one page of a room's message box. The task stores the message type in code, the page
     * in subCode and the page size as text in label. Its result is the list [roomId, lastMsgTimes,
     * msgtime] in that order, so readers of the task must use those indexes.
     */
    public ServerTask getUserMessageBoxDetailed(int msgType, int pageNum, int pageSize, long roomId, long lastMsgTimes, long msgtime) {


        ServerTask task = new ServerTask(10006104);
        ArrayList<Long> requestInfo = new ArrayList<Long>();
        task.setCode(msgType);
        task.setSubCode(pageNum);
        task.setLabel(Integer.toString(pageSize));
        requestInfo.add(roomId);
        requestInfo.add(lastMsgTimes);
        requestInfo.add(msgtime);
        task.setResult(requestInfo);


        String url = UrlConfig.getUserMessageBoxDetailedUrl(roomId, pageSize, pageNum, msgType, lastMsgTimes, msgtime);
        Logger.logDebug(TAG, "userMessageBoxDetailed url==" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", str -> {
            RoomMessageListParser roomListParser = new RoomMessageListParser(roomId, msgType);
            long retCode = SnsJsonParser.parseStreamResult(str, roomListParser);
            // The event carries the total, the message type and the last read time as strings, and
            // a copy of the messages taken before clearList() empties the parser.
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, roomListParser.total, Integer.toString(roomListParser.messageType), Long.toString(roomListParser.lastReadTime), new ArrayList(roomListParser.messages)));
            roomListParser.clearList();

        });
        return task;
    }

    /**
     * The extra parameters are packed into a string array in a fixed order: city code, country
     * code, news type, then maxId as text. UrlConfig and anything reading the task's result depend
     * on that order.
     */
    public ServerTask getUserDynamicNews(int roomPageNum, int roomPageSize, long maxId, String strCityCode, String strCountryCode, long startTime, String newsType) {
        ServerTask task = new ServerTask(10006002);
        task.setCode(roomPageNum);
        task.setSubCode(roomPageSize);
        task.setStartTime(startTime);

        String[] info = new String[4];
        info[0] = strCityCode;
        info[1] = strCountryCode;
        info[2] = newsType;
        info[3] = String.valueOf(maxId);
        task.setResult(info);

        String url = UrlConfig.getUserDynamicNewsUrl(roomPageNum, roomPageSize, startTime, info);
        Logger.logDebug(TAG, "userDynamicNews url==" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", str -> {
            NewsIdParser newsIdParser = new NewsIdParser(maxId);
            long retCode = SnsJsonParser.parseStreamResult(str, newsIdParser);
            AppMessage message = new AppMessage(task.getOperation(),
                    retCode, newsIdParser.newsId, String.valueOf(newsIdParser.id), null, null);

            // The same message goes to UploadTaskManager first and then to EventManager, so upload
            // bookkeeping sees the result before other listeners.
            UploadTaskManager.getInstance().onUploadResult(message);

            EventManager.getInstance().dispatch(message);
            newsIdParser.reset();
        });
        return task;
    }
    /**
     * Checks a login SMS code. On success the profile is stored, the login type becomes -3 and the
     * account is saved as the user id in text, e.g. 123 becomes "123". The -65501 task and the
     * event follow whether or not the code was accepted.
     */
    public ServerTask verifyCode(final String account, String smsCode) {
        final ServerTask task = new ServerTask(40000010);
        task.setTag(account);
        task.setLabel(smsCode);

        String url = UrlConfig.getVerifyCodeUrl(account, task.getLabel());
        Logger.logDebug(TAG, "verifyCodeEx url=" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", is -> {

            LoginParser loginData = new LoginParser();
            long retCode = SnsJsonParser.parseStreamResult(is, loginData);
            if (retCode == 0) {
                LocalSettings.getInstance().setUserProfile(loginData.getLoginResult());
                LocalSettings.getInstance().setLoginType(-3);
                getNewMessageCount(false);
                LocalSettings.getInstance().setAccount(String.valueOf(LocalSettings.getInstance().getUserId()));
                getMucEmoList();
            }
            CallbackManager.getInstance().submitRequest(new RequestTask() {
                @Override
                public int getTaskType() {
                    return -65501;
                }
            });

            // The user id goes out as a string and the password comes from the reply, not from the
            // caller.
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, 0, loginData.userId + "", loginData.password, null));
            if (loginData.areaChanged) {
                EventManager.getInstance().dispatch(new AppMessage(2011, 0, 0, null, null, null));
            }
            loginData.clearLoginState();
        });
        return task;
    }


    /**
     * Swaps a WeChat authorization code for an access token by calling the WeChat OAuth endpoint
     * directly, not the app's own server. The result goes out as 2108 with the parser's loginInfo.
     */
    public ServerTask weChatLogin(String wecharCode) {
        ServerTask task = new ServerTask(2108);
        task.setTag(wecharCode);

        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + wecharCode + "&grant_type=authorization_code";
        Logger.logDebug(TAG, "===051818 weChatLogin url==" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", str -> {
            WeChatLoginParser weChatLoginParser = new WeChatLoginParser();
            long retCode = SnsJsonParser.parseStreamResult(str, weChatLoginParser);
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, 0, null, null, weChatLoginParser.loginInfo));
            weChatLoginParser.reset();
        });
        return task;
    }

    /**
     * Reads the WeChat user profile for an access token and openid; the result goes out as 2109.
     */
    public ServerTask getWeChatUserInfo(String access_token, String openId) {
        ServerTask task = new ServerTask(2109);
        task.setTag(access_token);
        task.setLabel(openId);

        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + task.getTag() + "&openid=" + openId;
        Logger.logDebug(TAG, "weChatUserinfo url==" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", str -> {
            WeChatUserInfoParser wechatUserInfoParser = new WeChatUserInfoParser();
            long retCode = SnsJsonParser.parseStreamResult(str, wechatUserInfoParser);
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, 0, null, null, wechatUserInfoParser.loginInfo));
            wechatUserInfoParser.reset();
        });
        return task;
    }

    /**
     * Posts the -65516 custom event as soon as the request is issued, before any reply. When the
     * reply arrives, counts, login state, upload tasks, user info and cache are all cleared
     * whatever the server returned.
     */
    public ServerTask logout() {

        Logger.logWarning(TAG, "============= logout");

        final ServerTask task = new ServerTask(10001025);

        String url = UrlConfig.getLogoutUrl();
        Logger.logDebug(TAG, "logout url==" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", str -> {

            ApiResult result = new ApiResult();
            long retCode = SnsJsonParser.parseStreamResult(str, result);
            result.release();
            LocalSettings.getInstance().setMessageCount(0);
            LocalSettings.getInstance().setNotifyCount(0, false);
            LocalSettings.getInstance().setLoginState(false);
            Logger.logVerbose(TAG, "==============logout_111111");
            UploadTaskManager.getInstance().cancelAll();
            UploadTaskManager.getInstance().clearTasks();
            LocalSettings.getInstance().clearUserInfo();
            LocalSettings.getInstance().clearCache();
            if (LoginInterceptManager.getInstance().getLogoutInterceptor().intercept(retCode == 0)) {
                return;
            }
            // Dispatched with 0 in place of the server's code, so listeners see logout as
            // succeeded even when the request failed.
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), 0, 0, null, null, null));
            RequestTask request = new RequestTask() {
                @Override
                public int getTaskType() {
                    return -65501;
                }
            };
            CallbackManager.getInstance().submitRequest(request);
        });

        // Runs straight after the request is queued, before the reply lambda.
        EventBusHelper.postCustomEvent(new CustomEvent<>(-65516));
        return task;
    }


    /**
     * Buys a VIP level: the room id and price are kept as text in tag and label. The tag holds the
     * room id as text, e.g. "1001", which is parsed back to 1001 for the URL.
     */
    public ServerTask buyVip(int vipLevel, int duration, long roomId, long price) {
        ServerTask task = new ServerTask(10005010);
        task.setCode(vipLevel);
        task.setSubCode(duration);
        task.setTag("" + roomId);
        task.setLabel("" + price);


        String url = UrlConfig.getBuyVipUrl(vipLevel, duration, task.getTag() != null ? Long.parseLong(task.getTag()) : -1);
        Logger.logDebug(TAG, "buy vip url=" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", is -> {
            long retCode = SnsJsonParser.parseStreamResult(is, new ApiResult());
            if (retCode == 0) {
                Logger.logDebug(TAG, "buy vip success ");
                //buy vip succeeded
                if (task.getLabel() != null) {
                    // On success the price is taken from the stored balance and clamped at zero.
                    // With 500 stored and a price of 800 the result is -300, which is stored as 0,
                    // and the new VIP level is saved.
                    long money = LocalSettings.getInstance().getMoney() - price;
                    if (money < 0) {
                        Logger.logWarning(TAG, "buy vip but not enough money???");
                        money = 0;
                    }
                    LocalSettings.getInstance().setMoney(money);
                    LocalSettings.getInstance().setVipLevel(vipLevel);
                } else {
                    Logger.logWarning(TAG, " buy vip for free ?");
                }

            } else {
                Logger.logWarning(TAG, "buy vip failed " + retCode);
            }
            // Dispatched on both success and failure; the event carries only the return code.
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, -1, null, null, null));
        });

        return task;
    }


    /**
     * Removes a user's admin role. The user id is kept in startTime and cast to int for the event,
     * so a larger id wraps.
     */
    public ServerTask cancelUserAdmin(long userId) {
        ServerTask task = new ServerTask(10003020);
        task.setStartTime(userId);

        String url = UrlConfig.getCancelUserAdminUrl(userId);
        Logger.logDebug(TAG, "cancelUserAdminEx url=" + url);
        OkHttpManager.getInstance().request(url, 10003020, "", is -> {

            ApiResult parser = new ApiResult();
            long retCode = SnsJsonParser.parseStreamResult(is, parser);
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, (int) userId, null, null, null));
            parser.release();
        });
        return task;
    }

    /**
     * A null task is ignored. Otherwise the task's operation code is passed to cancelByTag; every
     * request here passes that code as its second argument to OkHttpManager.
     */
    public void cancelRequest(ServerTask task) {
        if (task == null) return;
        OkHttpManager.getInstance().cancelByTag(task.getOperation());
    }


    /**
     * Checks for a new version. The latest version's URL, code and check result are saved only
     * when the URL is non-empty; the parser itself is the event payload.
     */
    public ServerTask checkVersion(final String type, int versionCode, int verType) {
        ServerTask task = new ServerTask(10007002);
        task.setCode(versionCode);
        task.setSubCode(verType);
        task.setTag(type);

        String url = UrlConfig.getCheckVersionUrl(task.getCode(), task.getTag(), task.getSubCode());
        Logger.logDebug(TAG, "check version url=" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", is -> {
            VersionCheckParser versionData = new VersionCheckParser();
            long retCode = SnsJsonParser.parseStreamResult(is, versionData);
            Logger.logDebug(TAG, "dispatch message version check...");
            if (!TextUtils.isEmpty(versionData.getLatestVersionUrl())) {
                LocalSettings.getInstance().setLatestVersionUrl(versionData.getLatestVersionUrl());
                LocalSettings.getInstance().setLatestVersionCode(versionData.getLatestVersionCode());
                LocalSettings.getInstance().setVersionCheckResult(versionData.getCheckResult());
            }
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, -1, null, null, versionData));
        });
        return task;
    }


    /**
     * Sends feedback with the version name, text, type and device info taken back out of the task.
     */
    public ServerTask sendFeedback(final String versionName, final String feedInfo, int type, DeviceInfo info) {
        ServerTask task = new ServerTask(10007001);
        task.setTag(versionName);
        task.setLabel(feedInfo);
        task.setCode(type);
        task.setResult(info);

        String url = UrlConfig.getFeedbackUrl(task.getTag(), task.getLabel(), task.getCode(), (DeviceInfo) task.getResult());
        Logger.logDebug(TAG, "feedback url=" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", is -> {
            ApiResult parser = new ApiResult();
            long retCode = SnsJsonParser.parseStreamResult(is, parser);
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, -1, null, null, null));
            parser.release();
        });
        return task;
    }


    /**
     * Reads the bound accounts. On success every bound flag is first reset to false and room
     * playback disabled. The keys then set them: 48, 49 and 50 need a non-null value, 45 is marked
     * bound even with a null value, and -4 saves the phone account. Bindings {48:"x", -4:"y"}
     * leave only the first of these bound, with account "x", and the phone account "y".
     */
    public ServerTask getBindAccount() {

        ServerTask task = new ServerTask(10001043);


        String url = UrlConfig.getBindAccountUrl();
        Logger.logDebug(TAG, "getBindAccountEx url=" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", is -> {
            BindAccountParser parser = new BindAccountParser();
            long retCode = SnsJsonParser.parseStreamResult(is, parser);
            SparseArray<String> bindAccounts = parser.bindings;
            if (retCode == 0) {
                LocalSettings.getInstance().setRoomPlaybackEnabled(false);
                LocalSettings.getInstance().setCarLivesBound(false);
                LocalSettings.getInstance().setFacebookBound(false);
                LocalSettings.getInstance().setTwitterBound(false);
                LocalSettings.getInstance().setGoogleBound(false);
                for (int i = 0; i < bindAccounts.size(); i++) {
                    int key = bindAccounts.keyAt(i);
                    if (key == 48 && bindAccounts.get(key) != null) {
                        LocalSettings.getInstance().setFacebookBound(true);
                        LocalSettings.getInstance().setFacebookAccount(bindAccounts.get(48));
                    }
                    if (key == 49 && bindAccounts.get(key) != null) {
                        LocalSettings.getInstance().setTwitterBound(true);
                        LocalSettings.getInstance().setTwitterAccount(bindAccounts.get(49));
                    }
                    if (key == 50 && bindAccounts.get(key) != null) {
                        LocalSettings.getInstance().setGoogleBound(true);
                        LocalSettings.getInstance().setGoogleAccount(bindAccounts.get(50));
                    }
                    if (key == 45) {
                        LocalSettings.getInstance().setCarLivesBound(true);
                        LocalSettings.getInstance().setCarLivesAccount(bindAccounts.get(45));
                    }
                    if (key == -4 && bindAccounts.get(key) != null) {
                        LocalSettings.getInstance().setPhoneBindAccount(bindAccounts.get(-4));
                    }
                }
            }
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, -1, null, null, null));
            parser.release();
        });
        return task;

    }


    /**
     * Fans of a user by page: the page number travels in subCode, which requestFans puts into the
     * URL.
     */
    public ServerTask getFansList(final long userId, final int pageNum) {
        ServerTask task = new ServerTask(10003004);
        task.setStartTime(userId);
        task.setSubCode(pageNum);
        requestFans(task);
        return task;
    }


    /**
     * Here subCode carries the flag instead of a page. The tag is "1" only when isFan is true and
     * is left unset otherwise.
     */
    public ServerTask getFansWithFlag(final long userId, int flag, final boolean isFan) {
        ServerTask task = new ServerTask(10003003);
        task.setStartTime(userId);
        if (isFan) {
            task.setTag("1");
        }
        task.setSubCode(flag);
        requestFans(task);
        return task;
    }


    public ServerTask getGuardInfos() {
        ServerTask task = new ServerTask(20031001);

        String url = UrlConfig.getGuardInfosUrl();
        Logger.logDebug(TAG, "getGuardInfos url=" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", str -> {
            GuardInfoParser guardInfoParser = new GuardInfoParser();
            long retCode = SnsJsonParser.parseStreamResult(str, guardInfoParser);
            // A copy of the guards is dispatched before clearGuards() empties the parser's list.
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, 0, null, null, new ArrayList(guardInfoParser.guards)));
            guardInfoParser.clearGuards();
        });
        return task;
    }


    /**
     * Requests a guest user. Only a success is reported to the event reporter. The event carries
     * the user id and canInvite as strings and the identity list as payload; isVisible then raises
     * a 2011 message.
     */
    public ServerTask getMobileGuestUser() {
        ServerTask task = new ServerTask(40000016);

        String url = UrlConfig.getMobileGuestUserUrl();
        Logger.logDebug(TAG, "getMobileGuestUser url=" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", is -> {

            UserIdParser loginParser = new UserIdParser();
            long retCode = SnsJsonParser.parseStreamResult(is, loginParser);
            if (retCode == 0) {
                EventReporter.reportLogin(loginParser.userId, true);
                EventReporter.report(null, "1", "01");
            }
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, 0, "" + loginParser.userId, String.valueOf(loginParser.canInvite), loginParser.identityList));
            if (loginParser.isVisible) {
                EventManager.getInstance().dispatch(new AppMessage(2011, 0, 0, null, null, null));
            }
            loginParser.clear();
        });
        return task;
    }


    /**
     * Returns nothing, so callers hold no task for it. On success the packs are saved and the
     * stale local config files removed. The event is dispatched either way with whatever packs the
     * parser holds.
     */
    public void getMucEmoList() {
        ServerTask task = new ServerTask(20000006);

        String url = UrlConfig.getMucEmoListUrl();
        Logger.logDebug(TAG, "getMucEmoListEx url=" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", str -> {

            FacePackParser parser = new FacePackParser();
            long retCode = SnsJsonParser.parseStreamResult(str, parser);
            if (retCode == 0) {
                LocalSettings.getInstance().setFacePacks(parser.facePacks);
                removeStaleEmoFiles(parser.facePacks);
            }
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, 0, null, null, parser.facePacks));
        });
    }


    @Override
    public void onResult2(ResponseParser parser) {
        if (parser == null) {
            return;
        }
        // Only a CallMessage of type -65515 is handled; every other callback, and a null parser,
        // is ignored.
        if (parser instanceof CallMessage && parser.getType() == -65515) {//relogin
            String jsonStr = ((CallMessage) parser).getJson();
            Logger.logVerbose(TAG, "=========> jsonStr = " + jsonStr);
            loginFromJson(jsonStr);
        }
    }


    /**
     * Returns null with no request for a visitor or an empty session token. The flag travels as
     * "true" or "false" in the tag and comes back unchanged as the event's first string.
     */
    public ServerTask getNewMessageCount(boolean onlyUnreadCount) {
        if (LocalSettings.getInstance().isVisitor() || TextUtils.isEmpty(LocalSettings.getInstance().getSessionToken())) {
            return null;
        }
        final ServerTask task = new ServerTask(50006102);
        task.setTag(String.valueOf(onlyUnreadCount));

        String url = UrlConfig.getNewMessageCountUrl();
        Logger.logDebug(TAG, "getNewMessageCountEx url=" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", is -> {
            // A null stream ends the lambda without any event, so listeners get no reply for that
            // request.
            if (is == null) {
                return;
            }

            MessageCountParser parser = new MessageCountParser();
            long retCode = SnsJsonParser.parseStreamResult(is, parser);

            //update total message count
            boolean isStealth = LocalSettings.getInstance().isVisitor();
            // The visitor state is read again when the reply arrives. If the session became a
            // visitor in the meantime, both counters are zeroed and 0 is dispatched in place of
            // the server's total.
            if (isStealth) {
                StrangerManager.getInstance().setMessageCount(0L);
                LocalSettings.getInstance().setMessageCount(0);
            } else {
                LocalSettings.getInstance().setMessageCount(parser.msgTotalCount);
                StrangerManager.getInstance().setMessageCount(parser.msgTotalCount);
            }

            AppMessage msg;
            EventManager.getInstance().dispatch(msg = new AppMessage(task.getOperation(), retCode, isStealth ? 0 : parser.msgTotalCount, task.getTag(), null, null));

            parser.clear();
            try {
                // The stream is closed here after parsing, and a failure to close is only printed.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        return task;
    }


    /**
     * The reported id is stored in startTime and the verify type in subCode, then read back from
     * the task for the URL. A null record list becomes a null payload, and any other list is
     * copied.
     */
    public ServerTask getReportResult(final int reportedId, final int vertifyType) {
        ServerTask task = new ServerTask(20000009);
        task.setStartTime(reportedId);
        task.setSubCode(vertifyType);

        final String url = UrlConfig.getReportResultUrl(task.getStartTime(), task.getSubCode());
        Logger.logDebug(TAG, "getReportResult url==" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", is -> {
            UserReportParser parser = new UserReportParser();
            long retCode = SnsJsonParser.parseStreamResult(is, parser);
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, -1, null, null, parser.recordList == null ? null : new ArrayList(parser.recordList)));
            parser.reset();
        });
        return task;
    }


    /**
     * The room id is kept in the task but is not part of the URL. The game list is dispatched as
     * the parser holds it, without a copy.
     */
    public ServerTask getRoomGameList(long roomId) {
        ServerTask task = new ServerTask(80001001);
        task.setStartTime(roomId);

        String url = UrlConfig.getRoomGameListUrl();
        Logger.logDebug(TAG, "getRoomGameList url=" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", str -> {

            GameListParser gameListParser = new GameListParser();
            long retCode = SnsJsonParser.parseStreamResult(str, gameListParser);
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, 0, null, null, gameListParser.gameList));
        });
        return task;

    }


    /**
     * Fetches one news item by id. The parser's news is dispatched, and clearNews() runs after the
     * dispatch.
     */
    public ServerTask getUserDynamicById(final long newsId, int srcid, String opAddress, String strRet) {
        ServerTask task = new ServerTask(10006012);
        task.setStartTime(newsId);
        task.setSubCode(srcid);
        task.setTag(opAddress);
        task.setLabel(strRet);

        String url = UrlConfig.getUserDynamicByIdUrl(newsId, srcid, opAddress, strRet);
        Logger.logDebug(TAG, "getUserDynamicById url=" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", is -> {

            NewsDetailParser parser = new NewsDetailParser();
            long retCode = SnsJsonParser.parseStreamResult(is, parser);
            LiveRoomInfo result = parser.news;
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, 0, null, null, result));
            parser.clearNews();
        });
        return task;
    }

    /**
     * The order info is a pair: first is the package price and second its state. Both are saved
     * only when the reply contains it; the event carries no payload.
     */
    public ServerTask getFirstRechargePackage() {
        ServerTask task = new ServerTask(20010013);

        final String url = UrlConfig.getFirstRechargePackageUrl();
        Logger.logDebug(TAG, "getUserFirstRechargePackageInfo url=" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", is -> {

            KasOrderParser parser = new KasOrderParser();
            long retCode = SnsJsonParser.parseStreamResult(is, parser);
            if (parser.orderInfo != null) {
                int packagePrice, state;
                packagePrice = parser.orderInfo.first;
                state = parser.orderInfo.second;
                LocalSettings.getInstance().setFirstRechargePrice(packagePrice);
                LocalSettings.getInstance().setFirstRechargeState(state);
            }
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, -1, null, null, null));
            parser.reset();
        });
        return task;
    }


    /**
     * Returns null for any user id other than the logged-in one. The URL carries only the page
     * data, so the id never leaves the device.
     */
    public ServerTask getUserGuardList(final long userId, final int pageNum, int pageSize) {
        if (userId != LocalSettings.getInstance().getUserId()) return null;

        ServerTask task = new ServerTask(20031010);
        task.setStartTime(userId);
        task.setCode(pageNum);
        task.setSubCode(pageSize);

        final String url = UrlConfig.getUserGuardListUrl(pageNum, pageSize);
        Logger.logDebug(TAG, "getUserGuardListEx url=" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", is -> {
            RoomPageParser parser = new RoomPageParser();
            long retCode = SnsJsonParser.parseStreamResult(is, parser);
            int roomTotal = parser.getPageTotal();
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, roomTotal, null, null, new ArrayList(parser.getRoomNodes())));

            parser.release();
        });
        return task;
    }


    /**
     * Same rule as the guard list: only the logged-in user's managed rooms, paged by code.
     */
    public ServerTask getUserManageRoomList(final long userId, final int pageNum) {
        if (userId != LocalSettings.getInstance().getUserId()) return null;
        ServerTask task = new ServerTask(10003012);
        task.setStartTime(userId);
        task.setCode(pageNum);

        final String url = UrlConfig.getUserManageRoomListUrl(task.getCode());
        Logger.logDebug(TAG, "getUserManageRoomListEx url=" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", is -> {

            RoomPageParser managePage = new RoomPageParser();
            long retCode = SnsJsonParser.parseStreamResult(is, managePage);
            int roomTotal = managePage.getPageTotal();
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, roomTotal, null, null, new ArrayList(managePage.getRoomNodes())));
            managePage.release();
        });
        return task;
    }


    /**
     * Returns null for anyone but the logged-in user. On success the package list is kept in
     * CommonSetting, and the event has no payload.
     */
    public ServerTask getUserPackageList(final long userId) {
        if (userId != LocalSettings.getInstance().getUserId()) return null;
        final ServerTask task = new ServerTask(50010014);
        task.setStartTime(userId);

        final String url = UrlConfig.getUserPackageListUrl();
        Logger.logDebug(TAG, "getUserPackageListEx url=" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", is -> {
            PackageListParser parser = new PackageListParser();
            long retCode = SnsJsonParser.parseStreamResult(is, parser);

            if (retCode == 0) {
                CommonSetting.getInstance().setPackageList(parser.packages);
            }
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, 0, null, null, null));
            parser.release();
        });
        return task;

    }

    /**
     * On success, isRecharged equal to 1 hides the first top-up offer, and the raw value is stored
     * in CommonSetting whatever it is.
     */
    public ServerTask getLotteryList() {
        ServerTask task = new ServerTask(10005036);

        String url = UrlConfig.getLotteryListUrl();
        Logger.logDebug(TAG, "get Lottery list url=" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", str -> {
            WhetherRechargeParser whetherRechargeParser = new WhetherRechargeParser();
            long retCode = SnsJsonParser.parseStreamResult(str, whetherRechargeParser);
            if (retCode == 0) {
                if (whetherRechargeParser.isRecharged == 1) {
                    LocalSettings.getInstance().setFirstRechargeVisible(false);
                }
                CommonSetting.getInstance().setRechargeFlag(whetherRechargeParser.isRecharged);
            }
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, 0, null, null, null));
            whetherRechargeParser.reset();
        });
        return task;
    }

    /**
     * Binds a phone number with its SMS code. The event is dispatched first; the number is stored
     * afterwards, and only on success.
     */
    public ServerTask bindPhone(String phoneNum,String smsCode) {
        ServerTask task = new ServerTask(40000025);
        task.setTag(phoneNum);
        task.setLabel(smsCode);

        String url = UrlConfig.getBindPhoneUrl(task.getTag(), task.getLabel());
        OkHttpManager.getInstance().request(url, task.getOperation(), "", str -> {
            ApiResult parser = new ApiResult();
            long retCode = SnsJsonParser.parseStreamResult(str, parser);
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, -1, task.getTag(), null, null));
            parser.release();
            if(retCode == 0) {
                LocalSettings.getInstance().setPhoneNumber(task.getTag());
            }
        });

        return task;
    }

    /**
     * The user's own profile, as a session that is already open starts: stored as the user's
     * profile on success, and reported as 10005001 with the profile.
     */
    public ServerTask requestUserData(final long userId) {
        ServerTask task = new ServerTask(10005001);
        task.setStartTime(userId);

        String url = UrlConfig.getUserDataUrl(userId);
        Logger.logDebug(TAG, "requestUserData url=" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", is -> {
            // The profile is stored only on success, but it is dispatched as the payload either
            // way.
            UserProfileParser parser = new UserProfileParser(true);
            long retCode = SnsJsonParser.parseStreamResult(is, parser);
            if (retCode == 0) {
                LocalSettings.getInstance().setUserProfile(parser.profile);
            }
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, 0, null, null, parser.profile));
        });
        return task;
    }

    /**
     * The logged-in user's profile again, after something changed it (a payment).
     */
    public ServerTask refreshUserProfile() {
        return requestUserData(LocalSettings.getInstance().getUserId());
    }

    /**
     * What a session needs once it is open, the same as a login asks for after its reply: the
     * emoticon packs and the unread message count.
     */
    public void requestStartupData() {
        // getNewMessageCount may return null without a request, so this can end up fetching only
        // the packs.
        getMucEmoList();
        getNewMessageCount(false);
    }

    /**
     * The account's extras, asked for after the startup data: the bound accounts and the first
     * top-up package.
     */
    public void requestExtraData() {
        getBindAccount();
        getFirstRechargePackage();
    }

    /**
     * The device info of a visitor with no user id: sent the same way, without a session.
     */
    public ServerTask sendAnonymousDeviceInfo() {
        // DeviceInfo.getInstance() is passed in, and sendDeviceInfo fills its cpuAbi and buildId
        // fields.
        return sendDeviceInfo(DeviceInfo.getInstance());
    }

    /**
     * After a logout: drops every request of the old session, queued or running, and starts the
     * HTTP client anew.
     */
    public void resetAfterLogout() {
        // The queued requests are cancelled before the HTTP client is reset.
        RequestDispatcher.getInstance().cancelAll();
        OkHttpManager.getInstance().reset();
    }

    /**
     * Asks for the entry of room roomId (its socket address, RoomSocketParser), reported under
     * 20031008 with the parser and enterFrom, where the user came from.
     */
    public ServerTask requestRoom(int roomId, String enterFrom) {
        // A null password marks the unlocked case for the entry URL.
        return requestRoomEntry(roomId, null, enterFrom);
    }

    /**
     * The same for a room that is locked with a password.
     */
    public ServerTask requestRoomWithPassword(int roomId, String password, String enterFrom) {
        return requestRoomEntry(roomId, password, enterFrom);
    }

    /**
     * The password typed for the locked room being entered (the current room): with enter true,
     * the room is asked for again with it.
     */
    public ServerTask submitPassword(String password, boolean enter) {
        // enter false returns null and sends nothing. Otherwise the room id comes from
        // CommonSetting and enterFrom is null, so the event's first string is null.
        if (!enter) return null;
        return requestRoomEntry(CommonSetting.getInstance().getCurrentRoomId(), password, null);
    }

    /**
     * Shared by the three room-entry methods. The room id goes in startTime, the password in label
     * and enterFrom in tag. The event uses ReturnCodes.roomEntryTag as its code and carries the
     * room id, the enterFrom value and the parser itself as payload; the parser is not released.
     */
    private ServerTask requestRoomEntry(final int roomId, final String password, final String enterFrom) {
        ServerTask task = new ServerTask(ReturnCodes.roomEntryTag);
        task.setStartTime(roomId);
        task.setLabel(password);
        task.setTag(enterFrom);

        String url = UrlConfig.getRoomEntryUrl(roomId, password);
        Logger.logDebug(TAG, "requestRoom url=" + url);
        OkHttpManager.getInstance().request(url, task.getOperation(), "", is -> {
            RoomSocketParser parser = new RoomSocketParser();
            long retCode = SnsJsonParser.parseStreamResult(is, parser);
            EventManager.getInstance().dispatch(new AppMessage(task.getOperation(), retCode, roomId, enterFrom, null, parser));
        });
        return task;
    }
}
