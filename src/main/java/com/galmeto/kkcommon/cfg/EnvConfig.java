/*
 * Lazily created singleton (the Holder class loads on the first getInstance) that hands out API
 * and web base URLs by delegating to ServerUrl; the static isTestMode flag picks debug statistics
 * URLs in AppSettings.
 */
package com.galmeto.kkcommon.cfg;

import com.galmeto.kkcommon.sns.ServerUrl;

/**
 * 环境配置
 */
public class EnvConfig {
	public static boolean isTestMode = false;

	private static class Holder {
		public static EnvConfig INSTANCE = new EnvConfig();
	}

	public static EnvConfig getInstance() {
		return Holder.INSTANCE;
	}

	public String getApiUrl() {
		return ServerUrl.getHttpServerUrl();
	}

	public String getWebUrl() {
		return ServerUrl.getRoomHttpServerUrl();
	}
}
