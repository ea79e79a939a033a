/*
 * Plain holder pairing a language code with its localized content text.
 */
package com.galmeto.kkcommon.sns.xmpp.struct;

import androidx.annotation.Keep;

@Keep
public class LanguagePack {
    public String language;
    public String content;
}
