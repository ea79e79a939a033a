/*
 * Describes one row of a sectioned bottom list: a header or a content cell for either the tools
 * section or the games section, with an optional title and optional game info. getItemType turns
 * the enum into its ordinal so a multi-type adapter can pick a layout per row, and returns -1 when
 * no type was given.
 */
package com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.galmeto.kkcommon.struct.RoomGameInfo;

import java.util.Objects;

/**
 * 底部列表item类型
 *
 */
public class BottomItemEntity implements MultiItemEntity {

    public BottomItemEntity(ItemType type) {
        this.type = type;
    }

    public enum ItemType {
        /**
         * 工具类栏
         */
        ToolsBar,
        /**
         * 工具栏内容
         */
        ToolsContent,
        /**
         * 游戏类栏
         */
        GamesBar,
        /**
         * 游戏栏内容
         */
        GamesContent
    }

    /**
     * 类型
     */
    private ItemType type;

    /**
     * 标题
     */
    private String title;

    /**
     * 游戏信息
     */
    private RoomGameInfo gameInfo;

    public RoomGameInfo getGameInfo() {
        return gameInfo;
    }

    public String getTitle() {
        return title;
    }

    public void setGameInfo(RoomGameInfo gameInfo) {
        this.gameInfo = gameInfo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means a subclass instance is never equal to a plain
        // BottomItemEntity, even with the same type.
        if (o == null || o.getClass() != BottomItemEntity.class) return false;
        BottomItemEntity entity = (BottomItemEntity) o;
        // Equality rests on type alone, so two rows of the same kind are equal even when their
        // titles or game info differ.
        return type == entity.type;
    }

    @Override
    public int getItemType() {
        return type != null ? type.ordinal() : -1;
    }

    @Override
    public int hashCode() {
        // Hashes only type, matching equals so equal rows land in the same hash bucket.
        return Objects.hash(type);
    }
}
