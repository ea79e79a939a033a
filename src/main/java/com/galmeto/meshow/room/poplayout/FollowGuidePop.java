/*
 * Supplies a PopupLayer with a follow prompt: full width, wrap height, placed at 0,0 on a
 * transparent background and closed by an outside touch. getView inflates the view lazily and
 * caches it. bindData calls getView first, so the avatar and name views exist before they are
 * filled.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.SizeListener;

/**
 * 引导关注: the room's actor with a follow button. A tap on follow tells the listener
 * onVisibilityChanged(true) and closes the pop.
 */
public class FollowGuidePop implements PopupContent {
    protected Context context;
    private final PopupLayer popupLayer;
    private final SizeListener listener;
    protected View rootView;
    private ImageView headView;
    private TextView nameView;

    public FollowGuidePop(Context cx, PopupLayer popupLayer, SizeListener listener) {
        context = cx;
        this.popupLayer = popupLayer;
        this.listener = listener;
    }

    /** Shows the room's actor; getView runs first so the views exist. */
    public void bindData(LiveRoomInfo roomInfo) {
        if (roomInfo == null) return;
        getView();
        AvatarImageLoader.loadSizedAvatar(context, AppUtil.dpToPx(48), roomInfo.getAvatarUrl(), headView);
        // The name gets an @ prefix, e.g. the nickname abc shows as @abc.
        nameView.setText("@" + roomInfo.getNickName());
    }

    @Override
    public boolean isOutsideTouchable() {
        return true;
    }

    @Override
    public int getLocationY() {
        return 0;
    }

    @Override
    public Drawable getBackground() {
        // Transparent, so only the inflated layout's own background is visible.
        return context.getResources().getDrawable(android.R.color.transparent);
    }

    @Override
    public int getWidth() {
        return FrameLayout.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return FrameLayout.LayoutParams.WRAP_CONTENT;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView() {
        // Returns the cached view, so calls from bindData and later getView calls reuse one view
        // and one click listener.
        if (rootView != null)
            return rootView;
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_pop_follow_guide_layout, null);
        headView = rootView.findViewById(R.id.head);
        nameView = rootView.findViewById(R.id.name);
        rootView.findViewById(R.id.btn_follow).setOnClickListener(v -> {
            if (listener != null) {
                listener.onVisibilityChanged(true);
            }
            // The layer is dismissed only while it is showing, so a tap after it has closed does
            // not dismiss it again.
            if (popupLayer != null && popupLayer.isShowing()) {
                popupLayer.dismiss();
            }
        });
        return rootView;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public int getLocationX() {
        return 0;
    }

    /**
     * Does nothing; the cached view and its listener stay in place.
     */
    @Override
    public void release() {
    }
}
