package com.galmeto.kkpush;

import com.tencent.mmkv.MMKV;

/**
 * The key-value store that the push settings persist in.
 */
public class PrefsFactory {

    public static MMKV getMmkv() {
        return MMKV.defaultMMKV();
    }
}
