/*
 * Holds the reward tab's views: season name and gold pool texts, an empty-state text, a rule
 * prompt and a RecyclerView backed by PkRankRewardAdapter. Taps on rows or contributors in the
 * adapter reach this class with a user id and portrait, and only the user id is passed on to the
 * RewardUiListener. The prompt icon opens the rule content, and a tap on the body area closes it.
 * Each onShow blanks the season texts and empties the adapter's list.
 */
package com.galmeto.meshow.room.pkrank;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.meshow.goldtask.TaskViewHolder;
import com.galmeto.meshow.room.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class PkRankRewardUi extends TaskViewHolder {
    private Context context;
    private LinearLayout bodyLayout;
    private ImageView promptIcon;
    private LinearLayout promptContent;
    private TextView seasonNameTv; //赛季名字
    private TextView goldPoolTv; //赛季金池

    private TextView emptyTv; //暂无数据

    private RecyclerView rewardRecycler;
    private PkRankRewardAdapter rewardAdapter;
    private RewardUiListener rewardListener;
    public PkRankRewardUi(Context context, View v) {
        super(context, v);
        this.context = context;
        initViews();
    }

    /**
     * 重置数据
     */
    private void resetTexts() {
        // Both texts are blanked on every show so stale season details are not displayed.
        seasonNameTv.setText("");
        goldPoolTv.setText("");
    }

    private void initViews() {
        bodyLayout  = (LinearLayout) findView(R.id.body_ll); //body

        //赛季名字
        seasonNameTv = (TextView) findView(R.id.season_name);
        //金池奖励
        goldPoolTv = (TextView) findView(R.id.gold_pool);

        //暂无数据
        emptyTv = (TextView) findView(R.id.empty_tv);

        //规则说明
        promptIcon = (ImageView) findView(R.id.prompt_iv);
        //规则显示的布局
        promptContent = (LinearLayout) findView(R.id.prompt_content);

        rewardRecycler = (RecyclerView) findView(R.id.pk_rank_reward_rv);
        rewardRecycler.setItemAnimator(new DefaultItemAnimator());
        // The single-argument LinearLayoutManager lays rows out vertically.
        rewardRecycler.setLayoutManager(new LinearLayoutManager(context));
        //设置适配器
        rewardAdapter = new PkRankRewardAdapter(context);
        // The portrait path from the adapter is dropped; only the user id goes further.
        rewardAdapter.setContributionListener(new PkRankRewardAdapter.ContributionClickListener() {
            @Override
            public void onContributionClick(long userId, String portrait) {
                // Checked at click time because the listener may be assigned after the views are
                // built.
                if (rewardListener!=null){
                    rewardListener.onRewardClicked(userId);
                }
            }
        });
        rewardRecycler.setAdapter(rewardAdapter);

        //切换显示隐藏文字
        promptIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // The icon only opens the prompt; closing it is left to the body click handler.
                promptContent.setVisibility(View.VISIBLE);
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        bodyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                // A body tap while the prompt is hidden changes nothing.
                if (promptContent.getVisibility() == View.VISIBLE) {
                    promptContent.setVisibility(View.GONE);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }




    @Override
    protected void onShow() {
        super.onShow();
        // Texts are reset before the list is cleared, and both happen after the base onShow.
        resetTexts();
        //清空数据
        if (rewardAdapter != null){
            rewardAdapter.clearRewards();
        }

    }

    //定义接口对象
    public interface RewardUiListener{
        void onRewardClicked(long id);
    }

    public void setRewardListener(RewardUiListener listener) {
        this.rewardListener = listener;
    }

}
