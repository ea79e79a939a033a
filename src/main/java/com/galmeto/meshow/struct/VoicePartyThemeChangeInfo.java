package com.galmeto.meshow.struct;

import com.galmeto.kkcommon.struct.VoicePartyThemeInfo;

/**
 * A change of the theme of a voice party room: the room (its host's user id) and its new theme.
 */
public class VoicePartyThemeChangeInfo {
    public long userId;
    public VoicePartyThemeInfo themeInfo;
}
