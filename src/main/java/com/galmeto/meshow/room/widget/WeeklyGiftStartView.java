/*
 * Shows a star icon that, when tapped, opens a dialog at the top of the screen congratulating
 * targetName, with the name tinted orange and a row of icons, one for each gift in gifts. Each tap
 * builds a fresh dialog and dismisses the previous one if it is still up. A tap on the text, any
 * icon or the dialog's background closes it.
 */
package com.galmeto.meshow.room.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;

@NBSInstrumented
public class WeeklyGiftStartView extends ImageView implements View.OnClickListener {
    private static final String TAG = WeeklyGiftStartView.class.getSimpleName();
    private Dialog dialog = null;
    private boolean starShown;

    public WeeklyGiftStartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        starShown = true;
                        setVisibility(View.VISIBLE);
                        setImageResource(R.drawable.kk_room_rank_star_icon);
                        break;
                    case 2:
                        starShown = false;
                        setVisibility(View.GONE);
                        break;
                }
            }
        };
        this.context = context;
        setClickable(true);
        setOnClickListener(this);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        Logger.logInfo(TAG, ">>>onClick");
        // Only one dialog is kept: a showing one is dismissed before the field is replaced.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = new Dialog(context, R.style.Theme_KKGiftStarDialog);
        // Anchors the dialog window to the top of the screen.
        dialog.getWindow().setGravity(Gravity.TOP);
        dialog.setCanceledOnTouchOutside(true);

        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.kk_room_gift_star_dialog_view, null);
        layout.setClickable(true);

        // Shared by the text, each icon and the whole layout, so a tap on any of them dismisses
        // the dialog.
        final View.OnClickListener butClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                dialog.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }

        };

        TextView contrTxt = (TextView) layout.findViewById(R.id.contr_txt);

        // A null name becomes empty so the format string and the span still have a string to work
        // on.
        String name = targetName != null ? targetName : "";
        int length = name.length();

        String tip = context.getString(R.string.kk_constration_to_giftstar, name);
        SpannableString msp = new SpannableString(tip);

        // Tints characters 0 up to the name's length, which lines up with the name only when the
        // string resource puts the name first. A seven-letter name tints the first seven
        // characters.
        msp.setSpan(new ForegroundColorSpan(Color.parseColor("#ff8400")), 0, length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        contrTxt.setMovementMethod(LinkMovementMethod.getInstance());
        contrTxt.setText(msp);
        contrTxt.setClickable(true);
        contrTxt.setOnClickListener(butClickListener);

        LinearLayout giftLayout = (LinearLayout) layout.findViewById(R.id.gift_layout);
        // One 30 dp square icon per gift, with an 11 dp gap on its right, so at density 3 the
        // square is 90 px. Each icon is requested by gift id through ImageLoader, with the default
        // gift drawable as placeholder.
        for (Gift gift : gifts) {
            ImageView icon = new ImageView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.width = lp.height = (int) (30 * AppEnvironment.screenDensity);
            lp.rightMargin = AppUtil.dpToPxWithContext(context, 11);
            icon.setLayoutParams(lp);

            giftLayout.addView(icon);
            icon.setClickable(true);
            icon.setOnClickListener(butClickListener);

            String url = GiftManager.getInstance().getGiftIconUrl(gift.getId());
            ImageLoader.with(context).load(url).placeholder(R.drawable.kk_gift_default).into(icon);
        }
        layout.setOnClickListener(butClickListener);
        dialog.setContentView(layout);

        dialog.show();
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Context from the constructor; onClick uses it to build the dialog, inflate its layout and
     * load the icons.
     */
    private Context context;

    /**
     * Gifts shown as icons in the dialog; an empty list gives a dialog with no icons.
     */
    private ArrayList<Gift> gifts = new ArrayList<>();

    /**
     * Name placed in the congratulation text; null is shown as an empty string.
     */
    private String targetName = null;

}
