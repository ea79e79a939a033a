/*
 * Downloads the app config on its own thread and saves the response body byte for byte to
 * meshow_config.txt in the app cache dir. It then reads the file back into one string, parses it
 * into an AppConfig and passes that to the listener. The thread starts only when setListener gets
 * a non-null listener. Any failure is logged and the listener is not called, so callers get no
 * error callback.
 */
package com.galmeto.kkcommon.cfg;

import android.content.Context;

import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载app配置文件下载类
 */
@NBSInstrumented
public class ConfigDownloader extends Thread {
    private final static String TAG = ConfigDownloader.class.getSimpleName();

    private Context context;
    private String configFilePath;
    private ConfigListener listener;

    public ConfigDownloader(Context context) {
        this.context = context;
        this.configFilePath = context.getCacheDir().getPath() + "/meshow_config.txt";
        Logger.logInfo(TAG, "loadFilePath:" + this.configFilePath);
    }

    /**
     * 解析本地保存的配置文件数据
     */
    public static synchronized String readConfigFile(File configFile) {
        Logger.logInfo(TAG, "parseLocalData:" + configFile.getAbsolutePath());
        StringBuffer buffer = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(configFile));
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Logger.logDebug(TAG, "buffer = " + buffer);
        return buffer.toString();
    }

    /**
     * 设置到下载器并申请下载
     *
     * @param listener 下载监听
     */
    public void setListener(ConfigListener listener) {
        this.listener = listener;
        // 如果监听不为null则启动线程调用run函数
        if (listener != null)
            this.start();
    }

    @Override
    public void run() {
        Logger.logInfo(TAG, " ==================run===");
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        HttpURLConnection urlConnection = null;
        BufferedOutputStream out = null;

        try {
            StringBuilder sb = new StringBuilder(ServerUrl.HTTP_SERVER_WEB_SHARE.getUrl());
            URL configUrl = new URL(sb.toString());
            Logger.logDebug(TAG, "get configurl=" + configUrl);
            // The connection is passed through NBSInstrumentation.openConnection so the
            // networkbench agent can track the request before it is used.
            urlConnection = (HttpURLConnection) NBSInstrumentation.openConnection((configUrl.openConnection()));
            final InputStream in = new BufferedInputStream(urlConnection.getInputStream(), 1024);
            out = new BufferedOutputStream(new FileOutputStream(configFilePath), 1024);
            // 读取响应数据并写文件
            int ch;
            while ((ch = in.read()) != -1)
                out.write(ch);
            out.flush();
            out.close();
            Logger.logInfo(TAG, sb.toString() + " download ok ");
            // 配置文件下载完毕
            File configFile = new File(configFilePath);
            // The file is read back from disk, not from the stream, so a file left from an earlier
            // download is parsed if this one wrote nothing new.
            if (configFile.exists()) {
                String config = readConfigFile(configFile);
                AppConfig appConfig = new AppConfig();
                appConfig.parseConfig(context, config);
                if (listener != null)
                    listener.onConfigLoaded(appConfig);
            } else {
                Logger.logWarning(TAG, "download complete but file not exists");
            }
        } catch (final Exception e) {
            Logger.logWarning(TAG, "Error in configFile - " + e);
        } finally {
            if (urlConnection != null)
                urlConnection.disconnect();
            if (null != out) {
                try {
                    out.close();
                } catch (final IOException e) {
                    Logger.logWarning(TAG, "Error in downloadBitmap - " + e);
                }
            }
        }
    }

    public interface ConfigListener {
        void onConfigLoaded(AppConfig config);
    }
}
