/*
 * Wraps a room's weekly star view. It passes gift data into the view, hides it while the keyboard
 * is up or on pause, and on a tap opens the ranking page in a popup at the bottom of the screen.
 * The page URL is built from the configured share URL, the current room id, a face value of 1 for
 * a star tap or 2 for a layout tap, and the app language.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.cfg.AppConfigManager;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.view.WeeklyStarView;
import com.galmeto.meshow.room.widget.WeekStarPopWindow;

public class WeeklyStarHolder extends BaseRoomView implements WeeklyStarView.WeeklyStarListener {


    private WeeklyStarView starView;
    private WeekStarPopWindow popWindow;
    /**
     * Read once when the holder is created.
     */
    private String baseUrl = AppConfigManager.getInstance().getAppConfig().starRankingShareUrl;
    private View parentView;
    /**
     * Stays 0 until onRoomChanged receives a non-null room, so a tap before then requests
     * userId=0.
     */
    private long userId;


    public WeeklyStarHolder(Context context, View rootView) {
        parentView = rootView;
        starView = (WeeklyStarView) parentView.findViewById(R.id.weekly_star_view);
        starView.initViews();
        starView.setClickLinstner(this);
        popWindow = new WeekStarPopWindow(context);
    }

    @Override
    public void onStarClick() {
        // For room 123 this builds baseUrl?userId=123&face=1&l= followed by CommonSetting's
        // language.
        String url = baseUrl + "?userId=" + userId + "&face=1&l=" + CommonSetting.getInstance().getLanguage();
        popWindow.showUrl(parentView, Gravity.BOTTOM, 0, 0, url);
    }


    @Override
    public void onRoomChanged(LiveRoomInfo room) {
        super.onRoomChanged(room);
        // The page is the weekly star of the room's actor, whose id is the room id.
        if (room != null) {
            userId = room.getRoomId();
        }
    }

    public void setTopMargin(int offset) {
        // Assumes the view sits in a RelativeLayout; the cast throws otherwise.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) starView.getLayoutParams();
        params.topMargin = offset;
        starView.setLayoutParams(params);
    }

    @Override
    public void destroy() {
        popWindow.dismiss();
        super.destroy();
    }

    @Override
    public void onKeyboardShown(int orientation) {
        super.onKeyboardShown(orientation);
        starView.setVisibility(View.GONE);
    }

    public void setTopOffset(int offset) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) starView.getLayoutParams();
        // Doubles the offset, so 30 becomes a 60 px top margin, whereas setTopMargin uses the
        // value as given.
        params.topMargin = offset * 2;
        starView.setLayoutParams(params);
    }

    @Override
    public void hideAll() {
        starView.reset();
        super.hideAll();
    }

    public void updateStar(int rank, long id) {
        starView.addGiftAmount(rank, id);
    }

    public void showStarGift(int weeklyStar, String userName, long userId) {
        // getGift must find this gift id. Its icon, the id, the name and the user id are handed to
        // the view.
        starView.bind(GiftManager.getInstance().getGift(weeklyStar).getIcon(), weeklyStar, userName, userId);
    }

    @Override
    public void onLayoutClick() {
        String url = baseUrl + "?userId=" + userId + "&face=2&l=" + CommonSetting.getInstance().getLanguage();
        popWindow.showUrl(parentView, Gravity.BOTTOM, 0, 0, url);
    }

    public void onPause() {
        starView.reset();
        // Resets the view before hiding it, and onResume restarts it.
        starView.setVisibility(View.GONE);
    }

    public void onResume() {
        starView.setVisibility(View.VISIBLE);
        starView.start();
    }

    @Override
    public void onKeyboardHide() {
        super.onKeyboardHide();
        starView.setVisibility(View.VISIBLE);
    }
}
