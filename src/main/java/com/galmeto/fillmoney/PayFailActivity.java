/*
 * Shows the failed top-up screen. onCreate sets the layout, fills the title and message from
 * string resources, and wires the title bar's left button and the OK button to close the screen.
 */
package com.galmeto.fillmoney;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.activity.FromWhereActivity;
import com.galmeto.kkfillmoney.R;

/**
 * Tells the user that a top-up did not go through; OK or back leaves the screen.
 */
public class PayFailActivity extends FromWhereActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_pay_fail_layout);
        // The left button goes through onBackPressed, so any override of back handling applies; OK
        // calls finish directly.
        findViewById(R.id.left_bt).setOnClickListener(v -> onBackPressed());
        ((TextView) findViewById(R.id.kk_title_text)).setText(R.string.kk_charge_result);
        ((TextView) findViewById(R.id.kk_pay_fail_message)).setText(R.string.kk_pay_fail);
        View ok = findViewById(R.id.kk_pay_fail_ok);
        ok.setOnClickListener(v -> finish());
    }
}
