/*
 * Drives a vertical list whose optional first row is a sign-in header and whose other rows are
 * gold tasks. Subclasses supply the layouts, the nested day adapter and the colours. setData
 * copies the tasks and keeps the SignInInfo. onBindViewHolder sends the header row to bindHeader,
 * which builds a fresh SignInDayAdapter on each bind and hands it that same SignInInfo, and sends
 * task rows to bindTask with the position shifted past the header. Task claim and go clicks reach
 * the TaskActionListener, while sign-in clicks from the header button and day cells reach the
 * OnTaskDayClickListener.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.struct.SignInInfo;
import com.galmeto.kkcommon.struct.SortableItem;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class SignInAdapter extends RecyclerView.Adapter {
    protected Context context;
    /**
     * Replaced on every header bind, so it refers to the day adapter attached most recently;
     * updateTaskStatus uses it to push reward changes into the visible day grid.
     */
    private SignInDayAdapter dayAdapter;
    private GridLayoutManager layoutManager;
    /**
     * Created once per adapter instance and added only to the day list bound first; later binds
     * skip both the creation and addItemDecoration, so the same list does not collect repeated
     * decorations.
     */
    private RecyclerView.ItemDecoration itemDecoration;
    /**
     * Owned list filled by setData; sorting it never reorders the caller's list, though the
     * SortableItem objects are shared and updateTaskStatus overwrites their priority.
     */
    protected List<SortableItem> tasks;
    /**
     * Kept from the last setData; SignInDayAdapter.updateRewardStatus may overwrite its state
     * field, and the header button reflects that on its next bind.
     */
    private SignInInfo signInInfo;
    private OnTaskDayClickListener takeListener;
    protected SignInPage.TaskActionListener actionListener;

    public SignInAdapter(Context context) {
        this.context = context;
    }

    /**
     * Runs whenever the header row is bound again, including after every notifyDataSetChanged, and
     * rebuilds the day grid's animator, layout manager and adapter each time.
     */
    private void bindHeader(HeaderViewHolder holder, int position) {
        styleTitle(holder.continueText);
        styleSubtitle(holder.continueText);

        setupRecyclerView(holder.dayList);
        holder.dayList.setItemAnimator(new DefaultItemAnimator());

        // Five columns, so ten day rewards lay out as two rows of five.
        layoutManager = new GridLayoutManager(context, 5);
        holder.dayList.setLayoutManager(layoutManager);

        if (itemDecoration == null) {
            itemDecoration = new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view,
                                           RecyclerView parent, RecyclerView.State state) {
                    // Every day cell gets a 15 dp gap above it, converted to pixels for the
                    // current screen density.
                    outRect.top = AppUtil.dpToPx(15.0F);
                }

                @Override
                public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                    // Item decorations draw before the child views, so this fills the list area
                    // behind the cells with the subclass colour, read anew on each draw.
                    c.drawColor(getBackgroundColor());
                }
            };
            holder.dayList.addItemDecoration(itemDecoration);
        }

        // Every header bind discards the previous day adapter together with its listeners; the
        // listeners are re-applied from takeListener right after.
        dayAdapter = createDayAdapter();
        if (takeListener != null) {
            dayAdapter.setTakeListener(takeListener);
            // Unsigned-day clicks are routed to the same onTaskDayClick as reward-take clicks, so
            // both day-cell paths end in one listener method.
            dayAdapter.setDayClickListener(takeListener::onTaskDayClick);
        }

        holder.dayList.setAdapter(dayAdapter);

        // Without a SignInInfo the day adapter receives no data, so the grid stays empty and the
        // take button gets no click handler.
        if (signInInfo != null) {
            ArrayList<Integer> days = signInInfo.dayRewards;
            int continueDays = signInInfo.continuousDays;

            if (holder.continueText != null) {
                // Falls back to 10 as the total when dayRewards is null; for example,
                // continuousDays 3 with seven rewards fills the string with "3" and "7".
                String count = String.valueOf(days == null ? 10 : days.size());
                holder.continueText.setText(context.getString(R.string.kk_task_continue_sign_in,
                        String.valueOf(continueDays), count));
            }

            if (dayAdapter != null) {
                dayAdapter.setSignInInfo(signInInfo);
            }

            // States 0 and 1 give the active take style and 2 or 4 the taken style; any other
            // state leaves the text and style the button already had.
            switch (signInInfo.state) {
                case 0:
                case 1:
                    holder.takeButton.setText(context.getString(R.string.kk_take_sign_in));
                    holder.takeButton.setBackgroundResource(R.drawable.kk_button_circle_solid_30);
                    holder.takeButton.setTextColor(ContextCompat.getColor(context, R.color.kk_ffffff));
                    break;
                case 2:
                case 4:
                    holder.takeButton.setText(context.getString(R.string.task_already_get_money));
                    holder.takeButton.setBackgroundResource(R.drawable.kk_button_circle_frame_30_disable);
                    holder.takeButton.setTextColor(ContextCompat.getColor(context, R.color.kk_9b9db1));
                    break;
            }

            holder.takeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The state is read when the button is clicked, not when it is bound, so a
                    // change made by updateRewardStatus after binding still decides whether taskId
                    // and currentDay are passed on.
                    if (signInInfo != null && (signInInfo.state == 1 || signInInfo.state == 0)) {
                        if (takeListener != null) {
                            takeListener.onTaskDayClick(signInInfo.taskId, signInInfo.currentDay);
                        }
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
    }

    /**
     * With no header row the count is one more than the task count, so four tasks give five rows
     * and a null list still gives the header alone; when hasHeaderRow() is true only tasks are
     * counted.
     */
    @Override
    public int getItemCount() {
        if (hasHeaderRow()) {
            return tasks == null ? 0 : tasks.size();
        } else {
            return tasks == null ? 1 : 1 + tasks.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header (type 0) only while hasHeaderRow() is false; every other
        // position is a task row of type 1, matching the two cases handled in onCreateViewHolder.
        if (position == 0 && !hasHeaderRow()) {
            return 0;
        }
        return 1;
    }

    /**
     * Takes an index into tasks that onBindViewHolder has already adjusted for the header.
     */
    public void bindTask(TaskItemViewHolder holder, int position) {
        // Recycled holders keep text and style from earlier rows, so the row is reset to the take
        // style before this task's data is applied.
        holder.contentText.setText("");
        holder.goldText.setText("");
        holder.takeButton.setText(context.getString(R.string.kk_take));
        holder.takeButton.setTextColor(ContextCompat.getColor(context, R.color.kk_ffffff));
        holder.takeButton.setBackgroundResource(R.drawable.kk_button_circle_solid_30);

        // A null list or null entry leaves the row in the reset state, and no new click listener
        // is set for it.
        if (tasks == null) return;
        SortableItem task = tasks.get(position);
        if (task == null) return;

        if (!TextUtils.isEmpty(task.label)) {
            holder.contentText.setText(task.label);
        }
        // The reward comes from rank with a plus sign, e.g. rank 20 shows "+20"; the holder hides
        // this view, but its text is still kept current.
        holder.goldText.setText("+" + task.rank);

        // Only sequenceId 10000029 gets its own icon; every other task uses the star icon.
        if (task.sequenceId == 10000029) {
            holder.iconView.setBackgroundResource(R.drawable.kk_gold_icon_task_lucky);
        } else {
            holder.iconView.setBackgroundResource(R.drawable.kk_gold_icon_task_star);
        }

        // Priority 1 repeats the reset take style, 0 gives a to-do style whose text and frame
        // depend on the sequenceId, and 2 or 4 give the taken style; any other priority keeps the
        // reset take style.
        if (task.priority == 1) {
            holder.takeButton.setText(context.getString(R.string.kk_take));
            holder.takeButton.setBackgroundResource(R.drawable.kk_button_circle_solid_30);
            holder.takeButton.setTextColor(ContextCompat.getColor(context, R.color.kk_ffffff));
        } else if (task.priority == 0) {
            if (task.sequenceId == 10000031 || task.sequenceId == 10000023) {
                holder.takeButton.setText(context.getString(R.string.task_go_todo));
                holder.takeButton.setBackgroundResource(R.drawable.kk_button_circle_frame_30);
                holder.takeButton.setTextColor(ContextCompat.getColor(context, R.color.kk_df2a8b));
            } else {
                holder.takeButton.setText(context.getString(R.string.task_todo));
                holder.takeButton.setBackgroundResource(R.drawable.kk_button_circle_frame_30_normal);
                holder.takeButton.setTextColor(ContextCompat.getColor(context, R.color.kk_df2a8b));
            }
        } else if (task.priority == 2 || task.priority == 4) {
            holder.takeButton.setText(context.getString(R.string.task_already_get_money));
            holder.takeButton.setBackgroundResource(R.drawable.kk_button_circle_frame_30_disable);
            holder.takeButton.setTextColor(ContextCompat.getColor(context, R.color.kk_9b9db1));
        }

        holder.takeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The 10000029 check comes first, so that task opens the web page whatever its
                // priority, after "634" is passed to onResetPk.
                if (task.sequenceId == 10000029) {
                    CommonSetting.getInstance().onResetPk("634");
                    RoomTextUtil.openWebView(context, context.getString(R.string.kk_task_lottery_h5_title),
                            ServerUrl.GOLD_TASK_LOTTER.getUrl());
                } else if (task.priority == 1) {
                    if (actionListener != null) {
                        actionListener.onTaskClaim(task.sequenceId);
                    }
                } else if (task.priority == 0) {
                    // For priority 0, only the six listed sequenceIds forward a go action; a click
                    // on any other to-do task does nothing.
                    if (task.sequenceId == 10000031 || task.sequenceId == 10000023
                            || task.sequenceId == 10000025 || task.sequenceId == 10000026
                            || task.sequenceId == 10000024 || task.sequenceId == 10000022) {
                        if (actionListener != null) {
                            actionListener.onTaskGo(task.sequenceId);
                        }
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Nothing happens when there is no task list yet or when the update list is null or empty.
     */
    public void updateTaskStatus(List<SortableItem> updatedTasks) {
        if (tasks == null || updatedTasks == null || updatedTasks.size() == 0) return;

        boolean updated = false;
        // Each update is copied into the first task with the same sequenceId, and only its
        // priority is copied; updates with no matching task are skipped.
        for (SortableItem updated2 : updatedTasks) {
            if (updated2 == null) continue;
            for (SortableItem task : tasks) {
                if (task == null) continue;
                if (task.sequenceId == updated2.sequenceId) {
                    task.priority = updated2.priority;
                    updated = true;
                    break;
                }
            }
        }

        if (updated) {
            // Sorting by SortableItem's natural order can move the changed tasks, so the whole
            // list is rebound rather than single rows.
            Collections.sort(tasks);
            // The day adapter gets the full update list, not only the matched tasks, and it gets
            // it only when at least one task in the list matched.
            if (dayAdapter != null) {
                dayAdapter.updateRewardStatus(updatedTasks);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * tasks must not be null because addAll is called on it directly; signInInfo may be null, in
     * which case the header shows no sign-in data.
     */
    public void setData(List<SortableItem> tasks, SignInInfo signInInfo) {
        this.signInInfo = signInInfo;
        // The adapter's list is created once and afterwards cleared and refilled, so it is never
        // the caller's own list object.
        if (this.tasks == null) {
            this.tasks = new ArrayList<>();
        } else {
            this.tasks.clear();
        }
        this.tasks.addAll(tasks);
        notifyDataSetChanged();
    }

    public void setOnTakeClickListener(OnTaskDayClickListener listener) {
        this.takeListener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) return;
        if (holder instanceof HeaderViewHolder) {
            bindHeader((HeaderViewHolder) holder, position);
        }
        if (holder instanceof TaskItemViewHolder) {
            // When hasHeaderRow() is true there is no header, so positions equal task indices;
            // otherwise position 0 is the header, and position 3 binds tasks.get(2).
            if (hasHeaderRow()) {
                bindTask((TaskItemViewHolder) holder, position);
            } else {
                bindTask((TaskItemViewHolder) holder, position - 1);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 0 or 1 yields null.
        if (viewType == 0) {
            View v = createHeaderView(parent);
            return new HeaderViewHolder(v);
        } else if (viewType == 1) {
            View v = createTaskView(parent);
            return new TaskItemViewHolder(v);
        }
        return null;
    }

    public void setActionListener(SignInPage.TaskActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Finds the header's views by id once; bindHeader reads continueText, dayList and takeButton
     * from it on every bind.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout continueLayout;
        TextView continueText;
        RecyclerView dayList;
        TextView takeButton;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            this.continueLayout = itemView.findViewById(R.id.continous_sign_in_ll);
            this.continueText = itemView.findViewById(R.id.continous_sign_in_tv);
            this.dayList = itemView.findViewById(R.id.sign_in_recycler_view);
            this.takeButton = itemView.findViewById(R.id.take_btn);
        }
    }

    class TaskItemViewHolder extends RecyclerView.ViewHolder {
        TextView contentText;
        TextView goldText;
        TextView takeButton;
        ImageView iconView;

        public TaskItemViewHolder(View itemView) {
            super(itemView);
            this.contentText = itemView.findViewById(R.id.task_content);
            this.goldText = itemView.findViewById(R.id.gole_num);
            // The gold amount view is hidden as soon as the holder is created.
            this.goldText.setVisibility(View.GONE);
            this.takeButton = itemView.findViewById(R.id.take_btn);
            this.iconView = itemView.findViewById(R.id.iv_icon);
        }
    }

    // Abstract methods for subclass customization

    protected abstract View createHeaderView(ViewGroup parent);

    protected abstract View createTaskView(ViewGroup parent);

    /**
     * Called on every header bind; the returned adapter then receives the listeners and the
     * SignInInfo from bindHeader.
     */
    protected abstract SignInDayAdapter createDayAdapter();

    /**
     * Returning true removes the header row: getItemCount counts only the tasks, and every
     * position binds the task at the same index.
     */
    protected abstract boolean hasHeaderRow();

    /**
     * Called before bindHeader sets the item animator and the five-column layout manager, so any
     * animator or layout manager set here is replaced.
     */
    protected abstract void setupRecyclerView(RecyclerView recyclerView);

    protected abstract void styleTitle(TextView textView);

    protected abstract void styleSubtitle(TextView textView);

    /**
     * Read each time the decoration draws, so the colour can change without rebuilding the
     * decoration.
     */
    protected abstract int getBackgroundColor();
}
