package com.galmeto.meshow.honorwall.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.future.R;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.meshow.honorwall.bean.GameRecordItem;

import java.util.List;

/**
 * A game's records: the top record in a large row, the others below it, each with the player's
 * portrait and the record's text.
 */
public class GameRecordAdapter extends BaseMultiItemQuickAdapter<GameRecordItem, BaseViewHolder> {

    public GameRecordAdapter(List<GameRecordItem> data) {
        super(data);
        addItemType(GameRecordItem.ItemType.typeTop.ordinal(), R.layout.kk_item_game_record_top);
        addItemType(GameRecordItem.ItemType.typeOthers.ordinal(), R.layout.kk_item_game_record);
    }

    @Override
    protected void convert(BaseViewHolder helper, GameRecordItem item) {
        helper.setText(R.id.kk_item_game_record_desc, item.record.descTemplate);
        AvatarImageLoader.loadImage(mContext, item.record.portrait,
                (ImageView) helper.getView(R.id.kk_item_game_record_avatar));
    }
}
