package com.galmeto.kkcommon;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.galmeto.analytics.KKAgent;
import com.galmeto.analytics.UploadMode;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.receiver.NetWorkStateReceiver;
import com.galmeto.kkcommon.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Base application: keeps itself as the process-wide instance, tracks the activities that are
 * alive (the top one is the one shown), the room activities on the stack, the room's play and mic
 * state, and two small stores that screens hand each other values through: values (read with
 * getValue, peekValue, getSettings) and extras (read with getExtra).
 */
public class KKCommonApplication extends Application {
    private static final String TAG = "KKCommonApplication";

    private static KKCommonApplication instance;

    /** Set while the app has no activity in the foreground. */
    public static boolean isAppInBackground;
    /** Set when the system killed the process while it was in the background. */
    public static boolean recycleBySystem;

    private final List<WeakReference<Activity>> activities = new ArrayList<>();
    private final LinkedList<String> activityNames = new LinkedList<>();
    private final LinkedList<String> roomStack = new LinkedList<>();
    private final Map<String, Object> values = new HashMap<>();
    private final Map<String, Object> extras = new HashMap<>();
    private final Map<String, String> posters = new HashMap<>();
    private int startedCount;
    private boolean inPushRoom;
    private boolean roomFinishing;
    private boolean roomHidden;
    private boolean micInUse;
    private int currentFragmentType;
    private long lastLeftRoomId;

    public static KKCommonApplication getInstance() {
        return instance;
    }

    public static KKCommonApplication g() {
        return instance;
    }

    private static java.lang.reflect.Method currentApplication;

    /** The process's application (this class or, where another Application class runs, that one). */
    public static Context getAppContext() {
        try {
            if (currentApplication == null) {
                currentApplication = Class.forName("android.app.ActivityThread").getMethod("currentApplication");
            }
            Context app = (Context) currentApplication.invoke(null);
            if (app != null) {
                return app;
            }
        } catch (Exception e) {
            Logger.logWarning(TAG, "no current application: " + e);
        }
        return instance;
    }

