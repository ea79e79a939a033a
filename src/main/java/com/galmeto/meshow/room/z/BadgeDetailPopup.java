/*
 * A popup that shows one badge in detail: its icon, name, description, rank with earn date, expiry
 * date, a progress bar while the badge is part-way complete, and a wear or unwear button. Callers
 * pass an item to showBadge or bindBadge, and every view update runs on the main thread through a
 * main-looper Handler. Tapping the wear button shows a loading dialog and calls the API with the
 * opposite wear state. On success it runs the refresh callback and rebinds a copy of the item that
 * carries the flipped flag. release dismisses the loading dialog and drops any pending posted
 * work.
 */
package com.galmeto.meshow.room.z;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import com.galmeto.kkcommon.okhttp.bean.CustomMedalList;
import com.galmeto.kkcommon.okhttp.bean.MedalIconBean;
import com.galmeto.kkcommon.pop.BasePopup;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.GsonUtils;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.room.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BadgeDetailPopup extends BasePopup {

    private static final String TAG = BadgeDetailPopup.class.getSimpleName();
    private Context context;
    private Handler handler;
    private View contentView;
    private ImageView iconView;
    private TextView nameView;
    private TextView descView;
    private TextView timeView;
    private TextView rankView;
    private View backView;
    private View progressView;
    private TextView progressTotalView;
    private ProgressBar progressBar;
    private TextView progressValueView;
    private View progressValueBgView;
    private Button wearButton;
    /**
     * Ordinal suffixes in the order formatRank indexes them (0 is "st", 1 is "nd", 2 is "rd", 3 is
     * "th"). They are filled in initViews, which the constructor runs before any rank can be
     * formatted.
     */
    private String[] tail;
    private LoadingDialog mDialog;

    public BadgeDetailPopup(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.kk_activity_badge_wall_details, null));
        this.context = context;
        contentView = getContentView();
        // Clipping is turned off so the popup's content is not held inside the screen bounds.
        setClippingEnabled(false);
        initViews();
    }

    private void showLoading() {
        // The loading dialog is created on first use and reused afterwards. It is shown only if it
        // is not already visible, so repeated taps never stack dialogs.
        NullSafe.runIfNull(mDialog, () -> mDialog = AppUtil.createLoadingDialog(context, context.getString(R.string.kk_loading)));
        NullSafe.ifPresent(mDialog, dialog -> {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        });
    }

    private void dismissLoading() {
        NullSafe.ifPresent(mDialog, dialog -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
    }

    /**
     * A value of 0 means the badge never expires and gets the permanent label. Any other value is
     * read as epoch milliseconds and shown as year.month.day in the default time zone, using a
     * fresh formatter on each call.
     */
    public static String formatExpire(Long time) {
        String stringBuilder;
        if(time == 0){
            stringBuilder =  ResourceUtil.getString(R.string.kk_Permanent);
        }else {
            SimpleDateFormat df2 = new SimpleDateFormat("yyyy.MM.dd");
            stringBuilder =  df2.format(new Date(time));
        }
        return stringBuilder;
    }

    /**
     * Returns "0" for zero or negative ranks. Otherwise the last two digits 11 to 13 force "th"
     * before the last digit is checked. For example, 1 gives "1st", 22 gives "22nd", 23 gives
     * "23rd", 112 gives "112th" and 104 gives "104th".
     */
    private String formatRank(long rank) {
        String tail;
        if (rank <= 0) {
            return "0";
        }
        long lastNum = rank % 10;
        long lastTwoNum = rank % 100;
        // 11, 12 and 13 take the "th" suffix
        if (lastTwoNum >= 11 && lastTwoNum <= 13) {
            tail = this.tail[3];
        } else if (lastNum == 1) {
            tail = this.tail[0];
        } else if (lastNum == 2) {
            tail = this.tail[1];
        } else if (lastNum == 3) {
            tail = this.tail[2];
        } else {
            tail = this.tail[3];
        }
        return rank + tail;
    }

    private void initViews() {
        tail = new String[]{"st", "nd", "rd", "th"};
        // Bound to the main looper so runOnMainThread can hand off work from background callbacks.
        handler = new Handler(Looper.getMainLooper());
        iconView = contentView.findViewById(R.id.kk_bw_details_icon);
        nameView = contentView.findViewById(R.id.kk_bw_details_name);
        descView = contentView.findViewById(R.id.kk_bw_details_desc);
        timeView = contentView.findViewById(R.id.kk_bw_details_time);
        rankView = contentView.findViewById(R.id.kk_bw_details_rank);
        backView = contentView.findViewById(R.id.kk_bw_details_back);
        wearButton = contentView.findViewById(R.id.kk_bw_details_isWear);
        backView.setOnClickListener(v -> dismiss());
        // The XML params are replaced with new wrap-content params, so the only thing placing the
        // back button is a top margin equal to AppEnvironment.fixedWidth.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppEnvironment.fixedWidth, 0, 0);
        backView.setLayoutParams(layoutParams);
        // A tap anywhere on the root view closes the popup, just like the back button.
        contentView.findViewById(R.id.kk_badge_details_rootview).setOnClickListener(v -> dismiss());

        progressView = contentView.findViewById(R.id.kk_bw_details_progress_view);
        progressValueView = contentView.findViewById(R.id.kk_bw_details_progress_value);
        progressValueBgView = contentView.findViewById(R.id.kk_bw_details_progress_value_bg);
        progressBar = contentView.findViewById(R.id.kk_bw_details_progress_bar);
        progressTotalView = contentView.findViewById(R.id.kk_bw_details_progress_total);
        blurView = contentView.findViewById(R.id.kk_bw_details_blur);
    }

    /**
     * A null item is ignored. The request sends 0 when the badge is currently worn (isWear == 1)
     * and 1 in every other case. Both callbacks dismiss the loading dialog before doing anything
     * else.
     */
    private void toggleWear(CustomMedalList item, long userId) {
        if (NullSafe.isNull(item)) {
            return;
        }
        showLoading();
        KkApiClient.getInstance().updateRoomMode(item.medalId, item.isWear == 1 ? 0 : 1, new ResponseCallback<BaseResponse>() {
            @Override
            public void onError(long code, String msg) {
                dismissLoading();
                AppUtil.showToastMessage(msg);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                dismissLoading();
                // The owner is told to refresh before this popup rebinds.
                NullSafe.ifPresent(refreshCallback, Action::run);
                // The original item is left unchanged. A new CustomMedalList with the flipped flag
                // is bound instead. For example, isWear 1 becomes 0, the button switches to the
                // wear label, and the next tap sends 1.
                int currentWearState = item.isWear == 1 ? 0 : 1;
                bindBadge(new CustomMedalList(item.medalId, item.icon, item.name, item.desc, item.isGet, currentWearState,
                        item.expire, item.currentValue, item.totalValue, item.getTime, item.getRank), userId);
            }
        });
    }

    /**
     * Runs the work inline when already on the main thread, and otherwise posts it to the
     * main-looper handler.
     */
    private void runOnMainThread(Runnable runnable) {
        if (AppUtil.isMainThread()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public void release() {
        dismissLoading();
        NullSafe.ifPresent(handler, h -> {
            h.removeCallbacksAndMessages(null);
            // Clearing the field also makes later release calls skip this block.
            handler = null;
        });
    }

    public void showBadge(CustomMedalList item) {
        // Binds using the logged-in user's id, so the wear button can appear for any badge that
        // has been earned.
        bindBadge(item, CommonSetting.getInstance().getUserId());
    }

    public void bindBadge(CustomMedalList item, long userId) {
        runOnMainThread(() -> {
            MedalIconBean icon = GsonUtils.fromJson(item.icon, MedalIconBean.class);
            // An earned badge (isGet == 1) shows its full-colour large icon. An unearned badge
            // shows the dark variant.
            String url = item.isGet == 1 ? icon.phone_large : icon.dark_phone_large;
            ImageLoader.with(context).load(url).into(iconView);

            nameView.setText(item.name);
            descView.setText(item.desc);

            // The rank row appears only for an earned badge with a positive rank, but its text is
            // set in every case.
            rankView.setVisibility(item.isGet == 1 && item.getRank > 0 ? View.VISIBLE : View.GONE);
            rankView.setText(ResourceUtil.formatString(R.string.kk_badge_details_rank, formatRank(item.getRank), formatExpire(item.getTime)));

            // The wear button appears only for an earned badge on the logged-in user's own badge
            // list.
            wearButton.setVisibility(item.isGet == 1 && userId == CommonSetting.getInstance().getUserId() ? View.VISIBLE : View.GONE);
            timeView.setVisibility(item.isGet == 1 ? View.VISIBLE : View.GONE);
            timeView.setText(context.getString(R.string.kk_Expiration_date_, formatExpire(item.expire)));

            wearButton.setText(ResourceUtil.getString(item.isWear == 1 ? R.string.kk_prop_medal_wear_cancel : R.string.kk_prop_medal_wear));
            // The listener is set again on every bind so that it captures the item currently
            // shown, including the flipped copy made after a toggle.
            wearButton.setOnClickListener(v -> toggleWear(item, userId));

            // Progress shows only for partial completion. For example, 3 of 10 is shown, while 0
            // of 10 and 10 of 10 both hide the row.
            if (item.currentValue != 0 && item.currentValue < item.totalValue) {
                progressView.setVisibility(View.VISIBLE);
                progressTotalView.setText(String.valueOf(item.totalValue));
                progressValueView.setText(String.valueOf(item.currentValue));
                progressBar.setMax(item.totalValue);
                progressBar.setProgress(item.currentValue);
            } else {
                progressView.setVisibility(View.GONE);
            }
        });

        if(progressView.getVisibility() != View.GONE) {
            // Posted so the bar has been laid out and its width is known. With width 300 and max
            // 10 there are 30 px per unit, so progress 3 places the value bubble 90 px from the
            // left.
            progressView.post(() -> {
                final double current = progressBar.getWidth() * 1.0D / progressBar.getMax();
                int leftMargin = (int) Math.round(current * progressBar.getProgress());
                Logger.logVerbose(TAG, "current * mProgressBar.getProgress() == " + (current * progressBar.getProgress()));

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) progressValueBgView.getLayoutParams();
                // Offsets below 5 px snap to 0 so the bubble sits flush with the start of the bar.
                layoutParams.leftMargin = leftMargin < 5 ? 0 : leftMargin;
                Logger.logVerbose(TAG, "leftMargin == " + layoutParams.leftMargin);

                progressValueBgView.setLayoutParams(layoutParams);
            });
        }
    }

    /** 刷新界面回调 */
    private Action refreshCallback;

    /**
     * The callback runs after each successful wear toggle.
     */
    public void setRefreshCallback(Action refreshCallback) {
        this.refreshCallback = refreshCallback;
    }

    private ImageView blurView;

}
