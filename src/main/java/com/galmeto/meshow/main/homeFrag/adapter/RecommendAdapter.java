/*
 * Adds three marker rows for the recommend tab to the rows RoomListAdapter already draws. Each
 * setter rebuilds its marker in the inherited items list: it removes any row of that type, adds a
 * fresh StreamInfo holding only the type when there is something to show, and notifies. sortItems
 * orders the rows by rank, and the overridden notifyDataSetChanged moves the banner row to
 * bannerSlot after the parent's work. getView draws these rows only when the parent returns no
 * view. Their clicks go to the RecommendListener when one is set.
 */
package com.galmeto.meshow.main.homeFrag.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.struct.BannerInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.meshow.room.struct.StreamInfo;
import com.galmeto.meshow.widget.banner.HomeBannerAView;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * List adapter for the recommend tab. Besides the rows RoomListAdapter draws, it shows the
 * featured rooms (type 6: a strip with a link to the official recommendations), a banner row set
 * at a given slot (type 7) and the card that invites the user to apply as a talent (type 8, shown
 * until it is closed).
 */
public class RecommendAdapter extends RoomListAdapter {

    /**
     * These values serve as both view type and stream type, and must stay below getViewTypeCount
     * (9).
     */
    private static final int TYPE_FEATURED = 6;
    private static final int TYPE_BANNER_SLOT = 7;
    private static final int TYPE_SKILL_CARD = 8;

    /** What the recommend tab's own rows report. */
    public interface RecommendListener {
        /**
         * Receives the talent card's close button and its animation view.
         */
        void onSkillCardClose(ImageView btnBottom, SVGAImageView svgaImageView);

        void onOfficialRecClick();

        void onApplyClick();

        void onRecommendRoomClick(int index, RoomNode roomNode);

        void onBannerClick(BannerInfo item);
    }

    private RecommendListener recommendListener;
    private final List<RoomNode> tagRooms = new ArrayList<>();
    private String tagTitle;
    /**
     * Replaced with a copy on each setBannerItems, so the caller's list is not kept.
     */
    private List<BannerInfo> slotBanners = new ArrayList<>();
    /**
     * The wanted list position of the banner row; notifyDataSetChanged clamps it to the list.
     */
    private int bannerSlot;

    public RecommendAdapter(Context context, ListView listView) {
        super(context, listView);
        // The talent card starts shown, and setSkillCardVisible(false) drops it.
        setSkillCardVisible(true);
    }

    public void setRecommendListener(RecommendListener recommendListener) {
        this.recommendListener = recommendListener;
    }

    public void setSkillCardVisible(boolean visible) {
        // Removing first keeps at most one card row, however often this is called.
        removeItemsOfType(TYPE_SKILL_CARD);
        if (visible) {
            items.add(row(TYPE_SKILL_CARD));
        }
        notifyDataSetChanged();
    }

    /** The featured rooms and their title; an empty list drops the strip. */
    public void setTagRooms(List<RoomNode> rooms, String title) {
        tagRooms.clear();
        if (rooms != null) {
            tagRooms.addAll(rooms);
        }
        tagTitle = title;
        removeItemsOfType(TYPE_FEATURED);
        if (!tagRooms.isEmpty()) {
            items.add(row(TYPE_FEATURED));
        }
        notifyDataSetChanged();
    }

    /** A first page of another list: its rooms go, and its title heads the rooms that follow. */
    public void clearRoomsForTag(String title) {
        // Only row types 2 to 5 are removed; the ad banner (0), the marker rows (6 to 8) and any
        // other types stay.
        removeItemsOfType(2);
        removeItemsOfType(3);
        removeItemsOfType(4);
        removeItemsOfType(5);
        appendTitle(title);
    }

    /** Banners shown at the given list position; an empty list drops the row. */
    public void setBannerItems(List<BannerInfo> banners, int index) {
        slotBanners = banners == null ? new ArrayList<>() : new ArrayList<>(banners);
        bannerSlot = index;
        removeItemsOfType(TYPE_BANNER_SLOT);
        if (!slotBanners.isEmpty()) {
            items.add(row(TYPE_BANNER_SLOT));
        }
        notifyDataSetChanged();
    }

    /**
     * A marker row holds no data of its own. getView reads its content from this adapter's fields,
     * and both type fields are set so that view-type lookup and sorting both see the marker type.
     */
    private static StreamInfo row(int type) {
        StreamInfo info = new StreamInfo();
        info.setViewType(type);
        info.setStreamType(type);
        return info;
    }

