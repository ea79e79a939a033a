/* Stand-in for the RTC engine's event handler (the 3.x SDK of package io.agora.rtc is not served; its
   native core could not run here anyway): only the nested data types that the app reads. */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    /** Call statistics, reported about every two seconds while in a channel. */
    public static class RtcStats {
        public int totalDuration;
        public int txBytes;
        public int rxBytes;
        public int txKBitRate;
        public int rxKBitRate;
        public int txAudioKBitRate;
        public int rxAudioKBitRate;
        public int txVideoKBitRate;
        public int rxVideoKBitRate;
        public int lastmileDelay;
        public double cpuTotalUsage;
        public double cpuAppUsage;
    }

    /** The volume of one speaker; uid 0 stands for the local user. */
    public static class AudioVolumeInfo {
        public int uid;
        public int volume;
    }
}
