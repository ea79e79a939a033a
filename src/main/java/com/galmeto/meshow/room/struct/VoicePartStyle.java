package com.galmeto.meshow.room.struct;

/**
 * The look of one room card in the home list: its background, the icon before the member count
 * and the count's colour (resource ids).
 */
public class VoicePartStyle {
    public int backgroundRes;
    public int memberIconRes;
    public int colorRes;

    public VoicePartStyle(int backgroundRes, int memberIconRes, int colorRes) {
        this.backgroundRes = backgroundRes;
        this.memberIconRes = memberIconRes;
        this.colorRes = colorRes;
    }
}
