/*
 * A label picker for group creation. selectedMap holds an on/off flag per adapter position, and
 * selectedIds holds the chosen label ids in the order they were picked. setNewData clears both and
 * sets every position to false. toggleSelection flips one position, keeps the id list in step,
 * tells the listener and redraws that row. joinSelectedIds turns the chosen ids into a
 * comma-separated string.
 */
package com.galmeto.meshow.im.adapter;

import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.okhttp.bean.GroupLabelBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.noober.background.drawable.DrawableCreator;

import java.util.ArrayList;
import java.util.List;

/**
 * 群标签 创建群时的
 */
public class GroupLabelCreateAdapter extends BaseQuickAdapter<GroupLabelBean, BaseViewHolder> {

    /**
     * Keys are adapter positions 0 to n-1, set by setNewData. A position with no key is ignored by
     * both convert and toggleSelection.
     */
    private SparseBooleanArray selectedMap;
    private List<Integer> selectedIds;
    /**
     * Called with true on each selection, and with false only when a deselection leaves no id
     * selected.
     */
    private Consumer<Boolean> selectionListener;

    public GroupLabelCreateAdapter(int layoutResId) {
        super(R.layout.kk_item_group_label_create);
        selectedMap = new SparseBooleanArray();
        selectedIds = new ArrayList<>();
    }

    /**
     * Each chip gets a ripple, 25dp corners and a gradient from startColor to endColor of its id.
     */
    private Drawable createBackground(GroupLabelBean item) {
        return new DrawableCreator.Builder()
                .setRipple(true, ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_black_10))
                .setCornersRadius(AppUtil.dpToPx(25f))
                .setGradientAngle(360).setGradientColor(
                        startColor(item.id), endColor(item.id)
                )
                .build();
    }

    /**
     * Ids 1 to 8 each have their own end colour. Any other id gets the same colour as id 1.
     */
    private int endColor(int id) {
        int color;
        switch (id) {
            case 1:
                color = ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_00D18B);
                break;
            case 2:
                color = ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_3B90FF);
                break;
            case 3:
                color = ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_FF6E00);
                break;
            case 4:
                color = ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_AAB2BD);
                break;
            case 5:
                color = ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_FF5634);
                break;
            case 6:
                color = ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_FF38A7);
                break;
            case 7:
                color = ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_00B8FF);
                break;
            case 8:
                color = ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_A149FF);
                break;
            default:
                color = ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_00D18B);
        }
        return color;
    }

    /**
     * Same id mapping as endColor for the gradient's start colour, with the id 1 colour as the
     * fallback.
     */
    private int startColor(int id) {
        int color;
        switch (id) {
            case 1:
                color = ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_00E6BC);
                break;
            case 2:
                color = ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_6DC3FF);
                break;
            case 3:
                color = ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_FFB83D);
                break;
            case 4:
                color = ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_D5D9E0);
                break;
            case 5:
                color = ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_FF8E63);
                break;
            case 6:
                color = ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_FF69D3);
                break;
            case 7:
                color = ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_00DDFF);
                break;
            case 8:
                color = ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_CE7FFF);
                break;
            default:
                color = ResourceUtil.getColor(com.galmeto.bangim.R.color.kk_00E6BC);
        }
        return color;
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupLabelBean item) {
        helper.getView(R.id.kk_item_group_label_create_btn).setBackground(createBackground(item));
        helper.setText(R.id.kk_item_group_label_create_btn, item.name);
        // The arrow image is only set when the position has a key. Without a key, a recycled view
        // keeps whatever arrow image it last showed.
        int position = helper.getLayoutPosition();
        if (selectedMap != null && selectedMap.indexOfKey(helper.getLayoutPosition()) >= 0) {
            helper.setImageResource(R.id.kk_item_group_label_create_arrow,
                    selectedMap.get(position) ? R.drawable.kk_group_create_label_selected : R.drawable.kk_group_create_label_un_selected);
        }
    }

    /**
     * 拼接成 10001,10002 形式
     */
    public String joinSelectedIds() {
        // Stays null when nothing is selected.
        String ids = null;
        if (selectedIds != null && !selectedIds.isEmpty()) {
            // For ids 10001 and 10002, List.toString gives "[10001, 10002]". Removing the brackets
            // and all whitespace then gives "10001,10002".
            ids = selectedIds.toString().replace("[", "")
                    .replace("]", "").replaceAll("\\s*", "");
        }
        return ids;
    }

    /**
     * 该位置未选中且已选满 3 个时返回 true
     */
    public boolean canSelect(int position) {
        // A position with no key reads as false. With three ids chosen, an unselected position
        // returns true; with two chosen, it returns false.
        return !selectedMap.get(position) && selectedIds.size() == 3;
    }

    /**
     * 切换选中状态
     */
    public void toggleSelection(int position, int labelId) {
        // Positions never set by setNewData are skipped, so nothing changes and no row is redrawn.
        if (selectedMap == null || selectedMap.indexOfKey(position) < 0) {
            return;
        }
        // The index is looked up before the state changes. remove(int) then removes by index, not
        // by the Integer value.
        int labelIdIndex = selectedIds.indexOf(labelId);
        if (selectedMap.get(position)) {
            selectedMap.put(position, false);
            if (labelIdIndex >= 0) {
                selectedIds.remove(labelIdIndex);
            }
            if (selectionListener != null && selectedIds.isEmpty()) {
                selectionListener.accept(false);
            }
        } else {
            // No limit on the count is checked here; canSelect is the separate check for the
            // three-id count.
            selectedMap.put(position, true);
            selectedIds.add(labelId);
            if (selectionListener != null) {
                selectionListener.accept(true);
            }
        }
        // Rebinds only this row so that convert redraws its arrow.
        notifyItemChanged(position);
    }

    public void setSelectionListener(Consumer<Boolean> selectionListener) {
        this.selectionListener = selectionListener;
    }

    @Override
    public void setNewData(@Nullable List<GroupLabelBean> newData) {
        // Calls super first so mData holds the new list before the loop. Selections from the
        // previous data are then dropped, and every new position is set to unselected.
        super.setNewData(newData);
        selectedMap.clear();
        selectedIds.clear();
        for (int i = 0; i < mData.size(); i++) {
            selectedMap.put(i, false);
        }
    }
}
