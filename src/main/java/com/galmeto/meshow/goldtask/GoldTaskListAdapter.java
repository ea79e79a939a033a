/*
 * Renders the gold task list on top of SignInAdapter. It supplies the header and task row layouts,
 * uses the popup style for sign-in days, and keeps the list and title backgrounds transparent.
 * bindTask maps each task onto a row: label becomes the text, rank becomes the "+" gold amount,
 * sequenceId picks the icon, and priority picks the button text, color and background. A button
 * click either opens the H5 lottery page for one id or is passed to actionListener as a claim or a
 * go action.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.struct.SortableItem;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 金币任务列表适配器
 * <p>
 * 负责任务项的显示、按任务状态区分按钮样式以及任务点击处理
 */
public class GoldTaskListAdapter extends SignInAdapter {


    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public GoldTaskListAdapter(Context context) {
        super(context);
    }

    /**
     * 创建签到天适配器
     *
     * @return 签到天适配器实例
     */
    @Override
    protected SignInDayAdapter createDayAdapter() {
        // Sign-in days in this list use the popup styling rather than the activity styling.
        return new GoldTaskPopStyle(context);
    }

    /**
     * 创建头部视图
     *
     * @param parent 父容器
     * @return 头部视图
     */
    @Override
    protected View createHeaderView(ViewGroup parent) {
        // Inflated with attachToRoot false, so the RecyclerView attaches the row itself.
        return LayoutInflater.from(context).inflate(R.layout.kk_task_pop_sign_in_item, parent, false);
    }

