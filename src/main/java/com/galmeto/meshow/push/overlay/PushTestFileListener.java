/*
 * Package-private abstract ResponseCallback fixed to PushTestFileBean responses, adding nothing of
 * its own.
 */
package com.galmeto.meshow.push.overlay;

import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.PushTestFileBean;

abstract class PushTestFileListener implements ResponseCallback<PushTestFileBean> {
}
