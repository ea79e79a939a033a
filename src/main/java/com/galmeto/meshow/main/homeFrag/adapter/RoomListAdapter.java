/*
 * Builds the home-page room list from one flat list of StreamInfo rows, where the view type number
 * also orders the sections: 0 banner, 1 title, 2 room pairs, then 3, 4 and 5 for the loading,
 * finished and failed footers. Each append method replaces the rows of its type and then calls
 * notifyDataSetChanged. That call sorts rows by view type before refreshing, so the order rows are
 * added in does not decide where they appear. getView returns a non-null superclass view unchanged
 * and builds the other types itself. Binding the loading footer calls tryLoadMore, and
 * resetLoadMore drops that footer when offline or after repeated failures.
 */
package com.galmeto.meshow.main.homeFrag.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.struct.BannerInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.main.homeFrag.widget.HomeTitleView;
import com.galmeto.meshow.room.struct.StreamInfo;
import com.galmeto.meshow.widget.banner.HomeBannerAView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Home页房间列表适配器的基类
 */
public abstract class RoomListAdapter extends VisibleRoomAdapter<RoomNode> {
    private static final String TAG = RoomListAdapter.class.getSimpleName();
    /**
     * Rows in display order after sorting; the append methods always give each StreamInfo equal
     * view type and stream type.
     */
    protected ArrayList<StreamInfo> items;
    /**
     * Latest full room list; getNodePosition indexes into it, and appendRoomList writes each
     * node's index here into its pos.
     */
    protected ArrayList<RoomNode> roomNodes;  //房间列表集合
    protected ArrayList<BannerInfo> adData;
    /**
     * Total room count passed to appendRoomList; it picks the loading or finished footer for a
     * first page and is returned by getMaxCount.
     */
    protected int total = 0;
    /**
     * Filled lazily by initItemTypes, which a subclass can override to limit the types getView
     * builds.
     */
    protected int[] itemTypes;
    /**
     * Receives the BannerInfo of a tapped banner.
     */
    private Consumer adCallback;
    protected Context listContext;
    /**
     * Set whenever a banner view is inflated or banner data is appended, forcing the next bind to
     * push banner data into the view.
     */
    private boolean bannerNeedsRefresh;

    /**
     * The lists are created only after the superclass constructor has finished.
     */
    public RoomListAdapter(Context context, ListView listView) {
        super(context, listView);
        listContext = context;
        initLists();
    }

    private void initLists() {
        items = new ArrayList<>();
        roomNodes = new ArrayList<>();
        adData = new ArrayList<>();
    }

    /**
     * 从列表中删除指定类型的节点
     *
     * @param type 节点类型
     * @see StreamInfo
     */
    protected void removeItemsOfType(int type) {
        synchronized (this) {
            int i = 0;
            while (i < items.size()) {
                StreamInfo item = items.get(i);
                if (item.getStreamType() == type) {
                    items.remove(item);
                    // No increment after a removal: the following row has shifted down into index
                    // i.
                    continue;
                }
                i++;
            }
        }
    }

    /**
     * 删除所有房间节点及底部加载条
     */
    public void clearRoomItems() {
        if (items == null)
            return;
        // Removes room pairs and all three footer types, and leaves the banner and title rows in
        // place.
        removeItemsOfType(2);
        removeItemsOfType(3);
        removeItemsOfType(4);
        removeItemsOfType(5);
        notifyDataSetChanged();
    }

    public void appendAdData(ArrayList<BannerInfo> adData) {
        // Null or empty input removes the banner row instead of keeping the old banners.
        if (adData == null || adData.size() == 0) {
            Logger.logDebug(TAG, "append AdData is null ");
            removeItemsOfType(0);
            notifyDataSetChanged();
            return;
        }

        if (this.adData != null) {
            this.adData.clear();
            this.adData.addAll(adData);
        }

        Logger.logDebug(TAG, "append AdData for adapter ,size = " + adData.size());
        removeItemsOfType(0);
        StreamInfo addInfo = new StreamInfo();
        addInfo.setViewType(0); // 广告位
        addInfo.setStreamType(0);
        // The row gets the caller's list while adData was refilled with the same elements, so in
        // getView adData.equals the row's list as long as neither changes.
        addInfo.setItems(adData);
        // Forces the next banner bind to push data even when the two lists compare equal.
        bannerNeedsRefresh = true;
        items.add(addInfo);
        Logger.logDebug(TAG, "append AdData for adapter ,add ok ");

        notifyDataSetChanged();
    }

