/*
 * Shows a five-column grid that starts with a tools header and eight fixed tool entries. After
 * setGameList receives a nonempty list, a games header and the games follow. The constructor
 * builds the tool items, setGameList appends the games once, and getView inflates the layout once
 * and wires click handling, full-width headers and per-row top spacing. A click on a tool or game
 * entry may clear the inbox count or record the game in a stored flag string, then goes to the
 * listener. selectedIndex is handed to the adapter as its receive count on each getView and
 * through setSelectedIndex.
 */
package com.galmeto.meshow.room.UI.vert.mgr.voiceparty.pop;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.struct.RoomGameInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.paytm.pgsdk.PaytmLog;

import java.util.ArrayList;
import java.util.List;

public class VoicePartyMorePop implements PopupContent {
    private static final String TAG = "e2";
    private View rootView;
    private RecyclerView recyclerView;
    private Context context;
    /**
     * Null until the first getView; setGameList and setSelectedIndex check it before use.
     */
    protected ToolsGamesAdapter adapter;
    /**
     * Passed to adapter.setReceiveNum on every getView and by setSelectedIndex; set to 0 when the
     * -11 entry is clicked.
     */
    protected int selectedIndex;

    // Maximum height of the list
    private static final int popHeight = AppUtil.dpToPx(577f);

    /**
     * Flat list in display order: tools header at 0 and tools at 1 to 8, then, once games are set,
     * the games header at 9 and games from 10.
     */
    protected List<BottomItemEntity> items = new ArrayList<>();

    private GameSelectListener listener;
    protected List<RoomGameInfo> gameList;

    /**
     * Parallel arrays read by the same index; gameIds.length drives the loop, so the other two
     * need at least as many entries.
     */
    protected Integer[] gameIds;
    protected String[] gameNames;
    protected Integer[] iconResIds;

    /**
     * gameCount and toolCount let the item decoration turn an adapter position into a position
     * within its section.
     */
    protected int gameCount;
    protected int toolCount;

    public VoicePartyMorePop(Context context, GameSelectListener listener) {
        this.context = context;
        this.listener = listener;
        buildItems();
    }

    public void clearListener() {
        listener = null;
    }

    /**
     * Each fixed entry uses its id as both gameId and gameType; every id here is negative, which
     * keeps these entries out of the play-center record in the click handler.
     */
    protected void buildItems() {
        BottomItemEntity toolsBar = new BottomItemEntity(BottomItemEntity.ItemType.ToolsBar);
        toolsBar.setTitle(AppUtil.getResStringApp(R.string.kk_voice_party_tools));
        items.add(toolsBar);

        gameIds = new Integer[] {-10, -7, -11, -5, -2, -3, -1, -4};

        gameNames = new String[] {
                ResourceUtil.getString(R.string.kk_voice_party_notice_label),
                ResourceUtil.getString(R.string.kk_Record),
                ResourceUtil.getString(R.string.more_setting_im),
                ResourceUtil.getString(R.string.kk_room_more_game_lucky_draw),
                ResourceUtil.getString(R.string.kk_VIP),
                ResourceUtil.getString(R.string.kk_Store),
                ResourceUtil.getString(R.string.kk_cash_bag),
                ResourceUtil.getString(R.string.kk_Top_up),
        };

        iconResIds = new Integer[] {
                ResourceUtil.getDrawableId("kk_voice_party_room_notice"),
                ResourceUtil.getDrawableId("kk_voice_party_record"),
                ResourceUtil.getDrawableId("kk_voice_party_inbox_icon"),
                ResourceUtil.getDrawableId("kk_voice_party_lucky_draw_icon"),
                ResourceUtil.getDrawableId("kk_voice_party_vip_icon"),
                ResourceUtil.getDrawableId("kk_voice_party_store_icon"),
                ResourceUtil.getDrawableId("kk_voice_party_casg_bag"),
                ResourceUtil.getDrawableId("kk_voice_party_topup_icon"),
        };

        for (int i = 0; i < gameIds.length; i++) {
            RoomGameInfo info = new RoomGameInfo();
            info.gameId = gameIds[i];
            info.gameTitle = gameNames[i];
            info.gameName = gameNames[i];
            info.gameType = gameIds[i];
            info.drawableId = iconResIds[i];
            BottomItemEntity item = new BottomItemEntity(BottomItemEntity.ItemType.ToolsContent);
            item.setGameInfo(info);
            items.add(item);
        }

        toolCount = gameIds.length;
    }

