/*
 * Feeds a home-page ListView from one list of StreamInfo rows whose view type is 0 for the banner,
 * 1 for a room, and 2, 3 and 4 for loading, end and fail footers. The overridden
 * notifyDataSetChanged sorts rows by that type, so the banner comes first and footers last
 * whatever order they were added in. setBanners and setRoomList replace their own rows and choose
 * a footer. getView first lets the base class request more rooms near the end, then inflates or
 * reuses a holder for each type. A wrapped scroll listener hands the rooms on screen to
 * RoomUrlManager when scrolling stops or a new room list arrives.
 */
package com.galmeto.meshow.main.homeFrag.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.struct.BannerInfo;
import com.galmeto.kkcommon.struct.City;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.DeviceUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.video.RoomUrlManager;
import com.galmeto.meshow.room.struct.StreamInfo;
import com.galmeto.meshow.room.struct.VoicePartStyle;
import com.galmeto.meshow.util.ThemeUtils;
import com.galmeto.meshow.widget.banner.HomeBannerAView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Scroll events reach this adapter only through the wrapper installed by attachScrollListener,
 * which forwards them to onScroll and onScrollStateChanged.
 */
public class HomeRoomAdapter extends BaseRoomAdapter implements AbsListView.OnScrollListener {


    /**
     * The type values double as sort keys, giving the order banner 0, room 1, loading 2, end 3,
     * fail 4, all covered by getViewTypeCount of 5.
     */
    private static final int VIEW_TYPE_VOICE_PART = 1;
    private static final int VIEW_TYPE_LOADING = 2;
    private static final int VIEW_TYPE_END = 3;
    private static final int VIEW_TYPE_FAIL = 4;


    private Context context;
    private LayoutInflater inflater;
    private RoomClickListener itemClickListener;
    /**
     * getMaxCount returns this, so automatic loading stops once roomNodes reaches it.
     */
    private int totalCount; // 房间总数
    /**
     * Replaced in full by each setRoomList call, not appended; its size is what getRoomCount
     * reports and what onLoadMore and onMoreClick receive.
     */
    private List<RoomNode> roomNodes; // 房间数据
    /**
     * Filled by initVoicePartStyles and cycled across room rows by index.
     */
    private List<VoicePartStyle> voicePartStyles;

    /**
     * 1 loads roomThumb_small with the poster placeholder; any other value loads avatarBig with
     * the avatar placeholder, unless the room has a gif.
     */
    private int imageMode; // 封面图片模式

    /**
     * Copy of the last non-empty list given to setBanners; getView compares the banner row's data
     * against it.
     */
    private ArrayList<BannerInfo> banners;

    /**
     * Forces the banner row to reload its data on its next bind; set when a banner view is
     * inflated or setBanners runs, cleared after setNewData.
     */
    private boolean bannerDirty;
    /**
     * Listener that was on the list before attachScrollListener ran; stays null if there was none
     * or reading it failed.
     */
    private AbsListView.OnScrollListener externalScrollListener;
    /**
     * Each entry sets viewType and streamType to the same value. getItemViewType reads viewType,
     * but removeItemsOfType matches on streamType.
     */
    private List<StreamInfo> items;
    /**
     * Used for visible positions, for posting the delayed report and for wrapping the scroll
     * listener.
     */
    private ListView listView;

    public HomeRoomAdapter(Context context, ListView listView) {
        this.context = context;
        items = new ArrayList<>();
        banners = new ArrayList<>();
        roomNodes = new ArrayList<>();
        inflater = LayoutInflater.from(context);
        this.listView = listView;
        // Posting defers the wrapping to the list's message queue, so a scroll listener set on the
        // list before then is captured and keeps receiving events.
        listView.post(this::attachScrollListener);
        initVoicePartStyles();
    }

