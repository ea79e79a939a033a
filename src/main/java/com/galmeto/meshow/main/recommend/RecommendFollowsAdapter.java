/*
 * Binds the flattened recommend list to a grid, with item type 1 for title rows and type 0 for
 * room cells. The user's selection is kept in checkedMap, keyed by adapter position. Room cells
 * default to checked when first bound. A tap on the cell or on its checkbox updates the map, which
 * the activity reads when submitting and overwrites for select-all.
 */
package com.galmeto.meshow.main.recommend;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.util.MultiTypeDelegate;
import com.galmeto.future.R;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.struct.RecommendFollowList;
import com.galmeto.kkcommon.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

public class RecommendFollowsAdapter extends BaseQuickAdapter<RecommendFollowList, BaseViewHolder> {

    /**
     * Maps adapter position to a checked flag for room cells. Entries appear as cells are bound,
     * so a position never bound has no entry.
     */
    private HashMap<Integer, Boolean> checkedMap;

    public RecommendFollowsAdapter() {
        // Starts with no data because rows arrive later through setNewData, so the constructor's
        // initCheckedMap has nothing to seed.
        super(null);
        initCheckedMap();
        setMultiTypeDelegate(new MultiTypeDelegate<RecommendFollowList>() {
            @Override
            protected int getItemType(RecommendFollowList entity) {
                return entity.type;
            }
        });
        // 1: section title, 0: followable room
        getMultiTypeDelegate()
                .registerItemType(1, R.layout.kk_item_rec_follows_title)
                .registerItemType(0, R.layout.kk_item_rec_follows);

    }

    /**
     * Loads photoUrl center-cropped with a cross-fade and shows the avatar placeholder until the
     * image arrives.
     */
    public static void loadAvatar(Context context, int gender, String photoUrl, ImageView imageView) {
        ImageLoader.with(context).load(photoUrl).placeholder(R.drawable.app_avatar_place_holder).transition(DrawableTransitionOptions.withCrossFade()).centerCrop().into(imageView);
    }

    private void initCheckedMap() {
        if (checkedMap == null) {
            checkedMap = new HashMap<>();
        }
        // Pre-checks every room row (type 0) already present in the data.
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).type == 0) {
                checkedMap.put(i, true);
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, RecommendFollowList item) {
        switch (helper.getItemViewType()) {
            case 0:
                loadAvatar(mContext, item.gender, item.poster_path_272, helper.getView(R.id.kk_item_rec_follows_avatar));
                helper
                        .setText(R.id.kk_item_rec_follows_name, item.nickname)
                        .setImageResource(R.id.kk_item_rec_follows_lv, AppUtil.getResColor(item.actorLevel));

                View parent = helper.getView(R.id.kk_item_rec_follows_item);
                // getLayoutPosition is read at click time, so a recycled holder toggles the
                // position it currently shows.
                parent.setOnClickListener(v -> toggleChecked(helper.getLayoutPosition()));

                CheckBox checkBox = helper.getView(R.id.kk_item_rec_follows_checkbox);
                // The listener is replaced before setChecked, so restoring a recycled checkbox's
                // state does not write into the entry of its previous position.
                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> checkedMap.put(helper.getLayoutPosition(), isChecked));
                // The first bind of a position defaults it to checked.
                if (checkedMap.get(helper.getLayoutPosition()) == null) {
                    checkedMap.put(helper.getLayoutPosition(), true);
                }
                checkBox.setChecked(checkedMap.get(helper.getLayoutPosition()));
                break;
            case 1:
                helper.setText(R.id.kk_item_rec_follows_title, item.title);
                break;
        }
    }

    public Map<Integer, Boolean> getCheckedMap() {
        return checkedMap;
    }

    public void toggleChecked(int position) {
        if (checkedMap == null) {
            return;
        }
        // Flips the flag and rebinds the row, so convert pushes the new value to the checkbox.
        if (checkedMap.get(position))
            checkedMap.put(position, false);
        else
            checkedMap.put(position, true);
        notifyItemChanged(position);
    }
}
