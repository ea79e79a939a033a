/*
 * Renders each list row as a pair of room cards, left and right, from one shared two-card layout.
 * Subclasses say which view types are room rows and which room node sits on each side of a row.
 * getView inflates a row once and caches its child views in a RoomViewHolder tag. It sizes both
 * thumbnails from values computeItemSize fills at construction, binds each node that is present,
 * then passes the row to bindExtraViews. A click reports the node with the list index the subclass
 * returns from getNodePosition. roomType and listStyle are set from outside and change the
 * member-count text and which thumbnail is loaded.
 */
package com.galmeto.meshow.main.homeFrag.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.meshow.util.ThemeUtils;

/**
 * 标准的房间Adapter，两个房间节点一行显示，分别显示在左右两侧
 */
public abstract class RoomGridAdapter<T extends RoomNode> extends BaseRoomAdapter {
    /**
     * Set through setRoomType and -1 until then; only the values 26 or 42 switch the member-count
     * text to a city name in bindRoomItem.
     */
    private int roomType = -1;
    /**
     * Cached once at construction from getViewTypes; if the subclass returns null, isRoomType
     * rejects every type.
     */
    private int[] viewTypes;
    protected int listStyle; // 列表样式，0大图，1小图
    /**
     * May stay null, in which case card clicks do nothing.
     */
    protected OnRoomItemClickListener itemClickListener;
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Thumbnail size in pixels, shared by both cards and filled by computeItemSize before any row
     * is bound.
     */
    protected int itemWidth;
    protected int itemHeight;

    /**
     * Views of both cards of one row; each side is looked up under the same ids inside its own
     * card container, so the left and right fields mirror each other.
     */
    static class RoomViewHolder {
        // 左
        public View leftItemView;

        public ImageView leftThumb, leftOnliveStatus, leftTabIcon, leftPlayImg,
                leftSideLabelIcon, leftSkillLabelIcon, leftCashbagIcon, leftMagicLampIcon,
                leftGameIcon;
        public TextView leftName, leftMemCount, leftSignature;
        public LinearLayout leftShowNumLayout;
        public View leftStatusLine;

        // 右
        public View rightItemView;

        public ImageView rightThumb, rightOnliveStatus, rightTabIcon, rightPlayImg,
                rightSideLabelIcon, rightSkillLabelIcon, rightCashbagIcon, rightMagicLampIcon,
                rightGameIcon;
        public TextView rightName, rightMemCount, rightSignature;
        public LinearLayout rightShowNumLayout;
        public View rightStatusLine;

    }

