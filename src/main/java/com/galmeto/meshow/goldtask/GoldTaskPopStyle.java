package com.galmeto.meshow.goldtask;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.galmeto.meshow.room.R;

/**
 * 金币任务弹窗样式适配器
 * <p>
 * 提供签到天 UI 在弹窗中使用的背景、图标和文字颜色资源
 */
public class GoldTaskPopStyle extends SignInDayAdapter {

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public GoldTaskPopStyle(Context context) {
        // Day-cell resources for the pop-up. It mirrors GoldTaskActivityStyle with drawables and
        // colours for the pop-up.
        super(context);
    }

    /**
     * 获取顶部视图背景
     *
     * @return 背景资源
     */
    @Override
    protected int getTopViewBg() {
        return R.drawable.kk_bg_pop_top_half_circle_solid_disable;
    }

    /**
     * 获取图标资源
     *
     * @return 图标资源
     */
    @Override
    protected int getIconRes() {
        return R.drawable.kk_pop_gold_icon_disable;
    }

    /**
     * 获取必得标签的背景
     *
     * @return 背景资源
     */
    @Override
    protected int getMustGetBg() {
        return R.drawable.kk_button_circle_solid_49_bcc0ca_normal;
    }

    /**
     * 获取选中状态的文字颜色
     *
     * @return 文字颜色值
     */
    @Override
    protected int getCheckedTextColor() {
        // The checked day text uses the light f3f5f9 colour, which GoldTaskListAdapter also uses
        // for the subtitle.
        return ContextCompat.getColor(context, R.color.kk_f3f5f9);
    }

    /**
     * 获取底部背景资源
     *
     * @param canSignIn 是否可签到
     * @param claimed 是否已领取
     * @return 背景资源ID
     */
    @Override
    protected int getBottomBgRes(boolean canSignIn, boolean claimed) {
        // Only a day that can be signed and is not yet claimed gets the framed background. Every
        // other combination, claimed days included, uses the disabled solid background that the
        // top view also uses.
        int bgRes = R.drawable.kk_bg_pop_top_half_circle_solid_disable;

        if (canSignIn && !claimed) {
            // 可签到但未领取：显示选中背景
            bgRes = R.drawable.kk_bg_pop_top_half_circle_frame_nomal;
        }

        return bgRes;
    }
}