    public void setGameList(List<RoomGameInfo> gameList) {
        PaytmLog.debug(TAG, "setGameList gameList = " + gameList + " gameList.size() = " + (gameList != null ? gameList.size() : "null") + " mGamesList = " + this.gameList);
        // Games are added at most once: a null or empty list, or any call after the first accepted
        // one, returns early.
        if (gameList == null || gameList.size() == 0 || this.gameList != null) {
            return;
        }

        // The caller's list is kept, not copied, so the extra entry inserted below also appears in
        // it; an unmodifiable list would throw there.
        this.gameList = gameList;

        BottomItemEntity gamesBar = new BottomItemEntity(BottomItemEntity.ItemType.GamesBar);
        gamesBar.setTitle(AppUtil.getResStringApp(R.string.kk_voice_party_games_and_activies));
        if (!items.contains(gamesBar)) {
            items.add(gamesBar);
        }

        // getExtraGameInfo returns null here; a subclass can return an entry that is placed first
        // and counted in gameCount.
        RoomGameInfo extraInfo = getExtraGameInfo();
        if (extraInfo != null) {
            this.gameList.add(0, extraInfo);
        }

        for (RoomGameInfo gameInfo : this.gameList) {
            BottomItemEntity item = new BottomItemEntity(BottomItemEntity.ItemType.GamesContent);
            item.setGameInfo(gameInfo);
            items.add(item);
        }

        gameCount = this.gameList.size();
        // Before getView there is no adapter; the appended items are shown once it is created.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(android.R.color.transparent);
    }

    @Override
    public boolean isOutsideTouchable() {
        return true;
    }

