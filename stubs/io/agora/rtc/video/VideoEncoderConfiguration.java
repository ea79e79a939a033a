/* Stand-in for the RTC SDK's encoder settings (the 3.x SDK of package io.agora.rtc is not served):
   only the orientation modes that the push config keeps. */
package io.agora.rtc.video;

public class VideoEncoderConfiguration {

    public enum ORIENTATION_MODE {
        ORIENTATION_MODE_ADAPTIVE,
        ORIENTATION_MODE_FIXED_LANDSCAPE,
        ORIENTATION_MODE_FIXED_PORTRAIT
    }
}
