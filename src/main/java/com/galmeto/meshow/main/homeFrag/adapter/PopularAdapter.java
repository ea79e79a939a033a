/*
 * Extends the room list adapter with three extra kinds of row in the ListView: an ad banner (type
 * 0), a horizontal strip of quick entries (type 6) and a row of up to five dismissable cards (type
 * 7). Each row kind is a StreamInfo marker in the inherited items list. Each setter removes any
 * old marker of its type before adding a new one, so there is at most one of each.
 * notifyDataSetChanged is overridden to re-place the banner after every change, and getView lets
 * the base class render first, building only types 6 and 7 itself. Card dismissals reach the owner
 * through HomeAdapterListener, and events are dropped while no listener is set.
 */
package com.galmeto.meshow.main.homeFrag.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.okhttp.bean.SuperHotList;
import com.galmeto.kkcommon.struct.QuickEntryBean;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.main.homeFrag.widget.HomeSuperHotView;
import com.galmeto.meshow.main.home.SuperHotItem;
import com.galmeto.meshow.room.struct.StreamInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PopularAdapter extends RoomListAdapter {
    /**
     * The popular entry first, then the configured entries. loadQuickEntries builds it once and it
     * is null until then; every QuickEntryHolder and strip adapter shares this same list.
     */
    private List<QuickEntryBean> quickEntries;
    private QuickEntryBean popularEntry;
    /**
     * Live list of the cards still shown. setSuperHotList refills it, and each card dismissal
     * removes one entry, so it only shrinks between refills.
     */
    private List<SuperHotList.SuperPopularList> superHotList = new ArrayList<>();
    /**
     * Snapshot of superHotList taken when the cards are bound, indexed like the cards.
     */
    private List<SuperHotList.SuperPopularList> boundSuperHotList = new ArrayList<>();
    /**
     * Set by setSuperHotList and cleared by the next type 7 getView. The cards are rebound only
     * while it is true, so ordinary scrolling reuses the bound cards untouched.
     */
    private boolean isChange;

    public PopularAdapter(Context context, ListView listView) {
        super(context, listView);
    }

    public interface HomeAdapterListener {
        void onQuickEntryClick(int position, QuickEntryBean quickEntryBean);

        /**
         * Raised when the last of several cards is dismissed, when a lone card is dismissed, or
         * when a bind finds more than five entries.
         */
        void onSuperHotEmpty();
    }

    /**
     * Drops any existing type 6 marker before appending, so repeated calls never duplicate the
     * strip. The marker lands at the end of items, and sortItems is what ranks it right after the
     * banner.
     */
    private void addQuickEntrySection() {
        if (null != items) {
            removeItemsOfType(6);
            // 新增快捷入口item
            StreamInfo entry = new StreamInfo();
            entry.setStreamType(6);
            entry.setViewType(6);
            items.add(entry);
        }
    }

    /**
     * True when index is below the size of a non-empty list. With a null or empty snapshot, every
     * dismissal skips its removal.
     */
    private boolean isIndexValid(List<SuperHotList.SuperPopularList> list, int index) {
        if (list == null || list.isEmpty()) return false;
        return index < list.size();
    }

    /**
     * Runs only when there are rows and ad data. The old banner is removed first so that its own
     * slot doesn't count toward the target index.
     */
    private void insertPopularSection() {
        if (items != null && !items.isEmpty() && adData != null && !adData.isEmpty()) {
            // 广告banner显示位置为第五个
            removeItemsOfType(0);
            // Index 4 is the fifth row; with fewer rows the banner goes at the end. For example, 2
            // rows give index 2. The clamp keeps add within bounds.
            int adPos = Math.min(items.size(), 4);
            StreamInfo popularAd = new StreamInfo();
            popularAd.setViewType(0);
            popularAd.setStreamType(0);
            popularAd.setItems(adData);
            items.add(adPos, popularAd);
        }
    }

    @Override
    public void clearRoomItems() {
        if (items == null) return;
        removeItemsOfType(2);
        removeItemsOfType(3);
        removeItemsOfType(4);
        removeItemsOfType(5);
        notifyDataSetChanged();
    }

    @Override
    public void appendRoomList(int requestPos, ArrayList<RoomNode> rooms, ArrayList<RoomNode> followRooms) {
        // Runs before the base append, so the quick entry marker is already in items when the
        // rooms are added.
        loadQuickEntries();
        super.appendRoomList(requestPos, rooms, followRooms);
    }

    @Override
    public void sortItems(List<StreamInfo> source) {
        // quick entry and super hot come right after the ad, before the other types
        Collections.sort(source, (schedule1, schedule2) -> {
                    if (schedule1.getStreamType() == 6) {
                        return schedule2.getStreamType() == 0 ? 1 : -1;
                    }
                    if (schedule2.getStreamType() == 6) {
                        return schedule1.getStreamType() == 0 ? -1 : 1;
                    }
                    if (schedule1.getStreamType() == 7) {
                        return schedule2.getStreamType() == 0 ? 1 : -1;
                    }
                    if (schedule2.getStreamType() == 7) {
                        return schedule1.getStreamType() == 0 ? -1 : 1;
                    }
                    // The remaining types compare by difference. Type 0 against 2 gives -2, so the
                    // banner also leads these.
                    return schedule1.getStreamType() - schedule2.getStreamType();
                }
        );
    }

    /**
     * Builds the entry list lazily on the first call made while items exists, and reads the config
     * list only then. Later calls reuse the list and only notify.
     */
    public void loadQuickEntries() {
        // data list may be cleared
        if (items == null) return;

        // make data
        if (quickEntries == null) {
            quickEntries = new ArrayList<>();

            // A missing config list still yields a strip holding just the popular entry.
            List<QuickEntryBean> quickList = AppConfigManager.getInstance().getAppConfig().quickEntryList;
            if (quickList != null) {
                quickEntries.addAll(quickList);
            }
            // insert popular entry to first
            popularEntry = new QuickEntryBean();
            // Type 0 makes QuickEntryAdapter render this entry with the city name instead of
            // config text.
            popularEntry.type = 0;
            quickEntries.add(0, popularEntry);

            // Inside the one-time block, so only the first successful call adds the strip marker.
            // clearRoomItems leaves the marker in place afterwards.
            addQuickEntrySection();
        }

        // update ui
        notifyDataSetChanged();
    }

    public void setSuperHotList(List<SuperHotList.SuperPopularList> superPopularList, boolean isChanged) {
        // A null or empty list only drops the card row; superHotList and isChange keep their old
        // values.
        if (superPopularList == null || superPopularList.isEmpty()) {
            removeItemsOfType(7);
            notifyDataSetChanged();
        } else {
            // Set before notifying, so the type 7 getView that follows rebinds the cards.
            isChange = isChanged;
            superHotList.clear();
            superHotList.addAll(superPopularList);
            removeItemsOfType(7);
            StreamInfo streamInfo = new StreamInfo();
            streamInfo.setStreamType(7);
            streamInfo.setViewType(7);
            // The marker carries the caller's list, while the cards read the copy in superHotList.
            streamInfo.setItems(superPopularList);
            items.add(streamInfo);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class returns a view for the types it renders; null means the row is one of
        // this adapter's own types.
        View baseView = super.getView(position, convertView, parent);
        if (null != baseView) {
            return baseView;
        }
        int viewType = getItemViewType(position);
        QuickEntryHolder tag = null;
        SuperHotHolder superHotHolder = null;
        switch (viewType) {
            case 6:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.kk_item_quick_entry_popular, parent, false);
                    // The holder reads the size of quickEntries once here to choose strip width
                    // and spacing, and a reused view keeps that choice.
                    tag = new QuickEntryHolder(convertView, quickEntries);
                    convertView.setTag(tag);
                } else {
                    tag = (QuickEntryHolder) convertView.getTag();
                }
                // Data and click listener are reset on every bind, because a recycled view may
                // still hold older entries.
                tag.adapter.setNewData(quickEntries);
                final QuickEntryHolder finalTag = tag;
                tag.adapter.setOnItemClickListener((adapter, view, pos) -> {
                    if (null != listener) {
                        // pos is the position inside the horizontal strip, and the item is read
                        // from the strip adapter rather than from quickEntries.
                        listener.onQuickEntryClick(pos, finalTag.adapter.getItem(pos));
                    }
                });
                break;
            case 7:
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.kk_item_super_hot, parent, false);
                    superHotHolder = new SuperHotHolder(convertView);
                    convertView.setTag(superHotHolder);
                } else {
                    superHotHolder = (SuperHotHolder) convertView.getTag();
                }
                // The flag is cleared before binding, so a later getView for the same row keeps
                // the cards the user has already dismissed instead of restoring them.
                if (isChange) {
                    isChange = false;
                    // All five cards are hidden first and then only the first n are shown, so
                    // cards left over from a longer earlier list don't stay visible.
                    superHotHolder.superHotView0.setVisibility(View.GONE);
                    superHotHolder.superHotView1.setVisibility(View.GONE);
                    superHotHolder.superHotView2.setVisibility(View.GONE);
                    superHotHolder.superHotView3.setVisibility(View.GONE);
                    superHotHolder.superHotView4.setVisibility(View.GONE);
                    // This snapshot serves dismissal lookups, because superHotList shrinks as
                    // cards close and bound indexes stop matching it. With [A, B, C], closing B at
                    // index 1 leaves [A, C]. Closing C then reports index 2, which the snapshot
                    // still maps to C, while superHotList.get(2) would be out of range.
                    boundSuperHotList = new ArrayList<>(superHotList);
                    if (superHotList == null || superHotList.isEmpty()) {
                        break;
                    }
                    // Sizes 1 to 5 each show the first n cards, bound with indexes 0 to n-1. The
                    // third bindData argument is true only for a lone card.
                    if (superHotList.size() == 1) {
                        superHotHolder.superHotView0.setVisibility(View.VISIBLE);
                        superHotHolder.superHotView0.bindData(superHotList.get(0), 0, true);
                        final SuperHotHolder finalTag1 = superHotHolder;

                        // With one card no removal is done: closing it hides the card and reports
                        // the row empty at once, leaving superHotList unchanged.
                        superHotHolder.superHotView0.setCallback(index -> {
                            finalTag1.superHotView0.setVisibility(View.GONE);
                            if (listener != null) {
                                listener.onSuperHotEmpty();
                            }
                        });
                    } else if (superHotList.size() == 2) {
                        superHotHolder.superHotView0.setVisibility(View.VISIBLE);
                        superHotHolder.superHotView0.bindData(superHotList.get(0), 0, false);
                        final SuperHotHolder finalTag2 = superHotHolder;
                        // Each dismissal hides its own card and removes the matching snapshot
                        // entry from superHotList by equality. It then passes size == 1 to
                        // setWidth on every card in this size group, so a lone survivor is
                        // resized. When the list reaches zero, the row is reported empty.
                        superHotHolder.superHotView0.setCallback(index -> {
                            finalTag2.superHotView0.setVisibility(View.GONE);
                            if (isIndexValid(boundSuperHotList, index)) {
                                // remove(Object) drops the first equal element, and leaves the
                                // list as it is when no element matches.
                                superHotList.remove(boundSuperHotList.get(index));
                            }
                            // Widths are reset on every card, hidden ones too, because the
                            // callback doesn't track which card survives.
                            finalTag2.superHotView0.setWidth(superHotList.size() == 1);
                            finalTag2.superHotView1.setWidth(superHotList.size() == 1);
                            if (superHotList.isEmpty()) {
                                if (listener != null) {
                                    listener.onSuperHotEmpty();
                                }
                            }
                        });
                        superHotHolder.superHotView1.setVisibility(View.VISIBLE);
                        superHotHolder.superHotView1.bindData(superHotList.get(1), 1, false);
                        final SuperHotHolder finalTag3 = superHotHolder;
                        superHotHolder.superHotView1.setCallback(index -> {
                            finalTag3.superHotView1.setVisibility(View.GONE);
                            if (isIndexValid(boundSuperHotList, index)) {
                                superHotList.remove(boundSuperHotList.get(index));
                            }
                            finalTag3.superHotView0.setWidth(superHotList.size() == 1);
                            finalTag3.superHotView1.setWidth(superHotList.size() == 1);
                            if (superHotList.isEmpty()) {
                                if (listener != null) {
                                    listener.onSuperHotEmpty();
                                }
                            }
                        });
                    } else if (superHotList.size() == 3) {
                        // Same dismissal steps as the two-card case, with setWidth applied to
                        // views 0 to 2.
                        superHotHolder.superHotView0.setVisibility(View.VISIBLE);
                        superHotHolder.superHotView0.bindData(superHotList.get(0), 0, false);
                        final SuperHotHolder finalTag4 = superHotHolder;
                        superHotHolder.superHotView0.setCallback(index -> {
                            finalTag4.superHotView0.setVisibility(View.GONE);
                            if (isIndexValid(boundSuperHotList, index)) {
                                superHotList.remove(boundSuperHotList.get(index));
                            }
                            finalTag4.superHotView0.setWidth(superHotList.size() == 1);
                            finalTag4.superHotView1.setWidth(superHotList.size() == 1);
                            finalTag4.superHotView2.setWidth(superHotList.size() == 1);
                            if (superHotList.isEmpty()) {
                                if (listener != null) {
                                    listener.onSuperHotEmpty();
                                }
                            }
                        });
                        superHotHolder.superHotView1.setVisibility(View.VISIBLE);
                        superHotHolder.superHotView1.bindData(superHotList.get(1), 1, false);
                        final SuperHotHolder finalTag5 = superHotHolder;
                        superHotHolder.superHotView1.setCallback(index -> {
                            finalTag5.superHotView1.setVisibility(View.GONE);
                            if (isIndexValid(boundSuperHotList, index)) {
                                superHotList.remove(boundSuperHotList.get(index));
                            }
                            finalTag5.superHotView0.setWidth(superHotList.size() == 1);
                            finalTag5.superHotView1.setWidth(superHotList.size() == 1);
                            finalTag5.superHotView2.setWidth(superHotList.size() == 1);
                            if (superHotList.isEmpty()) {
                                if (listener != null) {
                                    listener.onSuperHotEmpty();
                                }
                            }
                        });
                        superHotHolder.superHotView2.setVisibility(View.VISIBLE);
                        superHotHolder.superHotView2.bindData(superHotList.get(2), 2, false);
                        final SuperHotHolder finalTag6 = superHotHolder;
                        superHotHolder.superHotView2.setCallback(index -> {
                            finalTag6.superHotView2.setVisibility(View.GONE);
                            if (isIndexValid(boundSuperHotList, index)) {
                                superHotList.remove(boundSuperHotList.get(index));
                            }
                            finalTag6.superHotView0.setWidth(superHotList.size() == 1);
                            finalTag6.superHotView1.setWidth(superHotList.size() == 1);
                            finalTag6.superHotView2.setWidth(superHotList.size() == 1);
                            if (superHotList.isEmpty()) {
                                if (listener != null) {
                                    listener.onSuperHotEmpty();
                                }
                            }
                        });
                    } else if (superHotList.size() == 4) {
                        // Same steps again, with setWidth covering views 0 to 3.
                        superHotHolder.superHotView0.setVisibility(View.VISIBLE);
                        superHotHolder.superHotView0.bindData(superHotList.get(0), 0, false);
                        final SuperHotHolder finalTag7 = superHotHolder;
                        superHotHolder.superHotView0.setCallback(index -> {
                            finalTag7.superHotView0.setVisibility(View.GONE);
                            if (isIndexValid(boundSuperHotList, index)) {
                                superHotList.remove(boundSuperHotList.get(index));
                            }
                            finalTag7.superHotView0.setWidth(superHotList.size() == 1);
                            finalTag7.superHotView1.setWidth(superHotList.size() == 1);
                            finalTag7.superHotView2.setWidth(superHotList.size() == 1);
                            finalTag7.superHotView3.setWidth(superHotList.size() == 1);
                            if (superHotList.isEmpty()) {
                                if (listener != null) {
                                    listener.onSuperHotEmpty();
                                }
                            }
                        });
                        superHotHolder.superHotView1.setVisibility(View.VISIBLE);
                        superHotHolder.superHotView1.bindData(superHotList.get(1), 1, false);
                        final SuperHotHolder finalTag8 = superHotHolder;
                        superHotHolder.superHotView1.setCallback(index -> {
                            finalTag8.superHotView1.setVisibility(View.GONE);
                            if (isIndexValid(boundSuperHotList, index)) {
                                superHotList.remove(boundSuperHotList.get(index));
                            }
                            finalTag8.superHotView0.setWidth(superHotList.size() == 1);
                            finalTag8.superHotView1.setWidth(superHotList.size() == 1);
                            finalTag8.superHotView2.setWidth(superHotList.size() == 1);
                            finalTag8.superHotView3.setWidth(superHotList.size() == 1);
                            if (superHotList.isEmpty()) {
                                if (listener != null) {
                                    listener.onSuperHotEmpty();
                                }
                            }
                        });
                        superHotHolder.superHotView2.setVisibility(View.VISIBLE);
                        superHotHolder.superHotView2.bindData(superHotList.get(2), 2, false);
                        final SuperHotHolder finalTag9 = superHotHolder;
                        superHotHolder.superHotView2.setCallback(index -> {
                            finalTag9.superHotView2.setVisibility(View.GONE);
                            if (isIndexValid(boundSuperHotList, index)) {
                                superHotList.remove(boundSuperHotList.get(index));
                            }
                            finalTag9.superHotView0.setWidth(superHotList.size() == 1);
                            finalTag9.superHotView1.setWidth(superHotList.size() == 1);
                            finalTag9.superHotView2.setWidth(superHotList.size() == 1);
                            finalTag9.superHotView3.setWidth(superHotList.size() == 1);
                            if (superHotList.isEmpty()) {
                                if (listener != null) {
                                    listener.onSuperHotEmpty();
                                }
                            }
                        });
                        superHotHolder.superHotView3.setVisibility(View.VISIBLE);
                        superHotHolder.superHotView3.bindData(superHotList.get(3), 3, false);
                        final SuperHotHolder finalTag10 = superHotHolder;
                        superHotHolder.superHotView3.setCallback(index -> {
                            finalTag10.superHotView3.setVisibility(View.GONE);
                            if (isIndexValid(boundSuperHotList, index)) {
                                superHotList.remove(boundSuperHotList.get(index));
                            }
                            finalTag10.superHotView0.setWidth(superHotList.size() == 1);
                            finalTag10.superHotView1.setWidth(superHotList.size() == 1);
                            finalTag10.superHotView2.setWidth(superHotList.size() == 1);
                            finalTag10.superHotView3.setWidth(superHotList.size() == 1);
                            if (superHotList.isEmpty()) {
                                if (listener != null) {
                                    listener.onSuperHotEmpty();
                                }
                            }
                        });
                    } else if (superHotList.size() == 5) {
                        // Five entries fill every holder view, so setWidth covers all five.
                        superHotHolder.superHotView0.setVisibility(View.VISIBLE);
                        superHotHolder.superHotView0.bindData(superHotList.get(0), 0, false);
                        final SuperHotHolder finalTag11 = superHotHolder;
                        superHotHolder.superHotView0.setCallback(index -> {
                            finalTag11.superHotView0.setVisibility(View.GONE);
                            if (isIndexValid(boundSuperHotList, index)) {
                                superHotList.remove(boundSuperHotList.get(index));
                            }
                            finalTag11.superHotView0.setWidth(superHotList.size() == 1);
                            finalTag11.superHotView1.setWidth(superHotList.size() == 1);
                            finalTag11.superHotView2.setWidth(superHotList.size() == 1);
                            finalTag11.superHotView3.setWidth(superHotList.size() == 1);
                            finalTag11.superHotView4.setWidth(superHotList.size() == 1);
                            if (superHotList.isEmpty()) {
                                if (listener != null) {
                                    listener.onSuperHotEmpty();
                                }
                            }
                        });
                        superHotHolder.superHotView1.setVisibility(View.VISIBLE);
                        superHotHolder.superHotView1.bindData(superHotList.get(1), 1, false);
                        final SuperHotHolder finalTag12 = superHotHolder;
                        superHotHolder.superHotView1.setCallback(index -> {
                            finalTag12.superHotView1.setVisibility(View.GONE);
                            if (isIndexValid(boundSuperHotList, index)) {
                                superHotList.remove(boundSuperHotList.get(index));
                            }
                            finalTag12.superHotView0.setWidth(superHotList.size() == 1);
                            finalTag12.superHotView1.setWidth(superHotList.size() == 1);
                            finalTag12.superHotView2.setWidth(superHotList.size() == 1);
                            finalTag12.superHotView3.setWidth(superHotList.size() == 1);
                            finalTag12.superHotView4.setWidth(superHotList.size() == 1);
                            if (superHotList.isEmpty()) {
                                if (listener != null) {
                                    listener.onSuperHotEmpty();
                                }
                            }
                        });
                        superHotHolder.superHotView2.setVisibility(View.VISIBLE);
                        superHotHolder.superHotView2.bindData(superHotList.get(2), 2, false);
                        final SuperHotHolder finalTag13 = superHotHolder;
                        superHotHolder.superHotView2.setCallback(index -> {
                            finalTag13.superHotView2.setVisibility(View.GONE);
                            if (isIndexValid(boundSuperHotList, index)) {
                                superHotList.remove(boundSuperHotList.get(index));
                            }
                            finalTag13.superHotView0.setWidth(superHotList.size() == 1);
                            finalTag13.superHotView1.setWidth(superHotList.size() == 1);
                            finalTag13.superHotView2.setWidth(superHotList.size() == 1);
                            finalTag13.superHotView3.setWidth(superHotList.size() == 1);
                            finalTag13.superHotView4.setWidth(superHotList.size() == 1);
                            if (superHotList.isEmpty()) {
                                if (listener != null) {
                                    listener.onSuperHotEmpty();
                                }
                            }
                        });
                        superHotHolder.superHotView3.setVisibility(View.VISIBLE);
                        superHotHolder.superHotView3.bindData(superHotList.get(3), 3, false);
                        final SuperHotHolder finalTag14 = superHotHolder;
                        superHotHolder.superHotView3.setCallback(index -> {
                            finalTag14.superHotView3.setVisibility(View.GONE);
                            if (isIndexValid(boundSuperHotList, index)) {
                                superHotList.remove(boundSuperHotList.get(index));
                            }
                            finalTag14.superHotView0.setWidth(superHotList.size() == 1);
                            finalTag14.superHotView1.setWidth(superHotList.size() == 1);
                            finalTag14.superHotView2.setWidth(superHotList.size() == 1);
                            finalTag14.superHotView3.setWidth(superHotList.size() == 1);
                            finalTag14.superHotView4.setWidth(superHotList.size() == 1);
                            if (superHotList.isEmpty()) {
                                if (listener != null) {
                                    listener.onSuperHotEmpty();
                                }
                            }
                        });
                        superHotHolder.superHotView4.setVisibility(View.VISIBLE);
                        superHotHolder.superHotView4.bindData(superHotList.get(4), 4, false);
                        final SuperHotHolder finalTag15 = superHotHolder;
                        superHotHolder.superHotView4.setCallback(index -> {
                            finalTag15.superHotView4.setVisibility(View.GONE);
                            if (isIndexValid(boundSuperHotList, index)) {
                                superHotList.remove(boundSuperHotList.get(index));
                            }
                            finalTag15.superHotView0.setWidth(superHotList.size() == 1);
                            finalTag15.superHotView1.setWidth(superHotList.size() == 1);
                            finalTag15.superHotView2.setWidth(superHotList.size() == 1);
                            finalTag15.superHotView3.setWidth(superHotList.size() == 1);
                            finalTag15.superHotView4.setWidth(superHotList.size() == 1);
                            if (superHotList.isEmpty()) {
                                if (listener != null) {
                                    listener.onSuperHotEmpty();
                                }
                            }
                        });
                    } else {
                        // More than five entries show no card at all. The listener is told the row
                        // is empty, while superHotList keeps every entry.
                        if (listener != null) {
                            listener.onSuperHotEmpty();
                        }
                    }
                }
                break;
            default:
                // Any other type not rendered by the base class yields null.
                return null;
        }
        return convertView;
    }

    /**
     * May be null. Every use is guarded, so events are dropped until setActionListener runs.
     */
    private HomeAdapterListener listener;

    public void setActionListener(HomeAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // super runs first and the banner is re-placed after it, so each change moves the banner
        // back to the fifth row.
        super.notifyDataSetChanged();
        insertPopularSection();
    }

    @Override
    public int getViewTypeCount() {
        // View types here run from 0 to 7, so ListView needs a count of 8 for every
        // getItemViewType value to stay below it.
        return 8;
    }

    @Override
    protected int[] getViewTypes() {
        return new int[]{2};
    }

    static class QuickEntryHolder {
        RecyclerView recyclerView;
        LinearLayoutManager layoutManager;
        QuickEntryAdapter adapter;

        /**
         * Sets up the horizontal strip once per inflated row. Width and spacing depend on the
         * entry count at that moment.
         */
        QuickEntryHolder(View convertView, List<QuickEntryBean> quickEntries) {
            recyclerView = convertView.findViewById(R.id.kk_item_quick_entry_recycler);

            // Four or fewer entries, the popular one included, wrap to their content with no extra
            // spacing. Longer lists fill the width and scroll.
            boolean isShortList = quickEntries != null && quickEntries.size() <= 4;
            ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
            lp.width = isShortList ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
            recyclerView.setLayoutParams(lp);

            layoutManager = new LinearLayoutManager(convertView.getContext());
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new QuickEntryAdapter();
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    // Short or empty lists get no offsets, matching the wrap_content width chosen
                    // above.
                    if (quickEntries == null || quickEntries.isEmpty() || isShortList) return;

                    // spread the items so that four and a half fit across the screen
                    outRect.left = (int) (AppEnvironment.screenWidth / 4.5 - AppUtil.dpToPx(90.0F)) / 2;
                    outRect.right = (int) (AppEnvironment.screenWidth / 4.5 - AppUtil.dpToPx(90.0F)) / 2;
                }
            });
        }
    }

    static class SuperHotHolder {
        RecyclerView superHotRecycler;
        SuperHotAdapter superHotAdapter;
        List<SuperHotItem> superHotItems;
        HomeSuperHotView superHotView0;
        HomeSuperHotView superHotView1;
        HomeSuperHotView superHotView2;
        HomeSuperHotView superHotView3;
        HomeSuperHotView superHotView4;
        LinearLayout horizontalContainer;
        /**
         * Looks up the five card views once, so that rebinding through getTag avoids repeated
         * findViewById. The recycler's adapter is given superHotItems, which starts empty.
         */
        SuperHotHolder(View convertView) {
            horizontalContainer = convertView.findViewById(R.id.kk_super_hot_horizontal);
            superHotItems = new ArrayList<>();
            superHotRecycler = convertView.findViewById(R.id.kk_super_hot_rv);
            superHotRecycler.setLayoutManager(new LinearLayoutManager(convertView.getContext(), RecyclerView.HORIZONTAL, false));
            superHotAdapter = new SuperHotAdapter(superHotItems);
            superHotRecycler.setAdapter(superHotAdapter);
            superHotView0 = convertView.findViewById(R.id.kk_super_hot_view_0);
            superHotView1 = convertView.findViewById(R.id.kk_super_hot_view_1);
            superHotView2 = convertView.findViewById(R.id.kk_super_hot_view_2);
            superHotView3 = convertView.findViewById(R.id.kk_super_hot_view_3);
            superHotView4 = convertView.findViewById(R.id.kk_super_hot_view_4);
        }
    }

}
