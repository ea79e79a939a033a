/*
 * Drives the profile's moment grid. It pages RoomInfo lists through DynamicListRequest and wraps
 * each in a MomentInfo with a palette colour, a clamped aspect ratio and a height scaled to half
 * the screen width, then hands them to ProfileMomentAdapter. A click opens one shared
 * MomentPlayDialog over every loaded moment. The dialog's index changes pull the next page, and
 * that page is also pushed into the open dialog. Comment loads, like changes and removals find
 * their card by building a MomentInfo from an id and calling indexOf, so they depend on MomentInfo
 * equality.
 */
package com.galmeto.meshow.main.profile.mgr;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.struct.ChatItem;
import com.galmeto.kkcommon.struct.BannerItem;
import com.galmeto.kkcommon.struct.MediaItem;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.kkcommon.util.DeviceUtil;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.CountdownTimer;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.main.account.cache.AccountCache;
import com.galmeto.meshow.main.moment.MomentPlayDialog;
import com.galmeto.meshow.main.profile.adapter.ProfileMomentAdapter;
import com.galmeto.meshow.main.profile.struct.MomentInfo;
import com.galmeto.meshow.main.profile.view.ProfileEmptyView;
import com.galmeto.meshow.room.http.request.CommentListRequest;
import com.galmeto.meshow.room.http.request.DynamicListRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ProfileMomentController {
    private static final String TAG = "s0";

    private Context context;
    private ProfileEmptyView emptyView;
    private RecyclerView recyclerView;

    private ProfileMomentAdapter momentAdapter;

    /**
     * Offset of the next page. It grows by the number of rooms each successful response returns
     * and drops back to 0 on a full reload; e.g. two pages of 4 rooms leave it at 8.
     */
    private int pageIndex = 0;

    /**
     * Becomes true after the first successful response of either kind and is not reset in this
     * class.
     */
    private boolean loaded;

    /**
     * Blocks overlapping next-page requests. It is set when a pull starts and cleared when that
     * response arrives.
     */
    private boolean loadingMore;

    /**
     * Created on the first click and set to null on dismiss, so the next click after a dismiss
     * builds a new dialog.
     */
    private MomentPlayDialog momentDialog;

    private long userId;
    private int sourceType;

    /**
     * Twelve arrays of colour strings. Each page picks one at random, and the item at index i gets
     * that array's entry i.
     */
    private List<String[]> colorArrays;
    private int itemWidth;

    /**
     * Counts 2000 ms with 1000 ms ticks. Only onFinish acts, posting the -65407 event with true.
     */
    private CountdownTimer countdownTimer;


    public ProfileMomentController(Context context, boolean self, RecyclerView recyclerView, ProfileMomentAdapter adapter, ProfileEmptyView emptyView) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.momentAdapter = adapter;
        this.emptyView = emptyView;

        initColors();
        countdownTimer = new CountdownTimer(2000, 1000);
        countdownTimer.setCallback(new CountdownTimer.Callback() {
            @Override
            public void onFinish() {
                EventBusHelper.postCustomEvent(new CustomEvent<>(true, -65407));
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Each return to idle restarts the countdown. A drag or fling cancels it and posts
                // the same event with false at once, so true follows only after 2 seconds without
                // movement.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        countdownTimer.start();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        countdownTimer.cancel();
                        EventBusHelper.postCustomEvent(new CustomEvent<>(false, -65407));
                        break;
                }
            }
        });
        // Half of the screen width minus 25dp. For example, 1080 px at a density where 25dp is 75
        // px gives (1080 - 75) / 2 = 502.
        itemWidth = (DeviceUtil.getScreenWidth(context) - AppUtil.dpToPx(25)) / 2;
        adapter.setImageWidth(itemWidth);

        momentAdapter.setOnItemClickListener((adapter1, view, position) -> {
            MomentInfo info = momentAdapter.getItem(position);
            if (info == null) return;
            showMomentDialog(info);

            // The animated frame shows only until the first click. The reset and rebind are posted
            // to run after the click is handled, using the position captured at click time.
            if (info.mediaType == 1) {
                recyclerView.post(() -> {
                    info.mediaType = 0;
                    momentAdapter.refreshNotifyItemChanged(position);
                });
            }
            // The first value sent depends on whether the profile is the user's own; the rest
            // carry the moment id, the room id and the clicked position.
            EventReporter.report(self ? "100" : "130", "news_click", "newsId", String.valueOf(info.momentId), "userId", String.valueOf(info.user.roomId), "index", String.valueOf(position));
        });
    }


    /**
     * Passes the RoomInfo of every loaded card to the dialog, with the clicked one as the start.
     * The dialog is reused while open, and its listener is replaced on each call.
     */
    public void showMomentDialog(MomentInfo info) {
        List<RoomInfo> listInfo = new ArrayList<>();
        for (MomentInfo momentInfo : momentAdapter.getData()) {
            listInfo.add(momentInfo.user);
        }
        if (momentDialog == null) {
            momentDialog = new MomentPlayDialog(context);
        }
        momentDialog.setListener(new MomentPlayDialog.Callback2() {
            @Override
            public void onIndexChanged(int index) {
                // Any index change asks for the next page. A request already in flight makes this
                // call a no-op.
                loadMoments(true);
            }

            @Override
            public void onDismiss() {
                // Releases the dialog and forgets it, so appendMoments stops pushing pages into
                // it.
                if (momentDialog != null) {
                    momentDialog.release();
                }
                momentDialog = null;
            }
        });
        momentDialog.showMoment(listInfo, info.user);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * pull false reloads from offset 0 and replaces the list; pull true appends the next page and
     * is dropped while another pull is running. Reloads are not guarded, so they can overlap
     * pulls.
     */
    public void loadMoments(boolean pull) {
        if (!pull) {
            pageIndex = 0;
        } else if (loadingMore) {
            return;
        } else {
            loadingMore = true;
        }
        DynamicListRequest listRequest = new DynamicListRequest(context, userId, pageIndex, 4, 0, response -> {
            // Cleared before the success check, so a failed pull does not block later pulls.
            if (pull) {
                loadingMore = false;
            }
            if (response.isSuccess()) {
                loaded = true;
                List<RoomInfo> list = response.getNewsList();
                // Advances by the rows actually returned, so a short page of 3 after an offset of
                // 8 gives 11.
                pageIndex += list.size();
                if (pull) {
                    appendMoments(list);
                } else {
                    setMoments(list, response.getCountTotal(), userId, sourceType);
                }
            }
        });
        RequestDispatcher.getInstance().submit(listRequest);
    }

    private void setMoments(List<RoomInfo> list, long total, long userId, int sourceType) {
        // An empty list or a total of 0 shows the empty view for this user and source, and clears
        // the adapter.
        if (list == null || list.isEmpty() || total == 0) {
            emptyView.showEmpty(userId, sourceType);
            momentAdapter.setNewData(null);
        } else {
            int colorIndex = new Random().nextInt(colorArrays.size());
            Logger.logVerbose(TAG, "colorIndex ==> " + colorIndex);
            String[] colorArray = colorArrays.get(colorIndex);

            List<MomentInfo> listData = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                RoomInfo roomInfo = list.get(i);
                if (roomInfo == null) continue;
                // Only the first card of a fresh load can get the flag 1, and only when
                // AccountCache.shouldShow accepts its room. Appended pages always pass 0.
                MomentInfo info = new MomentInfo(roomInfo, roomInfo.ownerId,
                        i == 0 && AccountCache.getInstance().shouldShow(roomInfo) ? 1 : 0,
                        getAspectRatio(roomInfo), getItemHeight(roomInfo), colorArray[i]);
                listData.add(info);
            }
            momentAdapter.setNewData(listData);
            // Load-more is switched on only after a non-empty first page.
            momentAdapter.setEnableLoadMore(true);
        }
    }

    private void appendMoments(List<RoomInfo> list) {
        if (list == null || list.isEmpty()) {
            // An empty page ends load-more with the end view kept visible.
            momentAdapter.loadMoreEnd(false);
        } else {
            int colorIndex = new Random().nextInt(colorArrays.size());
            Logger.logVerbose(TAG, "colorIndex ==> " + colorIndex);
            String[] colorArray = colorArrays.get(colorIndex);

            List<MomentInfo> listData = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                RoomInfo roomInfo = list.get(i);
                if (roomInfo == null) continue;
                MomentInfo info = new MomentInfo(roomInfo, roomInfo.ownerId, 0,
                        getAspectRatio(roomInfo), getItemHeight(roomInfo), colorArray[i]);
                listData.add(info);
            }
            momentAdapter.addData(listData);
            momentAdapter.loadMoreComplete();

            // The open dialog receives only the new page's RoomInfo list, not the wrapped items.
            NullSafe.ifPresent(momentDialog, dialog -> {
                if (momentDialog.isShowing()) {
                    momentDialog.refreshList(list);
                }
            });
        }
    }

    public void release() {
    }

    /**
     * Returns the card height for the fixed itemWidth. It uses the banner's count and position for
     * group rooms, or the first media item's width and height otherwise. Any missing piece or zero
     * dimension falls back to a square card of itemWidth.
     */
    public int getItemHeight(RoomInfo roomInfo) {
        if (roomInfo == null) {
            return itemWidth;
        }
        if (roomInfo.isGroup()) {
            BannerItem bannerItem = roomInfo.banner;
            if (bannerItem == null) {
                return itemWidth;
            } else {
                int width = bannerItem.count;
                int height = bannerItem.position;
                if (width != 0 && height != 0) {
                    return scaleHeight(width, height);
                } else {
                    return itemWidth;
                }
            }
        } else {
            List<MediaItem> listMedia = roomInfo.mediaList;
            if (listMedia == null || listMedia.isEmpty()) {
                return itemWidth;
            }
            MediaItem mediaItem = listMedia.get(0);
            if (mediaItem == null) {
                return itemWidth;
            } else {
                int width = mediaItem.width;
                int height = mediaItem.height;
                if (width == 0 || height == 0) {
                    return itemWidth;
                } else {
                    return scaleHeight(width, height);
                }
            }
        }
    }


    /**
     * Returns the raw width and height used for the aspect ratio, from the same sources as
     * getItemHeight. Every fallback returns itemWidth by itemWidth, which gives a ratio of 1.
     */
    private int[] getImageSize(RoomInfo roomInfo) {
        int[] size = new int[2];
        size[0] = size[1] = itemWidth;
        if (roomInfo == null) {
            return size;
        }
        if (roomInfo.isGroup()) {
            BannerItem bannerItem = roomInfo.banner;
            if (bannerItem == null) {
                return size;
            } else {
                int width = bannerItem.count;
                int height = bannerItem.position;
                if (width != 0 && height != 0) {
                    return new int[]{width, height};
                } else {
                    return size;
                }
            }
        } else {
            List<MediaItem> listMedia = roomInfo.mediaList;
            if (listMedia == null || listMedia.isEmpty()) {
                return size;
            }
            MediaItem mediaItem = listMedia.get(0);
            if (mediaItem == null) {
                return size;
            } else {
                int width = mediaItem.width;
                int height = mediaItem.height;
                if ((width != 0) && (height != 0)) {
                    return new int[]{width, height};
                } else {
                    return size;
                }
            }
        }
    }

    /**
     * The card is found by building a MomentInfo from chatItem.time. A card that is not loaded is
     * ignored.
     */
    public void loadComments(ChatItem chatItem) {
        if (chatItem == null) {
            return;
        }
        List<MomentInfo> listData = momentAdapter.getData();
        int position = listData.indexOf(new MomentInfo(chatItem.time));
        if (position >= 0) {
            MomentInfo info = listData.get(position);
            List<ChatItem> list = info.user.tags;
            // Asks for one more comment than the card holds, or 2 when it has none; e.g. 3 loaded
            // comments request 4.
            CommentListRequest request = new CommentListRequest(this.context, chatItem.time, 0, list != null && !list.isEmpty() ?
                    list.size() + 1 : 2, response -> {
                if (response.isSuccess()) {
                    // The comments replace the tags outright. Setting gender to 1 makes the
                    // adapter hide the stay view on the rebind that follows.
                    info.user.tags = new ArrayList<>(response.comments);
                    info.user.gender = 1;
                    momentAdapter.refreshNotifyItemChanged(position);
                }
            });
            RequestDispatcher.getInstance().submit(request);
        }
    }

    /**
     * Updates the followed flag of the matching card, sets gender to 1 as loadComments does, and
     * posts a rebind of that position.
     */
    public void updateLikeState(boolean follow, long idx) {
        List<MomentInfo> listData = momentAdapter.getData();
        if (listData.isEmpty()) {
            return;
        }
        int position = listData.indexOf(new MomentInfo(idx));
        if (position >= 0) {
            MomentInfo info = listData.get(position);
            if (info != null) {
                RoomInfo roomInfo = info.user;
                if (roomInfo != null) {
                    roomInfo.followed = follow;
                    roomInfo.gender = 1;
                    recyclerView.post(() -> momentAdapter.refreshNotifyItemChanged(position));
                }
            }
        }
    }

    /**
     * The position is found now, but the removal is posted to run later on the RecyclerView's
     * queue.
     */
    public void removeMoment(long id) {
        final List<MomentInfo> listData = momentAdapter.getData();
        if (listData.isEmpty()) {
            return;
        }
        int position = listData.indexOf(new MomentInfo(id));
        if (position >= 0) {
            recyclerView.post(() -> momentAdapter.remove(position));
        }
    }

    // Width / height, clamped between 3:4 and 16:9
    private float getAspectRatio(RoomInfo roomInfo) {
        // For example, 3000 by 1000 gives 3.0, which is clamped to 16:9. 600 by 1200 gives 0.5,
        // which becomes 0.75. Fallback sizes give exactly 1.
        float ratio = (getImageSize(roomInfo)[0] * 1F) / (getImageSize(roomInfo)[1] * 1F);

        if (ratio >= 1.7777778f) {
            ratio = 1.7777778f;
        } else if (ratio <= 1.0f * 3 / 4) {
            ratio = 1.0f * 3 / 4;
        }
        return ratio;
    }

    // Item height for the fixed item width, with the ratio clamped between 3:4 and 16:9
    private int scaleHeight(int width, int height) {
        // Height is itemWidth divided by the clamped ratio, truncated. With itemWidth 502: 2000 by
        // 1000 gives 502 / 1.7777778 = 282; 600 by 1200 gives 502 / 0.75 = 669; 1000 by 1000 gives
        // 502.
        float ratio = width * 1F / height;
        if (ratio >= 1.7777778f) {
            height = (int) (itemWidth / 1.7777778f);
        } else if (ratio <= 1.0f * 3 / 4) {
            height = (int) (itemWidth / (1.0f * 3 / 4));
        } else {
            height = (int) (itemWidth / ratio);
        }
        return height;
    }

    /**
     * Loads the twelve colour arrays once in the constructor, before any page arrives, so the
     * random palette pick always has entries.
     */
    private void initColors() {
        colorArrays = new ArrayList<>();
        colorArrays.add(context.getResources().getStringArray(R.array.moment_color_1));
        colorArrays.add(context.getResources().getStringArray(R.array.moment_color_2));
        colorArrays.add(context.getResources().getStringArray(R.array.moment_color_3));
        colorArrays.add(context.getResources().getStringArray(R.array.moment_color_4));
        colorArrays.add(context.getResources().getStringArray(R.array.moment_color_5));
        colorArrays.add(context.getResources().getStringArray(R.array.moment_color_6));
        colorArrays.add(context.getResources().getStringArray(R.array.moment_color_7));
        colorArrays.add(context.getResources().getStringArray(R.array.moment_color_8));
        colorArrays.add(context.getResources().getStringArray(R.array.moment_color_9));
        colorArrays.add(context.getResources().getStringArray(R.array.moment_color_10));
        colorArrays.add(context.getResources().getStringArray(R.array.moment_color_11));
        colorArrays.add(context.getResources().getStringArray(R.array.moment_color_12));
    }
}
