/*
 * Keeps the one process-wide AppConfig. init builds it from the cached file; onConfigLoaded, the
 * ConfigDownloader.ConfigListener callback, swaps in a newly parsed config and then notifies the
 * single registered listener.
 */
package com.galmeto.kkcommon.cfg;

import android.content.Context;

/**
 * app config manager
 *
 */
public class AppConfigManager implements ConfigDownloader.ConfigListener {

    /**
     * 配置信息
     */
    public AppConfig config;

    /**
     * 配置变化监听
     */
    private OnConfigLoadedListener changeListener;

    /**
     * 配置变化监听器
     */
    public interface OnConfigLoadedListener {

        /**
         * 当有理由相信配置信息已经发生变化的时候被调用
         */
        void onLoaded();
    }

    /**
     * get instance
     */
    public static AppConfigManager getInstance() {
        // The holder class is initialized on the first call, which creates INSTANCE lazily.
        return AppConfigManager.InstanceHolder.INSTANCE;
    }

    /**
     * init
     */
    public static void init(Context context) {
        // Each call replaces the current config with one read from the cache file.
        AppConfigManager.getInstance().config = new AppConfig(context);
    }

    /**
     * 当有新的配置信息的时候被调用
     *
     * @param config 最新的配置信息实例
     */
    @Override
    public void onConfigLoaded(AppConfig config) {
        // The config is assigned before the listener runs, so onLoaded already sees the new
        // instance.
        this.config = config;
        if (null != changeListener) {
            changeListener.onLoaded();
        }
    }


    /**
     * getAppConfig and getConfig return the same field.
     */
    public AppConfig getAppConfig() {
        return config;
    }

    public AppConfig getConfig() {
        return config;
    }

    /**
     * 设置配置信息变化监听器
     *
     * @param listener the listener to be called when the config is loaded
     */
    public void setChangeListener(OnConfigLoadedListener listener) {
        // Only one listener is held; a new one replaces the old, and null removes it.
        changeListener = listener;
    }

    /**
     * Holder
     */
    private static class InstanceHolder {

        /**
         * 唯一实例
         */
        public static AppConfigManager INSTANCE = new AppConfigManager();
    }
}
