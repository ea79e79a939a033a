package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.pop.KKPopupWindow;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.http.request.UserInfoRequest;
import com.galmeto.meshow.room.overlay.PopupActions;
import com.galmeto.meshow.room.sns.httpparser.UserProfileParser;

/**
 * The card of a room's user that the room's extra action opens: the user's avatar and name as the
 * server gives them, and the entries the room hands in through PopupActions (the user's own room
 * when the user is not the one on the mic, top-up, shop, and the task rules for a task card).
 * Showing the card tells the room (setStatus with the card's source) and releasing it tells the
 * room again (setProgress 0), so the room hides and brings back its controls.
 */
public class UserInfoPopup implements PopupContent {

    private static final String TAG = "UserInfoPopup";

    private final Context context;
    private final long userId;
    private final int source;
    private final boolean isOnMic;
    private final boolean isTask;
    private PopupActions actions;
    private KKPopupWindow container;
    private View rootView;
    private ImageView avatarView;
    private TextView nameView;
    private String nickname;
    private boolean paused;
    private boolean reloadOnResume;

    public UserInfoPopup(Context context, long userId, int source, boolean isOnMic, boolean isTask) {
        this.context = context;
        this.userId = userId;
        this.source = source;
        this.isOnMic = isOnMic;
        this.isTask = isTask;
    }

    /** The room is told of the card once both the card's view and the actions are there. */
    public void setActions(PopupActions actions) {
        this.actions = actions;
        if (rootView != null) {
            actions.setStatus(source, isOnMic);
        }
    }

    /** The window that holds the card; the close entry dismisses it. */
    public void setContainer(KKPopupWindow container) {
        this.container = container;
    }

    @Override
    public View getView() {
        if (rootView == null) {
            int pad = AppUtil.dpToPx(16);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER_HORIZONTAL);
            root.setPadding(pad, pad, pad, pad);
            root.setBackgroundResource(R.drawable.kk_bg_with_solid_white_corner_8);
            avatarView = new ImageView(context);
            root.addView(avatarView, new LinearLayout.LayoutParams(AppUtil.dpToPx(64), AppUtil.dpToPx(64)));
            nameView = new TextView(context);
            nameView.setGravity(Gravity.CENTER);
            root.addView(nameView);
            if (!isOnMic) {
                addEntry(root, R.string.kk_user_info_enter_room, v -> actions.sendMessage(userId, nickname));
            }
            addEntry(root, R.string.kk_room_gift_fill_money, v -> actions.reset());
            addEntry(root, R.string.kk_user_info_shop, v -> actions.hide());
            if (isTask) {
                addEntry(root, R.string.kk_user_info_task_rules, v -> actions.showRules());
            }
            addEntry(root, R.string.kk_close, v -> {
                if (container != null) {
                    container.dismiss();
                }
                actions.dismiss();
            });
            rootView = root;
            loadUserInfo();
            if (actions != null) {
                actions.setStatus(source, isOnMic);
            }
        }
        return rootView;
    }

    private void addEntry(LinearLayout root, int textRes, View.OnClickListener listener) {
        TextView entry = new TextView(context);
        entry.setText(textRes);
        entry.setGravity(Gravity.CENTER);
        entry.setPadding(0, AppUtil.dpToPx(10), 0, AppUtil.dpToPx(10));
        entry.setOnClickListener(listener);
        root.addView(entry, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void loadUserInfo() {
        RequestDispatcher.getInstance().submit(new UserInfoRequest(context, userId, false, (UserProfileParser result) -> {
            if (paused) {
                reloadOnResume = true;
                return;
            }
            if (!result.isSuccess() || result.userInfo == null) {
                Logger.logDebug(TAG, "user info of " + userId + " not loaded");
                return;
            }
            nickname = result.userInfo.getNickName();
            nameView.setText(nickname);
            ImageLoader.with(context.getApplicationContext()).load(result.userInfo.getAvatar()).into(avatarView);
        }));
    }

    @Override
    public int getWidth() {
        return AppUtil.dpToPx(280);
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        if (reloadOnResume && rootView != null) {
            reloadOnResume = false;
            loadUserInfo();
        }
    }

    @Override
    public void release() {
        if (actions != null) {
            actions.setProgress(0);
        }
    }
}
