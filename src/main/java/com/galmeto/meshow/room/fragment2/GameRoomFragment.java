/*
 * Builds the vertical game room on VertRoomFragment by overriding its factory methods: its own
 * layout, a GamePanel as game manager, a ChatLayoutPanel gift popup, a BottomMarginPanel bottom
 * bar and a MiniRoomPanel banner. A PopupLayer made in createRootView is handed to the menu
 * presenter, and whether it is showing picks how the bottom bar's margin is applied. On dismissal
 * the margin is reset and the game relaunched. The GamePanel reports ratio, layout and show
 * changes through popupListener, which moves the bottom bar's margin and resizes the chat list.
 * onDestroy dismisses and releases the popup layer.
 */
package com.galmeto.meshow.room.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.RoomGameManager;
import com.galmeto.meshow.room.overlay.RoomGiftPopup;
import com.galmeto.meshow.room.overlay.RoomMenuPresenter;
import com.galmeto.meshow.room.overlay2.BannerPanel;
import com.galmeto.meshow.room.overlay2.BottomMarginPanel;
import com.galmeto.meshow.room.overlay2.ChatLayoutPanel;
import com.galmeto.meshow.room.overlay2.GamePanel;
import com.galmeto.meshow.room.overlay2.GameRatioListener;
import com.galmeto.meshow.room.overlay2.MiniRoomPanel;

/**
 * Vertical room for games. Every cast of bottomBar to BottomMarginPanel below relies on
 * createBottomBar returning a BottomMarginPanel.
 */
public class GameRoomFragment extends VertRoomFragment {
    /**
     * Created in createRootView and torn down in onDestroy; onLayoutChanged reads its showing
     * state to choose the applyMargin flag.
     */
    private PopupLayer popupHelper;

    /**
     * Passed to GamePanel in createGameManager. Each callback does nothing while bottomBar is
     * still null.
     */
    private GameRatioListener popupListener = new GameRatioListener() {
        @Override
        public void onRatioChanged(float ratio) {
            if (null != bottomBar) {
                ((BottomMarginPanel) bottomBar).setMarginRatio(ratio);
            }
        }

        @Override
        public void onLayoutChanged() {
            if (null != bottomBar) {
                // Both branches pass the same 270 dp; only the first argument differs, true while
                // the popup layer is on screen.
                if (popupHelper != null && popupHelper.isShowing()) {
                    ((BottomMarginPanel) bottomBar).applyMargin(true, AppUtil.dpToPx(270f));
                } else {
                    ((BottomMarginPanel) bottomBar).applyMargin(false, AppUtil.dpToPx(270f));
                }
            }
        }

        @Override
        public void onShown() {
            if (null != bottomBar) {
                ((BottomMarginPanel) bottomBar).resetMargin();
                // Chat list height is the fallback height minus ten elevenths of the device width
                // minus 143 dp; e.g. width 1080 gives (int) 981.8 = 981, so with a fallback height
                // of 2000 and 143 dp at 429 px the list gets 2000 − 981 − 429 = 590 px.
                chatPanel.setListHeight(AppEnvironment.fallbackHeight - (int) (AppEnvironment.deviceWidth * 10f / 11) - AppUtil.dpToPx(143f));
            }
        }
    };

    @Override
    public void onRoomInfoInited() {
        super.onRoomInfoInited();

    }

    @Override
    protected RoomGameManager createGameManager() {
        // The game panel gets popupListener here, so its callbacks are how it drives the bottom
        // bar margin and chat list height.
        return new GamePanel(this, rootView, getRoomActivity(), popupListener, getRoomId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The layer is dismissed before it is released, and the field is cleared so later
        // onLayoutChanged calls take the not-showing branch.
        if (null != popupHelper) {
            popupHelper.dismiss();
            popupHelper.release();
            popupHelper = null;
        }
    }

    @Override
    protected View createRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.kk_meshow_vert_game_room_fragment, container, false);
        // createMenuPresenter passes this field on, so it gets null if it runs before this line.
        popupHelper = new PopupLayer(rootView.findViewById(R.id.room_root));

        // On dismissal the bottom bar margin is reset and, when the game panel still has a host
        // context, launchGame(true) runs.
        popupHelper.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (bottomBar != null) {
                    ((BottomMarginPanel) bottomBar).resetMargin();
                }
                // Without a host context the method stops here, so launchGame is not called.
                if (((GamePanel) gameManager).getHostContext() == null) {
                    return;
                }

                RoomGameManager controller = gameManager;
                if (controller != null) {
                    ((GamePanel) controller).launchGame(true);
                }
            }
        });
        return rootView;
    }

    @Override
    protected RoomGiftPopup createGiftPopup() {
        return new ChatLayoutPanel(getRoomActivity(), rootView, createChatPanelListener(), popupWindow, menuDialog, getRoomId(), getRoomType2(), getRoom());
    }

    @NonNull
    @Override
    protected RoomMenuPresenter createMenuPresenter() {
        return new RoomMenuPresenter(this, rootView, buildMenuItems(), room, popupHelper, loadingDialog, getMenuCallback(), false);
    }

    @Override
    public void onPlayerPrepared() {
        super.onPlayerPrepared();
        // Once the player is prepared, the game layout is hidden if a game manager exists.
        if (gameManager != null)
            gameManager.hideGameLayout();
    }

    @Override
    protected BottomMarginPanel createBottomBar() {
        return new BottomMarginPanel(getContext(), rootView, bottomBarListener);
    }

    @Override
    protected MiniRoomPanel createBannerPresenter() {
        MiniRoomPanel miniRoom = new MiniRoomPanel(getRoomActivity(), rootView, getRoomId(), bannerListener, true);

        return miniRoom;
    }

    @Override
    protected void initPanels() {
        super.initPanels();
        // The banner panel is built against rootView and no reference is kept.
        new BannerPanel(getContext(), rootView);
    }
}
