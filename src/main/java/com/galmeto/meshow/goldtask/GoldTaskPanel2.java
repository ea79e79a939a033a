/*
 * Drives a two-tab gold task panel over an already inflated root view. The constructor builds the
 * tabs first (the subclass task list at index 0, then a PropPage), and then wires the indicator,
 * ViewPager and header views that depend on them. Task taps flow from the list page to the
 * OnTaskClickListener. Server results come back through updateTaskState and showGoldReward, which
 * push lists into the task page. A reward also shows a toast and repeatedly runs the subclass's
 * flyGoldIcon through a Handler. Pause, resume and destroy calls are passed to every tab, and
 * destroy also drops pending animation runs.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.listener.RefreshListener;
import com.galmeto.kkcommon.struct.SortableItem;
import com.galmeto.kkcommon.struct.TaskStatus;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.widget.BaseBarIndicator;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.CommonBarIndicator;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.SignRuleDialog;
import com.galmeto.meshow.room.widget.PageEnabledViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class GoldTaskPanel2 implements RefreshListener {
    private PageEnabledViewPager pageViewPager; // 用来展示多个页面的
    protected CommonBarIndicator tabIndicator; // tab选择的indicator,用来在多个tab间切换

    private TextView goldNumText; // 金币数量
    private ImageView goldIcon; // 金币图标，用来做动画
    private ImageView unreadFlag; // 未读提示
    private ImageView taskRuleIcon; // 任务标题上的规则说明按钮
    private SignRuleDialog.SignRuleDialogBuilder ruleDialog; // 任务规则说明
    private CircleImageView avatarView; // 头像
    private TextView nameText; // 用户名

    private List<Page> tabs; // tab展示的内容列表
    private Handler handler; // handle 用来执行金币飞回动画
    private View rootView; // rootview,用来查找控件
    protected Context context; // 上下文

    private OnTaskClickListener taskListener; // 列表上的任务按钮的回调
    /**
     * Handed to the PropPage when the tabs are built.
     */
    private boolean sessionFlag = false;
    /**
     * Shared by the animation runnable across all pending runs. showGoldReward resets it to 5.
     */
    private int retryCount = 5; // 金币动画剩余的执行次数
    /**
     * The task list page, also stored at tabs index 0.
     */
    private GoldTaskListPage taskList;

    public GoldTaskPanel2(Context context, View rootView, boolean hasUnreadTask, boolean sessionValid) {
        this.context = context;
        // The no-argument Handler binds to the current thread's Looper, so the panel must be
        // constructed on a thread that has one, such as the main thread.
        this.handler = new Handler();
        this.rootView = rootView;
        this.sessionFlag = sessionValid;
        // The tabs must exist before initViews, because the pager adapter and selectTab read the
        // tabs list.
        initTabs(hasUnreadTask);
        initViews();
    }

    public interface OnTaskClickListener {
        void onTaskClick(long taskId);
    }

    /**
     * Only state 1 counts as active; a null status is inactive.
     */
    private boolean hasActiveStatus(TaskStatus rewardStatus) {
        return rewardStatus != null && rewardStatus.state == 1;
    }

    /**
     * Returns true when the sign-in state is 1, or when any non-null item has priority 1. For
     * example, a null status and items with priorities 0 and 1 give true. An empty or null list
     * with an inactive status gives false.
     */
    private boolean hasActiveTask(List<SortableItem> taskList, TaskStatus signStatus) {
        if (signStatus != null && signStatus.state == 1) {
            return true;
        }
        if (taskList == null || taskList.size() == 0) {
            return false;
        }
        for (SortableItem item : taskList) {
            if (item != null && item.priority == 1) {
                return true;
            }
        }
        return false;
    }

    private View findView(int id) {
        return rootView.findViewById(id);
    }

    private void initTabs(boolean hasUnreadTask) {
        tabs = new ArrayList<>(2);
        // Order matters: selectTab treats index 1 as the PropPage when it hides the rule icon and
        // unread flag.
        tabs.add(taskList = createTaskList());
        taskList.setTaskActionListener(new GoldTaskListPage.OnTaskActionListener() {
            @Override
            public void onTaskAction(long taskId) {
                if (taskListener != null) {
                    taskListener.onTaskClick(taskId);
                }
            }
        });
        // sessionFlag is already set here, because the constructor assigns it before calling
        // initTabs.
        tabs.add(new PropPage(context, sessionFlag));
    }

    public abstract void initExtraViews();

    public abstract GoldTaskListPage createTaskList();

    private void initViews() {
        tabIndicator = (CommonBarIndicator) findView(R.id.topbar_indicator);
        // Runs after tabIndicator is found but before the other views are looked up, so subclasses
        // can use only the indicator at this point.
        initExtraViews();
        tabIndicator.setTabClickCallBack(new BaseBarIndicator.TabClickCallBack() {
            @Override
            public void onTabClick(int position) {
                // A tab tap only moves the pager. The resulting onPageSelected then calls
                // selectTab.
                if (pageViewPager != null) {
                    pageViewPager.setCurrentItem(position);
                }
            }
        });
        unreadFlag = (ImageView) findView(R.id.unread_flag);
        unreadFlag.setVisibility(View.GONE);
        pageViewPager = (PageEnabledViewPager) findView(R.id.main_view_page);
        pageViewPager.setAdapter(new TaskPagerAdapter(tabs));
        pageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabIndicator.onScroll(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes and tab taps both reselect with animation.
                selectTab(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        goldNumText = (TextView) findView(R.id.gole_num);
        goldIcon = (ImageView) findView(R.id.gold_icon);
        taskRuleIcon = (ImageView) findView(R.id.task_rule);
        taskRuleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRuleDialog(true);
                EventReporter.onEvent(context, "632", "63202");
            }
        });

        avatarView = (CircleImageView) findView(R.id.civ_avatar);
        nameText = (TextView) findView(R.id.tv_name);
        // The avatar is loaded at 50dp, with gender passed to the loader.
        AvatarImageLoader.loadResizedAvatar(context, CommonSetting.getInstance().getAvatarUrl(), AppUtil.dpToPx(50.0F),
                CommonSetting.getInstance().getGender(), avatarView);

        if (!TextUtils.isEmpty(CommonSetting.getInstance().getNickName())) {
            nameText.setText(CommonSetting.getInstance().getNickName());
        }

        // 默认显示任务列表页面
        selectTab(0, false);
        // The selectTab call above sets page visibility and the indicator for the first tab
        // without animation. This then aligns the pager.
        pageViewPager.setCurrentItem(0);
    }

    private void selectTab(int index, boolean withAnim) {
        // The index must be within the tabs list. The chosen page is cleared first, which for the
        // task list page means a reload.
        Page currentTab = tabs.get(index);
        if (currentTab != null) {
            currentTab.clear();
        }
        for (int i = 0; i < tabs.size(); i++) {
            Page page = tabs.get(i);
            if (page != null) {
                if (index == i) {
                    page.setVisible(true, withAnim);
                } else {
                    page.setVisible(false, withAnim);
                }
            }
        }
        tabIndicator.setCurrentTab(index);
        // On the PropPage tab, the rule icon and unread flag are hidden. Returning to tab 0 shows
        // the rule icon again but leaves the unread flag hidden.
        if (index == 1) {
            if (taskRuleIcon != null) taskRuleIcon.setVisibility(View.GONE);
            if (unreadFlag != null) unreadFlag.setVisibility(View.GONE);
        } else {
            if (taskRuleIcon != null) taskRuleIcon.setVisibility(View.VISIBLE);
        }
    }

    // 打开或关闭签到规则弹出层
    public void showRuleDialog(boolean visible) {
        if (visible) {
            // The rule dialog is built on first use and then reused for later shows. Hiding before
            // it exists does nothing.
            if (ruleDialog == null) {
                ruleDialog = new SignRuleDialog.SignRuleDialogBuilder(context);
                ruleDialog.create();
            }
            ruleDialog.show();
        } else {
            if (ruleDialog != null) {
                ruleDialog.dismiss();
            }
        }
    }

    @Override
    public void onPause() {
        if (tabs != null) {
            for (Page p : tabs) {
                if (p != null) {
                    p.onPause();
                }
            }
        }
    }

    @Override
    public void onResume() {
        if (tabs != null) {
            for (Page p : tabs) {
                if (p != null) {
                    p.onResume();
                }
            }
        }
    }

    @Override
    public void onActivityDestroy() {
        if (tabs != null) {
            for (Page p : tabs) {
                if (p != null) {
                    p.onActivityDestroy();
                }
            }
        }
        if (handler != null) {
            // Removing all callbacks stops any gold animation runs still queued, so flyGoldIcon
            // isn't called after destroy.
            handler.removeCallbacksAndMessages(null);
        }
    }

    // 金币数量更新后调用
    public void refreshGoldState(long goldNum) {
        // 标记为已展示过"去领金币"
        LocalSettings.getInstance().setHasShowExchangeGold(true);
    }

    public void updateTaskState(List<SortableItem> taskList, TaskStatus signStatus, TaskStatus rewardStatus) {
        if (this.taskList != null) {
            this.taskList.updateTaskData(taskList, signStatus);
        }
        boolean hasUndoneTask = hasActiveTask(taskList, signStatus);
        boolean canExchangeGold = hasActiveStatus(rewardStatus);
        // Every branch moves the pager to the task tab. The unread flag changes (it is hidden)
        // only when an undone task exists and the reward status is active.
        if (hasUndoneTask) {
            if (pageViewPager != null) {
                pageViewPager.setCurrentItem(0);
            }
            if (canExchangeGold) {
                if (unreadFlag != null) {
                    unreadFlag.setVisibility(View.GONE);
                }
            }
        } else {
            if (canExchangeGold) {
                if (pageViewPager != null) {
                    pageViewPager.setCurrentItem(0);
                }
            } else {
                if (pageViewPager != null) {
                    pageViewPager.setCurrentItem(0);
                }
            }
        }
    }

    public void setGoldNum(long gold) {
        if (goldNumText != null) {
            // The count is formatted compactly; refreshGoldState then records that the exchange
            // prompt has been shown.
            goldNumText.setText(AppUtil.formatCountCompact(gold));
        }
        refreshGoldState(gold);
    }

    protected abstract void  flyGoldIcon(ViewGroup parent, ImageView goldIcon);

    /**
     * Each run calls flyGoldIcon once and decrements retryCount, reposting itself 100ms later
     * while the count stays positive. Starting from 5, the count goes 4, 3, 2, 1, 0, so there are
     * five runs at roughly 0, 100, 200, 300 and 400ms.
     */
    private Runnable goldAnimRunnable = new Runnable() {

        @Override
        public void run() {
            // If any check fails, the run returns without decrementing or reposting, which ends
            // the chain.
            if (rootView == null || !(rootView instanceof ViewGroup) ||
                    goldIcon == null || handler == null) return;
            flyGoldIcon((ViewGroup)rootView, goldIcon);
            retryCount--;
            if (retryCount > 0) {
                // 每100ms再执行一次，直到次数用完
                handler.postDelayed(goldAnimRunnable, 100);
            }
        }

    };

    // 完成了某个任务并展示奖励金币
    public void showGoldReward(long taskId, List<SortableItem> taskList, TaskStatus signStatus, TaskStatus rewardStatus, long gold) {
        if (this.taskList != null) {
            this.taskList.updateTaskList(taskList);
        }
        if (goldNumText != null) {
            goldNumText.setText(AppUtil.formatCountCompact(gold));
        }
        // The first task whose sequenceId matches taskId supplies its rank as the reward amount in
        // the toast. No toast is shown when taskId is 0 or less, the list is empty, or nothing
        // matches.
        if (taskId > 0 && taskList != null && taskList.size() > 0) {
            // 根据完成的任务id找到对应的奖励金币数量
            for (SortableItem task : taskList) {
                if (task != null && task.sequenceId == taskId) {
                    AppUtil.showToastMessage(context.getString(R.string.kk_task_get_gold, String.valueOf(task.rank)));
                    break;
                }
            }
        }

        // Resetting gives this reward a full five runs. A chain still pending from an earlier
        // reward shares the same counter.
        retryCount = 5;
        handler.post(goldAnimRunnable);
    }

    public void setTaskListener(OnTaskClickListener taskListener) {
        this.taskListener = taskListener;
    }

    /**
     * Serves each Page's own view. isViewFromObject compares by identity because instantiateItem
     * returns that view as the key object.
     */
    static class TaskPagerAdapter extends PagerAdapter {

        private List<Page> tabs;

        public TaskPagerAdapter(List<Page> tabs) {
            this.tabs = tabs;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(tabs.get(position).getView());
        }

        @Override
        public int getCount() {
            return tabs.size();
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The same view instance is reused each time the pager instantiates the position, so
            // destroyItem must detach it before it can be added again.
            View view = tabs.get(position).getView();
            container.addView(view);

            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}
