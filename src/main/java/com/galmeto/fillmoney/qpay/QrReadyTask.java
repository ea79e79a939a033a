/*
 * Runnable that the activity posts to the UI thread once the QR image file is ready. It logs the
 * path and loads the file as a bitmap into the activity's qrImage.
 */
package com.galmeto.fillmoney.qpay;

import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.util.Logger;

class QrReadyTask implements Runnable {
    final QpaayActivity activity;
    final String qrPath;

    QrReadyTask(QpaayActivity activity, String qrPath) {
        this.activity = activity;
        this.qrPath = qrPath;
    }

    @Override
    public void run() {
        Logger.logVerbose(QpaayActivity.TAG, "on qr ready path = " + qrPath);
        ImageLoader.with(activity).asBitmap().load(qrPath).into(activity.qrImage);
    }
}
