/*
 * Shows in-room games chosen by RoomGameInfo.gameType. Type 1 opens a confirm dialog that jumps to
 * another room, 2 loads an H5 game into an embedded layout, 4 opens the ActionWebview activity, 3
 * does nothing, and any other value shows a wait toast. The RoomH5GameLayout is built on the first
 * handleGameInfo call, and adjustLayout inflates its container once from a ViewStub. Visibility
 * changes of the layout are relayed to the PanelCallback as onShown or onHidden, and the layout
 * can resize its container through onReLayout. While a vertical-room fragment is playing its own
 * game, types 2 and 4 are ignored. Room changes, hideAll, back presses and destroy all hide the
 * layout.
 */
package com.galmeto.meshow.room.overlay;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.RoomGameInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.RoomH5GameLayout;
import com.galmeto.meshow.room.ShowContentListener;
import com.galmeto.meshow.room.adapter.AbstractVertRoomFragment;

import java.util.Locale;

public class RoomGameManager extends BaseRoomView {
    public Context context;
    private BaseRoomFragment roomBase;
    public  RoomH5GameLayout gameLayout;
    private PanelCallback listener;
    private RelativeLayout gameContainer;
    private Dialog gameDialog;
    public View rootView;
    public RoomGameManager(BaseRoomFragment roomBase, View rootView, Context context,PanelCallback listener) {
        this.roomBase = roomBase;
        this.rootView = rootView;
        this.context = context;
        this.listener = listener;
    }
    /**
     * True only inside an AbstractVertRoomFragment whose game is playing. H5 and web games
     * are suppressed in that case.
     */
    private boolean isStreamingGame(){
        return roomBase instanceof AbstractVertRoomFragment && ((AbstractVertRoomFragment) roomBase).isGamePlaying();
    }
    private void openWebGame(String url,String gameName) {
        Intent intent = new Intent(context, ActionWebview.class);
        intent.putExtra("ActionWebview.title",gameName);
        intent.putExtra("ActionWebview.url", url);
        context.startActivity(intent);
    }
    /**
     * adjustLayout runs first because it inflates gameContainer, which the new layout is added to.
     */
    private void initGameLayout(){
        gameLayout = new RoomH5GameLayout(context);
        adjustLayout();
        gameContainer.addView(gameLayout);
        gameLayout.setLayoutVisibilityListener(new RoomH5GameLayout.LayoutVisibilityListener() {
            @Override
            public void onVisibilityChanged(int layoutVisibility) {
                // Only VISIBLE and GONE are relayed; INVISIBLE produces no callback.
                if(RoomGameManager.this.listener!=null&&layoutVisibility==View.VISIBLE){
                    RoomGameManager.this.listener.onShown();
                }
                if(RoomGameManager.this.listener!=null&&layoutVisibility==View.GONE){
                    RoomGameManager.this.listener.onHidden();
                }
            }
        });
        gameLayout.setShowContentListener(new ShowContentListener() {
            @Override
            public void onShowContent() {
                // Taken together, the two checks fire onHidden only while the game layout is
                // visible.
                if(RoomGameManager.this.listener!=null&&gameLayout.getVisibility()!=View.VISIBLE){
                    return;
                }
                if(RoomGameManager.this.listener!=null){
                    RoomGameManager.this.listener.onHidden();
                }
            }
        });
        gameLayout.setOnReLayoutListener(new RoomH5GameLayout.ReLayoutListener() {
            @Override
            public void onReLayout(float gameRatio) {
                // Starts from fresh MATCH_PARENT params, so a ratio of -1 fills the parent with no
                // bottom rule.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                if (gameRatio != -1) {
                    // Example: deviceWidth 1080 and ratio 0.75 give 810, which is kept if
                    // screenHeight minus heightOffset is at least 810. A ratio of 2.0 gives 2160,
                    // which on a 1920 screen with offset 200 exceeds 1720 and falls back to
                    // MATCH_PARENT, still bottom-aligned.
                    int height = (int) (AppEnvironment.deviceWidth * gameRatio);
                    params.height = (height <= AppEnvironment.screenHeight - AppEnvironment.heightOffset) ? height : ViewGroup.LayoutParams.MATCH_PARENT;
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                gameContainer.setLayoutParams(params);
                // onLayoutRatio is an empty hook here that a subclass may override to react to the
                // new ratio.
                onLayoutRatio(gameRatio);
            }
        });
    }
    public void onLayoutRatio(float gameRatio){}
    private void showGameDialog(final RoomGameInfo info) {
        // Any earlier dialog is dismissed first, even when info is null, so at most one game
        // dialog stays open.
        if (gameDialog != null) {
            gameDialog.dismiss();
        }
        if (info == null) {
            return;
        }
        // Falls back to a generic title string when the room info has no nickname.
        String userName = roomBase.getRoomInfo().getNickName() != null ? roomBase.getRoomInfo().getNickName() : context.getResources().getString(R.string.kk_room_activity_current_title);
        String content = String.format(Locale.US, context.getResources().getString(R.string.kk_room_game_goto_game_tip), userName, info.gameName);
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                // gameUrl is parsed as a long and used as both ids, and Long.parseLong throws
                // NumberFormatException if it is not a decimal number.
                AppUtil.enterRoomWithFrom(context,
                        Long.parseLong(info.gameUrl), Long.parseLong(info.gameUrl), 1, 2, null);
            }
        };
        gameDialog = AppUtil.showDialogWithTwoButtons(context, null, content,
                context.getResources().getString(R.string.kk_in), okListener, context.getResources()
                        .getString(R.string.kk_Cancel_), null, true);
        gameDialog.setCanceledOnTouchOutside(true);
    }
    private void showH5Game(String url) {
        if (isStreamingGame()) {
            return;
        }
        // Re-applies the default 10/11 size before each load, replacing any size set by an earlier
        // onReLayout.
        adjustLayout();
        gameLayout.loadUrl(url, roomBase.getRoomId());
        gameLayout.setVisibility(View.VISIBLE);
        gameContainer.setVisibility(View.VISIBLE);
    }
    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        if (gameDialog != null && gameDialog.isShowing()) {
            gameDialog.dismiss();
        }
        hideGameLayout();
    }
    @Override
    public void destroy() {
        if (gameDialog != null && gameDialog.isShowing()) {
            gameDialog.dismiss();
        }
        hideGameLayout();
        gameLayout = null;
        gameDialog = null;
        context = null;
        rootView = null;
    }
    @Override
    public void hideAll() {
        super.hideAll();
        if (gameDialog != null && gameDialog.isShowing()) {
            gameDialog.dismiss();
        }
        hideGameLayout();
    }
    public void hideGameLayout() {
        if (gameLayout != null ) {
            // The layout is set GONE and then told to release its content, but the object is kept
            // so a later game can reuse it.
            gameLayout.setVisibility(View.GONE);
            gameLayout.onActivityDestroy();
        }
    }
    @Override
    public boolean handleBack(boolean isLandscape) {
        // Back is consumed only when the game layout is actually on screen.
        if (gameLayout != null && gameLayout.isShown()) {
            hideGameLayout();
            return true;
        }
        return false;
    }
    public void openGame(String gameUrl) {
        RoomGameInfo info = new RoomGameInfo();
        info.gameType = 4;
        info.gameUrl = gameUrl;
        handleGameInfo(info,true);
    }
    public void handleGameInfo(RoomGameInfo i, boolean show){
        // context is null after destroy, so calls that arrive later are ignored.
        if(context==null){
            return;
        }
        // The layout is created before the null check on i, so even a null info builds it.
        if (gameLayout == null) {
            initGameLayout();
        }
        if(i==null){
            return;
        }
        // Case 2 ignores show and always loads the game; show gates only the dialog and the web
        // activity.
        switch (i.gameType) {
            case 1:
                if(show) showGameDialog(i);
                break;
            case 2:
                showH5Game(i.gameUrl);
                break;
            case 3:
                break;
            case 4:
                if (isStreamingGame()) {
                    return;
                }
                if(show) openWebGame(i.gameUrl,i.gameName);
                break;
            default:
                AppUtil.showToastByResId(context, R.string.task_wait);
                break;
        }
    }
    public void openH5GameInfo(String gameUrl, boolean show) {
        RoomGameInfo info = new RoomGameInfo();
        info.gameType = 2;
        info.gameUrl = gameUrl;
        handleGameInfo(info,show);
    }
    public void adjustLayout() {
        // A ViewStub can be inflated only once, so the inflated container is cached and the stub
        // is looked up only on the first call. A null rootView or a missing stub leaves
        // gameContainer null.
        if (gameContainer == null) {
            if(rootView==null){
                return;
            }
            if (rootView.findViewById(R.id.room_h5_game_layout) == null) {
                return;
            }
            ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.room_h5_game_layout);
            gameContainer = (RelativeLayout) viewStub.inflate();
        }
        // The cast requires the container's parent to be a RelativeLayout. Example: deviceWidth
        // 1080 gives a height of 981 (1080 * 10 / 11, truncated), pinned to the bottom.
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) gameContainer.getLayoutParams();
        p.width = AppEnvironment.deviceWidth;
        p.height = (int) (AppEnvironment.deviceWidth * 10.0f / 11.0f);
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        gameContainer.setLayoutParams(p);
    }
}
