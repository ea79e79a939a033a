package com.galmeto.meshow.im.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.galmeto.kkcommon.okhttp.bean.GroupMemberInfo;

import java.util.List;

/**
 * One row of the member management list. Types: 0 admin header, 1 no-admin placeholder, 2 admin,
 * 3 add-admin entry, 4 member header, 5 member. Headers carry a title and whether their edit
 * button shows; admins and members carry the member and the tags shown beside the name.
 */
public class GroupMemberItem implements MultiItemEntity {
    private final int itemType;
    public String title;
    public boolean editable;
    public GroupMemberInfo memberInfo;
    public List<ConversationTag> tags;

    public GroupMemberItem(int itemType) {
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