    /**
     * 创建任务项视图的布局
     *
     * @param parent 父容器
     * @return 任务项视图
     */
    @Override
    protected View createTaskView(ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.kk_task_pop_recycler_item, parent, false);
    }

    /**
     * 绑定任务数据到ViewHolder
     *
     * @param holder ViewHolder
     * @param position 任务项位置
     */
    @Override
    public void bindTask(TaskItemViewHolder holder, int position) {
        // 初始化值文本
        holder.contentText.setText("");
        // Rows are reused, so every field is reset to the default "take" look first. A null list
        // or null task returns right after this reset.
        holder.goldText.setText("");
        holder.takeButton.setText(context.getString(R.string.kk_take));
        holder.takeButton.setTextColor(ContextCompat.getColor(context, R.color.kk_ffffff));
        holder.takeButton.setBackgroundResource(R.drawable.kk_button_circle_solid_30);

        if (tasks == null) {
            return;
        }

        SortableItem task = tasks.get(position);
        if (task == null) {
            return;
        }

        // 设置任务描述
        if (!TextUtils.isEmpty(task.label)) {
            holder.contentText.setText(task.label);
        }

        // 设置奖励金币数量
        holder.goldText.setText("+" + task.rank);

        // 设置图标
        if (task.sequenceId == 10000029L) {
            // Only id 10000029 gets the lucky icon; every other id gets the star.
            holder.iconView.setBackgroundResource(R.drawable.kk_gold_icon_task_lucky);
        } else {
            holder.iconView.setBackgroundResource(R.drawable.kk_gold_icon_task_star);
        }

        // 根据优先级设置按钮样式
        if (task.priority == 1) {
            // 可领取状态
            holder.takeButton.setText(context.getString(R.string.kk_take));
            // Priority 1 repeats the reset look. Any priority other than 0, 1, 2 or 4 also keeps
            // the reset look.
            holder.takeButton.setBackgroundResource(R.drawable.kk_button_circle_solid_30);
            holder.takeButton.setTextColor(ContextCompat.getColor(context, R.color.kk_ffffff));
        } else if (task.priority == 0) {
            // 未完成状态
            if (task.sequenceId == 10000031L ||
                task.sequenceId == 10000023L) {
                // Facebook 和应用商店任务
                holder.takeButton.setText(context.getString(R.string.task_go_todo));
                // For priority 0, ids 10000031 and 10000023 get their own text and background;
                // other unfinished tasks share the plainer outlined style. Both use the pink text
                // color.
                holder.takeButton.setBackgroundResource(R.drawable.kk_button_circle_frame_30);
                holder.takeButton.setTextColor(ContextCompat.getColor(context, R.color.kk_df2a8b));
            } else {
                // 其他任务
                holder.takeButton.setText(context.getString(R.string.task_todo));
                holder.takeButton.setBackgroundResource(R.drawable.kk_button_circle_frame_30_normal);
                holder.takeButton.setTextColor(ContextCompat.getColor(context, R.color.kk_df2a8b));
            }
        } else if (task.priority == 2 ||
                   task.priority == 4) {
            // 已领取状态
            holder.takeButton.setText(context.getString(R.string.task_already_get_money));
            // Priorities 2 and 4 share the greyed "already got" look.
            holder.takeButton.setBackgroundResource(R.drawable.kk_button_circle_frame_30_disable);
            holder.takeButton.setTextColor(ContextCompat.getColor(context, R.color.kk_9b9db1));
        }

        // 设置按钮点击事件
        holder.takeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The task is captured at bind time, but its id and priority are read when the
                // click happens.
                long sequenceId = task.sequenceId;
                // Id 10000029 opens the lottery H5 page whatever its priority, after passing "634"
                // to onResetPk.
                if (sequenceId == 10000029L) {
                    // 幸运抽奖（跳转到 H5）
                    CommonSetting.getInstance().onResetPk("634");
                    RoomTextUtil.openH5Page(context, context.getString(R.string.kk_task_lottery_h5_title), ServerUrl.GOLD_TASK_LOTTER.getUrl());
                } else {
                    int priority = task.priority;
                    // Priority 1 claims through actionListener. Priority 0 asks it to go only for
                    // the six listed ids, so other unfinished tasks ignore the click. Any other
                    // priority does nothing on click.
                    if (priority == 1) {
                        // 领取任务奖励
                        if (actionListener != null) {
                            actionListener.onTaskClaim(sequenceId);
                        }
                    } else if (priority == 0) {
                        // 跳转到任务页面
                        if (sequenceId == 10000031L ||
                            sequenceId == 10000023L ||
                            sequenceId == 10000025L ||
                            sequenceId == 10000026L ||
                            sequenceId == 10000024L ||
                            sequenceId == 10000022L) {
                            if (actionListener != null) {
                                actionListener.onTaskGo(task.sequenceId);
                            }
                        }
                    }
                }
                // The tracing exit hook pairs with the enter hook at the top of onClick.
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * 设置RecyclerView样式
     *
     * @param recyclerView RecyclerView实例
     */
    @Override
    protected void setupRecyclerView(RecyclerView recyclerView) {
        if (recyclerView != null) {
            // 设置透明背景
            recyclerView.setBackgroundResource(R.color.transparent);
        }
    }

    /**
     * 获取列表背景颜色
     *
     * @return 背景色
     */
    @Override
    protected int getBackgroundColor() {
        return ContextCompat.getColor(context, R.color.transparent);
    }

    /**
     * 设置标题样式
     *
     * @param titleText 标题TextView
     */
    @Override
    protected void styleTitle(TextView titleText) {
        if (titleText != null) {
            // 设置透明背景
            titleText.setBackgroundResource(R.color.transparent);
        }
    }

    /**
     * 设置副标题样式
     *
     * @param subtitleText 副标题TextView
     */
    @Override
    protected void styleSubtitle(TextView subtitleText) {
        if (subtitleText != null) {
            // 设置文字颜色
            subtitleText.setTextColor(ContextCompat.getColor(context, R.color.kk_f3f5f9));
        }
    }

    /**
     * 是否有头部视图
     *
     * @return true 表示有头部视图
     */
    @Override
    protected boolean hasHeaderRow() {
        // Always true, so this list is built with a header row.
        return true;
    }
}
