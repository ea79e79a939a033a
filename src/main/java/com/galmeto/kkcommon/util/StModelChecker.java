package com.galmeto.kkcommon.util;

import android.content.Context;
import android.text.TextUtils;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.okhttp.bean.StModelFileBean;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes sure the beauty engine's model file is on the device: it asks the server which model is
 * current (the remote config, else the one cached locally), downloads it when the local copy is
 * missing or differs (md5), and tells the listeners the progress and the result. The model's
 * address and md5 are read from the config item's "url" and "md5" fields.
 */
public class StModelChecker {
    public static final String TAG = "StModelChecker";
    private static final StModelChecker instance = new StModelChecker();
    private static final String PREFS = "st_model";

    /** Told of the model download's progress and of the result. */
    public interface ModelCheckListener {
        void onProgress(int percent);

        void onComplete(ModelResult result);
    }

    /** Whether the model is ready, and where it is. */
    public static class ModelResult {
        public final boolean success;
        public final String path;

        public ModelResult(boolean success, String path) {
            this.success = success;
            this.path = path;
        }
    }

    StModelFileBean.ValueBean checkValueBean;
    StModelFileBean.ValueBean localValueBean;
    private final List<ModelCheckListener> listeners = new ArrayList<>();
    private String modelPath;
    private boolean checking;
    private ModelResult result;

    public static StModelChecker getInstance() {
        return instance;
    }

    /** Starts the check; the listener, when given, is told of it. */
    public synchronized void init(ModelCheckListener listener) {
        addListener(listener);
        if (checking) {
            return;
        }
        checking = true;
        localValueBean = GsonUtils.fromJson(prefs().getString("config", null), StModelFileBean.ValueBean.class);
        KkApiClient.getInstance().getStModelFile(new StModelDownloadCallback(this));
    }

    /** A listener that comes after the check has ended is told its result at once. */
    public void addListener(ModelCheckListener listener) {
        ModelResult ended;
        synchronized (this) {
            if (listener == null || listeners.contains(listener)) {
                return;
            }
            listeners.add(listener);
            ended = checking ? null : result;
        }
        if (ended != null) {
            listener.onComplete(ended);
        }
    }

    public synchronized void clearListeners() {
        listeners.clear();
    }

    /** The model file when it is ready, else null. */
    public String getModelPath() {
        return modelPath;
    }

    public synchronized void release() {
        listeners.clear();
        checking = false;
        result = null;
    }

    /** Uses the config: the model it names is downloaded unless the local copy matches. */
    void applyValue(StModelFileBean.ValueBean bean, boolean download) {
        JSONObject config = bean == null ? null : toJson(bean);
        String url = config == null ? null : config.optString("url", null);
        if (TextUtils.isEmpty(url)) {
            finish(new ModelResult(false, null));
            return;
        }
        prefs().edit().putString("config", GsonUtils.toJson(bean)).apply();
        String md5 = config.optString("md5", "");
        File file = new File(modelDir(), url.substring(url.lastIndexOf('/') + 1));
        if (file.exists() && (md5.isEmpty() || md5.equalsIgnoreCase(AppUtil.fileMd5(file)))) {
            finish(new ModelResult(true, file.getAbsolutePath()));
            return;
        }
        if (!download) {
            finish(new ModelResult(false, null));
            return;
        }
        progress(0);
        new Thread(() -> {
            long rc = AppUtil.downloadFile(url, file.getAbsolutePath());
            boolean ok = rc == 0 && (md5.isEmpty() || md5.equalsIgnoreCase(AppUtil.fileMd5(file)));
            progress(100);
            finish(new ModelResult(ok, ok ? file.getAbsolutePath() : null));
        }, "st-model").start();
    }

    private static JSONObject toJson(Object bean) {
        try {
            return new JSONObject(GsonUtils.toJson(bean));
        } catch (Exception e) {
            return null;
        }
    }

    private File modelDir() {
        String dir = AppEnvironment.dataDir != null ? AppEnvironment.dataDir
                : KKCommonApplication.getAppContext().getFilesDir().getAbsolutePath();
        File f = new File(dir, "st_model");
        f.mkdirs();
        return f;
    }

    private android.content.SharedPreferences prefs() {
        return KKCommonApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private synchronized List<ModelCheckListener> snapshot() {
        return new ArrayList<>(listeners);
    }

    private void progress(int percent) {
        for (ModelCheckListener l : snapshot()) {
            l.onProgress(percent);
        }
    }

    private void finish(ModelResult result) {
        synchronized (this) {
            modelPath = result.path;
            checking = false;
            this.result = result;
        }
        Logger.logDebug(TAG, "model ready " + result.success + " " + result.path);
        for (ModelCheckListener l : snapshot()) {
            l.onComplete(result);
        }
    }
}