    /**
     * The order added here is the cycle order: room i gets style i % 6.
     */
    private void initVoicePartStyles() {
        this.voicePartStyles = new ArrayList<>();
        voicePartStyles.add(new VoicePartStyle(R.drawable.kk_home_voice_part_bg_1,
                R.drawable.kk_home_voice_part_member_1, com.galmeto.bangim.R.color.kk_E24CFE));
        voicePartStyles.add(new VoicePartStyle(R.drawable.kk_home_voice_part_bg_2,
                R.drawable.kk_home_voice_part_member_2, com.galmeto.bangim.R.color.kk_17DDE6));

        voicePartStyles.add(new VoicePartStyle(R.drawable.kk_home_voice_part_bg_3,
                R.drawable.kk_home_voice_part_member_3, com.galmeto.bangim.R.color.kk_FEAC19));

        voicePartStyles.add(new VoicePartStyle(R.drawable.kk_home_voice_part_bg_4,
                R.drawable.kk_home_voice_part_member_4, com.galmeto.bangim.R.color.kk_FF336C));
        voicePartStyles.add(new VoicePartStyle(R.drawable.kk_home_voice_part_bg_5,
                R.drawable.kk_home_voice_part_member_5, com.galmeto.bangim.R.color.kk_3392FF));

        voicePartStyles.add(new VoicePartStyle(R.drawable.kk_home_voice_part_bg_6,
                R.drawable.kk_home_voice_part_member_6, com.galmeto.bangim.R.color.kk_FE854C));

    }


    /**
     * LoadingHolder, LoadEndHolder and LoadFailHolder inflate the same footer layout and each
     * keeps a different child of it.
     */
    static class LoadingHolder {
        View view;

        public LoadingHolder(View view) {
            this.view = view.findViewById(com.galmeto.bangim.R.id.load_more_loading_view);
        }

    }

    static class LoadEndHolder {
        View view;

        public LoadEndHolder(View view) {
            this.view = view.findViewById(com.galmeto.bangim.R.id.load_more_load_end_view);
        }

    }

    static class LoadFailHolder {
        View view;

        public LoadFailHolder(View view) {
            this.view = view.findViewById(com.galmeto.bangim.R.id.load_more_load_fail_view);
        }

    }

    /**
     * Holds the views of one room row; the constructor sizes the row from the screen width once,
     * when the view is inflated.
     */
    static class VoicePartHolder {
        View rootView;
        View partView;
        ImageView posterImage;
        TextView titleText;
        ImageView labelImage;// 连麦标签
        ImageView starImage;
        TextView countText;
        TextView nameText;
        ImageView image;
        View videoView;
        ImageView cityImage;
        LottieAnimationView onlineAnimation;
        ImageView weeklyImage;
        int screenWidth;
        private View posterCard;

        VoicePartHolder(View view) {
            this.partView = view.findViewById(R.id.kk_voice_part_view);
            this.rootView = view.findViewById(R.id.kk_voice_part_root);
            this.posterImage = view.findViewById(R.id.kk_voice_part_poster);
            this.posterCard = view.findViewById(R.id.kk_voice_part_poster_card);
            this.titleText = view.findViewById(R.id.kk_voice_part_title);
            this.labelImage = view.findViewById(R.id.kk_voice_part_label);
            this.starImage = view.findViewById(R.id.kk_voice_part_star);
            this.nameText = view.findViewById(R.id.kk_voice_part_name);
            this.onlineAnimation = view.findViewById(R.id.kk_voice_part_online);
            this.countText = view.findViewById(R.id.kk_voice_part_count);
            this.videoView = view.findViewById(R.id.kk_voice_part_video);
            this.cityImage = view.findViewById(R.id.kk_voice_part_city);
            this.weeklyImage = view.findViewById(R.id.kk_voice_part_weekly);
            this.image = view.findViewById(R.id.kk_voice_part_image);
            screenWidth = DeviceUtil.getScreenWidth(view.getContext());
            // 动态设置海报尺寸
            int imageH = (int) (screenWidth / 3.5096153846153846);
            // imageH is the screen width divided by a fixed ratio, e.g. 1080 px gives 307 after
            // truncation; it becomes the row height and the poster card width.
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            params.height = imageH;
            rootView.setLayoutParams(params);
            ViewGroup.LayoutParams cardParams = posterCard.getLayoutParams();
            cardParams.width = imageH;
            posterCard.setLayoutParams(cardParams);

        }
    }


    static class BannerHolder {
        HomeBannerAView banner;

