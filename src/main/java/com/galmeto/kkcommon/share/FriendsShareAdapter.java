/*
 * Shows friend rows with avatar, nickname and a chosen or not-chosen icon, and keeps the selection
 * in checkedMap keyed by list position. setNewData resets every position to unchecked. addData
 * marks only the appended positions with the current select-all flag, so pages loaded after
 * select-all join the selection. selectAll rewrites every position and toggleChecked flips one.
 * isAnyChecked and isAllChecked scan keys 0 to size-1, which match the positions these methods
 * fill.
 */
package com.galmeto.kkcommon.share;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.okhttp.bean.FriendInfoBean;
import com.galmeto.kkcommon.util.AvatarImageLoader;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FriendsShareAdapter extends BaseQuickAdapter<FriendInfoBean, BaseViewHolder> {

    /**
     * Keys are adapter positions and values say whether that row is chosen; the map is a
     * LinkedHashMap, so it keeps insertion order.
     */
    private HashMap<Integer, Boolean> checkedMap;
    private boolean selectAll;

    /**
     * The layoutId argument is not used; the row layout is fixed.
     */
    public FriendsShareAdapter(int layoutId) {
        super(R.layout.kk_item_room_share_friends);
        checkedMap = new LinkedHashMap<>();
    }


    @Override
    protected void convert(BaseViewHolder helper, FriendInfoBean item) {
        AvatarImageLoader.loadResizedAvatar(mContext, item.gender, 0, item.portrait,
                (ImageView) helper.getView(R.id.kk_item_room_share_friends_avatar));
        helper.setText(R.id.kk_item_room_share_friends_name, item.nickname);
        // The choose icon is set only when the position has an entry in checkedMap.
        if(checkedMap != null && checkedMap.get(helper.getLayoutPosition()) != null) {
            helper.setImageResource(R.id.kk_item_room_share_friends_choose, checkedMap.get(helper.getLayoutPosition()) ? R.drawable.kk_share_friends_choose_icon :
                R.drawable.kk_share_friends_not_choose_icon);
        }

    }

    @Override
    public void addData(@NonNull Collection<? extends FriendInfoBean> newData) {
        super.addData(newData);
        if (checkedMap ==  null) {
            return;
        }
        // Example: with 10 rows loaded and 10 more added, mData has 20 items, so positions 10 to
        // 19 get the current selectAll value.
        for(int i = mData.size() - newData.size(); i < mData.size(); i++) {
            checkedMap.put(i, selectAll);
        }
    }

    public Map<Integer, Boolean> getCheckedMap() {
        return checkedMap;
    }

    public boolean isAnyChecked() {
        if (checkedMap == null) {
            return false;
        }
        // Returns at the first true value while walking positions 0 to size-1.
        for (int i = 0; i < checkedMap.size(); i++) {
            if (checkedMap.get(i)) {
                return true;
            }
        }
        return false;
    }

    public boolean isAllChecked() {
        if (checkedMap == null) {
            return false;
        }
        for (int i = 0; i < checkedMap.size(); i++) {
            if (!checkedMap.get(i)) {
                return false;
            }
        }
        return true;
    }


    /**
     * The flag is remembered so that rows appended later by addData start in the same state.
     */
    public void selectAll(boolean selectedAll) {
        this.selectAll = selectedAll;
        for (int i = 0; i < mData.size(); i++) {
            checkedMap.put(i, selectedAll);
        }
        notifyDataSetChanged();
    }

    public void toggleChecked(int position) {
        // A position with no entry is ignored; otherwise its value is flipped and only that row is
        // redrawn.
        if (checkedMap == null || checkedMap.get(position) == null) {
            return;
        }
        if (checkedMap.get(position)) {
            checkedMap.put(position, false);
        } else {
            checkedMap.put(position, true);
        }
        notifyItemChanged(position);
    }

    @Override
    public void setNewData(@Nullable List<FriendInfoBean> data) {
        super.setNewData(data);
        if (checkedMap == null) {
            return;
        }
        // The new list replaces the old one, so all earlier selection is dropped and each new
        // position starts unchecked.
        checkedMap.clear();
        for (int i=0; i < mData.size(); i++) {
            checkedMap.put(i, false);
        }
    }
}
