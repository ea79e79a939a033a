/*
 * Builds a fixed-width dialog in code: a title, a description, a row of gift icons and a top-up
 * button. It fills the dialog from the server each time it is shown. show() displays the dialog
 * first, then asks KkApiClient for the first-charge gifts. The callback writes the description and
 * rebuilds the icon row, or puts the error message in the description.
 */
package com.galmeto.meshow.room.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.struct.FirstChargeBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;

/**
 * The first top-up offer of a room: the gifts a first top-up brings, as the server lists them,
 * with their description and a button to the top-up screen for the room. giftIndex picks the gift
 * shown first; -1 keeps the server's order.
 */
public class FirstGiftPopup extends Dialog {

    private static final String TAG = "FirstGiftPopup";

    private final int giftIndex;
    private final long roomId;
    private final TextView describeText;
    private final LinearLayout giftRow;

    public FirstGiftPopup(Context context, int giftIndex, long roomId) {
        super(context);
        this.giftIndex = giftIndex;
        this.roomId = roomId;
        // A Dialog's window features must be requested before setContentView adds its content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = AppUtil.dpToPx(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText(R.string.kk_first_gift_title);
        root.addView(title);
        describeText = new TextView(context);
        root.addView(describeText);
        giftRow = new LinearLayout(context);
        giftRow.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(giftRow);
        TextView topUp = new TextView(context);
        topUp.setText(R.string.kk_room_gift_fill_money);
        topUp.setGravity(Gravity.CENTER);
        topUp.setPadding(pad, pad / 2, pad, pad / 2);
        topUp.setOnClickListener(v -> {
            // The dialog closes before the payments screen opens for the room given at
            // construction.
            dismiss();
            AppUtil.openPaymentsActivity(getContext(), this.roomId);
        });
        root.addView(topUp);
        // 300 dp wide; the height follows the content.
        setContentView(root, new ViewGroup.LayoutParams(AppUtil.dpToPx(300), ViewGroup.LayoutParams.WRAP_CONTENT));
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void show() {
        super.show();
        KkApiClient.getInstance().getFirstChargeGifts(new ResponseCallback<FirstChargeBean>() {
            @Override
            public void onSuccess(FirstChargeBean body) {
                describeText.setText(body.getDescribe());
                // Clearing the row first means a second show replaces the icons instead of adding
                // them again.
                giftRow.removeAllViews();
                if (body.getValue() == null) {
                    return;
                }
                int size = AppUtil.dpToPx(56);
                for (int i = 0; i < body.getValue().size(); i++) {
                    ImageView icon = new ImageView(getContext());
                    ImageLoader.with(getContext().getApplicationContext())
                            .load(GiftManager.getInstance().getGiftIconUrl(body.getValue().get(i))).into(icon);
                    // With three gifts and giftIndex 2, gifts 0 and 1 are appended, then gift 2 is
                    // inserted at position 0, giving 2, 0, 1. With -1, or an index past the list,
                    // no icon moves.
                    giftRow.addView(icon, i == giftIndex ? 0 : giftRow.getChildCount(), new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public void onError(long errorId, String msg) {
                Logger.logDebug(TAG, "first charge gifts failed: " + errorId + " " + msg);
                // On failure the server's message replaces the description, and the icon row keeps
                // whatever it held.
                describeText.setText(msg);
            }
        });
    }
}
