/*
 * Describes a quick entry with an H5 URL, an icon URL, a cls string, a description, a type code
 * and a list of per-language text packs.
 */
package com.galmeto.kkcommon.struct;

import androidx.annotation.Keep;

import com.galmeto.kkcommon.sns.xmpp.struct.LanguagePack;

import java.util.List;

@Keep
public class QuickEntryBean {

    public String h5_url;
    public String icon_url;
    public String cls;
    public String des;
    public int type;
    /**
     * Null until assigned, and it may hold several entries for different languages.
     */
    public List<LanguagePack> languagePack;
}
