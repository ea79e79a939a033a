package com.galmeto.meshow.honorwall.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.galmeto.kkcommon.okhttp.bean.GameRecordsList;

/**
 * One row of a game record list: the record and whether it is the list's top row.
 */
public class GameRecordItem implements MultiItemEntity {

    /** The row's layout: the first record of a list, or any other. */
    public enum ItemType {
        typeTop, typeOthers
    }

    public final GameRecordsList.RecordsBean record;
    public final ItemType type;

    public GameRecordItem(GameRecordsList.RecordsBean record, ItemType type) {
        this.record = record;
        this.type = type;
    }

    @Override
    public int getItemType() {
        return type.ordinal();
    }
}
