package com.galmeto.kkcommon.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.galmeto.kkcommon.activity.delegate.ActivityDelegate;

/**
 * A screen that records where it was opened from: the intent's "from" extra becomes the source
 * that the page statistics report with the page.
 */
public class FromWhereActivity extends BaseActivity {
    public static final String KEY_FROM = "from";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String from = getIntent() != null ? getIntent().getStringExtra(KEY_FROM) : null;
        if (!TextUtils.isEmpty(from)) {
            ActivityDelegate.fromSource = from;
        }
        super.onCreate(savedInstanceState);
    }
}