    /**
     * An empty title removes the title row; otherwise any old title row is replaced by one
     * carrying the text in its stream URL field.
     */
    public void appendTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            removeItemsOfType(1);
            notifyDataSetChanged();
            return;
        } else {
            removeItemsOfType(1);
            StreamInfo addInfo = new StreamInfo();
            addInfo.setViewType(1); // 标题位
            addInfo.setStreamType(1);
            addInfo.setStreamUrl(title);
            items.add(addInfo);
            notifyDataSetChanged();
        }
    }

    /**
     * 将新请求的新数据添加到集合中
     */
    public void appendRoomList(int total, ArrayList<RoomNode> roomNodes, ArrayList<RoomNode> appendRoomNodes) {
        // Empty input returns without changing rows or total, so the previous rooms and footer
        // stay.
        if (roomNodes == null || roomNodes.size() <= 0) {
            Logger.logDebug(TAG, "append RoomList is null ");
            return;
        }
        Logger.logDebug(TAG, "append RoomList for adapter ,size = " + roomNodes.size() + "  total = " + total);
        this.total = total;

        this.roomNodes.clear();
        this.roomNodes.addAll(roomNodes);

        removeItemsOfType(2);
        // Row count is half the rooms rounded up: 5 rooms give p = 2 + 1 = 3, rows (0,1), (2,3)
        // and (4).
        int p = this.roomNodes.size() / 2;
        if (this.roomNodes.size() % 2 > 0)
            p++;
        for (int i = 0; i < p; i++) {
            // A full pair when indices 2i and 2i+1 both exist; otherwise the odd last room gets a
            // one-element row, for which getRightNode returns null.
            if (2 * (i + 1) <= this.roomNodes.size()) {
                RoomNode leftNode = this.roomNodes.get(2 * i);
                leftNode.pos = 2 * i;
                RoomNode rightNode = this.roomNodes.get(2 * i + 1);
                rightNode.pos = 2 * i + 1;
                ArrayList<RoomNode> childRoomNodes = new ArrayList<>(2);
                childRoomNodes.add(leftNode);
                childRoomNodes.add(rightNode);
                StreamInfo info = new StreamInfo();
                info.setViewType(2); //房间列表
                info.setStreamType(2);
                info.setItems(childRoomNodes);
                items.add(info);
            } else if (2 * i + 1 <= this.roomNodes.size()) {
                RoomNode node = this.roomNodes.get(2 * i);
                node.pos = 2 * i;
                ArrayList<RoomNode> childRoomNodes = new ArrayList<>(2);
                childRoomNodes.add(node);
                StreamInfo info = new StreamInfo();
                info.setViewType(2); // 末行只有1个
                info.setStreamType(2);
                info.setItems(childRoomNodes);
                items.add(info);
            }
        }

        // Every footer is cleared before one new footer is added, so after this method exactly one
        // footer row exists.
        removeItemsOfType(5);
        removeItemsOfType(3);
        removeItemsOfType(4);

        if (appendRoomNodes != null) { // 有新增的更多列表
            if (appendRoomNodes.size() < 40) { // 新增数目不足40，视为已全部加载完毕
                StreamInfo info = new StreamInfo();
                info.setViewType(4); // 加载完毕
                info.setStreamType(4);
                items.add(info);
            } else {
                StreamInfo info = new StreamInfo();
                info.setViewType(3); // 加载中
                info.setStreamType(3);

                items.add(info);
            }
        } else { // 不是更多列表
            // For a first page the footer follows total: total 120 with 40 rooms loaded adds the
            // loading footer, total 40 with 40 rooms adds the finished one; the two conditions
            // exclude each other.
            if (total > this.roomNodes.size()) {
                StreamInfo info = new StreamInfo();
                info.setViewType(3); // 加载中
                info.setStreamType(3);
                items.add(info);
            }

            if (total <= this.roomNodes.size()) {
                StreamInfo info = new StreamInfo();
                info.setViewType(4); // 加载完毕
                info.setStreamType(4);
                items.add(info);
            }
        }
        notifyDataSetChanged();
        onRoomDataChanged();
    }

    /**
     * Types 0 to 5, the same six values getViewTypeCount reports.
     */
    protected void initItemTypes() {
        itemTypes = new int[]{0, 1, 2, 3, 4, 5};
    }

    /**
     * 判断当前节点类型是否可用
     */
    private boolean isItemTypeEnabled(int viewType) {
        // Lazy init so an overriding initItemTypes takes effect on first use; a type outside the
        // array gets null from getView.
        if (itemTypes == null) {
            initItemTypes();
        }
        if (itemTypes != null) {
            for (int type : itemTypes) {
                if (viewType == type) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setAdCallback(Consumer adCallback) {
        this.adCallback = adCallback;
    }

    public void sortItems(List<StreamInfo> items) {
        // Orders by view type only; Collections.sort is stable, so rows of equal type, such as
        // room pairs, keep their insertion order.
        Collections.sort(items, (o, t1) -> {
            if (o.getViewType() == t1.getViewType()) {
                return 0;
            } else if (o.getViewType() > t1.getViewType()) {
                return 1;
            } else {
                return -1;
            }
        });
    }

    @Override
    public int getRoomCount() {
        return roomNodes == null ? 0 : roomNodes.size();
    }

    @Override
    public int getMaxCount() { // 当前分区房间的最大数量
        return total;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every view type value 0 to 5, because the list recycles views per type.
        return 6;
    }


    @Override
    public int getItemViewType(int i) {

        // Out-of-range or null rows report type 0, the banner type.
        if (items == null || items.isEmpty() || i >= items.size()) {
            return 0;
        } else {
            StreamInfo info = items.get(i);
            return info == null ? 0 : info.getViewType();
        }
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup viewGroup) {
        // A non-null superclass view is returned unchanged; only when it is null are the types
        // below built here.
        View view = super.getView(position, contentView, viewGroup);
        if (view != null)
            return view;
        if (!isItemTypeEnabled(getItemViewType(position))) {
            return null;
        }

        // ViewHolder赋值缓存
        ListItemHolder holder;
        if (contentView == null) {
            holder = new ListItemHolder();
            switch (getItemViewType(position)) {
                case 0: { // banner
                    contentView = LayoutInflater.from(listContext).inflate(R.layout.kk_item_home_new_banner_a, viewGroup, false);
                    holder.bannerView = contentView.findViewById(R.id.kk_home_page_banner_a);
                    // Width is the screen minus 20dp, and height is 103dp scaled by width over
                    // screen width; a 1080px screen at density 3 gives width 1080 - 60 = 1020 and
                    // height 309 * 1020 / 1080 = 291 after integer division.
                    int bannerWidth = AppEnvironment.deviceWidth - AppUtil.dpToPx(20f);
                    int bannerHeight = AppUtil.dpToPx(103f) * bannerWidth / AppEnvironment.deviceWidth;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.bannerView.getLayoutParams();
                    layoutParams.height = bannerHeight;
                    layoutParams.width = bannerWidth;
                    holder.bannerView.setLayoutParams(layoutParams);

                    // A freshly inflated banner has no data yet, so the bind below must not be
                    // skipped.
                    bannerNeedsRefresh = true;
                }
                break;

                case 1: { // 标题栏
                    contentView = LayoutInflater.from(listContext).inflate(R.layout.kk_item_home_title_bar, viewGroup, false);
                    holder.titleBar = contentView.findViewById(R.id.kk_home_title_bar);
                }
                break;

                // The three footer types share one layout, and each holder keeps only its own
                // state's child view; the other two stay null, so the null checks below skip them.
                case 3: { // 加载中
                    contentView = LayoutInflater.from(listContext).inflate(R.layout.kk_view_home_room_list_more,
                            viewGroup, false);
                    holder.loadingView = contentView.findViewById(com.galmeto.bangim.R.id.load_more_loading_view);
                    setFooterHeight(contentView);
                    break;
                }

                case 4: { // 加载完毕
                    contentView = LayoutInflater.from(listContext).inflate(R.layout.kk_view_home_room_list_more,
                            viewGroup, false);
                    holder.loadEndView = contentView.findViewById(com.galmeto.bangim.R.id.load_more_load_end_view);
                    setFooterHeight(contentView);
                    break;
                }

                case 5: { // 加载失败
                    contentView = LayoutInflater.from(listContext).inflate(R.layout.kk_view_home_room_list_more,
                            viewGroup, false);
                    holder.loadFailView = contentView.findViewById(com.galmeto.bangim.R.id.load_more_load_fail_view);
                    setFooterHeight(contentView);
                    break;
                }
            }
            if (contentView != null) {
                contentView.setTag(holder);
            }
        } else {
            holder = (ListItemHolder) contentView.getTag();
        }

        View loadingView = holder.loadingView;
        View loadEndView = holder.loadEndView;
        View loadFailView = holder.loadFailView;

        switch (getItemViewType(position)) {
            case 0: { // banner
                ArrayList<BannerInfo> itemBannerInfos = null;
                if (items.size() > 0
                        && items.get(position) != null
                        && items.get(position).getItems() != null) {
                    if (items.get(position).getItems() instanceof ArrayList) {
                        itemBannerInfos = (ArrayList<BannerInfo>) items.get(position).getItems();
                    }
                }

                // 数据未变化时不重复设置banner
                if (!bannerNeedsRefresh && (adData != null && adData.equals(itemBannerInfos))) {
                    return contentView;
                }

                holder.bannerView.setNewData(itemBannerInfos);
                bannerNeedsRefresh = false;
                // Set again on each real bind; it forwards only BannerInfo taps, and reads
                // adCallback when the tap happens.
                holder.bannerView.setCallback(obj -> {
                    if (obj == null)
                        return;
                    if (obj instanceof BannerInfo) {
                        BannerInfo node = (BannerInfo) obj;

                        if (adCallback != null)
                            adCallback.accept(node);
                    }
                });
            }
            break;


            case 1: { // 标题栏
                StreamInfo itemTitle = items.get(position);
                if (itemTitle != null) {
                    String title = itemTitle.getStreamUrl();
                    holder.titleBar.setText(title);
                }
            }
            break;

            case 3: { // 加载中
                if (loadingView != null)
                    loadingView.setVisibility(View.VISIBLE);
                if (loadEndView != null)
                    loadEndView.setVisibility(View.GONE);
                if (loadFailView != null) {
                    loadFailView.setVisibility(View.GONE);
                }
                // Binding this footer requests the next page, so the request repeats each time the
                // footer is rebound as it scrolls into view.
                tryLoadMore();
            }
            break;

            case 4: { // 加载完毕
                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);
                if (loadEndView != null)
                    loadEndView.setVisibility(View.VISIBLE);
                if (loadFailView != null) {
                    loadFailView.setVisibility(View.GONE);
                }
                break;
            }

            case 5: { // 加载失败
                if (loadingView != null)
                    loadingView.setVisibility(View.GONE);
                if (loadEndView != null)
                    loadEndView.setVisibility(View.GONE);
                if (loadFailView != null) {
                    loadFailView.setVisibility(View.VISIBLE);
                }
                break;
            }
        }

        return contentView;
    }

    class ListItemHolder {
        View loadingView;
        View loadEndView;
        View loadFailView;

        private HomeBannerAView bannerView;

        HomeTitleView titleBar;
    }

    @Override
    public void resetLoadMore() {
        super.resetLoadMore();
        // Returns before tryLoadMore, so offline there is no retry; when getLoadCount reaches 4 or
        // more, the footer is removed and a toast shown, but tryLoadMore still runs below.
        if (AppUtil.getNetworkType(listContext) == 0) { // 无网状态，删除最后的loading
            removeItemsOfType(3);
            notifyDataSetChanged();
            return;
        } else { // 仍然多次加载失败
            if (getLoadCount() >= 4) {
                removeItemsOfType(3);
                notifyDataSetChanged();

                AppUtil.showToastRes(com.galmeto.bangim.R.string.kk_home_error_no_network);
            }
        }

        tryLoadMore();
    }

    @Override
    protected void bindExtraViews(int position, View rootView, View leftView,
                                  View rightView) {

    }

    @Override
    protected RoomNode getLeftNode(int i) {
        // Room rows hold the one- or two-node list built by appendRoomList, and the left card is
        // its first element.
        if (i < items.size()) {
            ArrayList<RoomNode> nodes = (ArrayList<RoomNode>) items.get(i).getItems();
            if (nodes.size() >= 1) {
                return nodes.get(0);
            }
        }
        return null;
    }

    @Override
    protected RoomNode getRightNode(int i) {
        if (i < items.size()) {
            ArrayList<RoomNode> nodes = (ArrayList<RoomNode>) items.get(i).getItems();
            // Only a two-element row has a right node, so the odd last row yields null and the
            // grid hides its right card.
            if (nodes.size() == 2) {
                return nodes.get(1);
            }
        }
        return null;
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting on every refresh moves appended rows into their type's section; a title appended
        // after the rooms still appears above them.
        sortItems(items);
        super.notifyDataSetChanged();
    }

    @Override
    protected int getNodePosition(RoomNode node) {
        // indexOf uses RoomNode.equals and returns -1 when the node is no longer in the list.
        return roomNodes != null ? roomNodes.indexOf(node) : 0;
    }

    public void setFooterClickListener(View.OnClickListener onClickListener) {
    }

    protected void setFooterHeight(View footer) {
        if (footer != null) {
            ViewGroup.LayoutParams lp = footer.getLayoutParams();
            // Footers of every kind get a fixed height of 60dp.
            lp.height = AppUtil.dpToPx(60f);
            footer.setLayoutParams(lp);
        }
    }
}
