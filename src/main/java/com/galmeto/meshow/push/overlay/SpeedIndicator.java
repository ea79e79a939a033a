/*
 * Shows the current push speed as text and colours a marker red or green against a threshold
 * chosen by the configured resolution. The views are looked up once in the constructor; showSpeed
 * does nothing if any of the three is missing from the layout.
 */
package com.galmeto.meshow.push.overlay;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkpush.PushConfig;
import com.galmeto.meshow.push.R;

public class SpeedIndicator {
    private View root;
    private TextView speedText;
    private View speedView;
    private View speedLayout;

    private static final String TAG = "m0";
    
    public SpeedIndicator(View root, Context mContext) {

        this.root = root;
        bindViews();
    }

    private void bindViews() {
        speedView = root.findViewById(R.id.kk_push_speed_view);
        speedLayout = root.findViewById(R.id.kk_push_speed_layout);
        speedText = ((TextView) root.findViewById(R.id.kk_push_speed_text));
    }

    // red below the kbps threshold of the current resolution type, green otherwise
    private void applySpeedColor(int kbs) {
        Logger.logVerbose(TAG, " type == " + PushConfig.getInstance().getResolution());
        Logger.logVerbose(TAG, " kbs  == " + kbs);
        // Only the resolution values -2, -1, 0 and 1 have thresholds (25, 50, 63 and 80); any
        // other value leaves the colour as it was. The comparison is strict: at resolution 0, 62
        // turns red and 63 turns green.
        switch (PushConfig.getInstance().getResolution()) {
            case -2:
                if (kbs < 25)
                    speedView.setBackgroundColor(Color.RED);
                else
                    speedView.setBackgroundColor(Color.GREEN);
                break;

            case -1:
                if (kbs < 50)
                    speedView.setBackgroundColor(Color.RED);
                else
                    speedView.setBackgroundColor(Color.GREEN);
                break;

            case 0:
                if (kbs < 63)
                    speedView.setBackgroundColor(Color.RED);
                else
                    speedView.setBackgroundColor(Color.GREEN);
                break;

            case 1:
                if (kbs < 80)
                    speedView.setBackgroundColor(Color.RED);
                else
                    speedView.setBackgroundColor(Color.GREEN);

                break;
        }
    }

    public void showSpeed(int kbs) {
        if (speedText != null && speedLayout != null && speedView != null) {
            speedLayout.setVisibility(View.VISIBLE);
            // Text and colour are updated together on every call, so the marker always matches the
            // number shown.
            speedText.setText(ResourceUtil.getString(R.string.kk_values_kbs, kbs));
            applySpeedColor(kbs);
        }
    }

}
