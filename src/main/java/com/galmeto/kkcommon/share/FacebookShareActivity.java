package com.galmeto.kkcommon.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

import com.galmeto.kkcommon.struct.ShareInfo;
import com.galmeto.kkcommon.util.Logger;

/**
 * Shares the ShareInfo of the "share" extra to the Facebook app as a text with its link, then
 * finishes: RESULT_OK when the Facebook app took it, RESULT_CANCELED when there was nothing to
 * share or no Facebook app.
 */
public class FacebookShareActivity extends Activity {
    private static final String TAG = FacebookShareActivity.class.getSimpleName();
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareInfo shareInfo = (ShareInfo) getIntent().getSerializableExtra("share");
        int result = RESULT_CANCELED;
        if (shareInfo != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, ShareInfo.buildShareText(this, shareInfo));
            intent.setPackage(FACEBOOK_PACKAGE);
            try {
                startActivity(intent);
                result = RESULT_OK;
            } catch (ActivityNotFoundException e) {
                Logger.logException(TAG, "Facebook is not installed", e);
            }
        }
        setResult(result);
        finish();
    }
}
