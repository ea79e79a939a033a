/*
 * Extends the room list adapter with two extra row kinds held as StreamInfo entries in the shared
 * items list: a banner row (view type 6) and a video grid row (view type 7). setBannerData swaps
 * in the banner entry and keeps the banner list and style in fields. getView reads those fields
 * when it builds a banner row. getView lets the parent render first and builds these rows only
 * when the parent returns null. The video row hosts a three-column CoolVideoAdapter. Banner and
 * video taps reach the caller through HomeItemClickListener, looked up at click time.
 */
package com.galmeto.meshow.main.homeFrag.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.okhttp.bean.DynamicVideoRecommendList;
import com.galmeto.kkcommon.struct.BannerInfo;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.main.homeFrag.widget.HomeTitleView;
import com.galmeto.meshow.room.struct.StreamInfo;
import com.galmeto.meshow.widget.banner.HomeBannerBView;
import com.galmeto.meshow.widget.banner.HomeBannerCView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HomeDiscoveryAdapter extends RoomListAdapter {

    /**
     * Filled in place by setBannerData rather than replaced; banner rows in getView read this
     * field, not the list stored on the banner entry.
     */
    private List<BannerInfo> banners = new ArrayList<>();
    private int bannerStyle;

    private HomeItemClickListener itemListener;
    /**
     * Passed to the video grid's adapter on each bind of a type-7 row.
     */
    private int selectedVideoIndex;

    public HomeDiscoveryAdapter(Context c, ListView listView) {
        super(c, listView);
    }

    public interface HomeItemClickListener {
        void onBannerItemClick(int position, BannerInfo node);
        void onVideoItemClick(int position, DynamicVideoRecommendList.DynamicVideoList node);
    }

    /**
     * 排序
     */
    @Override
    public void sortItems(List<StreamInfo> items) {
        // Type 0 entries come first, then type 6, then type 7, then the rest in ascending order;
        // for example types [3, 7, 0, 6, 1] sort to [0, 6, 7, 1, 3]. Banner and video rows each
        // lose to type 0 and win against every other type, and 6 wins against 7.
        Collections.sort(items, (o1, o2) -> {
            if (o1.getStreamType() == 6) {
                return o2.getStreamType() == 0 ? 1 : -1;
            }
            if (o2.getStreamType() == 6) {
                return o1.getStreamType() == 0 ? -1 : 1;
            }
            if (o1.getStreamType() == 7) {
                return o2.getStreamType() == 0 ? 1 : -1;
            }
            if (o2.getStreamType() == 7) {
                return o1.getStreamType() == 0 ? -1 : 1;
            }
            return o1.getStreamType() - o2.getStreamType();
        });
    }

    public void setItemListener(HomeItemClickListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setBannerData(List<BannerInfo> items, int style) {
        // With no banners the banner row is dropped, but the previous banner list and style are
        // kept in their fields.
        if (items == null || items.isEmpty()) {
            removeItemsOfType(6);
            notifyDataSetChanged();
            return;
        }
        this.bannerStyle = style;
        banners.clear();
        banners.addAll(items);
        // Existing type-6 entries are removed before the new one is appended at the end of items;
        // no sort happens here, so its final place depends on the caller.
        removeItemsOfType(6);
        StreamInfo bannerNode = new StreamInfo();
        bannerNode.setViewType(6);
        bannerNode.setStreamType(6);
        bannerNode.setVideoList(banners);
        this.items.add(bannerNode);
        notifyDataSetChanged();
    }


    @Override
    public int getViewTypeCount() {
        // ListView requires every view type to fall in 0 to count minus 1, so the count of 8 is
        // what lets types 6 and 7 be used.
        return 8;
    }

    @Override
    protected int[] getViewTypes() {
        return new int[]{2};
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null result means the parent handled this position; only the types it rejects
        // reach the switch below.
        View superView = super.getView(position, convertView, parent);
        if (superView != null) {
            return superView;
        }
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 6:
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    convertView = inflater.inflate(R.layout.kk_item_home_new_banner, parent, false);
                    HomeBannerHolder holder = new HomeBannerHolder(convertView);
                    convertView.setTag(holder);
                }
                HomeBannerHolder holder = (HomeBannerHolder) convertView.getTag();
                RelativeLayout webViewLayout = holder.bannerContainer;
                // The container is emptied before the chosen view is added, because the holder
                // reuses the same B and C views and adding a view that still has a parent throws.
                // This also swaps views when the style changes between binds.
                webViewLayout.removeAllViews();
                if (bannerStyle == 1) {
                    webViewLayout.addView(holder.bannerViewB);
                    holder.bannerViewB.setNewData(banners);
                    // Only style 1 forwards banner taps to the listener, and only for BannerInfo
                    // items; the position passed is the list row, not the banner's index.
                    holder.bannerViewB.setCallback(item -> {
                        if (item instanceof BannerInfo) {
                            NullSafe.ifPresent(itemListener, listener -> {
                                itemListener.onBannerItemClick(position, (BannerInfo)item);
                            });
                        }
                    });
                } else {
                    // Any style other than 1 uses the C view with no click callback set here.
                    webViewLayout.addView(holder.bannerViewC);
                    holder.bannerViewC.setNewData(banners);
                }
                break;
            case 7:
                HomeDiscoveryVideoHolder videoHolder;
                if (convertView == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    convertView = inflater.inflate(R.layout.kk_item_home_discovery_video, parent, false);
                    videoHolder = new HomeDiscoveryVideoHolder(convertView);
                    convertView.setTag(videoHolder);
                } else {
                    videoHolder = (HomeDiscoveryVideoHolder) convertView.getTag();
                }
                StreamInfo item = items.get(position);
                // A null entry, a null video list and an empty list all end the same way: the grid
                // is hidden and the empty view shown.
                if (item == null) {
                    videoHolder.videoList.setVisibility(View.GONE);
                    videoHolder.emptyView.setVisibility(View.VISIBLE);
                    break;
                }
                Object listData = item.getVideoList();
                if (listData == null) {
                    videoHolder.videoList.setVisibility(View.GONE);
                    videoHolder.emptyView.setVisibility(View.VISIBLE);
                    break;
                }
                // The list is stored on StreamInfo as an untyped object, so this unchecked cast
                // trusts that type-7 entries carry video items.
                List<DynamicVideoRecommendList.DynamicVideoList> currentList = (List<DynamicVideoRecommendList.DynamicVideoList>) listData;
                if (currentList.isEmpty()) {
                    videoHolder.videoList.setVisibility(View.GONE);
                    videoHolder.emptyView.setVisibility(View.VISIBLE);
                    break;
                }
                videoHolder.videoList.setVisibility(View.VISIBLE);
                videoHolder.emptyView.setVisibility(View.GONE);
                // The row title is carried in the entry's stream URL field; an empty value hides
                // the title view.
                String title = item.getStreamUrl();
                if (!TextUtils.isEmpty(title)) {
                    videoHolder.titleView.setVisibility(View.VISIBLE);
                    videoHolder.titleView.setText(title);
                } else {
                    videoHolder.titleView.setVisibility(View.GONE);
                }
                // List.equals compares element by element, so an unchanged video list skips
                // setNewData and only redraws when the selected index differs.
                if (currentList.equals(videoHolder.videoAdapter.getData())) {
                    if (videoHolder.videoAdapter.getSelectedIndex() != selectedVideoIndex) {
                        videoHolder.videoAdapter.setSelectedIndex(selectedVideoIndex);
                        videoHolder.videoAdapter.notifyDataSetChanged();
                    }
                } else {
                    videoHolder.videoAdapter.setSelectedIndex(selectedVideoIndex);
                    videoHolder.videoAdapter.setNewData(currentList);
                    // Set only when new data arrives; the lambda reads itemListener at click time,
                    // so a listener set later still receives taps.
                    videoHolder.videoAdapter.setOnItemClickListener((adapter, view, index) -> {
                        HomeItemClickListener listener = itemListener;
                        if (listener != null) {
                            listener.onVideoItemClick(index, (DynamicVideoRecommendList.DynamicVideoList) adapter.getItem(index));
                        }
                    });
                }
                break;
            default:
                // Returning null leaves unknown view types to any subclass that calls this method.
                return null;
        }

        return convertView;
    }

    /**
     * Both banner views are created once per row view; getView attaches only one of them at a
     * time.
     */
    static class HomeBannerHolder {
        RelativeLayout bannerContainer;
        HomeBannerBView bannerViewB;
        HomeBannerCView bannerViewC;

        HomeBannerHolder(View itemView) {
            bannerContainer = itemView.findViewById(R.id.kk_home_page_banner_view);
            bannerViewB = new HomeBannerBView(itemView.getContext());
            bannerViewC = new HomeBannerCView(itemView.getContext());
        }
    }

    static class HomeDiscoveryVideoHolder {
        HomeTitleView titleView;
        View emptyView;
        RecyclerView videoList;
        CoolVideoAdapter videoAdapter;

        HomeDiscoveryVideoHolder(View itemView) {
            titleView = itemView.findViewById(R.id.kk_home_discovery_video_title);
            emptyView = itemView.findViewById(R.id.kk_home_discovery_video_empty);
            videoList = itemView.findViewById(R.id.kk_home_discovery_video_rv);
            // Nested scrolling is off, so the grid does not run its own nested scrolling inside
            // the ListView row.
            videoList.setNestedScrollingEnabled(false);
            videoList.setHasFixedSize(true);
            Context context = itemView.getContext();
            videoList.setLayoutManager(new GridLayoutManager(context, 3));
            videoAdapter = new CoolVideoAdapter();
            videoList.setAdapter(videoAdapter);
        }
    }
}
