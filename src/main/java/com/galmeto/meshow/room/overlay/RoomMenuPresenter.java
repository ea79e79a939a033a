/*
 * Builds the room's more menu and game list and shows them in a VertMorePop on the shared popup
 * layer. The constructor registers with EventManager and requests the game list. onMessage
 * rebuilds gameList from the game list reply, and on the stealth reply it swaps the stealth row
 * and refreshes the room. showGamePopup opens the popup in cancel mode with games, or in menu mode
 * with menuItems and games, and asks the check-in task for new flags that mark the type 9 row and
 * the my tasks game. An open popup is refreshed on changes only while it is still the layer's
 * content.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.room.RoomStateController;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.CheckInTask;
import com.galmeto.kkcommon.sns.parser.TaskCheckInBaseParser;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.RoomGameInfo;
import com.galmeto.kkcommon.struct.SortableItem;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.DialogKit;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.http.HttpManager;
import com.galmeto.meshow.room.poplayout.VertMorePop;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RoomMenuPresenter extends BaseRoomView implements EventManager.Listener, RoomEventView.SwitchListener, RoomEventView.LifecycleListener {
    protected PopupLayer popupManager;
    /**
     * Key returned by EventManager.register; destroy uses it to unregister.
     */
    public String listenerKey;
    private Handler handler;

    private String[] gameTitles;          // 游戏菜单名称数组
    /**
     * gameTypes, gameTitles and gameIcons are parallel arrays of equal length set by
     * initGameConfig; index i of each builds one fixed game item.
     */
    private Integer[] gameTypes;
    private Integer[] gameIcons;


    /**
     * Null until the first successful game list reply, then cleared and refilled in place on each
     * later one.
     */
    private ArrayList<RoomGameInfo> gameList;


    private boolean gameMenuShown;
    /**
     * Created on the first showGamePopup and reused in both modes.
     */
    private VertMorePop menuPopup;
    private BaseRoomFragment roomManager;
    private Context context;
    private PopupLayer pendingPopup;
    private long roomId;
    private RoomStateController roomListener;
    /**
     * Menu rows; replaced by updateMenuItems and edited in place when the stealth row is swapped.
     */
    private List<MenuItem> menuItems;

    private LoadingDialog tipDialog;
    private GameInfoHandler hideChecker;

    /**
     * Fixed at construction; spin rooms get one fixed spin item and no lucky or my tasks entries.
     */
    private boolean isSpinRoom;
    public RoomMenuPresenter(BaseRoomFragment roomActivity, View spinIsland, List<MenuItem> menuItems, RoomStateController roomListener,
                             PopupLayer popupLayer, LoadingDialog tipDialog, GameInfoHandler hideChecker,
                             boolean isSpinRoom) {
        super();
        this.roomManager = roomActivity;
        this.popupManager = popupLayer;
        context = roomManager.getRoomActivity();
        // Registration comes before initGameConfig, which sends the game list request, so the
        // reply finds the listener in place; roomId is also set first because that request uses
        // it.
        listenerKey = EventManager.getInstance().register(this);
        this.hideChecker = hideChecker;
        roomId = roomManager.getRoomId();
        this.tipDialog = tipDialog;
        this.roomListener = roomListener;
        this.menuItems = menuItems;
        this.isSpinRoom = isSpinRoom;
        initGameConfig();
    }

    private RoomGameInfo createMyTasksItem() {
        RoomGameInfo gameInfo = new RoomGameInfo();
        // gameId -8 is how updateNewFlags finds this item to mark it new.
        gameInfo.gameId = -8;
        gameInfo.gameName = ResourceUtil.getString(R.string.kk_my_tasks);
        gameInfo.gameTitle = ResourceUtil.getString(R.string.kk_my_tasks);
        gameInfo.drawableId = R.drawable.kk_me_profile_my_tasks_icon;
        return gameInfo;
    }
    private RoomGameInfo createLuckyPaisaItem() {
        RoomGameInfo gameInfo = new RoomGameInfo();
        gameInfo.gameId = -6;
        gameInfo.gameName = context.getString(R.string.kk_Lucky_Paisa);
        gameInfo.gameTitle = context.getString(R.string.kk_Lucky_Paisa);
        gameInfo.drawableId = R.drawable.kk_treasure_icon;
        return gameInfo;
    }

    /**
     * Expects gameList to be non-null, as onMessage makes it. Non-spin order is: lucky item if the
     * config enables it, server games, the six fixed items, then my tasks. Example: lucky enabled
     * and 2 server games give 1 + 2 + 6 + 1 = 10 items. Spin rooms put the fixed spin item before
     * the server games and skip the popup refresh.
     */
    private void buildGameList(ArrayList<RoomGameInfo> gameInfos) {
        if (isSpinRoom) {
            //构建转盘游戏
            if (gameTypes != null) {
                for (int i = 0; i < gameTypes.length; i++) {
                    RoomGameInfo item = new RoomGameInfo();
                    item.gameId = gameTypes[i];
                    item.gameTitle = gameTitles[i];
                    item.gameName = gameTitles[i];
                    item.gameType = gameTypes[i];
                    item.drawableId = gameIcons[i];
                    gameList.add(item);
                }
            }

            //构建转盘接口返回的游戏列表
            if (gameInfos != null) {
                gameList.addAll(gameInfos);
            }
        } else {
            //幸运宝触发入口检查
            if (AppConfigManager.getInstance().getAppConfig().isLuckyPaisaEnabled()) {
                gameList.add(createLuckyPaisaItem());
            }

            if (gameInfos != null) {
                gameList.addAll(gameInfos);
            }
            //构建金币袋、VIP等系统游戏
            if (gameTypes != null) {
                for (int i = 0; i < gameTypes.length; i++) {
                    RoomGameInfo item = new RoomGameInfo();
                    item.gameId = gameTypes[i];
                    item.gameTitle = gameTitles[i];
                    item.gameName = gameTitles[i];
                    item.gameType = gameTypes[i];
                    item.drawableId = gameIcons[i];
                    gameList.add(item);
                }
            }
            gameList.add(createMyTasksItem());

            //更新ui
            if (menuPopup != null && isMenuPopupShown()) {
                menuPopup.setGameList(gameList);
            }
        }
    }

    private boolean isTaskItemNew() {
        if (menuItems != null && !menuItems.isEmpty()) {
            for (MenuItem menuItem : menuItems) {
                // Returns the newFlag of the first type 9 row; false when there is none or the
                // list is empty.
                if (menuItem != null && menuItem.type == 9) {
                    return menuItem.newFlag;
                }
            }
        }
        return false;
    }

    /**
     * Type 1 identifies the stealth row; title and icon follow the current stealth state, so after
     * a toggle a new item is built to replace the old one.
     */
    private MenuItem createHiderMenuItem() {
        String name;
        int resId;
        if (CommonSetting.getInstance().isStealth()) {
            name = roomManager.getString2(R.string.kk_room_menutitle_out_hider);
            resId = R.drawable.kk_room_menu_out_hider;
        } else {
            name = roomManager.getString2(R.string.kk_room_menutitle_hider);
            resId = R.drawable.kk_room_menu_hider;
        }
        return new MenuItem(1, name, resId, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored while hideChecker reports showing; otherwise the loading dialog stays up
                // until onMessage gets the stealth reply and dismisses it.
                if (hideChecker.isShowing()) {
                    return;
                }
                if (tipDialog != null) {
                    tipDialog.setMessage(roomManager.getString2(R.string.kk_stealth_switch));
                    tipDialog.show();
                }
                HttpManager.getInstance().toggleStealth();
            }
        });
    }

    private void loadNewFlag() {
        // Only logged-in non-guest users, and only when the app config popup type is 1, request
        // the check-in task list.
        if (!LocalSettings.getInstance().isGuest() && LocalSettings.getInstance().getToken() != null) {
            if (AppConfigManager.getInstance().getAppConfig().getPopupType() == 1) {
                RequestDispatcher.getInstance().submitByTag(new CheckInTask(context, new Callback2<TaskCheckInBaseParser>() {
                    @Override
                    public void onResult2(TaskCheckInBaseParser taskCheckInBaseParser) throws Exception {
                        // One item with priority 1 sets isNew; a failed reply leaves it false, so
                        // applyNewFlag then clears any new marks already set.
                        boolean isNew = false;
                        if (taskCheckInBaseParser.isSuccess()) {
                            if (taskCheckInBaseParser.items != null && taskCheckInBaseParser.items.size() > 0) {
                                for (SortableItem datum : taskCheckInBaseParser.items) {
                                    if (datum.priority == 1) {
                                        isNew = true;
                                        break;
                                    }
                                }
                            }
                        }
                        applyNewFlag(isNew);
                    }
                }), "BaseKKRoom");
            }
        }
    }

    /**
     * Sets newFlag on the first type 9 menu item only. Sets isNew to 1 or 0 on every game item
     * whose gameId is -8.
     */
    private void updateNewFlags(List<RoomMenuPresenter.MenuItem> menuItems, List<RoomGameInfo> gameList, boolean isNew) {
        if (menuItems != null) {
            for (RoomMenuPresenter.MenuItem menuItem : menuItems) {
                if (menuItem != null && menuItem.type == 9) {
                    if (menuItem.newFlag != isNew) {
                        menuItem.newFlag = isNew;
                    }
                    break;
                }
            }
        }

        if (gameList != null) {
            for (RoomGameInfo roomGameInfo : gameList) {
                if (roomGameInfo != null && roomGameInfo.gameId == -8) {
                    roomGameInfo.isNew = isNew ? 1 : 0;
                }
            }
        }
    }

    private void initGameConfig() {
        if (isSpinRoom) {
            // Spin rooms get one fixed item with id -9; others get six with ids -1, -2, -7, -3,
            // -4, -5 in that order. The request at the end is answered through onMessage.
            gameTypes = new Integer[]{-9};
            gameTitles = new String[]{ResourceUtil.getString(R.string.kk_Spin_Win)};
            gameIcons = new Integer[]{ResourceUtil.getDrawableResId("kk_push_bottom_wheel_pan_icon")};
        } else {
            gameTypes = new Integer[]{-1, -2, -7, -3, -4, -5};
            gameTitles = new String[]{ResourceUtil.getString(R.string.kk_cash_bag),
                    ResourceUtil.getString(R.string.kk_VIP),
                    ResourceUtil.getString(R.string.kk_Record),
                    ResourceUtil.getString(R.string.kk_Store),
                    ResourceUtil.getString(R.string.kk_Top_up),
                    ResourceUtil.getString(R.string.kk_room_more_game_lucky_draw)
            };
            gameIcons = new Integer[]{ResourceUtil.getDrawableResId("kk_bottom_line_casg_bag"),
                    ResourceUtil.getDrawableResId("kk_me_profile_vip_icon"),
                    ResourceUtil.getDrawableResId("kk_play_center_record"),
                    ResourceUtil.getDrawableResId("kk_me_profile_store_icon"),
                    ResourceUtil.getDrawableResId("kk_me_profile_topup_icon"),
                    ResourceUtil.getDrawableResId("kk_lucky_draw_icon")
            };
        }
        HttpManager.getInstance().getRoomGameList(roomId);
    }

    private boolean isMenuPopupShown() {
        // The layer is shared with other popups, so it counts as shown only when its content is a
        // VertMorePop.
        return popupManager != null
                && (popupManager.getContent() instanceof VertMorePop) && popupManager.isShowing();
    }

    private void applyNewFlag(boolean isNew) {
        updateNewFlags(menuItems, gameList, isNew);

        //页面展示
        if (menuPopup != null && isMenuPopupShown()) {
            // Refreshes only the list the open popup shows: games in cancel mode, menu rows
            // otherwise.
            if (menuPopup.isCancelMode()) {
                menuPopup.setGameList(gameList);
            } else {
                menuPopup.setMoreList(menuItems);
            }
        }
    }

    private void removeMenuItem(MenuItem menuItem) {
        if (menuItems != null && menuItems.size() > 0) {
            for (Iterator<MenuItem> it = menuItems.iterator(); it.hasNext(); ) {
                MenuItem item = it.next();
                // Matches by equals, that is by type alone, so a freshly built item removes the
                // stored row of the same type whatever its name or icon; only the first match
                // goes, and menuItem must not be null.
                if (item != null && menuItem.equals(item)) {
                    it.remove();
                    break;
                }
            }
        }
    }

    /**
     * cancelMode true shows the game list with a retry that requests the games again for the
     * current roomId; false shows the menu rows and sets the games alongside them. loadNewFlag
     * runs on every call, even when there is no layer.
     */
    public void showGamePopup(boolean cancelMode) {
        if (popupManager != null) {
            if (menuPopup == null) {
                menuPopup = new VertMorePop(context, popupManager, hideChecker);
            }
            popupManager.setContent(menuPopup);
            menuPopup.setCancelMode(cancelMode);
            menuPopup.setInGameMode(gameMenuShown);
            if (cancelMode) {
                menuPopup.addGameList(gameList);
                menuPopup.setRetryCallback(() -> HttpManager.getInstance().getRoomGameList(roomId));
            } else {
                menuPopup.addMoreList(menuItems);
                menuPopup.setGameList(gameList);
            }
            popupManager.showAtLocation(Gravity.BOTTOM);
        }
        loadNewFlag();
    }

    @Override
    public void onMessage(AppMessage msg) {
        //房间游戏列表
        if (msg.getMessageType() == 80001001) {
            // A non-zero return code leaves the previous gameList untouched.
            if (msg.getReturnCode() == 0) {
                ArrayList<RoomGameInfo> gameInfos = (ArrayList<RoomGameInfo>) msg.getData();
                if (gameList == null) {
                    gameList = new ArrayList<>();
                } else {
                    gameList.clear();
                }
                buildGameList(gameInfos);
            }
        } else if (msg.getMessageType() == 10005057) {
            // The loading dialog is dismissed whether the toggle succeeded or not.
            if (tipDialog != null && tipDialog.isShowing())
                tipDialog.dismiss();
            //隐身/出现
            if (msg.getReturnCode() == 0) {
                // The toast follows the stealth state read from CommonSetting when the reply
                // arrives.
                if (!CommonSetting.getInstance().isStealth()) {
                    AppUtil.showToastResId(R.string.kk_make_visible_text);
                } else {
                    if (roomManager.isRoomInited()) {
                        //进入隐身提示
                        AppUtil.showToastResId(R.string.kk_make_invisible_text);
                        if (CommonSetting.getInstance().shouldShowStealthTip()) {
                            try {
                                DialogKit.DialogBuilder builder = new DialogKit.DialogBuilder(context);
                                SpannableStringBuilder text = new SpannableStringBuilder(roomManager.getString2(R.string.kk_stealth_switch_tip));
                                ForegroundColorSpan link = new ForegroundColorSpan(0xff60b8ea);
                                // Colors characters 10 to 13 of the tip text; a shorter text makes
                                // setSpan throw, the catch swallows it, and setStealthFirst is
                                // then not reached.
                                text.setSpan(link, 10, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                builder.setTheme(ResourceUtil.getDialogTheme());
                                builder.setMessage(text);
                                builder.setButtonColor(R.color.kk_standard_pink);
                                builder.setPositiveButton(R.string.kk_know, null);
                                builder.create().show();
                                CommonSetting.getInstance().setStealthFirst(false);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
                // 隐身标题和icon 改变
                MenuItem stealthItem = createHiderMenuItem();
                // Swaps the stealth row: the old type 1 row is removed, then the new one goes
                // before a trailing type 5 row or is appended. Example: types [3, 1, 5] become [3,
                // 5], the new item goes in at index 1, and the result is [3, 1, 5] with the new
                // title and icon.
                removeMenuItem(stealthItem);
                if (menuItems != null) {
                    if (menuItems.size() > 0) {
                        if (menuItems.get(menuItems.size() - 1).type == 5) {
                            menuItems.add(menuItems.size() - 1, stealthItem);
                        } else {
                            menuItems.add(stealthItem);
                        }
                    } else {
                        menuItems.add(stealthItem);
                    }
                }
                if (menuPopup != null && isMenuPopupShown()) {
                    menuPopup.setMoreList(menuItems);
                }
                // The room is refreshed only with a context, a non-negative roomId and a listener;
                // the menu has been updated either way.
                if (context == null || roomId < 0 || roomListener == null) return;
                roomListener.refresh();
            } else {
                AppUtil.showToastResId(R.string.kk_stealth_switch_faild);
            }
        }
    }

    @Override
    public void onRoomChanged(LiveRoomInfo room) {
        if (room != null) {
            // Keeps roomId current for the retry request and the refresh check in onMessage.
            roomId = room.getRoomId();
        }
    }

    @Override
    public void onSwitchStart() {

    }

    @Override
    public void onSwitchFinish() {

    }

    @Override
    public void destroy() {
        super.destroy();
        if (listenerKey != null) {
            // Unregistering stops game list and stealth replies from reaching this presenter after
            // destroy.
            EventManager.getInstance().unregister(listenerKey);
        }
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onSwitch(boolean swipeUp, long roomId) {

    }

    public void dismissPopups() {
        // The layer is dismissed only when the menu popup is its content, so another popup on it
        // stays up.
        if (isMenuPopupShown()) {
            popupManager.dismiss();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (pendingPopup != null) {
            pendingPopup.dismiss();
        }
    }

    public void updateMenuItems(List<MenuItem> menuItems) {
        // isTaskItemNew still reads the old list here, so the new list's type 9 row and the my
        // tasks game item take on the previous new flag before the list is stored.
        updateNewFlags(menuItems, gameList, isTaskItemNew());
        this.menuItems = menuItems;
        // The refresh runs on the main thread and reads this.menuItems at that moment.
        runOnMainThread(() -> {
            if (menuPopup != null && isMenuPopupShown()) {
                menuPopup.setMoreList(this.menuItems);
            }
        });
    }


    /**
     * Equality and hashCode use type alone, ignoring name, icon and listener, so two rows of the
     * same type count as equal.
     */
    public static class MenuItem {
        public int type;
        public View.OnClickListener clickListener;
        public String name;
        public int iconRes;
        public boolean hidden;
        public String title;
        public boolean enabled;
        public boolean newFlag;

        /**
         * New rows start visible, enabled and not marked new.
         */
        public MenuItem(int type, String name, int iconRes, View.OnClickListener callback) {
            this.type = type;
            this.name = name;
            this.iconRes = iconRes;
            this.hidden = false;
            this.clickListener = callback;
            this.enabled = true;
            this.newFlag = false;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || MenuItem.class != o.getClass()) return false;
            MenuItem menuItem = (MenuItem) o;
            return type == menuItem.type;
        }

        @Override
        public int hashCode() {
            return type;
        }
    }

    /**
     * begin must be called before add, since it creates the list; build returns that same list,
     * and a later begin starts a new one without touching lists already built.
     */
    public static class MenuItemBuilder {
        List<MenuItem> add;

        public MenuItemBuilder add(MenuItem victory) {
            add.add(victory);
            return this;
        }

        public List<MenuItem> build() {
            return add;
        }

        public MenuItemBuilder begin() {
            add = new ArrayList<>();
            return this;
        }
    }
}
