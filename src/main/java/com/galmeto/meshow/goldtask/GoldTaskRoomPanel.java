package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.meshow.room.R;

/**
 * 金币任务展示页面
 * <p>
 * 使用金币任务列表适配器，并设置白色背景
 */
public class GoldTaskRoomPanel extends SignInPage {

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param parentView 父容器视图
     */
    public GoldTaskRoomPanel(Context context, View parentView) {
        // A SignInPage that fills its list with GoldTaskListAdapter and uses a white body.
        super(context, parentView);
    }

    /**
     * 创建适配器
     *
     * @return 任务列表适配器
     */
    @Override
    protected SignInAdapter createAdapter() {
        return new GoldTaskListAdapter(context);
    }

    /**
     * 设置容器背景样式
     *
     * @param container 容器视图
     */
    @Override
    protected void setBodyLayout(RelativeLayout container) {
        // A null container leaves the background unchanged.
        if (container != null) {
            container.setBackgroundResource(R.color.kk_ffffff);
        }
    }
}
