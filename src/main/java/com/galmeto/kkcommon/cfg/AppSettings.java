/*
 * Holds process-wide settings in mutable static fields that any code can read or overwrite. init
 * fills in the server type, the chat host and the statistics flag, and updateStatisticsUpload
 * later points the statistics agent at debug or production URLs.
 */
package com.galmeto.kkcommon.cfg;

import com.galmeto.kkcommon.sns.ReturnCodes;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.statistics.StatisticsAgent;

public class AppSettings {

	// settings
	public static int cacheExpireMinutes = 7 * 24 * 60;// 默认缓存过期时间
	public static int serverType = 2;
	public static boolean isStatisticsEnabled;
	/** The screen width in portrait, px. */
	public static int screenWidth;
	public static boolean isDebugMode;
	public static boolean useDefaultServer;
    public static boolean isPreview;

	public static String chatServerHost;
	public static int[] retryIntervals = new int[] { 10, 14, 19, 24 };

	public static void init(int serverType, Boolean statisticsEnabled) {
		// init also forces useDefaultServer back to false, so a setUseDefaultServer call only
		// sticks if made after init.
		AppSettings.serverType = serverType;
        useDefaultServer = false;
		chatServerHost = "meshow.chatroom";
		// Auto-unboxing here throws NullPointerException when statisticsEnabled is null.
		AppSettings.isStatisticsEnabled = statisticsEnabled;
		statisticsEnabled.booleanValue();
		ReturnCodes.resetCodes();
	}

    public static void setUseDefaultServer(Boolean useDefaultServer) {
        AppSettings.useDefaultServer = useDefaultServer;
    }

	public static void updateStatisticsUpload () {
		// Reads EnvConfig.isTestMode and isDebugMode at call time, so it must run again after
		// either flag changes for the agent to switch URL sets.
		if (EnvConfig.isTestMode || isDebugMode) {
			StatisticsAgent.getInstance().setDebugMode(true);
			StatisticsAgent.getInstance().setUploadUrls(ServerUrl.KK_STATISTICS_IS_UPLOAD_URL.devUrl, ServerUrl.KK_STATISTICS_UPLOAD_DATA_URL.devUrl);
		} else {
			StatisticsAgent.getInstance().setDebugMode(false);
			StatisticsAgent.getInstance().setUploadUrls(ServerUrl.KK_STATISTICS_IS_UPLOAD_URL.prodUrl, ServerUrl.KK_STATISTICS_UPLOAD_DATA_URL.prodUrl);
		}
	}
}
