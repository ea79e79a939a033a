package com.galmeto.meshow.im.adapter;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.okhttp.bean.GroupMemberInfo;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.meshow.im.bean.GroupMemberItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The member management list (row types of GroupMemberItem) and its edit modes: removing admins,
 * adding admins by picking members, or picking members to delete or to make owner. The picked
 * rows are kept here; the listener tells which members are admins already, the viewer's identity
 * and whether admin places are left, and hears each change of mode.
 */
public class GroupMemberAdapter extends BaseMultiItemQuickAdapter<GroupMemberItem, BaseViewHolder> {

    public enum GroupEditMode {
        EDIT_NONE, EDIT_ADMIN_REMOVE, EDIT_ADMIN_ADD_REMOVE, EDIT_MEMBER
    }

    public interface GroupMemberSelectionListener {
        /** The member is an admin of the group. */
        boolean isSelected(long userId);

        /** The viewer's identity: 2 owner, 1 admin, 0 member. */
        int getIdentity();

        void onEditModeChanged(GroupEditMode editMode);

        boolean hasRemainingSlots();

        /** The group has no admin. */
        boolean isItemsEmpty();
    }

    private final GroupMemberSelectionListener selectionListener;
    private final List<GroupMemberItem> selected = new ArrayList<>();
    private GroupEditMode editMode = GroupEditMode.EDIT_NONE;

    public GroupMemberAdapter(List<GroupMemberItem> data, GroupMemberSelectionListener selectionListener) {
        super(data);
        this.selectionListener = selectionListener;
        addItemType(0, R.layout.kk_item_group_member_title);
        addItemType(1, R.layout.kk_item_group_member_empty);
        addItemType(2, R.layout.kk_item_group_member_user);
        addItemType(3, R.layout.kk_item_group_member_add);
        addItemType(4, R.layout.kk_item_group_member_title);
        addItemType(5, R.layout.kk_item_group_member_user);
    }

    public GroupEditMode getEditMode() {
        return editMode;
    }

    /** Switches the mode, drops the picked rows and tells the listener. */
    public void setEditMode(GroupEditMode editMode) {
        this.editMode = editMode;
        selected.clear();
        notifyDataSetChanged();
        if (selectionListener != null) selectionListener.onEditModeChanged(editMode);
    }

    public boolean isNormalMode() {
        return editMode == GroupEditMode.EDIT_NONE;
    }

    public boolean isAdminAddMode() {
        return editMode == GroupEditMode.EDIT_ADMIN_ADD_REMOVE;
    }

    public boolean isAdminRemoveMode() {
        return editMode == GroupEditMode.EDIT_ADMIN_REMOVE;
    }

    public boolean isMemberEditMode() {
        return editMode == GroupEditMode.EDIT_MEMBER;
    }

    public int getSelectedCount() {
        return selected.size();
    }

    public boolean isItemSelected(GroupMemberItem item) {
        return selected.contains(item);
    }

    /** The user ids of the picked rows, in the order they were picked. */
    public List<Long> getSelectedIds() {
        List<Long> ids = new ArrayList<>();
        for (GroupMemberItem item : selected) {
            if (item.memberInfo != null) ids.add(item.memberInfo.userId);
        }
        return ids;
    }

    /** Picks the row, or drops it when picked; redraws the row when notify is set. */
    public void toggleSelection(GroupMemberItem item, int position, boolean notify) {
        if (!selected.remove(item)) selected.add(item);
        if (notify) notifyItemChanged(position + getHeaderLayoutCount());
    }

    public void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
    }

    public void destroy() {
        selected.clear();
        setNewData(null);
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupMemberItem item) {
        switch (helper.getItemViewType()) {
            case 0:
            case 4:
                boolean adminHeader = item.getItemType() == 0;
                boolean editing = adminHeader ? isAdminAddMode() || isAdminRemoveMode() : isMemberEditMode();
                helper.setText(R.id.item_head_title_tv, item.title)
                        .setGone(R.id.item_head_edit_tv, item.editable && !editing)
                        .setGone(R.id.item_head_edit_complete_tv, item.editable && editing)
                        .addOnClickListener(R.id.item_head_edit_tv)
                        .addOnClickListener(R.id.item_head_edit_complete_tv);
                break;
            case 2:
            case 5:
                bindMember(helper, item);
                break;
            default:
                break;
        }
    }

    private void bindMember(BaseViewHolder helper, GroupMemberItem item) {
        GroupMemberInfo info = item.memberInfo;
        if (info == null) return;
        AvatarImageLoader.loadResizedAvatar(mContext, info.gender, 0, info.portrait,
                (ImageView) helper.getView(R.id.group_member_avatar));
        helper.setText(R.id.group_member_name, info.nickname);
        RecyclerView tags = helper.getView(R.id.group_member_tags);
        RankLabelAdapter tagAdapter = (RankLabelAdapter) tags.getAdapter();
        if (tagAdapter == null) {
            tags.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            tagAdapter = new RankLabelAdapter(0);
            tags.setAdapter(tagAdapter);
        }
        tagAdapter.setNewData(item.tags);
        boolean admin = item.getItemType() == 2;
        int identity = selectionListener != null ? selectionListener.getIdentity() : 0;
        // The owner removes admins by their delete icon while editing admins.
        helper.setGone(R.id.admin_delete_icon, admin && identity == 2 && (isAdminAddMode() || isAdminRemoveMode()))
                .addOnClickListener(R.id.admin_delete_icon);
        // Members show a check box while they can be picked; admins already count as picked
        // while admins are being added.
        boolean pickable = !admin && (isAdminAddMode() || isMemberEditMode());
        View check = helper.getView(R.id.group_member_select);
        check.setVisibility(pickable ? View.VISIBLE : View.GONE);
        boolean alreadyAdmin = isAdminAddMode() && selectionListener != null && selectionListener.isSelected(info.userId);
        check.setSelected(isItemSelected(item) || alreadyAdmin);
    }
}
