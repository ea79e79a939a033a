package com.galmeto.meshow.main.skill.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.galmeto.kkcommon.okhttp.bean.StarTalentApplyParameter;

import java.util.List;

/**
 * A row for SkillStatusAdapter. The item type is the verification state it shows: 0 initial and 4
 * not signed (both list the star types), 1 waiting, 2 succeeded, 3 failed (with the reason).
 */
public class SkillStatusItem implements MultiItemEntity {

    public List<StarTalentApplyParameter.StarTypeList> starTypes;
    public String failedReason;
    private final int itemType;

    public SkillStatusItem(int itemType) {
        this.itemType = itemType;
    }

    public SkillStatusItem(List<StarTalentApplyParameter.StarTypeList> starTypes, int itemType) {
        this.starTypes = starTypes;
        this.itemType = itemType;
    }

    public SkillStatusItem(String failedReason, int itemType) {
        this.failedReason = failedReason;
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
