package com.galmeto.kkcommon.activity;

import android.content.Intent;
import android.os.Bundle;

/**
 * Lifecycle hooks that a BaseActivity hands to its delegate.
 */
public interface ActivityCallback {
    void onCreate(Bundle savedInstanceState);

    void onNewIntent(Intent intent);

    void onStart();

    void onResume();

    void onPause();

    void onBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onDestroy();
}
