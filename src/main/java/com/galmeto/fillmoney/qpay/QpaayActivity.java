/*
 * Runs a QR-code payment screen. It takes a payment and a code URL from the launching intent,
 * turns the URL into a QR image in the background, and offers a button that opens the momo or zalo
 * app according to payment.config.channel. onCreate must call initView before saveAndShowQr,
 * because QrReadyTask later loads into qrImage, which initView assigns. Once the user goes to pay,
 * through the button or an activity result, the plain tip is swapped for a linked tip that opens
 * the recharge record screen. The lifecycle overrides wrap their super calls with NBS
 * instrumentation.
 */
package com.galmeto.fillmoney.qpay;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galmeto.fillmoney.PayRecordActivity;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.delegate.ActivityDelegate;
import com.galmeto.kkcommon.payment.PaymentHelper;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.QrCodeUtils;
import com.galmeto.kkcommon.util.SpanUtils;
import com.galmeto.kkfillmoney.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.List;

@NBSInstrumented
public class QpaayActivity extends BaseActivity {
    /**
     * Used as the log tag here and by QrReadyTask.
     */
    public static final String TAG = QpaayActivity.class.getSimpleName();

    private TextView titleText;
    private TextView tipText;
    private TextView tipLinkText;
    private Button jumpPayButton;

    private PaymentHelper payment;
    /**
     * This text is encoded into the QR image.
     */
    private String codeUrl;

