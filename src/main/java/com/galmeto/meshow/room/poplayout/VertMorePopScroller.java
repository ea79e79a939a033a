/*
 * A paged panel with two tabs, menu entries (tab 1) and games (tab 2), each shown in its own
 * ViewPager whose pages are grids of up to 8 entries. currentTab decides which pager, adapter and
 * saved page index updatePages, selectPage and the dot indicator act on, so the tab must be set
 * before pages are recomputed. onFinishInflate finds the child views, showMenuList and
 * showGameList create both pager adapters lazily, and setMenuItems or setGameList pass the data
 * down to per-page grid adapters that each cut out their own slice. release tears the adapters
 * down and resets the state to the menu tab at page 0.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.struct.RoomGameInfo;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.GameInfoHandler;
import com.galmeto.meshow.room.overlay.RoomMenuPresenter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VertMorePopScroller extends RelativeLayout {

    private ViewPager menuPager, gamePager;
    private LinearLayout dotLayout;
    private Context context;
    private MenusPagerAdapter menuPagerAdapter, gamePagerAdapter;
    private final String logTag = VertMorePopScroller.class.getSimpleName();
    private List<RoomMenuPresenter.MenuItem> menuItems;
    private List<RoomGameInfo> games;
    /**
     * currentTab is 1 for menus and 2 for games and starts at 0; updatePages and the page index
     * helpers treat any value other than 1 as the game tab. menuPage and gamePage keep each tab's
     * page separately, so switching tabs restores where each one was.
     */
    private int currentTab, menuPage, gamePage;
    private AnimProgressBar progressBar;
    private Action retryCallback;
    private GameInfoHandler listener;

    public VertMorePopScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        Logger.logDebug(logTag, "VertMorePopScroller2");
        this.context = context;
    }

    public VertMorePopScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        Logger.logDebug(logTag, "VertMorePopScroller3");
        this.context = context;
    }

    /**
     * Adapters are detached before being released, and the references are nulled so the next show
     * call builds new ones through initAdapters.
     */
    public void release() {
        if (menuPager != null) {
            menuPager.setAdapter(null);
            if (menuPagerAdapter != null) {
                menuPagerAdapter.release();
                menuPagerAdapter = null;
            }
            menuPager.removeAllViews();
        }
        if (gamePager != null) {
            gamePager.setAdapter(null);
            if (gamePagerAdapter != null) {
                gamePagerAdapter.release();
                gamePagerAdapter = null;
            }
            gamePager.removeAllViews();
        }
        if (menuItems != null) {
            menuItems.clear();
        }
        if (games != null) {
            games = null;
        }
        currentTab = 1;
        menuPage = 0;
        gamePage = 0;
    }

    /**
     * Only enabled items are kept, and the existing list is reused and cleared rather than
     * replaced. For example, 10 items with 3 disabled leave 7, which fit on one page. A null or
     * empty input sets the list to null, which the callers count as 0 entries.
     */
    private void filterMenuItems(List<RoomMenuPresenter.MenuItem> menuItems) {
        if (menuItems == null || menuItems.isEmpty()) {
            this.menuItems = null;
        } else {
            if (this.menuItems == null) {
                this.menuItems = new ArrayList<>();
            } else {
                this.menuItems.clear();
            }
            for (RoomMenuPresenter.MenuItem item : menuItems) {
                if (item.enabled) {
                    this.menuItems.add(item);
                }
            }
        }
    }

    /**
     * The page count is recomputed only while the menu tab is showing, but the adapter receives
     * the list either way, so the hidden tab's grids stay current.
     */
    public void setMenuItems(List<RoomMenuPresenter.MenuItem> menuItems, boolean resetPage) {
        filterMenuItems(menuItems);
        if (currentTab == 1) {
            updatePages(this.menuItems == null ? 0 : this.menuItems.size(), resetPage);
        }
        if (menuPagerAdapter != null) {
            // The pager adapter holds this same list object; each grid copies out its own slice of
            // it.
            menuPagerAdapter.setMenuItems(this.menuItems);
        }
    }

    public void setGameList(List<RoomGameInfo> games, boolean resetPage) {
        this.games = games;
        // On the game tab, a null or empty list turns the progress bar into a retry button, and a
        // non-empty list hides it.
        if (currentTab == 2) {
            if (progressBar != null) {
                if (games == null || games.isEmpty()) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.showRetry();
                    // The click handler wraps the stored retryCallback, switching the bar to its
                    // loading state before running it.
                    progressBar.setRetryClickListener(view ->
                            NullSafe.ifPresent(retryCallback, retry -> {
                                progressBar.showLoading();
                                retry.run();
                            }));
                } else {
                    progressBar.hideAll();
                    progressBar.setVisibility(View.GONE);
                }
            }
            updatePages(this.games != null ? this.games.size() : 0, resetPage);
        }
        if (gamePagerAdapter != null) {
            gamePagerAdapter.setGames(this.games);
        }
    }

    /**
     * If the game adapter does not exist yet, initAdapters hands it this stored listener when it
     * is created.
     */
    public void setListener(GameInfoHandler listener) {
        this.listener = listener;
        if (gamePagerAdapter != null) {
            gamePagerAdapter.setListener(listener);
        }
    }

    public void setReTryCallBack(Action callBack) {
        this.retryCallback = callBack;
    }

    /**
     * Both adapters are created together, so checking only the menu adapter guards both. The
     * pagers must already have been found by onFinishInflate.
     */
    private void initAdapters() {
        if (menuPagerAdapter != null) return;
        menuPagerAdapter = new MenusPagerAdapter(context, 1);
        gamePagerAdapter = new MenusPagerAdapter(context, 2);
        gamePagerAdapter.setListener(listener);
        menuPager.setAdapter(menuPagerAdapter);
        gamePager.setAdapter(gamePagerAdapter);
    }

    /**
     * This does nothing when the menu tab is already showing. Otherwise it switches tabs and keeps
     * the saved menu page unless it no longer fits the page count.
     */
    public void refreshMenuTab() {
        if (currentTab == 1) return;
        showMenuTab();
        updatePages(this.menuItems == null ? 0 : this.menuItems.size(), false);
    }

    /**
     * The order matters: the adapters must exist for updatePages to act, and currentTab must be 1
     * before setMenuItems so the page count goes to the menu pager. resetPage true returns to the
     * first page.
     */
    public void showMenuList(List<RoomMenuPresenter.MenuItem> items) {
        initAdapters();
        showMenuTab();
        setMenuItems(items, true);
    }

    public void refreshGameTab() {
        if (currentTab == 2) return;
        // The cached games decide whether the progress bar shows when switching back to this tab.
        showGameTab(games);
        updatePages(games == null ? 0 : games.size(), false);
    }

    public void showGameList(List<RoomGameInfo> games) {
        initAdapters();
        showGameTab(games);
        setGameList(games, true);
    }

    private void showMenuTab() {
        currentTab = 1;
        // menuPager stands in for all child views here, since onFinishInflate finds them together.
        if (menuPager != null) {
            menuPager.setVisibility(View.VISIBLE);
            gamePager.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showGameTab(List<RoomGameInfo> list) {
        currentTab = 2;
        if (menuPager != null) {
            gamePager.setVisibility(View.VISIBLE);
            menuPager.setVisibility(View.GONE);
            // The bar stays visible while there is nothing to show.
            progressBar.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The page count is the entry count divided by 8, rounded up: 17 entries give 2 + 1 = 3 pages,
     * 16 give 2, and 0 give 0. The adapter is told the new count, the saved page is reset if
     * requested or out of range, the pager moves to it, and the dot row is rebuilt.
     */
    private void updatePages(int size, boolean resetCur) {
        PagerAdapter adapter = currentTab == 1 ? menuPagerAdapter : gamePagerAdapter;
        if (adapter == null) {
            return;
        }
        Logger.logDebug(logTag, "menuSize=" + size);
        int count;
        if (size % 8 == 0) {
            count = size / 8;
        } else {
            count = size / 8 + 1;
        }
        Logger.logDebug(logTag, "pageCount=" + count);
        if (currentTab == 1) {
            menuPagerAdapter.setPageCount(count);
        } else {
            gamePagerAdapter.setPageCount(count);
        }
        // This must follow setPageCount so the pager reads the new getCount.
        adapter.notifyDataSetChanged();
        if (resetCur) {
            setCurPagePosition(0);
        } else {
            // For example, a saved page 2 with the count dropping to 2 falls back to 0. With 0
            // pages, a saved 0 is also reset to 0.
            if (getCurPagePosition() >= count) {
                setCurPagePosition(0);
            }
        }
        if (currentTab == 1) {
            menuPager.setCurrentItem(getCurPagePosition());
        } else {
            gamePager.setCurrentItem(getCurPagePosition());
        }
        resetIdxLayout(count);
    }

    /**
     * This is called from both pagers' selection listeners. It moves the highlighted dot from the
     * old page to the new one and stores the new position for the current tab.
     */
    private void selectPage(int position) {
        int curIdx = getCurPagePosition();
        if (position == curIdx) return;
        int idxLayoutSize = dotLayout.getChildCount();
        // When the dots do not cover either index, only a warning is logged, but the position is
        // still stored.
        if (position >= idxLayoutSize || curIdx >= idxLayoutSize) {
            Logger.logWarning(logTag, "idxLayoutSize:" + idxLayoutSize);
            Logger.logWarning(logTag, "desIdx:" + position);
            Logger.logWarning(logTag, "curIdx:" + curIdx);
        } else {
            ImageView cur = (ImageView) dotLayout.getChildAt(curIdx);
            ImageView des = (ImageView) dotLayout.getChildAt(position);
            cur.setImageResource(R.drawable.kk_gift_pop_idx_normal_img);
            des.setImageResource(R.drawable.kk_gift_pop_idx_selected_img);
        }
        setCurPagePosition(position);
    }

    private int getCurPagePosition() {
        return currentTab == 1 ? menuPage : gamePage;
    }

    private void setCurPagePosition(int pos) {
        if (currentTab == 1) {
            menuPage = pos;
        } else {
            gamePage = pos;
        }
    }

    /**
     * Each dot gets 5 dp of margin on both sides, for example 15 px at density 3.
     */
    private ImageView getIdxLayoutDot() {
        ImageView image = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins((int) (5 * AppEnvironment.screenDensity), 0, (int) (5 * AppEnvironment.screenDensity), 0);
        image.setLayoutParams(params);
        return image;
    }

    /**
     * The dot row is made to hold exactly pageCount dots, reusing existing ones, and the dot for
     * the current page is marked selected. For example, 2 dots and 4 pages reuse 2 and add 2,
     * while 5 dots and 3 pages remove the last 2.
     */
    private void resetIdxLayout(int pageCount) {
        int idxLayoutSize = dotLayout.getChildCount();
        Logger.logDebug(logTag, "reSetIdxLayout:" + idxLayoutSize + "->" + pageCount);
        // Only exactly one page hides the row; 0 pages take the shrink branch, which removes every
        // dot and leaves the row visible but empty.
        if (pageCount == 1) {
            dotLayout.setVisibility(View.GONE);
            return;
        }
        dotLayout.setVisibility(View.VISIBLE);
        if (pageCount >= idxLayoutSize) {
            for (int i = 0; i < pageCount; i++) {
                ImageView view;
                if (i >= idxLayoutSize) {
                    view = getIdxLayoutDot();
                    dotLayout.addView(view);
                } else {
                    view = (ImageView) dotLayout.getChildAt(i);
                }
                if (i == getCurPagePosition()) {
                    view.setImageResource(R.drawable.kk_gift_pop_idx_selected_img);
                } else {
                    view.setImageResource(R.drawable.kk_gift_pop_idx_normal_img);
                }
            }
        } else {
            // Dots are removed from the end, idxLayoutSize - pageCount times.
            for (int i = idxLayoutSize - pageCount; i > 0; i--) {
                dotLayout.removeViewAt(dotLayout.getChildCount() - 1);
            }
            idxLayoutSize = dotLayout.getChildCount();
            Logger.logDebug(logTag, "now pageCount = " + idxLayoutSize);
            for (int i = 0; i < idxLayoutSize; i++) {
                ImageView view = (ImageView) dotLayout.getChildAt(i);
                if (i == getCurPagePosition()) {
                    view.setImageResource(R.drawable.kk_gift_pop_idx_selected_img);
                } else {
                    view.setImageResource(R.drawable.kk_gift_pop_idx_normal_img);
                }
            }
        }
    }

    /**
     * The child views are looked up once the layout is inflated, and every later method depends on
     * them being present.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        Logger.logDebug(logTag, "onFinishInflate");
        dotLayout = (LinearLayout) findViewById(R.id.idx_layout);
        menuPager = (ViewPager) findViewById(R.id.menu_scroller);
        gamePager = (ViewPager) findViewById(R.id.game_scroller);
        progressBar = findViewById(R.id.kk_play_center_progress);

        // Both pagers forward selection to selectPage, which applies it to whichever tab
        // currentTab names.
        menuPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                selectPage(position);
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        gamePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                NBSActionInstrumentation.onPageSelectedEnter(position, this);
                selectPage(position);
                NBSActionInstrumentation.onPageSelectedExit();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * A pager adapter that builds one grid page per position, with menu grids for type 1 and game
     * grids for any other type. Pages are cached by position in pageViews and handed back by
     * instantiateItem, and new data is pushed into every cached grid.
     */
    private static class MenusPagerAdapter extends PagerAdapter {

        private List<RoomMenuPresenter.MenuItem> menuItems;
        private List<RoomGameInfo> games;
        private Context context;
        private int pageCount;
        private HashMap<Integer, View> pageViews;
        private int type;
        private GameInfoHandler listener;

        MenusPagerAdapter(Context context, int type) {
            this.context = context;
            this.type = type;
            pageViews = new HashMap<>();
        }

        /**
         * Every grid whose adapter is not an ItemMenuAdapter is treated as a GameMenuAdapter and
         * released as one.
         */
        public void release() {
            if (pageViews != null) {
                for (Map.Entry<Integer, View> page : pageViews.entrySet()) {
                    GridView gridView = page.getValue().findViewById(R.id.pop_more_grid_root);
                    if (gridView.getAdapter() != null) {
                        if (gridView.getAdapter() instanceof ItemMenuAdapter) {
                            ((ItemMenuAdapter) gridView.getAdapter()).release();
                        } else {
                            ((GameMenuAdapter) gridView.getAdapter()).release();
                        }
                    }
                }
                pageViews.clear();
            }
            pageCount = 0;
            context = null;
            if (menuItems != null) {
                menuItems = null;
            }
            if (games != null) {
                games = null;
            }
        }

        public void setPageCount(int pageCount) {
            this.pageCount = pageCount;
        }

        /**
         * Each cached grid is given the full list and cuts out its own page slice.
         */
        public void setGames(List<RoomGameInfo> games) {
            this.games = games;
            if (pageViews != null) {
                for (Map.Entry<Integer, View> page : pageViews.entrySet()) {
                    GridView gridView = page.getValue().findViewById(R.id.pop_more_grid_root);
                    if (gridView.getAdapter() != null && gridView.getAdapter() instanceof GameMenuAdapter) {
                        ((GameMenuAdapter) gridView.getAdapter()).setGames(games);
                    }
                }
            }
        }

        /**
         * Pages are only logged here, not removed from the container, so a cached page stays
         * attached for reuse.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Logger.logDebug("MenusPagerAdapter", "destroyItem:" + position);
        }

        public void setListener(GameInfoHandler listener) {
            this.listener = listener;
        }

        public void setMenuItems(List<RoomMenuPresenter.MenuItem> menuItems) {
            this.menuItems = menuItems;
            if (pageViews != null) {
                for (Map.Entry<Integer, View> page : pageViews.entrySet()) {
                    GridView gridView = page.getValue().findViewById(R.id.pop_more_grid_root);
                    if (gridView.getAdapter() != null && gridView.getAdapter() instanceof ItemMenuAdapter) {
                        ((ItemMenuAdapter) gridView.getAdapter()).setItems(menuItems);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        @SuppressLint("InflateParams")
        public Object instantiateItem(ViewGroup container, int position) {
            Logger.logDebug("MenusPagerAdapter", "instantiateItem:" + position);
            // A cached page is returned without being added again, since destroyItem never
            // detached it.
            if (pageViews != null && pageViews.get(position) != null) {
                return pageViews.get(position);
            } else {
                View page = LayoutInflater.from(context).inflate(R.layout.kk_room_pop_more_grid, null);
                GridView gridView = page.findViewById(R.id.pop_more_grid_root);
                // The position tells the grid which group of 8 entries it shows.
                gridView.setAdapter(type == 1 ? new ItemMenuAdapter(context, menuItems, position) : new GameMenuAdapter(context, listener, games, position));
                container.addView(page);
                NullSafe.ifPresent(pageViews, map -> map.put(position, page));
                return page;
            }
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * A grid adapter showing one page's slice of at most 8 menu items.
     */
    static class ItemMenuAdapter extends BaseAdapter {

        private List<RoomMenuPresenter.MenuItem> items;
        private Context context;
        private int page;

        public ItemMenuAdapter(Context context, List<RoomMenuPresenter.MenuItem> list, int page) {
            this.context = context;
            this.page = page;
            setItems(list);
        }

        public void release() {
            if (items != null) {
                items = null;
            }
            context = null;
        }

        @Override
        public RoomMenuPresenter.MenuItem getItem(int position) {
            return items == null ? null : items.get(position);
        }

        public void setItems(List<RoomMenuPresenter.MenuItem> list) {
            // A null list is ignored and the previous slice is kept.
            if (list == null) return;
            // The slice runs from page*8 up to the list end or the next page start. For example,
            // page 2 of 19 items shows 16 to 19, so 3 items; page 3 starts at 24, past 19, so its
            // grid is empty.
            int cur = page * 8;
            int next = Math.min(list.size(), (page + 1) * 8);
            Logger.logDebug("MenuAdapter", "subList = " + cur + "->" + next);
            if (next > cur) {
                // The slice is copied into a new list, so it no longer depends on the source
                // list's later changes.
                items = new ArrayList<>(list.subList(cur, next));
            } else {
                items = null;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuViewHolder holder;
            if (convertView == null) {
                holder = new MenuViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_vert_pop_more_item, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.menu_pic);
                holder.redIcon = (ImageView) convertView.findViewById(R.id.red_icon);
                holder.canReceive = (TextView) convertView.findViewById(R.id.kk_more_can_receive);
                holder.text = (TextView) convertView.findViewById(R.id.menu_txt);
                convertView.setTag(holder);
            } else {
                holder = (MenuViewHolder) convertView.getTag();
            }
            RoomMenuPresenter.MenuItem item = getItem(position);
            // Hidden items load their icon through ImageLoader from the title field; the others
            // use a drawable resource id.
            if (item.hidden) {
                ImageLoader.with(context.getApplicationContext()).load(item.title).into(holder.icon);
            } else {
                holder.icon.setImageResource(item.iconRes);
            }
            holder.text.setText(item.name);
            // The item supplies its own click listener, so this adapter holds no click logic for
            // menus.
            convertView.setOnClickListener(item.clickListener);
            return convertView;
        }
    }

    /**
     * A holder shared by both grid adapters; the game adapter leaves canReceive unset.
     */
    static class MenuViewHolder {
        public ImageView icon, redIcon;
        public TextView text, canReceive;
    }

    /**
     * A grid adapter showing one page's slice of at most 8 games, sliced the same way as the menu
     * adapter. Clicking a game notifies the listener and records it in the stored flag string that
     * drives the red dot.
     */
    static class GameMenuAdapter extends BaseAdapter {

        private Context context;
        private List<RoomGameInfo> games;
        private int page;
        public GameInfoHandler listener;

        public GameMenuAdapter(Context context, GameInfoHandler listener, List<RoomGameInfo> list, int page) {
            this.context = context;
            this.listener = listener;
            this.page = page;
            setGames(list);
        }

        public void release() {
            if (games != null) {
                games = null;
            }
            context = null;
        }

        @Override
        public RoomGameInfo getItem(int position) {
            return games == null ? null : games.get(position);
        }

        public void setGames(List<RoomGameInfo> gameList) {
            // A null list is ignored and the previous slice is kept.
            if (gameList == null) return;
            int cur = page * 8;
            int next = Math.min(gameList.size(), (page + 1) * 8);
            Logger.logDebug("MenuAdapter", "subList = " + cur + "->" + next);
            if (next > cur) {
                games = new ArrayList<>(gameList.subList(cur, next));
            } else {
                games = null;
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return games == null ? 0 : games.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuViewHolder holder;
            if (convertView == null) {
                holder = new MenuViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.kk_meshow_vert_pop_more_item, null);
                holder.icon = convertView.findViewById(R.id.menu_pic);
                holder.text = convertView.findViewById(R.id.menu_txt);
                holder.redIcon = convertView.findViewById(R.id.red_icon);
                convertView.setTag(holder);
            } else {
                holder = (MenuViewHolder) convertView.getTag();
            }
            final RoomGameInfo game = getItem(position);
            // Games with a positive gameId load the gameIcon; the others load drawableId.
            ImageLoader.with(context.getApplicationContext()).load(game.gameId > 0 ? game.gameIcon : game.drawableId).into(holder.icon);
            // The red dot shows when nothing has been stored yet, or when the game is flagged new.
            // Otherwise it is hidden once "userId+gameId" is one of the stored string's entries.
            if (TextUtils.isEmpty(CommonSetting.getInstance().getRoomPlayCenterFlagId())) {
                holder.redIcon.setVisibility(View.VISIBLE);
            } else {
                if (game.isNew == 1) {
                    holder.redIcon.setVisibility(View.VISIBLE);
                } else {
                    // Both strings are wrapped in commas so only a whole entry matches. For
                    // example, stored "17+12,7+3" becomes ",17+12,7+3," and the search ",7+1,"
                    // fails, where a plain search for "7+1" would have hit inside "17+12".
                    if (("," + CommonSetting.getInstance().getRoomPlayCenterFlagId() + ",").contains("," + CommonSetting.getInstance().getUserId() + "+" + game.gameId + ",")) {
                        holder.redIcon.setVisibility(View.GONE);
                    } else {
                        holder.redIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
            holder.text.setText(game.gameName);
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Only games with a positive gameId update the timestamp, and one specific id
                    // also triggers the extra reset call.
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    if (game != null) {
                        if (game.gameId > 0) {
                            CommonSetting.getInstance().onTimestampChanged(game.gameId);
                            if (game.gameId == 48) {
                                CommonSetting.getInstance().onResetPk("335");
                            }
                        }
                        listener.onGameInfo(game);
                        // The first entry is stored alone and later ones are joined with commas,
                        // so "5+3" then becomes "5+3,5+9". This is the format the red dot check
                        // above parses.
                        if (TextUtils.isEmpty(CommonSetting.getInstance().getRoomPlayCenterFlagId())) {
                            CommonSetting.getInstance().saveRoomPlayCenterFlagId(String.valueOf(CommonSetting.getInstance().getUserId() + "+" + game.gameId));
                        } else {
                            CommonSetting.getInstance().saveRoomPlayCenterFlagId(String.valueOf(CommonSetting.getInstance().getRoomPlayCenterFlagId() + "," + CommonSetting.getInstance().getUserId() + "+" + game.gameId));
                        }
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            return convertView;
        }
    }
}