        BannerHolder(View view) {
            banner = view.findViewById(R.id.kk_home_page_banner_a);
            int with = AppEnvironment.deviceWidth;
            // Height keeps a 720:190 proportion, e.g. a 1080 px wide device gives 285 px.
            int height = with * 190 / 720;
            // The cast requires the banner's parent in the layout to be a RelativeLayout.
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) banner.getLayoutParams();
            params.height = height;
            params.width = with;
            banner.setLayoutParams(params);
        }
    }

    /**
     * An index outside items, a null row or data that is not a RoomNode leaves the holder showing
     * whatever it was last bound to.
     */
    private void bindVoicePart(VoicePartHolder holder, int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        StreamInfo item = items.get(position);
        if (item == null)
            return;
        Object object = item.getItemData();
        if (object instanceof RoomNode) {
            RoomNode roomNode = (RoomNode) object;
            loadRoomCover(roomNode, holder.posterImage);
            int roomSource = roomNode.roomSource;
            holder.titleText.setText(buildRoomTitle(roomNode));
            holder.onlineAnimation.setVisibility(roomNode.isOffline() ? View.GONE : View.VISIBLE);
            // 连麦标签容错，空隐藏
            String labelIcon = roomNode.multiInteractRoomLabel;
            boolean labelEmpty = TextUtils.isEmpty(labelIcon);
            holder.labelImage.setVisibility(labelEmpty ? View.GONE : View.VISIBLE);
            if (!labelEmpty) {
                loadScaledBitmap(holder.labelImage, labelIcon);
            }

            // cdnInfo carries the style chosen in setRoomList, not stream data.
            VoicePartStyle partStyle = item.cdnInfo;
            if (partStyle != null) {
                holder.image.setImageDrawable(ResourceUtil.getDrawable(partStyle.backgroundRes));
                Drawable memberCountDrawable = ResourceUtil.getDrawable(partStyle.memberIconRes);
                // setCompoundDrawables draws with the drawable's bounds, so they are set to its
                // minimum size first; default bounds are empty and would draw nothing.
                memberCountDrawable.setBounds(0, 0, memberCountDrawable.getMinimumWidth(),
                        memberCountDrawable.getMinimumHeight());
                holder.countText.setCompoundDrawables(memberCountDrawable, null, null, null);
                holder.countText.setTextColor(ResourceUtil.getColor(partStyle.colorRes));
            }

            holder.nameText.setText(roomNode.roomName);
            holder.countText.setText(AppUtil.formatNumberShort(roomNode.curMembers));
            // The video badge appears only for roomSource 23, the same source that gets the
            // kk_room_title_for_23 title.
            holder.videoView
                    .setVisibility(roomSource == 23 ? View.VISIBLE
                            : View.GONE);
            // 国旗
            City city = City.getCityById(roomNode.cityId);
            // A missing city or one with id 0 hides the flag; otherwise the flag resource is
            // looked up from the city's ISO code.
            if (city == null || city.id == 0) {
                holder.cityImage.setVisibility(View.GONE);
            } else {
                holder.cityImage.setImageResource(AppUtil.getCountryFlagResId(context, city.iso));
                holder.cityImage.setVisibility(View.VISIBLE);
            }
            // 点击事件
            holder.partView.setOnClickListener(v -> {
                // The listener is attached on every bind and captures this row's node and
                // position, so a recycled view reports the room it now shows.
                if (itemClickListener != null) {
                    itemClickListener.onRoomClick(roomNode, position);
                }
            });

            // Visibility depends only on roomIcon 6, while the image is loaded whenever
            // weeklyIconUrl is set, even if the view stays hidden.
            holder.weeklyImage.setVisibility(roomNode.roomIcon == 6 ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(roomNode.weeklyIconUrl)) {
                AvatarImageLoader.loadImage(context, roomNode.weeklyIconUrl, holder.weeklyImage);
            }

            // 显示星标
            if (!TextUtils.isEmpty(roomNode.sideLabelIcon)) {
                // sideLabelIcon takes precedence over secondStarSideLabelIcon; with neither, the
                // star is hidden.
                holder.starImage.setVisibility(View.VISIBLE);
                loadScaledBitmap(holder.starImage, roomNode.sideLabelIcon);
            } else if (!TextUtils.isEmpty(roomNode.secondStarSideLabelIcon)) {
                holder.starImage.setVisibility(View.VISIBLE);
                loadScaledBitmap(holder.starImage, roomNode.secondStarSideLabelIcon);
            } else {
                holder.starImage.setVisibility(View.GONE);
            }
        }
    }

    public void setItemClickListener(RoomClickListener listener) {
        this.itemClickListener = listener;
    }


    /**
     * Orders rows by view type only; Collections.sort is stable, so rooms keep the order in which
     * setRoomList added them.
     */
    private void sortItems(List<StreamInfo> data) {
        Collections.sort(data, (lhs, rhs) -> {
            if (lhs.getViewType() == rhs.getViewType()) {
                return 0;
            } else if (lhs.getViewType() > rhs.getViewType()) {
                return 1;
            } else {
                return -1;
            }
        });
    }

    /**
     * @param count 房间总数
     * @param nums  房间列表
     * @param all   不为空时按其数量判断是否还有更多
     */
    public void setRoomList(int count, ArrayList<RoomNode> nums, ArrayList<RoomNode> all) {
        // A null or empty list drops all room and footer rows but leaves roomNodes and totalCount
        // as they were, so getRoomCount still reports the old size.
        if (nums == null || nums.isEmpty()) {
            addEndFooter();
            return;
        }
        totalCount = count;
        roomNodes.clear();
        roomNodes.addAll(nums);
        // The banner row survives; every earlier room and footer row is discarded before the new
        // ones are added.
        removeNonBannerItems();
        int size = roomNodes.size();
        int styleCount = voicePartStyles.size();
        for (int i = 0; i < size; i++) {
            StreamInfo streamInfo = new StreamInfo();
            streamInfo.setViewType(VIEW_TYPE_VOICE_PART);
            streamInfo.setStreamType(VIEW_TYPE_VOICE_PART);
            RoomNode roomNode = roomNodes.get(i);
            // The room index picks the style cyclically, e.g. the eighth room (i = 7) with six
            // styles gets index 1.
            VoicePartStyle style = this.voicePartStyles.get(Math.round(i % styleCount));
            streamInfo.setCdnInfo(style);
            streamInfo.setItemData(roomNode);
            items.add(streamInfo);
        }
        // When all is given, 40 or more entries add the loading row and fewer add the end row;
        // totalCount is not used in this branch.
        if (all != null) {
            if (all.size() < 40) {
                StreamInfo streamInfo = new StreamInfo();
                streamInfo.setViewType(VIEW_TYPE_END);
                streamInfo.setStreamType(VIEW_TYPE_END);
                items.add(streamInfo);
            } else {
                StreamInfo streamInfo = new StreamInfo();
                streamInfo.setViewType(VIEW_TYPE_LOADING);
                streamInfo.setStreamType(VIEW_TYPE_LOADING);
                items.add(streamInfo);
            }
        } else {
            // The two checks are complementary, so exactly one footer is added: total 100 with 40
            // rooms gives loading, 40 with 40 gives end.
            if (totalCount > roomNodes.size()) {
                StreamInfo streamInfo = new StreamInfo();
                streamInfo.setViewType(VIEW_TYPE_LOADING);
                streamInfo.setStreamType(VIEW_TYPE_LOADING);
                items.add(streamInfo);
            }
            if (totalCount <= roomNodes.size()) {
                StreamInfo streamInfo = new StreamInfo();
                streamInfo.setViewType(VIEW_TYPE_END);
                streamInfo.setStreamType(VIEW_TYPE_END);
                items.add(streamInfo);
            }
        }

        // Sorting happens inside notifyDataSetChanged, which puts the footer after the rooms and
        // the banner before them.
        notifyDataSetChanged();
        reportVisibleRoomsDelayed();

    }

    /**
     * 加载房间封面
     */
    protected void loadRoomCover(RoomNode roomNode, ImageView imageView) {
        // A non-empty room_gif takes precedence over imageMode.
        try {
            if (!TextUtils.isEmpty(roomNode.room_gif)) {
                ImageLoader.with(context.getApplicationContext()).load(roomNode.room_gif)
                        .placeholder(ThemeUtils.getRoomPosterBackground()).centerCrop()
                        .into(imageView);
            } else {
                ImageLoader.with(context.getApplicationContext())
                        .load(imageMode == 1 ? roomNode.roomThumb_small
                                : roomNode.avatarBig)
                        .placeholder(imageMode == 1
                                ? ThemeUtils.getRoomPosterBackground()
                                : ResourceUtil.getDrawable(R.drawable.app_avatar_place_holder))
                        .centerCrop().into(imageView);
            }
        } catch (Exception e) {
            // If building or starting the load throws, the poster background is shown instead.
            e.printStackTrace();
            imageView.setImageDrawable(ThemeUtils.getRoomPosterBackground());
        }
    }

    /**
     * 23, 24 and the default wrap roomName in a format string, 27 and 30 use fixed strings, and 31
     * and 33 show roomTitle unchanged, which may be null; a null node gives null.
     */
    private String buildRoomTitle(RoomNode roomNode) {
        if (roomNode == null) {
            return null;
        }

        String formatted;
        switch (roomNode.roomSource) {
            case 23:
                formatted = ResourceUtil.getFormattedString(R.string.kk_room_title_for_23, roomNode.roomName);
                break;

            case 24:
                formatted = ResourceUtil.getFormattedString(R.string.kk_room_title_for_24, roomNode.roomName);
                break;

            case 27:
                formatted = ResourceUtil.getString(R.string.kk_room_title_for_27);
                break;

            case 30:
                formatted = ResourceUtil.getString(R.string.kk_room_title_for_30);
                break;

            case 31:
                formatted = roomNode.roomTitle;
                break;

            case 33:
                formatted = roomNode.roomTitle;
                break;

            default:
                formatted = ResourceUtil.getFormattedString(R.string.kk_room_title_for_9, roomNode.roomName);

        }

        return formatted;
    }

    /**
     * Leaves only the banner row and adds an end row after it when banners exist; with no banners
     * the list becomes empty.
     */
    public void addEndFooter() {
        removeNonBannerItems();
        if (banners != null && !banners.isEmpty()) {
            StreamInfo streamInfo = new StreamInfo();
            streamInfo.setViewType(VIEW_TYPE_END);
            streamInfo.setStreamType(VIEW_TYPE_END);
            items.add(streamInfo);
        }
        notifyDataSetChanged();
    }

    public void setImageMode(int mode) {
        this.imageMode = mode;
    }

    @Override
    protected int getRoomCount() {
        if (roomNodes == null) {
            return 0;
        }
        return roomNodes.size();
    }

    @Override
    protected int getMaxCount() {
        return totalCount;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (items == null) {
            return null;
        } else if (position < 0 || position >= items.size()) {
            return null;
        } else {
            return items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns, 0 through 4.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions and null rows report type 0, the banner type; reportVisibleRooms
        // depends on this check to avoid indexing outside items.
        if (items == null) {
            return 0;
        } else if (position < 0 || position >= items.size()) {
            return 0;
        }
        StreamInfo streamInfo = items.get(position);
        if (streamInfo == null) {
            return 0;
        }
        return streamInfo.getViewType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Called only for its side effect of maybe triggering tryLoadMore on the row ten from the
        // end; its null result is ignored.
        super.getView(position, convertView, parent);
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0: {
                BannerHolder holder;
                // ListView recycles views per view type, so a non-null convertView here was built
                // by this same branch and its tag is a BannerHolder.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.kk_item_home_new_banner_a, parent, false);
                    holder = new BannerHolder(convertView);
                    convertView.setTag(holder);
                    bannerDirty = true;
                } else {
                    holder = (BannerHolder) convertView.getTag();
                }
                // With no stored banners the inflated view is returned unbound.
                if (banners == null || banners.isEmpty()) {
                    return convertView;
                }
                ArrayList<BannerInfo> newBanners = null;
                // The row's data is the list passed to setBanners.
                if (items.size() > 0 && items.get(position) != null
                        && items.get(position).getItemData() != null
                        && items.get(position).getItemData() instanceof ArrayList) {
                    // 取出新的banner数据
                    newBanners = (ArrayList<BannerInfo>) items.get(position).getItemData();
                }
                // banners is a copy, so equals compares contents; an unchanged set skips reloading
                // unless the view is new or setBanners ran since the last bind.
                if (bannerDirty || banners == null || !banners.equals(newBanners)) {
                    holder.banner.setNewData(newBanners);
                    // The click callback is replaced only in this branch, together with the data,
                    // and reports the clicked BannerInfo with this row's position.
                    bannerDirty = false;
                    // 设置banner点击回调
                    holder.banner.setCallback(value -> {
                        if (value == null) {
                            return;
                        }
                        if (value instanceof BannerInfo) {
                            BannerInfo bannerData = (BannerInfo) value;
                            if (itemClickListener != null) {
                                itemClickListener.onBannerClick(bannerData, position);
                            }
                        }
                    });
                }
                break;
            }

            case VIEW_TYPE_VOICE_PART: {
                VoicePartHolder voicePartHolder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.kk_item_voice_part, parent, false);
                    voicePartHolder = new VoicePartHolder(convertView);
                    convertView.setTag(voicePartHolder);
                } else {
                    voicePartHolder = (VoicePartHolder) convertView.getTag();
                }
                bindVoicePart(voicePartHolder, position);
                break;
            }

            case VIEW_TYPE_LOADING: {
                LoadingHolder holder;
                if (convertView == null) {
                    convertView =
                            inflater.inflate(R.layout.kk_view_home_room_list_more, parent, false);
                    holder = new LoadingHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (LoadingHolder) convertView.getTag();
                }
                // The shared footer layout holds all three children; this holder only makes its
                // own child visible and leaves the other two as the layout sets them.
                holder.view.setVisibility(View.VISIBLE);
                break;
            }

            case VIEW_TYPE_END: {
                LoadEndHolder holder;
                if (convertView == null) {
                    convertView =
                            inflater.inflate(R.layout.kk_view_home_room_list_more, parent, false);
                    holder = new LoadEndHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (LoadEndHolder) convertView.getTag();
                }
                holder.view.setVisibility(View.VISIBLE);
                break;
            }

            case VIEW_TYPE_FAIL: {
                LoadFailHolder holder;
                if (convertView == null) {
                    convertView =
                            inflater.inflate(R.layout.kk_view_home_room_list_more, parent, false);
                    holder = new LoadFailHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (LoadFailHolder) convertView.getTag();
                }
                holder.view.setVisibility(View.VISIBLE);
                // Tapping the fail row passes the current room count to onMoreClick so the
                // listener can request from there.
                holder.view.setOnClickListener(v -> {
                    if (itemClickListener != null) {
                        itemClickListener.onMoreClick(getRoomCount());
                    }
                });
                break;
            }
        }
        return convertView;
    }

    @Override
    public void resetLoadMore() {
        // The base call clears loading and lastRequestCount but not loadCount.
        super.resetLoadMore();

        // Network type 0 is treated as offline: the loading row is dropped and no request is made.
        if (AppUtil.getNetworkType(context) == 0) { // 无网络
            removeItemsOfType(VIEW_TYPE_LOADING);
            notifyDataSetChanged();
            return;
        } else if (getLoadCount() >= 4) {
            // At a loadCount of 4 or more the base cap is reached, so the loading row is dropped
            // and a toast shown; tryLoadMore below then returns false until resetLoadState clears
            // loadCount.
            removeItemsOfType(VIEW_TYPE_LOADING);
            AppUtil.showToastRes(com.galmeto.bangim.R.string.kk_home_error_no_network);
            notifyDataSetChanged();
        }
        // Because lastRequestCount is now 0, this requests more whenever a listener is set, rooms
        // exist and fewer than totalCount are loaded.
        tryLoadMore();
    }

    /**
     * Matches on streamType; the index advances only when nothing was removed, so adjacent
     * matching rows are all caught.
     */
    protected void removeItemsOfType(int type) {
        synchronized (this) {
            for (int i = 0; i < items.size(); ) {
                StreamInfo streamInfo = items.get(i);
                if (streamInfo.getStreamType() == type) {
                    items.remove(streamInfo);
                } else {
                    ++i;
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Sorting before the base notification means the list always sees banner, rooms, then
        // footers.
        sortItems(items);
        super.notifyDataSetChanged();
    }

    public interface RoomClickListener {
        void onRoomClick(RoomNode roomNode, int position);

        void onBannerClick(BannerInfo BannerInfo, int position);

        void onMoreClick(int roomCount);

    }

    /**
     * Removes every type except 0, so the banner row is kept.
     */
    private void removeNonBannerItems() {
        removeItemsOfType(VIEW_TYPE_VOICE_PART);
        removeItemsOfType(VIEW_TYPE_LOADING);
        removeItemsOfType(VIEW_TYPE_END);
        removeItemsOfType(VIEW_TYPE_FAIL);
    }


    /**
     * Collects the RoomNode of each visible room row and passes the list, possibly empty, to
     * RoomUrlManager.prefetchRooms.
     */
    private void reportVisibleRooms() {
        // 获取数据
        int firstVisibleIndex = listView.getFirstVisiblePosition();
        int lastVisibleIndex = listView.getLastVisiblePosition();
        List<RoomNode> visibleRooms = new ArrayList<>();
        for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
            if (getItemViewType(i) != VIEW_TYPE_VOICE_PART) {
                continue;
            }
            StreamInfo item = items.get(i);
            if (item == null) {
                continue;
            }
            Object object = item.getItemData();
            if (object == null)
                continue;
            if (object instanceof RoomNode) {
                RoomNode roomNode = (RoomNode) object;
                visibleRooms.add(roomNode);
            }
        }

        RoomUrlManager.getInstance().prefetchRooms(visibleRooms);
    }

    /**
     * Scroll movement itself is ignored; only the idle state triggers work.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Reporting only when scrolling stops gives one report per stop instead of one per scroll
        // callback.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            reportVisibleRooms();
        }
    }


    /**
     * 包装列表原有的滚动监听器
     */
    protected void attachScrollListener() {
        // 列表为空时不执行
        if (listView == null) {
            return;
        }

        // Reads AbsListView's private mOnScrollListener by reflection since the platform offers no
        // public getter; on failure the exception is printed and no listener is forwarded.
        try {
            Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
            if (field != null) {
                field.setAccessible(true);
                externalScrollListener =
                        (AbsListView.OnScrollListener) field.get(listView);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The wrapper calls the captured listener first and this adapter second; a later
        // setOnScrollListener call on the list replaces the wrapper and stops both.
        if (listView != null) {
            // 绑定滚动监听
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                    // 1. 调用外部监听器（保持原有回调）
                    if (externalScrollListener != null) {
                        externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
                                totalItemCount);
                    }
                    // 2. 执行本地处理
                    HomeRoomAdapter.this.onScroll(view, firstVisibleItem, visibleItemCount,
                            totalItemCount);
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // 1. 调用外部监听器（保持原有回调）
                    if (externalScrollListener != null) {
                        externalScrollListener.onScrollStateChanged(view, scrollState);
                    }
                    // 2. 执行本地处理
                    HomeRoomAdapter.this.onScrollStateChanged(view, scrollState);
                }
            });
        }
    }

    protected void reportVisibleRoomsDelayed() {
        // Skipped while the list is not shown; the 100 ms delay lets the list lay out the new rows
        // so the positions read in reportVisibleRooms match the new data.
        if (listView.isShown()) {
            listView.postDelayed(() -> {
                reportVisibleRooms();
            }, 100);
        }
    }

    private void loadScaledBitmap(ImageView view, String url) {
        // No load is started for a dead activity.
        if (!AppUtil.isActivityAlive(context)) {
            return;
        }
        // The tag records the latest URL for this view, so a load that finishes after the view was
        // rebound to another URL is dropped in onResourceReady.
        view.setTag(url);
        ImageLoader.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (!url.equals(view.getTag())) {
                    return;
                }
                // 图标等比缩放到17dp高
                int height = AppUtil.dpToPx(17f);
                // Scales to a fixed height while keeping the aspect: if dpToPx(17f) is 51 and the
                // bitmap is 60 by 30, ratio is 1.7 and width 102.
                float ratio = (float) height / resource.getHeight();
                int width = (int) (ratio * resource.getWidth());
                view.setImageBitmap(AppUtil.scaleBitmapTo(resource, width, height));
            }

            // Nothing is cleared here, so the last bitmap set stays on the view.
            @Override
            public void onLoadCleared(@Nullable Drawable drawable) {

            }
        });
    }

    public void setBanners(ArrayList<BannerInfo> banners) {
        // A null or empty list only removes the banner row; the stored copy in banners is left
        // unchanged.
        if (banners == null || banners.isEmpty()) {
            removeItemsOfType(0);
            notifyDataSetChanged();
            return;
        }
        // getView compares against this copy, while the new row below holds the caller's own list.
        this.banners.clear();
        this.banners.addAll(banners);
        bannerDirty = true;
        // Any previous banner row is removed first, so at most one exists.
        removeItemsOfType(0);
        StreamInfo streamInfo = new StreamInfo();
        streamInfo.setViewType(0);
        streamInfo.setStreamType(0);
        streamInfo.setItemData(banners);
        items.add(streamInfo);
        notifyDataSetChanged();
    }
}
