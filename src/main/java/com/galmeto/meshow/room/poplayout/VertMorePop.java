/*
 * Provides a bottom popup with two tabs, a menu tab and a game tab, whose lists live in a
 * VertMorePopScroller. getView inflates the layout once and caches it. The list setters, the retry
 * callback and setCancelMode check the scroller or root view first, so they do nothing until
 * getView has run. Two flags steer the game button. In cancel mode the more button is hidden and
 * the relabelled game button closes the popup. In game mode, while the more button is visible,
 * tapping the game tab shows a toast instead of switching tabs.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.callback.Action;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.struct.RoomGameInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.GameInfoHandler;
import com.galmeto.meshow.room.overlay.RoomMenuPresenter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.List;

public class VertMorePop implements PopupContent {

    protected Context context;
    protected PopupLayer popListener;
    protected View rootView;
    protected VertMorePopScroller scroller;
    protected TextView moreButton, gameButton;
    /**
     * Handed to the scroller when the view is inflated.
     */
    private GameInfoHandler giftListener;
    /**
     * cancelMode changes only through setCancelMode after inflation. inGameMode is stored even
     * before inflation and is read on every game tap.
     */
    private boolean cancelMode = false, inGameMode;
    private CharSequence gameButtonText;

    public VertMorePop(Context cx, PopupLayer popupLayer, GameInfoHandler listener) {
        context = cx;
        popListener = popupLayer;
        giftListener = listener;
    }

    public boolean isCancelMode() {
        return cancelMode;
    }

    public void setGameList(List<RoomGameInfo> gameList) {
        if (scroller != null) {
            scroller.setGameList(gameList, false);
        }
    }

    public void setInGameMode(boolean isInGameMode) {
        // The flag is stored before the null check, so a value set before getView still governs
        // later taps. After inflation, a fixed colour replaces the selector colours only while the
        // more button is visible and game mode is on; in every other case the selector applies.
        this.inGameMode = isInGameMode;
        if (moreButton == null) return;
        if (moreButton.getVisibility() == View.VISIBLE) {
            if (inGameMode) {
                gameButton.setTextColor(context.getResources().getColor(R.color.kk_333333));
            } else {
                gameButton.setTextColor(context.getResources().getColorStateList(R.drawable.kk_room_pop_more_txt_selector));
            }
        } else {
            gameButton.setTextColor(context.getResources().getColorStateList(R.drawable.kk_room_pop_more_txt_selector));
        }
    }

    public void setMoreList(List<RoomMenuPresenter.MenuItem> menuItems) {
        if (scroller != null) {
            scroller.setMenuItems(menuItems, false);
        }
    }

    public void setRetryCallback(Action onRetry){
        // Runs only when the scroller exists, that is, after getView.
        NullSafe.ifPresent(scroller,s-> scroller.setReTryCallBack(onRetry));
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
    public int getWidth() {
        return FrameLayout.LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getHeight() {
        return FrameLayout.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(android.R.color.transparent);
    }

    @SuppressLint({"NewApi", "InflateParams"})
    @Override
    public View getView() {
        if (rootView != null)
            return rootView;
        Logger.logDebug("VertRoomGiftPop", "init View");
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_pop_more_layout, null);
        scroller = rootView.findViewById(R.id.scroller_layout);
        scroller.setListener(giftListener);
        moreButton = rootView.findViewById(R.id.more_btn);
        gameButton = rootView.findViewById(R.id.game_btn);
        // Saved here so that setCancelMode(false) can restore the label after it was switched to
        // cancel.
        gameButtonText = gameButton.getText();
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // Selecting one tab deselects the other before the scroller switches its content.
                moreButton.setSelected(true);
                gameButton.setSelected(false);
                scroller.refreshMenuTab();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        gameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                // A visible more button means normal mode, where the tap switches to the game tab
                // unless game mode is on, in which case it only shows a toast. A hidden more
                // button means cancel mode, where the tap closes the popup.
                if (moreButton.getVisibility() == View.VISIBLE) {
                    if (inGameMode) {
                        AppUtil.showToastByResId(context, R.string.kk_meshow_in_game_mode_tip);
                        // The instrumentation exit is called before the early return, so every
                        // enter is paired with an exit.
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    gameButton.setSelected(true);
                    moreButton.setSelected(false);
                    scroller.refreshGameTab();
                } else {
                    popListener.dismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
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
     * 设置标题是否是取消
     */
    public void setCancelMode(boolean isCancelMode) {
        // Before inflation the call is ignored and cancelMode keeps its previous value.
        if (null == rootView) {
            return;
        }
        this.cancelMode = isCancelMode;
        moreButton.setVisibility(isCancelMode ? View.GONE : View.VISIBLE);
        // In either mode the more tab ends up selected and the game tab deselected.
        gameButton.setSelected(false);
        moreButton.setSelected(true);
        if (isCancelMode) {
            gameButton.setText(R.string.kk_Cancel_);
        } else {
            gameButton.setText(gameButtonText);
        }
    }

    /**
     * These add methods forward to the scroller's show methods, while the setters above call its
     * set methods with false.
     */
    public void addGameList(List<RoomGameInfo> gameList) {
        if (scroller != null) {
            scroller.showGameList(gameList);
        }
    }

    public void addMoreList(List<RoomMenuPresenter.MenuItem> menuItems) {
        if (scroller != null) {
            scroller.showMenuList(menuItems);
        }
    }

    @Override
    public void release() {
        // Only the scroller has anything to release; before getView nothing happens.
        if (scroller != null) {
            scroller.release();
        }
    }
}
