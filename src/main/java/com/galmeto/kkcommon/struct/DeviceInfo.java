/*
 * Collects a one-time snapshot of the device and app: screen size, brand and model, OS version,
 * network type, device ids, memory state, package name and label, version code and name, and a
 * channel source. getInstance builds the snapshot lazily through DeviceInfoFactory on its first
 * call and returns that same instance afterwards. This class never refreshes the values. The
 * constructor reads from KKCommonApplication, AppUtil and CommonSetting, so all three must be
 * ready before the first getInstance call.
 */
package com.galmeto.kkcommon.struct;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.util.AppUtil;

public class DeviceInfo {
    public String screenWidth;
    public String screenHeight;
    public String model;
    public String sdkVersion;
    public String versionName;
    public String release;
    public int ipVersion;
    public String ipSource;
    public String imei;
    public String packageName;
    public String appName;
    public String network;
    public ActivityManager.MemoryInfo memoryInfo;
    public String deviceUid;
    public String buildId;
    public String cpuAbi;
    static DeviceInfo sInstance;

    public static DeviceInfo getInstance() {
        if (sInstance == null) {
            sInstance = new DeviceInfoFactory().create();
        }
        return sInstance;
    }

    @Override
    public String toString() {
        return "DeviceInfo{" +
                "imei='" + imei + '\'' +
                ", screenWidth='" + screenWidth + '\'' +
                ", screenHeight='" + screenHeight + '\'' +
                ", model='" + model + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", versionName='" + versionName + '\'' +
                ", release='" + release + '\'' +
                ", ipVersion=" + ipVersion +
                ", ipSource='" + ipSource + '\'' +
                ", packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                ", network=" + network +
                ", deviceUid='" + deviceUid + '\'' +
                ", memoryInfo=" + memoryInfo.toString() +
                '}';
    }

    static class DeviceInfoFactory {
        DeviceInfo create() {
            return new DeviceInfo();
        }
    }

    /**
     * Private, so only code inside DeviceInfo, such as the nested factory, can build one.
     */
    private DeviceInfo() {
        ipSource = "deviceInfo ini";
        screenWidth = String.valueOf(KKCommonApplication.getInstance().getResources().getDisplayMetrics().widthPixels);
        screenHeight = String.valueOf(KKCommonApplication.getInstance().getResources().getDisplayMetrics().heightPixels);

        // Joins brand and model with an underscore, then strips every whitespace character. For
        // example, brand Foo with model Bar X 1 becomes Foo_BarX1.
        model = Build.BRAND + '_' + Build.MODEL;
        if (!TextUtils.isEmpty(model)) {
            model = model.replaceAll("\\s*", "");
        }

        sdkVersion = Build.VERSION.SDK;
        release = Build.VERSION.RELEASE;
        network = AppUtil.getNetworkTypeDetail(KKCommonApplication.getInstance());
        deviceUid = AppUtil.getUniqueDeviceId(KKCommonApplication.getInstance());
        // A SecurityException, thrown when the phone-state permission is missing, is printed and
        // leaves imei null.
        try {
            TelephonyManager tm = (TelephonyManager) KKCommonApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // MemoryInfo is filled once here. toString dereferences it, so it has to be set before any
        // toString call.
        ActivityManager am = (ActivityManager) KKCommonApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);

        packageName = KKCommonApplication.getInstance().getPackageName();
        // Any failure while looking up the label is swallowed and leaves appName null.
        try {
            PackageManager pm = KKCommonApplication.getInstance().getApplicationContext().getPackageManager();
            appName = String.valueOf(pm.getApplicationLabel(pm.getApplicationInfo(KKCommonApplication.getInstance().getPackageName(), 0)));
        } catch (Exception ignore) {
        }
        ipVersion = AppUtil.getVersionCode();
        versionName = AppUtil.getVersionName(KKCommonApplication.getInstance());

        // With an empty cache, the channel source is loaded and stored through setPhoneNumCache.
        // Otherwise the cached value is used and nothing is loaded.
        if (TextUtils.isEmpty(CommonSetting.getInstance().getPhoneNumCache())) {
            ipSource = AppUtil.loadChannelSource(KKCommonApplication.getInstance());
            CommonSetting.getInstance().setPhoneNumCache(ipSource);
        } else {
            ipSource = CommonSetting.getInstance().getPhoneNumCache();
        }
    }
}
