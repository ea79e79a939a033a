/*
 * Shows a daily task progress widget made of a head image, a progress bar and a label, all
 * inflated from one layout. setData reads the star level and income figures from a task info bean.
 * From those it picks a head drawable and a bar drawable for the level, writes the level into the
 * label, and sets the bar to the share of the upgrade target reached.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.struct.ActorDailyTaskInfoBean;

import java.util.Locale;

/**
 * 主播每日任务进度条
 */
public class ActorDailyProgressbarBar extends RelativeLayout {

    private Context context;

    private TextView progressText;
    private ProgressBar progressBar;
    private ImageView headView;

    public ActorDailyProgressbarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ActorDailyProgressbarBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    /**
     * Levels 1 through 5 map to their own head image; 0, negatives and anything above 5 fall back
     * to the pop00 image.
     */
    private int getHeadResId(ActorDailyTaskInfoBean taskInfo) {
        int resId;
        switch (taskInfo.starLevel) {
            case 1:
                resId = R.drawable.kk_meshow_vert_top_daily_pop01;
                break;
            case 2:
                resId = R.drawable.kk_meshow_vert_top_daily_pop02;
                break;
            case 3:
                resId = R.drawable.kk_meshow_vert_top_daily_pop03;
                break;
            case 4:
                resId = R.drawable.kk_meshow_vert_top_daily_pop04;
                break;
            case 5:
                resId = R.drawable.kk_meshow_vert_top_daily_pop05;
                break;
            default:
                resId = R.drawable.kk_meshow_vert_top_daily_pop00;
        }
        return resId;
    }

    /**
     * 背景资源获取
     * */
    private Drawable getProgressDrawable(int star){
        // Uses the same level mapping as the head image: only 1 to 5 get their own bar drawable,
        // and every other value gets progress0.
        int resId;
        switch (star) {
            case 1:
                resId = R.drawable.kk_room_actor_daily_progress1;
                break;
            case 2:
                resId = R.drawable.kk_room_actor_daily_progress2;
                break;
            case 3:
                resId = R.drawable.kk_room_actor_daily_progress3;
                break;
            case 4:
                resId = R.drawable.kk_room_actor_daily_progress4;
                break;
            case 5:
                resId = R.drawable.kk_room_actor_daily_progress5;
                break;
            default:
                resId = R.drawable.kk_room_actor_daily_progress0;
        }
        return context.getResources().getDrawable(resId);
    }


    private void initView() {
        // Because the layout is attached to this view, the returned view is the widget itself, so
        // the lookups below search its new children.
        View view = LayoutInflater.from(context).inflate(R.layout.kk_progress_actor_daily, this, true);
        headView = view.findViewById(R.id.actor_daily_img);

        progressBar = view.findViewById(R.id.actor_daily_progress);
        // A maximum of 100 lets callers pass a whole percentage directly.
        progressBar.setMax(100);
        progressText = view.findViewById(R.id.actor_daily_progress_tv);

    }

    private void setHead(@DrawableRes int resId) {
        headView.setImageResource(resId);
    }

    private void setProgress(int progress) {
        // Values above 100 are dropped rather than clamped, so the bar keeps its previous value; a
        // computed 150 leaves it wherever it was.
        if (progress > 100) {
            return;
        }
        progressBar.setProgress(progress);
    }

    private void setProgressBarDrawable(Drawable drawable){
        progressBar.setProgressDrawable(drawable);
    }

    public void setData(@NonNull ActorDailyTaskInfoBean taskInfo) {
        progressText.setText(String.format(Locale.US, context.getString(R.string.kk_actor_daily_tv), taskInfo.starLevel + ""));
        setHead(getHeadResId(taskInfo));
        setProgressBarDrawable(getProgressDrawable(taskInfo.starLevel));
        // Below level 5 the bar shows income against the target; from level 5 up it is always
        // full.
        if (taskInfo.starLevel < 5) {
            // A zero target skips the update entirely, leaving the previous value.
            if (taskInfo.upgradeNeedIncome != 0) {
                // The 100L literal keeps the product out of int arithmetic. For income 45 and
                // target 120, 4500 / 120 gives 37 percent.
                setProgress((int) (taskInfo.currentIncome * 100L / taskInfo.upgradeNeedIncome));
            }
        } else {
            setProgress(100);
        }
    }
}