    @Override
    public View getView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.kk_voice_party_bottom_more_pop, null);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.voice_party_more_rcv);

            adapter = new ToolsGamesAdapter(items);
            // Only tool and game entries react; clicks on headers do nothing.
            adapter.setOnItemClickListener((adapter, view, position) -> {
                BottomItemEntity item = this.adapter.getItem(position);
                if (item == null) {
                    return;
                }

                if (item.getItemType() == BottomItemEntity.ItemType.ToolsContent.ordinal() || item.getItemType() == BottomItemEntity.ItemType.GamesContent.ordinal()) {

                    // Opening the inbox entry resets its unread count
                    if (item.getGameInfo() != null && item.getGameInfo().gameId == -11) {
                        // selectedIndex is reset too, so the next getView does not restore the old
                        // count.
                        this.adapter.setReceiveNum(0);
                        selectedIndex = 0;
                    }

                    // Entries with a positive id, or -14, are appended to the play-center flag
                    // string as userId+gameId pairs joined by commas: with user 123, clicking game
                    // 45 then game 7 stores "123+45", then "123+45,123+7"; repeat clicks append
                    // again.
                    if (item.getGameInfo() != null && (item.getGameInfo().gameId > 0 || item.getGameInfo().gameId == -14)) {
                        if (TextUtils.isEmpty(CommonSetting.getInstance().getRoomPlayCenterFlagId())) {
                            CommonSetting.getInstance().saveRoomPlayCenterFlagId(String.valueOf(CommonSetting.getInstance().getUserId() + "+" + item.getGameInfo().gameId));
                        } else {
                            CommonSetting.getInstance().saveRoomPlayCenterFlagId(String.valueOf(CommonSetting.getInstance().getRoomPlayCenterFlagId() + "," + CommonSetting.getInstance().getUserId() + "+" + item.getGameInfo().gameId));
                        }
                    }

                    // Runs after the bookkeeping above; skipped once clearListener has dropped the
                    // listener.
                    NullSafe.ifPresent(listener, e -> e.onGameSelected(item.getGameInfo()));
                }
            });

            // The incoming height spec is replaced by popHeight with AT_MOST, capping the grid's
            // measured height.
            GridLayoutManager layoutManager = new GridLayoutManager(context, 5) {
                @Override
                public void setMeasuredDimension(Rect childrenBounds, int wSpec, int hSpec) {
                    super.setMeasuredDimension(childrenBounds, wSpec, View.MeasureSpec.makeMeasureSpec(popHeight, View.MeasureSpec.AT_MOST));
                }
            };

            // Headers span all five columns so each section starts on its own row; other entries,
            // and positions past the adapter's count, take one column.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    PaytmLog.debug(TAG, "getSpanSize position = " + position);
                    if (adapter != null && position < adapter.getItemCount()) {
                        int itemType = VoicePartyMorePop.this.adapter.getItem(position).getItemType();
                        PaytmLog.debug(TAG, "getSpanSize itemType = " + itemType);
                        if (itemType == BottomItemEntity.ItemType.ToolsBar.ordinal()
                                || itemType == BottomItemEntity.ItemType.GamesBar.ordinal()) {
                            return 5;
                        }
                    }

                    return 1;
                }
            });

            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(layoutManager);
            RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {

                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                           @NonNull RecyclerView parentView, @NonNull RecyclerView.State state) {
                    int pos = parentView.getChildAdapterPosition(view);

                    if (adapter != null && pos < adapter.getItemCount()) {
                        int entityType = VoicePartyMorePop.this.adapter.getItem(pos).getItemType();
                        PaytmLog.debug(TAG, "getItemOffsets pos = " + pos + "  entityType = " + entityType);
                        if (entityType == BottomItemEntity.ItemType.ToolsBar.ordinal()
                                || entityType ==  BottomItemEntity.ItemType.GamesBar.ordinal()) {
                            // 设置工具类型或游戏类型的Item 的 topMargin
                            outRect.top = 0;
                        } else {
                            // realPos is the index inside the entry's section: tools subtract
                            // their header, and games also subtract the tools header and all
                            // tools. With eight tools, pos 6 gives tool index 5 and pos 15 gives
                            // game index 5 (14-8-1).
                            int realPos = -1;
                            if (entityType == BottomItemEntity.ItemType.ToolsContent.ordinal() && toolCount > 0) {
                                realPos = pos - 1;
                            } else if (entityType == BottomItemEntity.ItemType.GamesContent.ordinal() && gameCount > 0) {
                                realPos = (pos - 1) - toolCount - (toolCount > 0 ? 1 : 0);
                            }

                            PaytmLog.debug(TAG, "getItemOffsets realPos = " + realPos);

                            // realPos stays -1 when the entry's section count is zero, and then no
                            // offset is set.
                            if (realPos >= 0) {
                                int rowIndex = realPos / 5;
                                PaytmLog.debug(TAG, "getItemOffsets rowIndex = " + rowIndex);
                                // Row 0 of the tools gets no gap, row 0 of the games gets 10dp
                                // below the games header, and every later row gets 10dp; index 5
                                // in either section is row 1.
                                if (rowIndex == 0) {
                                    outRect.top =  entityType == BottomItemEntity.ItemType.ToolsContent.ordinal() ? AppUtil.dpToPx(0f) : AppUtil.dpToPx(10f);
                                } else {
                                    outRect.top = AppUtil.dpToPx(10f);
                                }
                            }
                        }
                    }
                }
            };

            this.recyclerView.addItemDecoration(itemDecoration);
        }

        // Reapplied each time the view is requested, so a value set before the adapter existed
        // takes effect.
        this.adapter.setReceiveNum(selectedIndex);

        return rootView;
    }

    /**
     * Nothing is freed here; the listener is dropped only by clearListener.
     */
    @Override
    public void release() {

    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public int getGravity() {
        return 0;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected RoomGameInfo getExtraGameInfo() {
        return null;
    }

    @Override
    public int getVerticalOffset() {
        return 0;
    }

    /**
     * Stored for the next getView and pushed at once when the adapter already exists.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        if (this.adapter != null) {
            adapter.setReceiveNum(selectedIndex);
        }
    }

    public interface GameSelectListener {
        void onGameSelected(RoomGameInfo gameInfo);
    }
}