    /**
     * Needs payment and payment.config to be non-null. The channel string picks the button icon
     * and appears as the button label.
     */
    void initView() {
        qrImage = findViewById(R.id.qpay_qr);
        titleText = findViewById(R.id.qpay_tv);
        tipText = findViewById(R.id.qpay_tv_tip);
        tipLinkText = findViewById(R.id.qpay_tv_tip2);
        jumpPayButton = findViewById(R.id.jump_pay);


        // iconId stays 0 for channels other than momo and zalo. The null checks below then leave
        // the button with text only.
        int iconId = 0;
        if (payment.config.channel.equalsIgnoreCase("momo")) {
            iconId = R.drawable.kk_pay_momo_icon;
        } else if (payment.config.channel.equalsIgnoreCase("zalo")) {
            iconId = R.drawable.kk_pay_zalo_icon;
        }

        Bitmap icon = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), iconId);
        int height = AppUtil.dpToPxWithContext(this, 20);
        if (icon != null) {
            // Scales the icon to a height of 20dp and keeps its aspect ratio with integer math.
            // For example, a 60x40 icon at 60px height becomes 60 * 60 / 40 = 90 pixels wide.
            icon = Bitmap.createScaledBitmap(icon, icon.getWidth() * height / icon.getHeight(), height, true);
        }

        SpanUtils spanUtils = new SpanUtils();
        if (icon != null) {
            spanUtils.appendImage(icon, 2);
        }
        spanUtils.append(" ");
        spanUtils.append(payment.config.channel);
        CharSequence jumpPayText = spanUtils.create();

        jumpPayButton.setText(jumpPayText);
        jumpPayButton.setOnClickListener(v -> openPaymentApp());
        titleText.setText(payment.desc);

        // At first only the plain tip shows. The linked tip waits until the user has gone off to
        // pay.
        tipText.setVisibility(View.VISIBLE);
        tipLinkText.setVisibility(View.GONE);
        // with() binds this builder to tipLinkText, so create() at the end applies the spans to
        // that view.
        SpanUtils tipSpanUtils = SpanUtils.with(tipLinkText);
        tipSpanUtils.append(getString(R.string.qpay_tip2_1));
        tipSpanUtils.append(getString(R.string.qpay_tip2_2));
        tipSpanUtils.setClickSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget, this);
                Logger.logVerbose(TAG, "onclick span");
                openPayRecord();
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setUnderlineText(true);
                ds.setColor(getResources().getColor(R.color.kk_ffa307));
            }
        });
        // Called for its effect on tipLinkText. The returned text is not needed.
        tipSpanUtils.create();

        initTitleBar(getString(R.string.qpay_title));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        tipText.setVisibility(View.GONE);
        tipLinkText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(QpaayActivity.class.getName());
        super.onCreate(savedInstanceState);
        // A static page name that the shared delegate uses for this screen.
        ActivityDelegate.pageName = "qpay_charge_page";
        setContentView(R.layout.activity_qpay);

        getIntent().getStringExtra("orderId");
        // The payment must be passed as a Serializable extra. initView dereferences it straight
        // away.
        payment = (PaymentHelper) getIntent().getSerializableExtra("payment");
        codeUrl = getIntent().getStringExtra("code_url");
        Logger.logVerbose(TAG, "codeUrl = " + codeUrl);
        initView();
        saveAndShowQr();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void openPayRecord() {
        Intent intent = new Intent(this, PayRecordActivity.class);
        startActivity(intent);
        EventReporter.report("qpay_charge_page", "topup_record_click");
    }

    /**
     * Scans the installed package list and compares names case-insensitively.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        List<PackageInfo> pkgList = pm.getInstalledPackages(0);
        for (int i = 0; i < pkgList.size(); i++) {
            PackageInfo pi = pkgList.get(i);
            if (pi.packageName.equalsIgnoreCase(packageName))
                return true;
        }
        return false;
    }

    /**
     * The tips are switched before the install check. So even when the app is missing, the linked
     * tip appears and the method returns without launching or reporting.
     */
    private void openPaymentApp() {
        tipText.setVisibility(View.GONE);
        tipLinkText.setVisibility(View.VISIBLE);

        PackageManager pm = getPackageManager();
        String pName = "";
        String event = "";
        Intent launchIntent = new Intent();
        if (payment.config.channel.equalsIgnoreCase("momo")) {
            pName = "com.mservice.momotransfer";
            if (!isAppInstalled(pName)) {
                return;
            }

            launchIntent = pm.getLaunchIntentForPackage(pName);
            event = "momo_click";
        } else if (payment.config.channel.equalsIgnoreCase("zalo")) {
            pName = "vn.com.vng.zalopay";
            if (!isAppInstalled(pName)) {
                return;
            }

            launchIntent = pm.getLaunchIntentForPackage(pName);
            event = "zalo_click";
        }

        startActivity(launchIntent);
        EventReporter.report("qpay_charge_page", event);
    }

    /**
     * The timestamp in the file name gives each QR image its own cache file. The callback's result
     * is posted to the UI thread before it touches any view.
     */
    private void saveAndShowQr() {
        Logger.logVerbose(TAG, "on create qr");
        String cachePath = AppEnvironment.PICTURE_CACHE_DIR + System.currentTimeMillis() + "qpayqr.jpg";
        QrCodeUtils.createQrCodeAsync(codeUrl, cachePath, qrPath -> {
            runOnUiThread(new QrReadyTask(this, qrPath));
        });
    }

    /**
     * Sets the delegate's backPressed flag before the back handling runs, so the delegate can tell
     * a title-bar back press apart from other exits.
     */
    @Override
    public void initTitleBar(int titleId) {
        initTitleBar(getString(titleId), v -> {
            ((ActivityDelegate) callback).backPressed.set(true);
            onBackPressed();
        }, null);
    }

    @Override
    public void initTitleBar(CharSequence text, View.OnClickListener leftBtListener, View.OnClickListener rightBtListener) {
        TextView titleTv = findViewById(com.galmeto.kkcommon.R.id.kk_title_text);
        if (null == titleTv)
            return;
        titleTv.setText(text);
        if (null != leftBtListener) {
            findViewById(com.galmeto.kkcommon.R.id.left_bt).setOnClickListener(leftBtListener);
        }
        if (null != rightBtListener) {
            findViewById(com.galmeto.kkcommon.R.id.right_bt).setOnClickListener(rightBtListener);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, QpaayActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Package-private so that QrReadyTask can load the QR image into it.
     */
    ImageView qrImage;


    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(QpaayActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(QpaayActivity.class.getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(QpaayActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(QpaayActivity.class.getName());
        super.onStop();
    }
}
