/*
 * Shows a full-screen popup with a host's daily star task: the star level icon and text, income
 * progress toward the next star or, at level 5, toward a red-packet award, and a gift button. The
 * popup host reads size, focus, background and animation from the PopupContent getters, then calls
 * getView. getView inflates the layout, binds the views and draws the stored task bean through
 * updateData. updateData can be called again later with a new bean to redraw the same views, but
 * only after getView, since it writes to views bound there. Close and send actions go to the
 * ActorDailyTaskListener.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.struct.ActorDailyTaskInfoBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;

import java.util.Locale;

public class ActorDailyTaskPop implements PopupContent {

    private View rootView;

    private ImageView starIcon;
    private TextView starDesc;

    private ProgressBar updateProgress;
    private TextView updateProgressText;

    private ProgressBar redPkgProgress;
    private TextView redPkgProgressText;
    private TextView redPkgProgressTotal;
    private View progressLayout2;

    private TextView eventText;

    private LinearLayout updateLayout, updateLayout2;
    private LinearLayout finishLayout;

    private Button sendButton;

    /**
     * Chooses the send button label; it is set once in the constructor, so later redraws keep the
     * first value.
     */
    private boolean giftRecorded;

    private Context context;

    /**
     * The bean last drawn; updateData keeps it when passed null, so a null call redraws the
     * previous data.
     */
    private ActorDailyTaskInfoBean taskInfo;

    private ActorDailyTaskListener listener;

    public ActorDailyTaskPop(Context context, ActorDailyTaskInfoBean taskInfo, boolean giftRecorded,
                             ActorDailyTaskListener listener) {
        this.context = context;
        this.taskInfo = taskInfo;
        this.giftRecorded = giftRecorded;
        this.listener = listener;
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    @Override
    public int getXOffset() {
        return 0;
    }

    @Override
    public int getYOffset() {
        return 0;
    }

    /**
     * Width and height match the whole screen, so together with the transparent background the
     * popup covers everything behind it.
     */
    @Override
    public int getWidth() {
        return AppEnvironment.screenWidth;
    }

    @Override
    public int getHeight() {
        return AppEnvironment.screenHeight;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(R.color.transparent);
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupShareAnimation;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView() {
        Logger.logDebug("ActorDailyTaskPop", "getView init");
        // Inflated with a null parent, so the layout root's params are not resolved against any
        // parent; the lint warning for this is suppressed above.
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_actor_daily_task_pop, null);
        rootView.setFocusable(true);
        Logger.logDebug("ActorDailyTaskPop", "inflate ok");
        bindViews();
        // Draws the bean given to the constructor; bindViews must run first because updateData
        // writes to the fields it sets.
        updateData(taskInfo);
        return rootView;
    }

    /**
     * Maps a star level to its icon: levels 1 to 5 each have their own, and any other value, such
     * as 0 or 6, gets the level-0 icon.
     */
    private int iconForLevel(int level) {
        switch (level) {
            case 1:
                return R.drawable.kk_meshow_vert_top_daily_pop01;
            case 2:
                return R.drawable.kk_meshow_vert_top_daily_pop02;
            case 3:
                return R.drawable.kk_meshow_vert_top_daily_pop03;
            case 4:
                return R.drawable.kk_meshow_vert_top_daily_pop04;
            case 5:
                return R.drawable.kk_meshow_vert_top_daily_pop05;
            default:
                return R.drawable.kk_meshow_vert_top_daily_pop00;
        }
    }

    private void bindViews() {
        starIcon = rootView.findViewById(R.id.daily_star_icon);
        starDesc = rootView.findViewById(R.id.daily_star_des);

        updateProgress = rootView.findViewById(R.id.update_progress);
        // Both bars use a 0 to 100 scale, matching the percent computed in updateData.
        updateProgress.setMax(100);
        redPkgProgress = rootView.findViewById(R.id.red_pkg_progress);
        redPkgProgress.setMax(100);
        updateProgressText = rootView.findViewById(R.id.update_progress_text);
        redPkgProgressText = rootView.findViewById(R.id.red_pkg_progress_text);
        eventText = rootView.findViewById(R.id.actor_daily_event);
        redPkgProgressTotal = rootView.findViewById(R.id.red_pkg_progress_total);


        updateLayout = rootView.findViewById(R.id.update_pgs_layout);
        updateLayout2 = rootView.findViewById(R.id.update_pgs2_layout);
        progressLayout2 = rootView.findViewById(R.id.progress_layout_2);
        finishLayout = rootView.findViewById(R.id.finish_ly);

        sendButton = rootView.findViewById(R.id.actor_daily_pop_send_btn);

        ImageView closeImage = rootView.findViewById(R.id.close_icon);
        // The close icon is looked up with a null check, so a layout without it still binds.
        if (closeImage != null) {
            closeImage.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onClose();
                }
            });
        }

        // Tapping the event text only reports a page event; it neither closes the popup nor calls
        // the listener.
        eventText.setOnClickListener(view -> {
            EventReporter.reportPageEvent("actor_daily_task_page", "event_info");
        });

        // A click on the root container also calls onClose, the same as the close icon.
        rootView.findViewById(R.id.actor_daily_task_pop_root).setOnClickListener(view -> {
            if (listener != null) {
                listener.onClose();
            }
        });
    }

    /**
     * Redraws all bound views from a task bean. A null argument, or one equal to the stored bean,
     * keeps the stored one; otherwise the new bean replaces it before drawing. Exactly one of
     * three states is drawn: finished, level 5, or below level 5.
     */
    public void updateData(ActorDailyTaskInfoBean taskInfo) {
        if (taskInfo != null && !this.taskInfo.equals(taskInfo)) {
            this.taskInfo = taskInfo;
        }

        starIcon.setImageDrawable(context.getResources().getDrawable(iconForLevel(this.taskInfo.starLevel)));
        starDesc.setText(String.format(Locale.US, context.getString(R.string.daily_star_des), this.taskInfo.starLevel + ""));

        String updateString;
        // An isFinish of 1 shows only the finish layout; the bars and their texts are left as they
        // were.
        if (this.taskInfo.isFinish == 1) {  // 完成
            finishLayout.setVisibility(View.VISIBLE);
            updateLayout.setVisibility(View.GONE);
            updateLayout2.setVisibility(View.GONE);
        } else if (this.taskInfo.starLevel == 5) {
            updateLayout.setVisibility(View.GONE);
            updateLayout2.setVisibility(View.VISIBLE);
            progressLayout2.setVisibility(View.VISIBLE);
            updateString = AppUtil.formatNumber(this.taskInfo.additionalIncome) + "/" + AppUtil.formatNumber(this.taskInfo.awardNeedIncome);
            redPkgProgressText.setText(updateString);
            // Multiplying by 100L before dividing keeps the fraction and does the math in long;
            // for example 300 of 1200 gives 30000 / 1200 = 25 percent.
            updateProgress.setProgress((int) (this.taskInfo.additionalIncome * 100L / this.taskInfo.awardNeedIncome));

            updateString = AppUtil.formatNumber(this.taskInfo.currentRedEnvelopeCount) + "/" + AppUtil.formatNumber(this.taskInfo.maxRedEnvelopeCount);
            redPkgProgressTotal.setText(updateString);
            redPkgProgress.setProgress((int) (this.taskInfo.additionalIncome * 100L / this.taskInfo.awardNeedIncome));
        } else {
            // Below level 5, the bar shows progress toward the next star; a need of 0 leaves it.
            updateLayout.setVisibility(View.VISIBLE);
            updateLayout2.setVisibility(View.VISIBLE);
            progressLayout2.setVisibility(View.GONE);
            updateString = AppUtil.formatNumber(this.taskInfo.currentIncome) + "/" + AppUtil.formatNumber(this.taskInfo.upgradeNeedIncome);
            updateProgressText.setText(updateString);
            if (this.taskInfo.upgradeNeedIncome != 0) {
                updateProgress.setProgress((int) (this.taskInfo.currentIncome * 100L / this.taskInfo.upgradeNeedIncome));
            }
        }

        // The label comes from giftRecorded, and the click listener is set anew on each call,
        // replacing the earlier one rather than adding another.
        sendButton.setText(giftRecorded ? context.getString(R.string.kk_check_gift_record) : context.getString(R.string.kk_send_gift));
        sendButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onSendGift();
                // The report is sent only when a listener exists, after it has handled the tap.
                EventReporter.reportPageEvent("actor_daily_task_page", "send_gift");
            }
        });
    }

    /**
     * Nothing is freed here; the views and the listener stay referenced until this object itself
     * is dropped.
     */
    @Override
    public void release() {

    }

    /**
     * Callbacks for the popup's two actions. This class has no dismiss call of its own, so closing
     * is left to onClose.
     */
    public interface ActorDailyTaskListener {
        void onClose();

        void onSendGift();
    }
}
