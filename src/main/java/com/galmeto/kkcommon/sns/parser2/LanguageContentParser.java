/*
 * Chooses text for the device's languages. parse() reads a default "content" and a "languagePacks"
 * JSON array of language/content pairs. getLocalizedContent() then matches those pairs against the
 * system locale list. parse() must run first, because getLocalizedContent() walks languagePacks,
 * which is null until then. A matched text overwrites content, which is what the method returns
 * when nothing matches.
 */
package com.galmeto.kkcommon.sns.parser2;

import android.content.res.Resources;
import android.text.TextUtils;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.galmeto.kkcommon.sns.xmpp.struct.LanguagePack;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取当前国家语言对应内容
 */
@NBSInstrumented
public class LanguageContentParser extends BaseParser {
    public ArrayList<LanguagePack> languagePacks;

    private String content;

    public LanguageContentParser(JSONObject jo) {
        super(jo);
    }

    /**
     * @return String 本地语言内容
     */
    public String getLocalizedContent() {
        LocaleListCompat localeList = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());//获取本地语言集合，需要遍历
        // Locales are tried in the system's preference order, and for each locale the packs in
        // array order; the first hit wins. Example: with locales [zh_TW, en] and packs [en,
        // zh_TW], zh_TW is checked against both packs first, so its pack wins even though en comes
        // earlier in the array.
        for (int i = 0; i < localeList.size(); i++) {
            Locale localeIterator = localeList.get(i);//当前遍历语言
            for (int j = 0; j < languagePacks.size(); j++) {
                LanguagePack languagePackIterator = languagePacks.get(j);//当前遍历语言包
                // A tag like "zh_CN" must match both language and country, compared
                // case-sensitively. A tag with no underscore, like "en", matches any locale with
                // that language whatever its country.
                String[] languages = languagePackIterator.language.split("_");
                if (languages.length >= 2) {
                    if (localeIterator.getCountry().equals(languages[1]) && localeIterator.getLanguage().equals(languages[0])) {
                        content = languagePackIterator.content;
                        return content;
                    }
                } else {
                    if (localeIterator.getLanguage().equals(languages[0])) {
                        content = languagePackIterator.content;
                        return content;
                    }
                }
            }
        }
        //本地无匹配 返回默认内容
        return content;
    }

    public void parse() {
        languagePacks = new ArrayList<>();
        try {
            content = readString("content");
            String langPackArrayString = readString("languagePacks");
            if (!TextUtils.isEmpty(langPackArrayString)) {
                JSONArray langPackArray = NBSJSONArrayInstrumentation.init(langPackArrayString);
                for (int i = 0; i < langPackArray.length(); i++) {
                    LanguagePack languagePack = new LanguagePack();
                    // getString throws on a pack missing either key; the catch then ends the loop,
                    // keeping the packs already added.
                    languagePack.content = ((JSONObject) langPackArray.get(i)).getString("content");
                    languagePack.language = ((JSONObject) langPackArray.get(i)).getString("language");
                    languagePacks.add(languagePack);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

}
