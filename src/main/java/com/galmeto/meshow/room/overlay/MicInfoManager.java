/*
 * Places one info overlay per on-mic user inside a container view and keeps it in step with name,
 * mute, cover and follow changes. showMicInfo inflates an overlay, sizes it from a region given in
 * percent of the size set by setContainerSize, binds a MicInfoHolder and stores it by user id in
 * infoViews. Later refresh and set calls find holders there by user id. Mute and cover refreshes
 * and the name lookup post their view work to a handler on the main looper. removeMicInfo, clear
 * and release take overlays down, and release also drops queued posts.
 */
package com.galmeto.meshow.room.overlay;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.room.RoomDataCache;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.DialogKit;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.onmic.MicTemplateManager;
import com.galmeto.meshow.room.widget.AudioNameView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MicInfoManager {
    public final static String TAG = "va";
    /**
     * When true, showMicInfo shows each overlay's close button with a confirm dialog; only the
     * two-argument constructor sets it.
     */
    private boolean micDownEnabled = false;

    /**
     * Views and state of one user's overlay; rootView must be set before bind, because bind finds
     * every child view inside it.
     */
    static class MicInfoHolder {
        /**
         * Last mute value seen for the user: 0 shows the mute indicator and any other value hides
         * it. It starts at 1, so a new overlay shows no indicator until a refresh gives 0.
         */
        int muteState = 1;
        private View rightMarginView;
        View rootView;
        View mic1View; // 主播1
        View mic2View; // 主播2
        TextView name1View;
        TextView name2View;
        View closeView;
        View followView;
        ImageView muteImage;
        AudioNameView audioNameView;
        /**
         * Slot 1 picks mic1View and slot 2 picks mic2View; only slot 1 uses the follow and
         * right-margin views, and each slot has its own name length limit.
         */
        int micSlot;

        long userId;

        /**
         * While the audio name view is showing, the mute state is drawn by it and the separate
         * image is hidden; otherwise the image alone shows it.
         */
        private void updateMuteIcon(int muteState) {
            if (audioNameView != null && audioNameView.isShowing()) {
                audioNameView.isShowing();
                audioNameView.setMuted(muteState == 0);
                muteImage.setVisibility(View.GONE);
            } else {
                if (muteImage != null) {
                    muteImage.setVisibility(muteState == 0 ? View.VISIBLE : View.GONE);
                }
            }
        }

        public void resetSlots() {
            mic1View.setVisibility(View.GONE);
            mic2View.setVisibility(View.GONE);
            updateMuteIcon(muteState);
        }

        /**
         * Slot 1 only: swaps the follow button for the spacer once the user is followed.
         */
        public void showRightMargin() {
            if (micSlot == 1) {
                rightMarginView.setVisibility(View.VISIBLE);
                followView.setVisibility(View.GONE);
            }
        }

        public void bind(long userId, int micSlot) {
            this.micSlot = micSlot;
            this.userId = userId;
            mic1View = rootView.findViewById(R.id.mic_1);
            mic2View = rootView.findViewById(R.id.mic_2);
            name1View = rootView.findViewById(R.id.name1);
            name2View = rootView.findViewById(R.id.name2);
            closeView = rootView.findViewById(R.id.mic_close);
            muteImage = rootView.findViewById(R.id.kk_mic_client_audio_mute_img);
            followView = rootView.findViewById(R.id.follow);
            audioNameView = new AudioNameView(rootView.getContext(), rootView);
            rightMarginView=rootView.findViewById(R.id.right_margin);

            // A slot value other than 1 or 2 leaves both slot views as the layout inflated them.
            if (micSlot == 1) {
                mic2View.setVisibility(View.GONE);
                mic1View.setVisibility(View.VISIBLE);
            } else if (micSlot == 2) {
                mic2View.setVisibility(View.VISIBLE);
                mic1View.setVisibility(View.GONE);
            }
            updateMuteIcon(muteState);
        }

        public void updateMuteState(long userId, int isMute) {
            // Values for another user id are ignored, so a holder only takes its own user's
            // updates.
            if (this.userId == userId) {
                muteState = isMute;
                updateMuteIcon(isMute);
            }
        }

        public void updateAudioInfo(long userId, String micName, int micState) {
            if (this.userId == userId && audioNameView != null) {
                audioNameView.setAudioInfo(micName, AppUtil.dpToPx(60.0f), micState, true, true);
                updateMuteIcon(muteState);
            }
        }

        public void updateCoverState(long newCoverState, long userId) {
            if (this.userId == userId && audioNameView != null) {
                // A cover state of 0 shows the audio name view; any other value, such as 1, gives
                // View.GONE.
                int state = newCoverState == 0 ? View.VISIBLE : View.GONE;
                audioNameView.setVisibilityState(state);
                updateMuteIcon(muteState);
            }
        }

        public void setName(String name) {
            if (micSlot == 1) {
                // Slot 1 passes a limit of 5 to truncateText and slot 2 passes a limit of 6.
                name = AppUtil.truncateText(name, 5);
                name1View.setText(name);
            } else if (micSlot == 2) {
                name = AppUtil.truncateText(name, 6);
                name2View.setText(name);
            }
        }

        public void showCloseButton() {
            closeView.setVisibility(View.VISIBLE);
        }

        public void showFollow() {
            if (micSlot == 1) {
                rightMarginView.setVisibility(View.GONE);
                followView.setVisibility(View.VISIBLE);
            }
        }
    }

    private int containerWidth;
    private int containerHeight;
    private final Handler mainHandler;

    private RoomActionCallback2 listener;
    private final RelativeLayout container;


    /**
     * Bit flags for the shown slots: SLOT_ONE is 1, SLOT_TWO is 2, SLOT_ALL is 3 and NONE is 0.
     * For example, maskSlotOne(3) gives 1 and maskSlotTwo(1) gives 0.
     */
    public static class MicFlags {
        public static int SLOT_ONE = 1 << 0;
        public static int SLOT_TWO = 1 << 1;
        public static int NONE = 0;
        public static int SLOT_ALL = SLOT_ONE | SLOT_TWO;

        public static int maskSlotTwo(int flags) {
            return flags & SLOT_TWO;
        }

        public static int maskSlotOne(int flags) {
            return flags & SLOT_ONE;
        }

    }

    /**
     * Overlay holders keyed by user id, one per user, because showMicInfo replaces the entry with
     * put.
     */
    private HashMap<Long, MicInfoHolder> infoViews = new HashMap<>();

    public void refreshCoverInfo(ConcurrentHashMap<Long, Long> coverInfos) {

        Logger.logVerbose(TAG, "freshOnlineMicInfo");
        if (infoViews == null || infoViews.isEmpty()) {
            Logger.logVerbose(TAG, "infoViewCache  == null ||  == 0");
            return;
        }
        if (mainHandler == null) return;
        if (coverInfos != null && !coverInfos.isEmpty()) {
            for (Map.Entry<Long, Long> entry : coverInfos.entrySet()) {
                long userId = entry.getKey();
                long coverState = entry.getValue();
                MicInfoHolder holder = infoViews.get(userId);
                if (holder != null) {
                    Logger.logVerbose(TAG, "start set cover info userId = " + userId + ",state = " + coverState);
                    // View changes are posted to the main looper; each runnable captures its own
                    // holder, user id and state from this entry.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            holder.updateCoverState(coverState, userId);
                        }
                    });
                }
            }
        }
    }

    public MicInfoManager(View root) {

        mainHandler = new Handler(root.getContext().getMainLooper());
        container = root.findViewById(R.id.mic_info_layout);
    }

    public MicInfoManager(View root, boolean downMicEnabled) {
        this(root);
        this.micDownEnabled = downMicEnabled;
    }

    public void setContainerSize(int containerWidth, int containerHeight) {
        this.containerWidth = containerWidth;
        this.containerHeight = containerHeight;
    }

    /**
     * Removes every overlay view and forgets every holder; posts already queued on mainHandler are
     * not removed here.
     */
    public void clear() {
        if (container != null) {
            container.removeAllViews();
        }

        if (infoViews != null) {
            infoViews.clear();
            Logger.logVerbose(TAG, "infoViewCache.clear");
        }
    }

    public boolean isEmpty() {
        return infoViews.size() == 0;
    }

    public void release() {
        // Removing with a null token drops every queued post, so no pending name, mute or cover
        // update runs after release.
        mainHandler.removeCallbacksAndMessages(null);
        if (container != null) {
            container.removeAllViews();
        }
    }

    public void setFollowShown(boolean isFollowed, long userId) {
        MicInfoHolder info=infoViews.get(userId);
        if(info!=null){
            // Only slot 1 overlays have a follow area, so overlays in other slots are left as they
            // are.
            if(info.micSlot!=1){
                return;
            }
            if (isFollowed) {
                info.showRightMargin();
            }else {
                info.showFollow();
            }
        }
    }

    /**
     * Remove the display mic info for a user
     */
    public void removeMicInfo(long userId) {
        // The view is removed only when a holder exists, but the map entry is removed either way.
        if (container != null) {
            MicInfoHolder holder = infoViews.get(userId);
            if (holder != null) {
                container.removeView(holder.rootView);
            }
        }
        infoViews.remove(userId);

    }

    public void refreshMuteState(ConcurrentHashMap<Long, Integer> muteAudioInfos) {
        // Returns early when there is no overlay or no mute data to apply.
        if (infoViews == null || infoViews.isEmpty() || muteAudioInfos == null || muteAudioInfos.isEmpty()) {
            Logger.logVerbose(TAG, "refreshAudioMuteState  infoViewCache or muteAudoInfos == null ||  == 0");
            return;
        }

        if (mainHandler == null) {
            return;
        }


        for (Map.Entry<Long, Integer> entry : muteAudioInfos.entrySet()) {
            long userId = entry.getKey();
            int isMute = entry.getValue();
            MicInfoHolder holder = infoViews.get(userId);
            if (holder != null) {
                Logger.logVerbose(TAG, "refreshAudioMuteState userId = " + userId + ",isMute = " + isMute);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        holder.updateMuteState(userId, isMute);
                    }
                });
            }
        }
    }

    public void setContainerLayoutParams(RelativeLayout.LayoutParams rlp) {
        if (rlp != null && container != null) {
            container.setLayoutParams(rlp);
        }
    }

    public void setListener(RoomActionCallback2 listener) {
        this.listener = listener;
    }

    public void showMicInfo(Long userId, MicTemplateManager.Region region, int micFlags, boolean showFollow) {
        Logger.logVerbose(TAG, "showOnlineMicInfo");

        // An earlier overlay for the user is dropped from the map and the container only while its
        // view is still attached. Its mute state carries over to the new holder in either case.
        MicInfoHolder oldHolder = infoViews.get(userId);
        if (oldHolder != null) {
            View rootView = oldHolder.rootView;
            if (rootView != null && container.indexOfChild(rootView) >= 0) {
                infoViews.remove(userId);
                container.removeView(oldHolder.rootView);
            }
        }

        MicInfoHolder holder = new MicInfoHolder();
        holder.muteState = oldHolder != null ? oldHolder.muteState : 1;
        // Inflating with the container as parent but without attaching gives the view
        // RelativeLayout params, which applyRegionLayout sets before addView.
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.kk_meshow_vert_mic_info_layout, container, false);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        applyRegionLayout(region, params);
        container.addView(view);
        int position = region.pos;
        holder.rootView = view;
        // region.showInfoState is the slot number passed to bind, so it chooses which slot view is
        // shown.
        holder.bind(userId, region.showInfoState);
        // The flags are compared for equality, not masked. SLOT_ONE hides both slot views and sets
        // the yellow background, SLOT_TWO only clears the background, and NONE does both. SLOT_ALL
        // (3) matches none of these, so it keeps bind's slot view and the inflated background.
        if (MicFlags.SLOT_ONE == micFlags) {
            holder.resetSlots();
            holder.rootView.setBackgroundResource(R.drawable.kk_mic_info_bg_yellow);
        }
        if (MicFlags.SLOT_TWO == micFlags) {
            holder.rootView.setBackgroundResource(0);
        }

        if (MicFlags.NONE == micFlags) {
            holder.rootView.setBackgroundResource(0);
            holder.resetSlots();
        }

        if (micDownEnabled) {
            // 显示结束互动按钮
            holder.showCloseButton();
            // The user id is stored as the view's tag and read back from the clicked view when the
            // confirm button is tapped.
            holder.closeView.setTag(userId);
            holder.closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogKit.DialogBuilder builder = new DialogKit.DialogBuilder(container
                            .getContext());
                    builder.setMessage(ResourceUtil.getString(R.string.kk_sure_down_mic));
                    builder.setNegativeButton(ResourceUtil.getString(R.string.kk_think_again),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    builder.dismiss();
                                }
                            });
                    builder.setPositiveButton(ResourceUtil.getString(R.string.kk_finish_mic),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    builder.dismiss();
                                    if (listener != null) {
                                        // Confirming passes the user id to the listener's
                                        // onTimeUpdate; with no listener set, the dialog just
                                        // closes.
                                        listener.onTimeUpdate((Long) v.getTag());
                                    }
                                }
                            });
                    builder.show();
                }
            });
        }

        holder.followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // A tap on follow passes the holder's user id to the listener's onRoomEntered.
                    listener.onRoomEntered(holder.userId);
                }
            }
        });
        // A user who is already followed starts with the spacer instead of the follow button.
        if (CommonSetting.getInstance().isFollowed(userId)) {
            holder.showRightMargin();
        }
        RoomDataCache.RequestKey key = new RoomDataCache.RequestKey(userId);
        // The name and audio info are applied through mainHandler, so the view changes run on the
        // main looper whichever thread answers the request.
        RoomDataCache.request(key, info -> {
            mainHandler.post(() -> {
                holder.setName(info.getNickName());
                holder.updateAudioInfo(userId,info.getMicName(),info.getMicState());
            });
        });

        // The holder is stored last, after its views are set up, and replaces any earlier holder
        // for the user.
        infoViews.put(userId, holder);
    }

    private void applyRegionLayout(MicTemplateManager.Region region, RelativeLayout.LayoutParams params) {
        // Region values are percents of the size from setContainerSize, using integer division.
        // Height 800 with y 25 gives topMargin 200, and 801 also gives 200 because 20025 / 100
        // truncates. Before setContainerSize is called, all four values come out as 0.
        params.topMargin = containerHeight * region.y / 100;
        params.height = containerHeight * region.height / 100;
        params.leftMargin = containerWidth * region.x / 100;
        params.width = containerWidth * region.width / 100;
    }

    public void onMicCountChanged(int onlineMicNum) {

    }
}
