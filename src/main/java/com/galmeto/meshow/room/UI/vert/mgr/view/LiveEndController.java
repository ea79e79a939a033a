/*
 * Drives the end-of-live page inside a supplied root view: it wires a close button, the anchor's
 * avatar and name, a vertical list holding the follow count and a horizontal list of recommended
 * rooms, then fills them from a LiveRoomInfo and a room list. The constructor registers on the
 * event bus and builds the views, and building ends by binding the constructor data; bind can be
 * called again to refresh. The background is either a drawable delivered by a bus event or a
 * blurred poster loaded through Glide. Clicks reach the caller only through the EndStreamListener
 * given to setListener, and release unregisters from the bus.
 */
package com.galmeto.meshow.room.UI.vert.mgr.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.okhttp.bean.CountResponse;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.adapter2.FollowStatusAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveEndController {
    public static final String TAG = "c0";
    private Context context;
    private View rootView;
    private LiveRoomInfo roomInfo;
    private List<RoomNode> roomList;
    private ImageView bgImage;

    private ImageView avatarView;
    private TextView nameView;
    private RecyclerView followRecyclerView;
    private FollowStatusAdapter followAdapter;
    private RecyclerView recommendRecyclerView;
    private RecommendRoomAdapter recommendAdapter;
    private View emptyView;

    private jp.wasabeef.glide.transformations.BlurTransformation blurTransform;
    private Drawable bgDrawable;
    private EndStreamListener listener;
    /**
     * Last follow state handed in; clicks pass it unchanged to onFollowClick so the caller decides
     * what to do, and only bind or setFollowState change it.
     */
    boolean followed;

    public LiveEndController(Context context, boolean followState, View rootView, LiveRoomInfo roomInfo, ArrayList<RoomNode> recommendRooms) {
        this.context = context;
        followed = followState;
        this.rootView = rootView;
        this.roomInfo = roomInfo;
        this.roomList = recommendRooms;
        // Registers this controller for events before the views are built.
        EventBusHelper.register(this);
        // initViews ends with reloadData, so the constructor's room info is bound right away; it
        // must be non-null and rootView must already hold the expected ids.
        initViews();
    }

    private void reloadData() {
        // After release nulls the context, reloads are skipped.
        if (context == null) return;
        bind(followed, roomInfo, (ArrayList<RoomNode>) roomList);
    }

    private void initViews() {

        // Blur radius 15 with sampling 3; one instance is built here and reused for every poster
        // load.
        blurTransform = new jp.wasabeef.glide.transformations.BlurTransformation(15, 3);

        ImageView closeBtn = rootView.findViewById(R.id.close_btn);
        // Only the close button is optional; the other views are used without null checks, so the
        // layout must contain them.
        if (closeBtn != null) {
            closeBtn.setOnClickListener(v -> {
                EventReporter.report("live_end_page", "close_btn_click", "", "");
                if (listener != null) listener.onClose();
            });
        }

        bgImage = rootView.findViewById(R.id.end_stream_bg);

        avatarView = rootView.findViewById(R.id.avatar);
        avatarView.setOnClickListener(v -> {
            if (listener != null) listener.onAvatarClick(roomInfo);
        });
        nameView = rootView.findViewById(R.id.name);
        followRecyclerView = rootView.findViewById(R.id.kk_room_rec_follow_rv);
        followRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        followAdapter = new FollowStatusAdapter();
        // The ProgressBar shows while the adapter is empty, that is until loadFollowCount
        // succeeds.
        followAdapter.setEmptyView(new ProgressBar(context));
        followRecyclerView.setAdapter(followAdapter);
        followAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (listener != null) {
                listener.onFollowClick(followed);
                EventReporter.report("live_end_page", "follow_btn_click", "", "");
            }
        });
        recommendRecyclerView = rootView.findViewById(R.id.end_stream_recommend_rv);
        recommendRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recommendAdapter = new RecommendRoomAdapter();
        recommendRecyclerView.setAdapter(recommendAdapter);
        recommendAdapter.setOnItemClickListener((adapter, view, position) -> {
            RoomNode clickItem = recommendAdapter.getItem(position);
            if (clickItem == null) {
                return;
            }
            // pos is the item's index in roomList, or -1 if the list does not hold it.
            EventReporter.report("live_end_page", "99", "pos", "" + roomList.indexOf(clickItem), "roomId", clickItem.roomId + "");
            if (listener != null) {
                listener.onRecommendClick(clickItem);
            }
        });
        emptyView = rootView.findViewById(R.id.end_stream_empty);
        reloadData();
    }

    public void release() {
        EventBusHelper.unregister(this);
        context = null;
    }

    public void bind(boolean followState, LiveRoomInfo roomInfo, ArrayList<RoomNode> recommendRooms) {
        this.followed = followState;
        this.roomInfo = roomInfo;
        this.roomList = recommendRooms;
        // 头像
        AvatarImageLoader.loadResizedAvatar(context, roomInfo.getPortraitUrl(), AppUtil.dpToPx(78f),  this.roomInfo.getGender(), avatarView);
        // 背景图
        NullSafe.ifPresentOrElse(bgDrawable, bg -> {
            // With a bus drawable present, it is used only when the poster URL or the title passes
            // isKkImageUrl, otherwise the default background is shown. Without one, Glide loads
            // the poster URL, or the title when the poster is empty, skipping the memory cache,
            // caching on disk and blurring the result.
            if (AppUtil.isKkImageUrl(this.roomInfo.getPosterUrl()) || AppUtil.isKkImageUrl(this.roomInfo.liveTitle)) {
                bgImage.setImageDrawable(bgDrawable);
            } else  bgImage.setImageResource(R.drawable.kk_meshow_vert_bg);
        }, () -> ImageLoader.with(context)
                .load(TextUtils.isEmpty(this.roomInfo.getPosterUrl()) ? this.roomInfo.liveTitle : this.roomInfo.getPosterUrl())
                .placeholder(R.drawable.kk_meshow_vert_bg)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .transform(blurTransform)
                .listener(new PosterLoadListener(this))
                .into(bgImage)
        );
        nameView.setText(this.roomInfo.getNickName());
        // Posted to the view's message queue; recommendRooms must not be null, and the empty view
        // shows only for an empty list.
        rootView.post(() -> {
            emptyView.setVisibility(recommendRooms.isEmpty() ? View.VISIBLE : View.GONE);
            recommendAdapter.setNewData(recommendRooms);
        });
        loadFollowCount();
    }

    public void setListener(EndStreamListener listener) {
        this.listener = listener;
    }

    public interface EndStreamListener {
        void onClose();

        void onRecommendClick(RoomNode roomNode);

        void onAvatarClick(LiveRoomInfo roomInfo);

        void onFollowClick(boolean followState);
    }

    // 获取关注人数显示
    public void loadFollowCount() {
        // Skipped with no room info, before the adapter exists, or with no login token.
        if (roomInfo == null || null == followAdapter || CommonSetting.getInstance().getToken() == null) {
            return;
        }

        KkApiClient.getInstance().getFollowCount(CommonSetting.getInstance().getUserId(), roomInfo.getUserId(), new ResponseCallback<CountResponse>() {
            @Override
            public void onSuccess(CountResponse countResponse) {
                // A one-element list gives a single row with the count and replaces the
                // ProgressBar.
                followAdapter.setNewData(Collections.singletonList(countResponse.count));
            }

            // Errors are ignored, leaving the previous data or the ProgressBar in place.
            @Override
            public void onError(long errCode, String errMsg) {
            }
        });
    }

    public void setFollowState(boolean followState) {
        this.followed = followState;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CustomEvent event) {
        // Events of this type carry a Drawable; it is only stored here and takes effect at the
        // next bind.
        if (event.type == -65436) {
            bgDrawable = (Drawable) event.payload;
        }
    }

}