    /**
     * getViewTypes runs inside this constructor, before a subclass's field initialisers, so an
     * implementation that reads its own fields sees default values; computeItemSize needs context,
     * so context is stored first.
     */
    public RoomGridAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        viewTypes = getViewTypes();
        computeItemSize();
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup parent) {
        // The superclass result is not used here; positions whose view type is not a room type get
        // null from this method.
        super.getView(position, contentView, parent);
        if (!isRoomType(getItemViewType(position))) {
            return null;
        }

        RoomViewHolder holder;
        // First use of a row view: inflate it, look up every child once and store the holder as
        // the tag, so recycled views skip the lookups.
        if (contentView == null) {
            holder = new RoomViewHolder();
            contentView = inflater.inflate(R.layout.kk_room_list_item_2, parent, false);
            holder.leftItemView = contentView.findViewById(R.id.roomitem2_1);
            holder.leftName = holder.leftItemView.findViewById(R.id.room_name);
            holder.leftGameIcon = holder.leftItemView.findViewById(R.id.img_game_icon);
            holder.leftMemCount = holder.leftItemView.findViewById(R.id.room_mem_count);
            holder.leftThumb = holder.leftItemView.findViewById(R.id.room_thumb);
            holder.leftOnliveStatus = holder.leftItemView.findViewById(R.id.room_onlive_connect_status);
            holder.leftStatusLine = holder.leftItemView.findViewById(R.id.kk_room_status_line);
            holder.leftTabIcon = holder.leftItemView.findViewById(R.id.left_tab);
            holder.leftSignature = holder.leftItemView.findViewById(R.id.room_signature);
            holder.leftShowNumLayout = holder.leftItemView.findViewById(R.id.kk_live_show_num_layout);
            holder.leftPlayImg = holder.leftItemView.findViewById(R.id.kk_play_img);
            // 房间侧标签
            holder.leftSideLabelIcon = holder.leftItemView.findViewById(R.id.kk_room_side_lade_icon);
            holder.leftSkillLabelIcon = holder.leftItemView.findViewById(R.id.kk_skill_label_icon);
            holder.leftCashbagIcon = holder.leftItemView.findViewById(R.id.kk_cashbag_icon_img);
            holder.leftMagicLampIcon = holder.leftItemView.findViewById(R.id.kk_magiclamp_icon_img);

            // Fixing the thumbnail's layout size to the computed values keeps both cards the same
            // size whatever image is loaded later.
            ViewGroup.LayoutParams leftParams = holder.leftThumb.getLayoutParams();
            leftParams.width = itemWidth;
            leftParams.height = itemHeight;
            holder.leftThumb.setLayoutParams(leftParams);

            holder.rightItemView = contentView.findViewById(R.id.roomitem2_2);
            holder.rightName = holder.rightItemView.findViewById(R.id.room_name);
            holder.rightMemCount = holder.rightItemView.findViewById(R.id.room_mem_count);
            holder.rightGameIcon = holder.rightItemView.findViewById(R.id.img_game_icon);
            holder.rightThumb = holder.rightItemView.findViewById(R.id.room_thumb);
            holder.rightOnliveStatus = holder.rightItemView.findViewById(R.id.room_onlive_connect_status);
            holder.rightStatusLine = holder.rightItemView.findViewById(R.id.kk_room_status_line);
            holder.rightTabIcon = holder.rightItemView.findViewById(R.id.left_tab);
            holder.rightSignature = holder.rightItemView.findViewById(R.id.room_signature);
            holder.rightShowNumLayout = holder.rightItemView.findViewById(R.id.kk_live_show_num_layout);
            holder.rightPlayImg = holder.rightItemView.findViewById(R.id.kk_play_img);
            // 房间侧标签
            holder.rightSideLabelIcon = holder.rightItemView.findViewById(R.id.kk_room_side_lade_icon);
            holder.rightSkillLabelIcon = holder.rightItemView.findViewById(R.id.kk_skill_label_icon);
            holder.rightCashbagIcon = holder.rightItemView.findViewById(R.id.kk_cashbag_icon_img);
            holder.rightMagicLampIcon = holder.rightItemView.findViewById(R.id.kk_magiclamp_icon_img);
            ViewGroup.LayoutParams rightParams = holder.rightThumb.getLayoutParams();
            rightParams.width = itemWidth;
            rightParams.height = itemHeight;
            holder.rightThumb.setLayoutParams(rightParams);

            contentView.setTag(holder);
        } else {
            holder = (RoomViewHolder) contentView.getTag();
        }

        T leftNode = getLeftNode(position);
        T rightNode = getRightNode(position);
        if (leftNode != null) {
            bindRoomItem(holder, leftNode, true, position);
        }
        // INVISIBLE rather than GONE keeps the empty right slot's space in the layout when the
        // last row has one room.
        if (rightNode != null) {
            bindRoomItem(holder, rightNode, false, position);
            holder.rightItemView.setVisibility(View.VISIBLE);
        } else {
            holder.rightItemView.setVisibility(View.INVISIBLE);
        }

        bindExtraViews(position, contentView, holder.leftItemView, holder.rightItemView);

        return contentView;
    }

    protected void computeItemSize() {
        // Half the screen width after a 6dp gap; on a 1080px screen where 6dp is 18px this gives
        // (1080 - 18) / 2 = 531px, with integer division.
        itemWidth = (AppEnvironment.deviceWidth - AppUtil.dpToPxWithContext(context, 6f)) / 2;
        // A proportion of 1 makes itemHeight equal to itemWidth, a square thumbnail.
        double itemProportion = 1.f;
        itemHeight = (int) (itemWidth / itemProportion);
    }

    protected boolean isRoomType(int viewType) {
        if (viewTypes != null) {
            for (int viewTypeOfRoom : viewTypes) {
                if (viewType == viewTypeOfRoom) {
                    return true;
                }
            }
        }
        return false;
    }

    protected abstract int[] getViewTypes();

    protected abstract T getLeftNode(int position);

    protected abstract T getRightNode(int position);

    /**
     * Binds one card; bIsLeft picks which half of the holder's views to use, so one body serves
     * both sides. Each badge is explicitly shown or hidden because the row view may be recycled
     * from another room.
     */
    private void bindRoomItem(RoomViewHolder holder, T node, boolean bIsLeft, int position) {
        int tabCode = node.roomIcon;

        View itemView = bIsLeft ? holder.leftItemView : holder.rightItemView;
        ImageView tabImg = bIsLeft ? holder.leftTabIcon : holder.rightTabIcon;

        ImageView thumb = bIsLeft ? holder.leftThumb : holder.rightThumb;
        ImageView onliveStatus = bIsLeft ? holder.leftOnliveStatus : holder.rightOnliveStatus;

        TextView tvMemCount = bIsLeft ? holder.leftMemCount : holder.rightMemCount;
        TextView tvSummary = bIsLeft ? holder.leftSignature : holder.rightSignature;

        TextView tvName = bIsLeft ? holder.leftName : holder.rightName;
        LinearLayout layout = bIsLeft ? holder.leftShowNumLayout : holder.rightShowNumLayout;
        ImageView ivImg = bIsLeft ? holder.leftPlayImg : holder.rightPlayImg;
        ImageView ivSideImg = bIsLeft ? holder.leftSideLabelIcon : holder.rightSideLabelIcon;
        ImageView skillLabelImg = bIsLeft ? holder.leftSkillLabelIcon : holder.rightSkillLabelIcon;
        View statusline = bIsLeft ? holder.leftStatusLine : holder.rightStatusLine;
        ImageView cashbagImg = bIsLeft ? holder.leftCashbagIcon : holder.rightCashbagIcon;
        ImageView magicLampImg = bIsLeft ? holder.leftMagicLampIcon : holder.rightMagicLampIcon;
        ImageView gameIcon = bIsLeft ? holder.leftGameIcon : holder.rightGameIcon;

        //房间名称左边的侧标签
        if (!TextUtils.isEmpty(node.sideLabelIcon)) {
            // sideLabelIcon takes precedence; secondStarSideLabelIcon is used only when it is
            // empty, and with neither the label is GONE.
            ivSideImg.setVisibility(View.VISIBLE);
            AvatarImageLoader.loadImage(context, node.sideLabelIcon, ivSideImg);
        } else if (!TextUtils.isEmpty(node.secondStarSideLabelIcon)) {
            ivSideImg.setVisibility(View.VISIBLE);
            AvatarImageLoader.loadImage(context, node.secondStarSideLabelIcon, ivSideImg);
        } else
            ivSideImg.setVisibility(View.GONE);

        // The tab icon is hidden first, and shown only for room icon code 6 when there is no side
        // label text.
        tabImg.setVisibility(View.GONE);
        if (TextUtils.isEmpty(node.sideLabelContent)) {
            //房间标签
            switch (tabCode) {
                case 0:
                case 3:
                    tabImg.setVisibility(View.GONE);
                    break;
                case 6: //周星
                    tabImg.setVisibility(View.VISIBLE);
                    AvatarImageLoader.loadImage(context, node.weeklyIconUrl, tabImg);
                    break;
                case 9:
                    tabImg.setVisibility(View.GONE);
                    break;
            }
        }

        // 房间模式标签
        if (TextUtils.isEmpty(node.modeLabelPath)) {
            onliveStatus.setVisibility(View.GONE);
        } else {
            // modeLabelPath also decides, further down, whether the status line shows for a room
            // that is playing.
            onliveStatus.setVisibility(View.VISIBLE);
            AvatarImageLoader.loadImage(context, node.modeLabelPath, onliveStatus);
        }

        // 房间缩略图
        loadRoomImage(node, thumb);

        // 游戏房图标
        if (node.roomSource == 33) {
            // Only roomSource 33 shows gameRoomIcon; every other source hides the icon.
            gameIcon.setVisibility(View.VISIBLE);
            AvatarImageLoader.loadImage(context, node.gameRoomIcon, gameIcon);
        } else {
            gameIcon.setVisibility(View.GONE);
        }

        // 未开播时隐藏人数
        if (node.playState == 0) {
            // With playState 0 the count is hidden and its text is not set, unless the room type
            // is 26 or 42.
            tvMemCount.setVisibility(View.GONE);
            if (layout != null) {
                layout.setVisibility(View.GONE);
            }
        } else {
            // If the row has no show-number container, the member count keeps its previous
            // visibility and the play animation and status line are not touched.
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(node.modeLabelPath)) {
                    statusline.setVisibility(View.VISIBLE);
                } else
                    statusline.setVisibility(View.GONE);
                ((AnimationDrawable) ivImg.getDrawable()).start();
                tvMemCount.setVisibility(View.VISIBLE);
            }
        }

        //同城流房间特殊处理
        if (roomType == 26 || roomType == 42) {
            // For room types 26 and 42 the count text is the city, or a default string resource
            // when cityName is empty; this happens even when playState is 0.
            if (!TextUtils.isEmpty(node.cityName)) {
                tvMemCount.setText(node.cityName);
            } else {
                tvMemCount.setText(context.getResources().getString(R.string.kk_room_cityname_default));
            }
        } else if (node.playState != 0) {
            tvMemCount.setText(AppUtil.formatNumberShort(node.curMembers));
        }

        //房间话题标题
        tvSummary.setText(node.roomTheme);
        //房间名称
        tvName.setText(node.roomName);

        //房间item点击
        if (itemView != null) {
            // The listener is set again on every bind, so a recycled card reports its current
            // node; the index comes from getNodePosition at click time, not from the row position.
            itemView.setOnClickListener(view -> {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(node, getNodePosition(node));

            });
        }

        //主播擅长领域标签
        if (!TextUtils.isEmpty(node.actorLabelUrl)) {
            skillLabelImg.setVisibility(View.VISIBLE);
            AvatarImageLoader.loadImage(context, node.actorLabelUrl, skillLabelImg);
        } else
            skillLabelImg.setVisibility(View.GONE);
        //房间精灵魔法奖励icon
        if (!TextUtils.isEmpty(node.genieLampIcon) && System.currentTimeMillis() >= node.genieLampStartTime
                && System.currentTimeMillis() <= node.genieLampEndTime) {
            // Shown only with an icon URL and while System.currentTimeMillis() lies within
            // genieLampStartTime to genieLampEndTime, both ends inclusive, so the times are epoch
            // milliseconds.
            magicLampImg.setVisibility(View.VISIBLE);
            AvatarImageLoader.loadImage(context, node.genieLampIcon, magicLampImg);
        } else
            magicLampImg.setVisibility(View.GONE);
        //房间红包奖励icon
        if (!TextUtils.isEmpty(node.redPacketIcon) && System.currentTimeMillis() >= node.redPacketStartTime
                && System.currentTimeMillis() <= node.redPacketEndTime) {
            // Same inclusive time-window rule as the genie lamp, using the red packet start and
            // end times.
            cashbagImg.setVisibility(View.VISIBLE);
            AvatarImageLoader.loadImage(context, node.redPacketIcon, cashbagImg);
        } else {
            cashbagImg.setVisibility(View.GONE);
        }

    }

    /**
     * 行视图绑定完成后的额外处理
     */
    protected abstract void bindExtraViews(int position, View rootView, View leftView, View rightView);

    /**
     * 根据对象获取所在列表里的位置
     */
    protected abstract int getNodePosition(T node);

    /**
     * Only rows bound after this call use the new value; rows on screen change on their next
     * getView.
     */
    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    /**
     * A room_gif takes priority; otherwise listStyle 1 loads roomThumb_small and any other value
     * avatarBig. The loader gets the application context, and any exception shows the theme's
     * poster background directly.
     */
    protected void loadRoomImage(RoomNode node, ImageView imageView) {
        try {
            if (!TextUtils.isEmpty(node.room_gif)) {
                ImageLoader.with(context.getApplicationContext()).load(node.room_gif)
                        .placeholder(ThemeUtils.getRoomPosterBackground()).centerCrop().into(imageView);
            } else {
                ImageLoader.with(context.getApplicationContext())
                        .load(listStyle == 1 ? node.roomThumb_small : node.avatarBig)
                        .placeholder(ThemeUtils.getRoomPosterBackground()).centerCrop()
                        .into(imageView);
            }
        } catch (Exception e) {
            e.printStackTrace();
            imageView.setImageDrawable(ThemeUtils.getRoomPosterBackground());
        }
    }

    /**
     * The adapter's field holds this as a raw type; setItemClickListener takes a listener typed on
     * the node type T.
     */
    public interface OnRoomItemClickListener<T> {
        void onItemClick(T node, int position);
    }

    public void setItemClickListener(OnRoomItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setListStyle(int listStyle) { // 0大图，1小图
        this.listStyle = listStyle;
    }
}
