/*
 * Rule tab page that pairs a PkRankRuleModel with a PKRankRuleUi presenter through BasePage,
 * creating each lazily and reusing it. clear() loads the rule web view only while initialized is
 * false and a presenter exists. onActivityDestroy resets the flag, so the rules load again on the
 * next call.
 */
package com.galmeto.meshow.room.pkrank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.goldtask.BasePage;
import com.galmeto.meshow.room.R;

public class PkRankRulePage extends BasePage<PkRankRuleModel, PKRankRuleUi> {
    private Context context;

    public PkRankRulePage(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.kk_pk_rank_rule_layout, null);
    }



    /**
     * 标签选中时调用，仅在首次选中时加载规则
     */
    @Override
    public void clear() {
        Logger.logInfo("pkrank","PKRankRulePage---onPageSelected");
        if(!initialized){
            //规则的加载
            if (presenter != null){
                presenter.initWebView();
                initialized = true;
            }
        }
    }

    @Override
    protected PkRankRuleModel createModel() {
        if (model==null){
            model = new PkRankRuleModel();
        }
        return model;
    }


    @Override
    protected PKRankRuleUi createPresenter(View view) {
        if (presenter==null){
            presenter = new PKRankRuleUi(context,view);
        }
        return presenter;
    }



    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Resetting after the base teardown makes the next clear() call reload the web view.
        initialized = false;
    }
}