    public static Context getContext() {
        return getAppContext();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The settings store (CommonSetting, LocalSettings, PushConfig) is MMKV's, which must know
        // its folder first.
        com.tencent.mmkv.MMKV.initialize(this);
        CommonSetting.initialize(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                addActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedCount++;
                isAppInBackground = false;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                addActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedCount = Math.max(0, startedCount - 1);
                isAppInBackground = startedCount == 0;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                removeActivity(activity);
            }
        });
    }

    // ---- set-up that the app overrides ----

    /** Runs the set-up that needs the granted permissions; the app overrides it. */
    public void init(Context base) {
        initKKAgent();
    }

    /** Runs {@link #init} for the given application (the start screen calls it once permissions are granted). */
    public void initialize(Application app) {
        init(app);
    }

    public boolean isInitialized() {
        return KKAgent.isInit();
    }

    private NetWorkStateReceiver networkReceiver;

    /**
     * The common part's set-up, which the app's init runs once its own parts are up: the analytics
     * agent, and the network watch whose changes reach EventManager listeners.
     */
    protected void initCommon() {
        initKKAgent();
        if (networkReceiver == null) {
            networkReceiver = new NetWorkStateReceiver();
            registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /** Undoes {@link #initCommon}: stops the network watch and sends what the analytics agent still holds. */
    protected void releaseCommon() {
        if (networkReceiver != null) {
            try {
                unregisterReceiver(networkReceiver);
            } catch (IllegalArgumentException e) {
                Logger.logWarning(TAG, "network receiver was not registered");
            }
            networkReceiver = null;
        }
        if (KKAgent.isInit()) {
            KKAgent.sendAllData();
            KKAgent.onDestroy();
        }
    }

    public boolean isReady() {
        return isInitialized();
    }

    public void initKKAgent() {
        if (!KKAgent.isInit()) {
            KKAgent.init(this, UploadMode.constantly);
        }
    }

    /** Closes every activity; the app overrides it to release its own parts too. */
    public void exit() {
        for (Activity activity : aliveActivities()) {
            activity.finish();
        }
        activities.clear();
        roomStack.clear();
    }

    public void exitApp() {
        exit();
    }

    // ---- activities ----

    private List<Activity> aliveActivities() {
        List<Activity> list = new ArrayList<>();
        for (WeakReference<Activity> ref : activities) {
            Activity a = ref.get();
            if (a != null && !a.isFinishing()) {
                list.add(a);
            }
        }
        return list;
    }

    /** Adds the activity, or moves it to the top when it is already there. */
    public void addActivity(Activity activity) {
        removeRef(activity);
        activities.add(new WeakReference<>(activity));
    }

    private void removeRef(Activity activity) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (a == null || a == activity) {
                activities.remove(i);
            }
        }
    }

    public void removeActivity(Activity activity) {
        removeRef(activity);
    }

    /** Finishes every live activity of the given simple class name. */
    public void removeActivity(String simpleName) {
        for (Activity a : aliveActivities()) {
            if (a.getClass().getSimpleName().equals(simpleName)) {
                a.finish();
                removeRef(a);
            }
        }
    }

    public Activity getTopActivity() {
        List<Activity> alive = aliveActivities();
        return alive.isEmpty() ? null : alive.get(alive.size() - 1);
    }

    public Activity getCurrentActivity() {
        return getTopActivity();
    }

    public void runOnTopActivity(Consumer<Activity> action) {
        Activity top = getTopActivity();
        if (top != null && action != null) {
            top.runOnUiThread(() -> action.accept(top));
        }
    }

    public void registerActivityName(String name) {
        activityNames.remove(name);
        activityNames.addLast(name);
    }

    public void updateActivityName(String name) {
        registerActivityName(name);
    }

    /** True when the named activity was the last one registered (resumed). */
    public boolean isOnTop(String name) {
        if (activityNames.isEmpty()) {
            return false;
        }
        String last = activityNames.getLast();
        return last.equals(name) || last.endsWith("." + name) || name.endsWith("." + last);
    }

    /** No screen has been registered yet, so the top check can't be made. */
    public boolean isTopCheckSkipped() {
        return activityNames.isEmpty();
    }

    // ---- rooms ----

    public void pushRoom(String name) {
        roomStack.addLast(name);
    }

    public void popRoom(String name) {
        roomStack.removeLastOccurrence(name);
    }

    public boolean isRoomInStack() {
        return !roomStack.isEmpty();
    }

    /** The top room is the broadcaster's (push) room. */
    public boolean isPushRoom() {
        return inPushRoom || (!roomStack.isEmpty() && roomStack.getLast().contains("Push"));
    }

    public void setInPushRoom(boolean inPushRoom) {
        this.inPushRoom = inPushRoom;
    }

    public boolean isPushMode() {
        return isPushRoom();
    }

    public boolean isHostMode() {
        return isPushRoom();
    }

    public boolean isAudienceMode() {
        return !isPushRoom();
    }

    /** Entering another room from a room finishes the room shown, unless it is the push room. */
    public boolean shouldFinishOnEnterRoom() {
        return isRoomInStack() && !isPushRoom();
    }

    /** The push room and a watched room share the socket when both are on the stack. */
    public boolean isSharedSocketMode() {
        return inPushRoom && roomStack.size() > 1;
    }

    public void setRoomFinishing(boolean finishing) {
        roomFinishing = finishing;
    }

    public void setRoomHidden(boolean hidden) {
        roomHidden = hidden;
    }

    public void setCurrentFragmentType(int type) {
        currentFragmentType = type;
    }

    public void recordRoomLeave(long roomId) {
        lastLeftRoomId = roomId;
    }

    public void restoreRoom(Activity room) {
        roomFinishing = false;
        roomHidden = false;
        pushRoom(room.getClass().getSimpleName());
    }

    public void resetRoomState() {
        roomFinishing = false;
        roomHidden = false;
        currentFragmentType = 0;
    }

    public void resetRoomData() {
        resetRoomState();
        CommonSetting.currentRoomId = 0;
    }

    public void resetPlayState() {
        roomHidden = false;
    }

    /** The microphone is taken by a room (push or mic seat). */
    public void acquireMicState() {
        micInUse = true;
    }

    public void releaseMicState() {
        micInUse = false;
    }

    public boolean isOnMic() {
        return micInUse;
    }

    // ---- screen ----

    public boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isPortrait() {
        return !isLandscape();
    }

    public boolean isLargeScreen() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isAnimationDisabled() {
        return android.provider.Settings.Global.getFloat(getContentResolver(),
                android.provider.Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f;
    }

    // ---- modes kept in the settings ----

    public boolean isChildrenMode() {
        return CommonSetting.getInstance().isTeenMode();
    }

    public boolean isLiteMode() {
        return CommonSetting.getInstance().isOfflineMode();
    }

    public boolean isLoggedInFlag() {
        return CommonSetting.getInstance().isLoggedIn();
    }

    public boolean isNavigationBlocked() {
        return roomFinishing;
    }

    // ---- values handed between screens ----

    public void putValue(String key, int value) {
        values.put(key, value);
    }

    public void putGlobalValue(String key, Boolean value) {
        values.put(key, value);
    }

    public void putCache(String key, String value) {
        values.put(key, value);
    }

    public Object getValue(String key) {
        return values.get(key);
    }

    /** The value without removing it; null when there is none. */
    public Object peekValue(String key) {
        return values.get(key);
    }

    public Object getSettings(String key) {
        return values.get(key);
    }

    /** An int value, 0 when none is kept. */
    public Integer getIntSetting(String key) {
        Object v = values.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public void putObject(String key, Object value) {
        extras.put(key, value);
    }

    public void putData(String key, HashMap<String, Object> data) {
        extras.put(key, data);
    }

    /** Hands the extra over once: it is removed when read. */
    public Object getExtra(String key) {
        return extras.remove(key);
    }

    public void cachePoster(String key, String url) {
        if (!TextUtils.isEmpty(key)) {
            posters.put(key, url);
        }
    }
}
