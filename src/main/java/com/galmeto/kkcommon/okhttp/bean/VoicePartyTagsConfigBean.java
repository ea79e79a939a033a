package com.galmeto.kkcommon.okhttp.bean;

import java.io.Serializable;

public class VoicePartyTagsConfigBean implements Serializable {

    public static class ValueBean implements Serializable {
    }
}
