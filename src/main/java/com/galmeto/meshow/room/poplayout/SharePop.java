/*
 * Provides a full-width popup, as tall as its content, that shows a streamer's name and avatar
 * with a follow button. bindData can run before or after getView: it stores the values and writes
 * them right away if the views exist, or bindViews writes them when getView first inflates the
 * layout. A follow tap calls onVisibilityChanged(true) on the SizeListener from the constructor
 * and reports a click event with the actor id; with no listener the tap does nothing. The layout
 * is inflated once and reused, and release does nothing.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.SizeListener;

import java.util.HashMap;

public class SharePop implements PopupContent {

    protected Context context;
    protected View rootView;
    private ImageView avatarView;
    private TextView nameView, followButton;

    private SizeListener listener;

    /**
     * Cached by bindData so bindViews can use them if inflation comes later; until a bind they are
     * 0 and null.
     */
    private long actorId;
    private String nickname, avatarUrl;

    public SharePop(Context con, PopupLayer popLayer, SizeListener listener) {
        context = con;
        this.listener = listener;
    }


    private void bindViews(View rootView) {
        avatarView = rootView.findViewById(R.id.head);
        nameView = rootView.findViewById(R.id.name);

        // Writes whatever bindData stored, which is null if nothing has been bound yet.
        nameView.setText(nickname);
        AvatarImageLoader.loadSizedAvatar(context, AppUtil.dpToPx(48), avatarUrl, avatarView);
        followButton = rootView.findViewById(R.id.kk_room_rec_follow_rv);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onVisibilityChanged(true);
                    HashMap<String, Object> params = new HashMap<>();
                    // The roomId key carries the actor id stored by bindData, or 0 if nothing was
                    // bound.
                    params.put("roomId", actorId);
                    EventReporter.reportEvent("300", "follow_guide_follow_btn_click", params);
                }
            }
        });
    }

    /**
     * Stores the data and writes it to the views once getView has inflated them.
     */
    public void bindData(LiveRoomInfo data) {
        actorId = data.getActorId();
        nickname = data.getNickname();
        data.getState();
        avatarUrl = data.getAvatarUrl();
        // nameView shows that inflation has happened: avatarView is set in the same bindViews
        // call, so both exist once nameView is non-null.
        if (null != nameView) {
            AvatarImageLoader.loadSizedAvatar(context, AppUtil.dpToPx(48), avatarUrl, avatarView);
            nameView.setText(nickname);
        }
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(android.R.color.transparent);
    }

    @Override
    public int getWidth() {
        return WindowManager.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @SuppressLint({"NewApi", "InflateParams"})
    @Override
    public View getView() {
        // Later calls return the same view, so bindViews and its click listener run only once.
        if (null != rootView) {
            return rootView;
        }
        Logger.d("VertBottomGiftGuidePop", "init View");
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_pop_share_layout, null);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    @Override
    public boolean isFocusable() {
        return true;
    }

    @Override
    public int getOffsetX() {
        return 0;
    }

    @Override
    public int getOffsetY() {
        return 0;
    }

    @Override
    public void release() {

    }

}
