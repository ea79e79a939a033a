/*
 * Shows one grid cell per daily sign-in reward and picks each cell's icons, backgrounds and status
 * label from three things: which days are signed, which day is current and whether the current
 * day's reward is fully taken. setSignInInfo copies the SignInInfo fields into the public state
 * fields. bindDay then derives each cell's look from them through pickIconRes, applyDayStyle and
 * the subclass hooks. Clicking the current day calls the take listener if that day is signed and
 * not yet taken, or the day click listener if it is not signed. updateRewardStatus writes a new
 * state into both this adapter and the shared SignInInfo, then rebinds every cell.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.kkcommon.struct.SignInInfo;
import com.galmeto.kkcommon.struct.SortableItem;
import com.galmeto.meshow.room.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public abstract class SignInDayAdapter extends RecyclerView.Adapter {
    /**
     * Taken from signInInfo.taskId and passed to both click listeners.
     */
    public long activityId;
    /**
     * Reward amount per day, with index 0 being day 1; its size sets the number of cells.
     */
    public ArrayList<Integer> days;
    /**
     * Day numbers already signed, 1-based, assigned from SignInInfo without copying.
     */
    public ArrayList<Integer> signedDays;
    /**
     * 1-based, so cell position currentDay - 1 is the current day.
     */
    public int currentDay;
    /**
     * Compared with 2 to decide whether the current day's reward is fully taken.
     */
    public int status;
    protected Context context;
    private SignInInfo signInInfo;

    public SignInDayAdapter(Context ctx) {
        this.context = ctx;
    }

    /**
     * Pick the correct gold icon resource.
     * Uses fixed per-range resources for days not signed yet, or for the current day
     * while its reward is not taken; otherwise uses getIconRes().
     */
    private int pickIconRes(int dayIndex, boolean isSigned, boolean isCurrentDay, boolean isMustGet) {
        // Gold icon
        int imageResource = R.drawable.kk_gold_icon_1_3_nomal;
        // isMustGet receives bindDay's allRewardGot flag; for example, an unsigned day 5 (index 4)
        // gets the 4-6 icon, while a signed earlier day gets getIconRes().
        boolean notSignedOrMustGetAndCurrentDay = !isSigned || (isCurrentDay && !isMustGet);

        if (notSignedOrMustGetAndCurrentDay) {
            if (dayIndex < 3) {
                imageResource = R.drawable.kk_gold_icon_1_3_nomal;
            } else if (dayIndex < 6) {
                imageResource = R.drawable.kk_gold_icon_4_6_nomal;
            } else if (dayIndex < 9) {
                imageResource = R.drawable.kk_gold_icon_7_9_nomal;
            } else if (dayIndex == 9) {
                imageResource = R.drawable.kk_gold_icon_10_nomal;
            }
        } else {
            imageResource = getIconRes();
        }

        return imageResource;
    }

    private void bindDay(DayViewHolder holder, int position) {
        // Reset defaults
        holder.topView.setBackgroundResource(getTopViewBg());
        holder.goldIcon.setBackgroundResource(R.drawable.kk_gold_icon_1_3_nomal);
        holder.bottomText.setBackgroundResource(R.drawable.kk_bg_bottom_half_circle_solid_nomal);
        holder.bottomText.setText("");
        holder.statusText.setText("");
        holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.kk_333333));
        holder.statusText.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        // Clearing the listener leaves cells beyond days.size() without a click action.
        holder.itemBody.setOnClickListener(null);

        // Set before the bounds check, so even a cell with no reward data shows its 1-based
        // number.
        holder.numText.setText(String.valueOf(position + 1));

        if (days == null || position >= days.size()) return;

        // currentDay is 1-based, so currentDay 3 marks position 2.
        boolean isCurrentDay = position == (currentDay - 1);
        boolean allRewardGot = status == 2;

        // Check if already signed
        boolean alreadySign = false;
        if (signedDays != null && signedDays.size() > 0) {
            for (Integer signed : signedDays) {
                if (signed - 1 == position) {
                    alreadySign = true;
                    break;
                }
            }
        }

        // The fourth argument is allRewardGot, so pickIconRes treats a signed current day as
        // unfinished while status is not 2.
        holder.goldIcon.setBackgroundResource(pickIconRes(position, alreadySign, isCurrentDay, allRewardGot));

        // Top view background
        holder.topView.setBackgroundResource(getBottomBgRes(isCurrentDay, allRewardGot));

        // Bottom text, top icon and frame styles
        applyDayStyle(alreadySign, isCurrentDay, allRewardGot, holder.bottomText, holder.iconView, holder.bgView);
        // Day reward
        holder.bottomText.setText(String.valueOf(days.get(position)));

        // Status text
        if (alreadySign) {
            // Among signed days, only the current day whose status is not 2 gets the highlighted
            // must-get label; signed earlier days and a fully taken current day show the grey
            // already-taken label.
            if (isCurrentDay) {
                if (allRewardGot) {
                    holder.statusText.setText(R.string.task_already_must_get);
                    holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.kk_bcc0ca));
                    holder.statusText.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                } else {
                    holder.statusText.setText(R.string.kk_task_must_get);
                    holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.kk_333333));
                    holder.statusText.setBackgroundResource(R.drawable.kk_button_circle_solid_49);
                }
            } else {
                holder.statusText.setText(R.string.task_already_must_get);
                holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.kk_bcc0ca));
                holder.statusText.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
            }
        } else if (isCurrentDay) {
            // An unsigned current day shows the must-get label on the subclass background.
            holder.statusText.setText(R.string.kk_task_must_get);
            holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.kk_333333));
            holder.statusText.setBackgroundResource(getMustGetBg());
        } else {
            // Other unsigned days show their number padded to two digits under Locale.US, so
            // position 4 gives "05".
            holder.statusText.setText(context.getString(R.string.kk_task_check_day, String.format(Locale.US, "%02d", (position + 1))));
            holder.statusText.setTextColor(getCheckedTextColor());
            holder.statusText.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
        }

        // Click on the current day: take the reward if signed, otherwise sign in
        final boolean isSigned = alreadySign;
        // The sign, current-day and taken flags are fixed at bind time, while activityId and
        // currentDay are read from the fields when the click happens; a status change therefore
        // affects clicks only after notifyDataSetChanged rebinds the cell.
        holder.itemBody.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // isSigned makes the two conditions exclusive, so at most one listener fires per
                // click, and only on the current day.
                if (isSigned && isCurrentDay && !allRewardGot && takeListener != null) {
                    takeListener.onTaskDayClick(activityId, currentDay);
                }
                if (!isSigned && isCurrentDay && dayClickListener != null) {
                    dayClickListener.onDayClick(activityId, currentDay);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Apply element styles (bottom text, top icon, frame background) based on day state.
     * <p>
     * Signed days get the disabled style, except the current day while its reward is not taken.
     * Days not signed get no bottom background.
     */
    private void applyDayStyle(boolean isSigned, boolean isCurrentDay, boolean isAllRewardGot,
                               android.widget.TextView bottomText, android.widget.ImageView icon, android.view.View bgView) {
        // common style
        bottomText.setTextColor(ContextCompat.getColor(context, R.color.kk_ffffff));
        // These defaults stay for unsigned days and for a signed current day whose reward is not
        // fully taken; the other signed branches overwrite all three with the disabled look.
        icon.setImageResource(R.drawable.kk_my_task_top_icon);
        bgView.setBackgroundResource(R.drawable.kk_bg_activity_top_half_circle_frame_nomal);

        int bottomBg;
        if (isSigned) {
            if (isCurrentDay) {
                if (isAllRewardGot) {
                    // if all reward done, gray style
                    bottomBg = R.drawable.kk_bg_bottom_half_circle_solid_disable;
                    bottomText.setTextColor(ContextCompat.getColor(context, R.color.kk_000000));
                    icon.setImageResource(R.drawable.kk_my_task_top_icon_disable);
                    bgView.setBackgroundResource(R.drawable.kk_bg_activity_top_half_circle_solid_disable);
                } else {
                    bottomBg = R.drawable.kk_bg_bottom_half_circle_solid_nomal;
                }
            } else {
                bottomBg = R.drawable.kk_bg_bottom_half_circle_solid_disable;
                bottomText.setTextColor(ContextCompat.getColor(context, R.color.kk_000000));
                icon.setImageResource(R.drawable.kk_my_task_top_icon_disable);
                bgView.setBackgroundResource(R.drawable.kk_bg_activity_top_half_circle_solid_disable);
            }
        } else {
            // Not signed
            bottomBg = 0;
        }
        // Resource 0 removes the background, so unsigned days show the reward text with no
        // background.
        bottomText.setBackgroundResource(bottomBg);
    }

    @Override
    public int getItemCount() {
        // One cell per reward; the grid is empty until setSignInInfo supplies rewards.
        return days == null ? 0 : days.size();
    }

    public void updateRewardStatus(List<SortableItem> updatedTasks) {
        // Needs a SignInInfo from setSignInInfo; only the first update whose sequenceId equals its
        // taskId is applied.
        if (updatedTasks == null || updatedTasks.size() == 0 || signInInfo == null) return;

        boolean updated = false;
        for (SortableItem updated2 : updatedTasks) {
            if (updated2 == null) continue;

            if (signInInfo.taskId == updated2.sequenceId) {
                // Writing into signInInfo.state changes the object SignInAdapter also holds, so
                // the header button shows the new state on its next bind.
                status = signInInfo.state = updated2.priority;
                updated = true;
                break;
            }
        }

        if (updated) {
            notifyDataSetChanged();
        }
    }

    /**
     * A null argument is ignored, and the previous data stays.
     */
    public void setSignInInfo(SignInInfo signInInfo) {
        if (signInInfo == null) return;
        this.signInInfo = signInInfo;
        this.activityId = signInInfo.taskId;
        // The lists are assigned by reference, so later changes to the SignInInfo lists appear on
        // the next bind.
        this.days = signInInfo.dayRewards;
        this.signedDays = signInInfo.signedDays;
        int continueDays = signInInfo.continuousDays;
        this.currentDay = signInInfo.currentDay;
        this.status = signInInfo.state;
        notifyDataSetChanged();
    }

    /**
     * Called for clicks on a signed current day whose reward is not fully taken.
     */
    private OnTaskDayClickListener takeListener;

    public void setTakeListener(OnTaskDayClickListener takeListener) {
        this.takeListener = takeListener;
    }

    public interface DayClickListener {
        void onDayClick(long activityId, int currentDay);
    }

    /**
     * Called for clicks on an unsigned current day.
     */
    private DayClickListener dayClickListener;

    public void setDayClickListener(DayClickListener dayClickListener) {
        this.dayClickListener = dayClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) return;
        if (holder instanceof DayViewHolder) {
            bindDay((DayViewHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only one view type exists, so viewType is ignored and every cell inflates the same
        // layout.
        View v = LayoutInflater.from(context).inflate(R.layout.kk_task_sign_in_recycler_item, parent, false);
        return new DayViewHolder(v);
    }

    /**
     * Finds the cell's views by id once; bindDay and applyDayStyle restyle them on every bind.
     */
    class DayViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout itemBody;
        RelativeLayout topView;

        ImageView goldIcon;

        TextView bottomText;
        TextView statusText;
        TextView numText;
        ImageView iconView;
        View bgView;

        public DayViewHolder(View itemView) {
            super(itemView);
            this.itemBody = itemView.findViewById(R.id.item_body);
            this.topView = itemView.findViewById(R.id.top_view);
            this.goldIcon = itemView.findViewById(R.id.gold_icon);
            this.bottomText = itemView.findViewById(R.id.bottom_tv);
            this.statusText = itemView.findViewById(R.id.status_tv);
            this.numText = itemView.findViewById(R.id.tv_num);
            this.iconView = itemView.findViewById(R.id.iv_icon);
            this.bgView = itemView.findViewById(R.id.view_bg);
        }
    }

    // Abstract methods for subclass customization

    protected abstract int getTopViewBg();

    /**
     * Icon for signed days, except a current day whose reward is not fully taken.
     */
    protected abstract int getIconRes();

    /**
     * Background of the must-get label on an unsigned current day.
     */
    protected abstract int getMustGetBg();

    /**
     * Text colour of the day-number label on unsigned days that are not current.
     */
    protected abstract int getCheckedTextColor();

    /**
     * bindDay applies the result to the top view, replacing the getTopViewBg() default.
     */
    protected abstract int getBottomBgRes(boolean currentDay, boolean allRewardGot);
}
