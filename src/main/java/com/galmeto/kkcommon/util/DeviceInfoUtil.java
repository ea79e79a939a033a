package com.galmeto.kkcommon.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Device facts for the push engine's reports: CPU, memory and their use.
 */
public class DeviceInfoUtil {

    public static String getCpuArchitecture() {
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /** The processor's name as /proc/cpuinfo gives it, else the hardware name. */
    public static String getCpuInfo() {
        try (BufferedReader r = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = r.readLine()) != null) {
                if (line.startsWith("Hardware") || line.startsWith("model name") || line.startsWith("Processor")) {
                    return line.substring(line.indexOf(':') + 1).trim();
                }
            }
        } catch (Exception ignored) {
        }
        return Build.HARDWARE;
    }

    /** The share of CPU time this process used since it started, in percent. */
    public static String getCpuUsage() {
        long cpuMs = android.os.Process.getElapsedCpuTime();
        long upMs = android.os.SystemClock.elapsedRealtime() - android.os.Process.getStartElapsedRealtime();
        int cores = Math.max(1, Runtime.getRuntime().availableProcessors());
        return upMs <= 0 ? "0" : String.valueOf(cpuMs * 100 / (upMs * cores));
    }

    /** Free device memory in MB. */
    public static String getAvailableMemory() {
        ActivityManager am = (ActivityManager) AppUtil.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return "0";
        }
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return String.valueOf(info.availMem / (1024 * 1024));
    }

    /** Memory (PSS) that the process uses, in MB. */
    public static String getMemoryUsage(int pid) {
        ActivityManager am = (ActivityManager) AppUtil.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return "0";
        }
        Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{pid});
        return infos.length == 0 || infos[0] == null ? "0" : String.valueOf(infos[0].getTotalPss() / 1024);
    }
}
