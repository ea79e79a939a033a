package com.tencent.mm.sdk.openapi;

/**
 * Stand-in for the old WeChat SDK's API (a sign-in and share service, not served here under this
 * package). The stand-in sees no WeChat app: it is not installed and supports no API level.
 */
public interface IWXAPI {
    boolean isWXAppInstalled();

    boolean isWXAppSupportAPI();

    int getWXAppSupportAPI();

    boolean registerApp(String appId);
}
