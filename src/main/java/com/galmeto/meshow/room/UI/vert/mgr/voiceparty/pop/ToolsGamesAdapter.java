/*
 * Binds the rows of the tools and games bottom list, each row a BottomItemEntity whose ordinal
 * type picks one of four layouts. Header rows show a title. Content rows show a game icon and
 * name, a red dot decided by the stored viewed-game ids, and a claim count for one entry.
 * setReceiveNum stores that count and redraws every row so the value is picked up on the next
 * bind.
 */
package com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.meshow.room.R;

import java.util.List;

/**
 * 工具栏
 *
 */
public class ToolsGamesAdapter extends BaseMultiItemQuickAdapter<BottomItemEntity, BaseViewHolder> {

    /**
     * 领取数量
     */
    private int receiveNum;

    /**
     * Each layout is registered under the enum ordinal, which is the same value
     * BottomItemEntity.getItemType returns, so the two must stay in step.
     */
    public ToolsGamesAdapter(List<BottomItemEntity> data) {
        super(data);
        //工具类栏
        addItemType(BottomItemEntity.ItemType.ToolsBar.ordinal(), R.layout.kk_voice_party_btm_item_bar);
        //工具栏内容
        addItemType(BottomItemEntity.ItemType.ToolsContent.ordinal(), R.layout.kk_voice_party_btm_tools_item);
        //游戏类栏
        addItemType(BottomItemEntity.ItemType.GamesBar.ordinal(), R.layout.kk_voice_party_btm_item_games_bar);
        //游戏栏内容
        addItemType(BottomItemEntity.ItemType.GamesContent.ordinal(), R.layout.kk_voice_party_btm_game_item);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, BottomItemEntity item) {
        if (item.getItemType() == BottomItemEntity.ItemType.ToolsBar.ordinal() ||
                item.getItemType() == BottomItemEntity.ItemType.GamesBar.ordinal()) {
            // 单独工具类栏
            helper.setText(R.id.voice_party_btm_title_tv, !TextUtils.isEmpty(item.getTitle()) ? item.getTitle() : "");
        } else if (item.getItemType() == BottomItemEntity.ItemType.ToolsContent.ordinal() ||
                item.getItemType() == BottomItemEntity.ItemType.GamesContent.ordinal()) {
            //工具栏或游戏栏
            ImageView imageView = helper.getView(R.id.icon_img);
            if (item.getGameInfo() != null) {
                // A positive gameId loads a remote icon by URL, and any other id uses a local
                // drawable resource.
                if (item.getGameInfo().gameId > 0) {
                    AvatarImageLoader.loadImage(mContext, item.getGameInfo().gameIcon, (ImageView) helper.getView(R.id.icon_img));
                } else {
                    imageView.setImageResource(item.getGameInfo().drawableId);
                }

                helper.setText(R.id.name_tv, !TextUtils.isEmpty(item.getGameInfo().gameName) ? item.getGameInfo().gameName : "");

                //展示红点
                if (item.getGameInfo().gameId > 0 || item.getGameInfo().gameId == -14) {
                    //点亮
                    if (TextUtils.isEmpty(CommonSetting.getInstance().getViewedGameIds())) {
                        helper.getView(R.id.red_icon_img).setVisibility(View.VISIBLE);
                    } else {
                        if (item.getGameInfo().isNew == 1) {
                            helper.getView(R.id.red_icon_img).setVisibility(View.VISIBLE);
                        } else if (containsEntry(CommonSetting.getInstance().getViewedGameIds(),
                                String.valueOf(CommonSetting.getInstance().getUserId() + "+" + item.getGameInfo().gameId))) {
                            helper.getView(R.id.red_icon_img).setVisibility(View.GONE);
                        } else {
                            helper.getView(R.id.red_icon_img).setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    //不亮
                    helper.getView(R.id.red_icon_img).setVisibility(View.GONE);
                }
                //展示领取数量
                if (item.getGameInfo().gameId == -11 && receiveNum > 0) {
                    helper.setText(R.id.receive_num_tv, String.valueOf(receiveNum));
                    helper.setGone(R.id.receive_num_tv, true);
                } else {
                    helper.setGone(R.id.receive_num_tv, false);
                }
            }
        }
    }

    /**
     * 设置领取数量
     *
     * @param num
     */
    public void setReceiveNum(int num) {
        this.receiveNum = num;
        // The row holding the count is not tracked, so the whole list is redrawn.
        notifyDataSetChanged();
    }

    /**
     * Finds key as a whole entry, so a match must not touch a digit on either side. Example: ids
     * "112+3,12+30" and key "12+3". The match at index 1 follows '1' and is rejected, the match at
     * index 6 is followed by '0' and is rejected, and the result is false.
     */
    private static boolean containsEntry(String ids, String key) {
        int from = 0;
        int idx;
        while ((idx = ids.indexOf(key, from)) >= 0) {
            int end = idx + key.length();
            boolean startOk = idx == 0 || !Character.isDigit(ids.charAt(idx - 1));
            boolean endOk = end == ids.length() || !Character.isDigit(ids.charAt(end));
            if (startOk && endOk) {
                return true;
            }
            // Restarts the search one character past the rejected match, so overlapping
            // occurrences are still checked.
            from = idx + 1;
        }
        return false;
    }
}
