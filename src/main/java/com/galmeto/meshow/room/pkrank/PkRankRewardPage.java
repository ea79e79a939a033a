/*
 * Reward tab page that pairs a PKRankRecordHelper model with a PkRankRewardUi presenter through
 * BasePage, creating each lazily and reusing it on later calls. Every clear() call attaches the
 * context to the model, but bindContext runs only while initialized is false. onActivityDestroy
 * resets that flag, so the next clear() binds again. Reward clicks from the presenter are passed
 * on to a RewardListener set from outside.
 */
package com.galmeto.meshow.room.pkrank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.goldtask.BasePage;
import com.galmeto.meshow.room.R;

public class PkRankRewardPage extends BasePage<PKRankRecordHelper, PkRankRewardUi> {
    private Context context;

    private RewardListener rewardListener;
    public PkRankRewardPage(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.kk_pk_rank_reward_layout, null);
    }



    /**
     * 标签选中时调用，仅在首次选中时绑定数据
     */
    @Override
    public void clear() {
        Logger.logInfo("pkrank","PKRankRewardPage---onPageSelected");
        // Skipped until createModel has produced the model.
        if(model!=null){
            model.attachContext(context);
            if(!initialized){
                // Runs once per initialized cycle, unlike attachContext, which runs on every call.
                model.bindContext(context);
                initialized = true;
            }
        }
    }

    @Override
    protected PKRankRecordHelper createModel() {
        // Returns the same helper on repeated calls instead of building a new one.
        if (model==null){
            model = new PKRankRecordHelper();
            model.setCallback(new PKRankRecordHelper.HelperCallback() {
            });
        }
        return model;
    }


    @Override
    protected PkRankRewardUi createPresenter(View view) {
        if (presenter==null){
            presenter = new PkRankRewardUi(context,view);
            presenter.setRewardListener(new PkRankRewardUi.RewardUiListener() {
                @Override
                public void onRewardClicked(long userId) {
                    // The listener is read at click time, so setRewardListener can be called after
                    // the presenter exists.
                    if (rewardListener != null) {
                        rewardListener.onRewardClicked(userId);
                    }
                }
            });
        }
        return presenter;
    }


    public void onRewardSelected(long today){
    }


    //定义接口对象
    public interface RewardListener {
        void onRewardClicked(long id);
    }

    public void setRewardListener(RewardListener listener) {
        this.rewardListener = listener;
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Clearing the flag after the base teardown makes the next clear() call bind the model
        // again.
        initialized = false;
    }
}
