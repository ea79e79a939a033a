package com.galmeto.meshow.main.filter;

import android.text.TextUtils;

import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;

import java.io.IOException;

import sensitive.word.filter.SensitiveWordFilter;

/**
 * Tells whether a search keyword holds a word of the app's word dictionary (assets
 * kktv/words.dict, the one the chat masks with); such a keyword is not searched.
 */
public class KeywordFilter {

    private static final String TAG = "KeywordFilter";
    private static final KeywordFilter INSTANCE = new KeywordFilter();

    public static KeywordFilter getInstance() {
        return INSTANCE;
    }

    public boolean isFiltered(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return false;
        }
        if (!SensitiveWordFilter.isInitialized()) {
            try {
                SensitiveWordFilter.init(AppUtil.getAppContext().getAssets().open("kktv/words.dict"));
            } catch (IOException e) {
                Logger.logWarning(TAG, "word dictionary not readable: " + e);
                return false;
            }
        }
        return !keyword.equals(SensitiveWordFilter.maskWords(keyword, '*').getText());
    }
}
