/*
 * Shows achievement medal groups, one row per group, with the group name above a three-column grid
 * of its medals. Each row builds its own MedalAdapter. Medal taps go to a single BiConsumer set
 * through setListener, which receives the tapped medal and its view.
 */
package com.galmeto.meshow.main.badgewall.medal;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.callback.BiConsumer;
import com.galmeto.kkcommon.okhttp.bean.AchievementMedals;
import com.galmeto.kkcommon.okhttp.bean.CustomMedalList;
import com.galmeto.kkcommon.util.NullSafe;

import java.util.List;

public class MedalGroupAdapter extends BaseQuickAdapter<AchievementMedals.MedalGroupListBean, BaseViewHolder> {

    /**
     * Optional; it is read at click time, so it can be set before or after rows are bound.
     */
    private BiConsumer listener;

    public MedalGroupAdapter(int layoutResId) {
        super(R.layout.kk_item_achv_badge);
    }

    @Override
    protected void convert(BaseViewHolder helper, AchievementMedals.MedalGroupListBean medalGroupBean) {
        helper.setText(R.id.kk_item_achv_badge_name, medalGroupBean.groupName);
        List<CustomMedalList> customMedalLists = medalGroupBean.medalList;
        // A group with a null or empty medal list gets only its name set.
        if (customMedalLists != null && !customMedalLists.isEmpty()) {
            RecyclerView medalRecycler = helper.getView(R.id.kk_item_achv_badge_rv);
            // A new grid and a new MedalAdapter are built on every bind, so a recycled row shows
            // only the current group's medals.
            medalRecycler.setLayoutManager(new GridLayoutManager(mContext, 3));
            MedalAdapter medalAdapter = new MedalAdapter(0);
            medalRecycler.setAdapter(medalAdapter);
            medalAdapter.setNewData(medalGroupBean.medalList);
            // p indexes the nested adapter's data, so the listener gets that group's medal. With
            // no listener set, the tap does nothing.
            medalAdapter.setOnItemClickListener((ad, v, p) -> NullSafe.ifPresent(listener, l -> l.accept(medalAdapter.getData().get(p), v)));
        }
    }

    public void setListener(BiConsumer listener) {
        this.listener = listener;
    }
}