    /** The ad banner first, then the talent card and the featured rooms, then the other rows. */
    @Override
    public void sortItems(List<StreamInfo> source) {
        // Collections.sort is stable, so rows of equal rank keep their order. For example, the ad
        // banner ranks 0, the talent card 1 and featured 2, while a type 3 room row ranks 13 and
        // the banner slot row 17.
        Collections.sort(source, (a, b) -> rank(a.getStreamType()) - rank(b.getStreamType()));
    }

    private static int rank(int type) {
        if (type == 0) {
            return 0;
        }
        if (type == TYPE_SKILL_CARD) {
            return 1;
        }
        if (type == TYPE_FEATURED) {
            return 2;
        }
        // Any other type ranks 10 + type, which keeps those rows in ascending type order after the
        // three fixed ones.
        return 10 + type;
    }

    /** After sorting, the slot banner row moves to its position (or the end of a shorter list). */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (items == null) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getStreamType() == TYPE_BANNER_SLOT) {
                StreamInfo bannerRow = items.remove(i);
                // The row is removed first, so the clamp uses the size without it. For example,
                // bannerSlot 5 with 3 other rows puts the banner last, at index 3, and a negative
                // slot puts it first.
                items.add(Math.max(0, Math.min(bannerSlot, items.size())), bannerRow);
                // Only the first banner row is moved; setBannerItems keeps at most one.
                break;
            }
        }
    }

    @Override
    protected int[] getViewTypes() {
        return new int[]{2};
    }

    @Override
    public int getViewTypeCount() {
        // Nine covers the view types 0 to 8, including the three marker types; every value from
        // getItemViewType must be below it.
        return 9;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null view means the parent drew the row; null falls through to the marker rows
        // handled here.
        View view = super.getView(position, convertView, parent);
        if (view != null) {
            return view;
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (getItemViewType(position)) {
            case TYPE_FEATURED: {
                // The horizontal strip and its adapter are made once per inflated view and kept as
                // the view's tag. A recycled view reuses them and only gets new data.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.kk_item_recommend_featured, parent, false);
                    RecyclerView strip = convertView.findViewById(R.id.kk_recommend_featured_rv);
                    strip.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
                    RecommendOfficialAdapter stripAdapter = new RecommendOfficialAdapter();
                    // index is the position within the strip, not within the list.
                    stripAdapter.setOnItemClickListener((adapter, v, index) -> {
                        if (recommendListener != null) {
                            recommendListener.onRecommendRoomClick(index, (RoomNode) adapter.getItem(index));
                        }
                    });
                    strip.setAdapter(stripAdapter);
                    convertView.setTag(stripAdapter);
                }
                ((TextView) convertView.findViewById(R.id.kk_recommend_featured_title)).setText(tagTitle);
                convertView.findViewById(R.id.kk_recommend_featured_more).setOnClickListener(v -> {
                    if (recommendListener != null) {
                        recommendListener.onOfficialRecClick();
                    }
                });
                ((RecommendOfficialAdapter) convertView.getTag()).setNewData(new ArrayList<>(tagRooms));
                return convertView;
            }
            case TYPE_BANNER_SLOT: {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.kk_item_home_new_banner_a, parent, false);
                }
                HomeBannerAView banner = convertView.findViewById(R.id.kk_home_page_banner_a);
                // The callback is set again on each bind, and items that are not BannerInfo are
                // ignored.
                banner.setNewData(slotBanners);
                banner.setCallback(item -> {
                    if (item instanceof BannerInfo && recommendListener != null) {
                        recommendListener.onBannerClick((BannerInfo) item);
                    }
                });
                return convertView;
            }
            case TYPE_SKILL_CARD: {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.kk_item_recommend_skill, parent, false);
                }
                ImageView close = convertView.findViewById(R.id.kk_recommend_skill_close);
                SVGAImageView svga = convertView.findViewById(R.id.kk_recommend_skill_svga);
                // Made visible on every bind, so a recycled card shows the close button again
                // whatever the listener did with it before.
                close.setVisibility(View.VISIBLE);
                close.setOnClickListener(v -> {
                    if (recommendListener != null) {
                        recommendListener.onSkillCardClose(close, svga);
                    }
                });
                convertView.findViewById(R.id.kk_recommend_skill_apply).setOnClickListener(v -> {
                    if (recommendListener != null) {
                        recommendListener.onApplyClick();
                    }
                });
                return convertView;
            }
            default:
                // Row types that neither the parent nor this adapter knows get no view.
                return null;
        }
    }
}
