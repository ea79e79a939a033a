/*
 * Renders one card per verification state, picking among five layouts by item type: initial,
 * waiting, success, failed and not signed. Types 0 and 4 each build a fresh two-column
 * SkillTypeAdapter grid from item.starTypes on every bind. Taps on grid cells go to the
 * StarTypeSelectListener set through setListener, while buttons on the success, failed and
 * not-signed cards are registered as child clicks for the host to handle.
 */
package com.galmeto.meshow.main.skill.adapter;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.okhttp.bean.StarTalentApplyParameter;
import com.galmeto.meshow.main.skill.entity.SkillStatusItem;

import java.util.List;

public class SkillStatusAdapter extends BaseMultiItemQuickAdapter<SkillStatusItem, BaseViewHolder> {
    public SkillStatusAdapter(List<SkillStatusItem> data) {
        super(data);
        addItemType(0, R.layout.kk_item_skill_status_initial);
        addItemType(1, R.layout.kk_item_skill_status_wait);
        addItemType(2, R.layout.kk_item_skill_status_success);
        addItemType(3, R.layout.kk_item_skill_status_failed);
        addItemType(4, R.layout.kk_item_skill_status_not_sign);
    }

    @Override
    protected void convert(BaseViewHolder helper, SkillStatusItem item) {
        switch (helper.getItemViewType()) {
            case 0:
                RecyclerView rv = helper.getView(R.id.kk_skill_status_type_rv);
                rv.setLayoutManager(new GridLayoutManager(mContext, 2));
                SkillTypeAdapter adapter = new SkillTypeAdapter();
                rv.setAdapter(adapter);
                adapter.setNewData(item.starTypes);
                adapter.setOnItemClickListener((a, v, position) -> {
                    // The listener is read at tap time, not at bind time, so one set after binding
                    // still gets the event; with none set the tap is ignored.
                    StarTypeSelectListener l = SkillStatusAdapter.this.listener;
                    if (l != null) {
                        l.onSelect(adapter.getItem(position));
                    }
                });
                break;
            case 1:
                break;
            case 2:
                helper.addOnClickListener(R.id.kk_skill_success_go);
                break;
            case 3:
                // The failure reason is substituted into the kk_skill_verification_failed format
                // string.
                helper.setText(R.id.kk_skill_failed_reason, mContext.getString(R.string.kk_skill_verification_failed, item.failedReason));
                helper.addOnClickListener(R.id.kk_skill_failed_again);
                break;
            case 4:
                RecyclerView typeList = helper.getView(R.id.kk_skill_status_type_rv);
                typeList.setLayoutManager(new GridLayoutManager(mContext, 2));
                SkillTypeAdapter typeAdapter = new SkillTypeAdapter();
                typeList.setAdapter(typeAdapter);
                typeAdapter.setNewData(item.starTypes);
                helper.addOnClickListener(R.id.kk_skill_status_become_sign);
                typeAdapter.setOnItemClickListener((a, v, position) -> {
                    StarTypeSelectListener l = SkillStatusAdapter.this.listener;
                    if (l != null) {
                        // Unlike type 0, this grid reports null instead of the tapped type, so the
                        // listener must accept a null argument.
                        l.onSelect(null);
                    }
                });
                break;
        }
    }

    /**
     * Null until setListener is called; both grid click handlers check for that.
     */
    private StarTypeSelectListener listener;

    public void setListener(StarTypeSelectListener l) {
        listener = l;
    }

    public interface StarTypeSelectListener {
        void onSelect(StarTalentApplyParameter.StarTypeList status);
    }
}
