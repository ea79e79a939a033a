/*
 * Drives a wheel game in the room. It inflates the game layout from a ViewStub once, at
 * construction, and splits it between a setup panel and a game board, with a popup on the same
 * layout holding the minimized float. Whether a game is open is read from CommonSetting's wheel
 * state, which onRoomChanged resets to closed before it asks for the current status. Panel and
 * board callbacks become room messages, error dialogs or result-listener calls. Status updates
 * choose by role: the actor sees the setup panel while no game is open, and other users always get
 * the board. Room state changes, hideAll and destroy all close the rule popup, float, panel and
 * board.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.RoomStateController;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.message.RankApi;
import com.galmeto.meshow.room.poplayout.WheelPanMiniPop;
import com.galmeto.meshow.room.poplayout.WheelRulePopup;
import com.galmeto.meshow.struct.WheelPanResult;
import com.galmeto.meshow.struct.WheelPanStatus;

/**
 * 幸运转盘
 */
public class WheelPanPresenter extends BaseRoomView {

    private Context context;
    private PopupLayer parentPopup;
    private View parentView;
    private View wheelPanView;
    private ViewStub viewStub;
    private WheelPanSetController wheelPanel;
    private WheelBoardView wheelBoard;
    private boolean isActor;
    /**
     * Popup over the game layout that holds the minimized float; releaseViews dismisses it.
     */
    private PopupLayer wheelPopup;
    /**
     * Created on first use and reused afterwards, like the rule popup below.
     */
    private WheelPanMiniPop gameFloatView;
    private WheelRulePopup ruleDialog;
    private RoomStateController roomListener;
    private RoomTimeListener resultListener;

    public WheelPanPresenter(Context context, PopupLayer parentPopup, View parentView, RoomStateController roomListener, RoomTimeListener resultListener) {
        this.context = context;
        this.parentPopup = parentPopup;
        this.parentView = parentView;
        this.roomListener = roomListener;
        this.resultListener = resultListener;
        initViews();
    }

    private void releaseViews() {
        // The parent popup layer is shared, so it is dismissed only when it currently holds the
        // rule popup. Other views shown there are left untouched.
        if (parentPopup != null) {
            if (parentPopup.getPopView() instanceof WheelRulePopup) {
                parentPopup.dismiss();
            }
        }
        if (wheelPopup != null) wheelPopup.dismiss();
        if (wheelPanel != null) wheelPanel.hideLayout();
        // The controllers stay assigned after release, so later updateStatus calls reach the same
        // objects.
        if (wheelBoard != null) {
            wheelBoard.hide();
            wheelBoard.release();
        }
    }


    private void trackEvent(String page, String eventId) {
        EventReporter.report(page, eventId);
    }

    /**
     * 展示游戏悬浮层
     */
    private void showWheelFloat() {
        // The float is shown only while a game is open and isn't already up.
        if (!isGameOpen() || wheelPopup == null || wheelPopup.isShowing()) return;
        if (gameFloatView == null) {
            gameFloatView = new WheelPanMiniPop(context);
        }
        wheelPopup.setPopView(gameFloatView);
        wheelPopup.setOutsideTouchable(false);
        wheelPopup.show();
        // A tap records a click under page 401 for the actor or 300 otherwise, then closes the
        // float. It then calls updateStatus(null), which passes the float's now-false showing
        // state on to the board.
        gameFloatView.setOnClick(() -> {
            trackEvent(isActor ? "401" : "300", "wheel_game_float_click");
            wheelPopup.dismiss();
            updateStatus(null);
        });
    }

    /**
     * 规则时弹出框
     */
    private void showRuleDialog() {
        // The rule popup is shown centred on the shared parent layer, and its close callback
        // dismisses that layer.
        if (ruleDialog == null) {
            ruleDialog = new WheelRulePopup(context);
        }
        parentPopup.setPopView(ruleDialog);
        parentPopup.showAtGravity(Gravity.CENTER);
        ruleDialog.setOnCloseListener(() -> {
            parentPopup.dismiss();
        });
    }

    private void initViews() {
        // viewstub
        if (viewStub == null) {
            // If the stub isn't found or fails to inflate, the exception is only printed.
            // wheelPanView then stays null, so the controllers and the float popup below are built
            // on a null view.
            try {
                viewStub = (ViewStub) parentView.findViewById(ResourceUtil.getId("kk_room_wheel_pan_layout"));
                wheelPanView = viewStub.inflate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 设置面板控制器
        wheelPanel = new WheelPanSetController(context, wheelPanView);
        // 游戏面板控制器
        wheelBoard = new WheelBoardView(context, wheelPanView);

        // 浮层
        wheelPopup = new PopupLayer(wheelPanView);

        // 设置浮层展示回调
        wheelPanel.setListener(new WheelPanSetController.Callback2() {

            @Override
            public void showMessage(String message) {
                showErrorDialog(message);
            }

            @Override
            public void onRuleClick() {
                showRuleDialog();
            }

            // A submit from the setup panel becomes a start message sent through the room
            // listener. Each callback that forwards a message skips it when no listener was given.
            @Override
            public void onSubmit(long actorId, long nickname, int gender) {
                if (roomListener != null) {
                    roomListener.onMessage(RankApi.buildStartMessage(actorId, nickname, gender));
                }
            }
        });

        // 设置游戏 监听回调
        wheelBoard.setListener(new WheelBoardView.WheelBoardListener() {

            @Override
            public void onError(String message) {
                showErrorDialog(message);
            }

            @Override
            public void onPrice(long price) {
                if (resultListener != null) {
                    resultListener.onPrice(price);
                }
            }

            // Minimizing shows the float on the main thread.
            @Override
            public void onMinimize() {
                runOnMainThread(() -> {
                    showWheelFloat();
                });
            }

            // Only the actor's float is refreshed, and only while it is showing.
            @Override
            public void onStatusChanged() {
                if (gameFloatView != null && wheelPopup.isShowing() && isActor) {
                    gameFloatView.refresh();
                }
            }

            @Override
            public void onCloseFloat() {
                if (wheelPopup == null || !wheelPopup.isShowing()) return;
                wheelPopup.dismiss();
            }

            // The win amount, goods type and stars are not read; the status is refreshed instead.
            @Override
            public void onGameOver(long winGold, long goodTypes, int stars) {
                updateStatus(null);
            }

            @Override
            public void onUserInfo(long userId) {
                if (roomListener != null) {
                    roomListener.onMessage(RankApi.buildUserMessage(userId));
                }
            }

            @Override
            public void onRecharge() {
                if (resultListener != null) {
                    resultListener.onRecharge();
                }
            }

            @Override
            public void onJoin(long userId) {
                if (roomListener != null) {
                    roomListener.onMessage(RankApi.buildJoinMessage(userId));
                }
            }

            @Override
            public void onShowRule() {
                showRuleDialog();
            }
        });
    }

    /**
     * 更新余额
     */
    public void updateCoins(long balance) {
        // Skipped when the parent view's activity is no longer alive. The balance update itself
        // runs on the main thread.
        if (wheelBoard == null) return;
        if (AppUtil.isActivityAlive(AppUtil.findActivity(parentView))) {
            runOnMainThread(() -> {
                wheelBoard.updateBalance(balance);
            });
        }
    }


    /**
     * 获取开奖通知
     */
    public void onWheelResult(WheelPanResult result) {
        if (result == null || wheelBoard == null) return;
        if (AppUtil.isActivityAlive(AppUtil.findActivity(parentView))) {
            runOnMainThread(() -> {
                wheelBoard.showResult(result);
            });
        }
    }

    public void updateBlackUser(long userId) {
        // A user barred from the wheel: the board's status is asked for again.
        openRechargeList();
    }

    /**
     * Sends a status request message through the room listener. onRoomChanged and updateBlackUser
     * both use it to refresh the game state.
     */
    public void openRechargeList() {
        if (roomListener != null) {
            roomListener.onMessage(RankApi.buildStatusMessage());
        }
    }


    /**
     * 错误提示弹出框
     */
    public void showErrorDialog(String message) {
        // An empty or null message shows no dialog.
        if (TextUtils.isEmpty(message)) return;
        if (AppUtil.isActivityAlive(AppUtil.findActivity(parentView))) {
            runOnMainThread(() -> {
                AppUtil.createMaterialDialog(context, null,
                        message, context.getString(R.string.kk_Confirm_),
                        (dialog, which) -> {
                            // A message containing this phrase also records a confirm event on the
                            // wheel_refound_page page before the dialog closes.
                            if (message.contains("Due to an error")) {
                                trackEvent("wheel_refound_page", "confirm");
                            }
                            dialog.dismiss();
                        }, null, null, false, false).show();
            });
        }
    }


    /**
     * 关闭游戏二次确认
     */
    public void confirmBack() {
        // Confirm records the event for the actor or player page, closes the dialog and asks the
        // room listener to leave the room. Cancel only records the event and closes the dialog.
        AppUtil.showDialogWithTwoButtons(context,
                null,
                AppUtil.getResStringApp(R.string.kk_wheel_pan_ing_back_tip),
                AppUtil.getResStringApp(R.string.kk_Confirm_),
                (dialog, which) -> {
                    trackEvent(isActor ? "wheel_close_actor_page" : "wheel_close_player_page", "confirm");
                    dialog.dismiss();
                    if (roomListener != null) {
                        roomListener.onExitRoom();
                    }
                },
                AppUtil.getResStringApp(R.string.kk_Cancel_),
                (dialog, which) -> {
                    trackEvent(isActor ? "wheel_close_actor_page" : "wheel_close_player_page", "cancel");
                    dialog.dismiss();
                }
                , true);
    }


    /**
     * 更新游戏状态
     */
    public void updateStatus(WheelPanStatus game) {

        // Needs both controllers, a parent view, a context and a live activity. The chosen branch
        // runs on the main thread.
        if (wheelPanel == null || wheelBoard == null) return;
        if (parentView == null || context == null) return;
        if (AppUtil.isActivityAlive(AppUtil.findActivity(parentView))) {
            runOnMainThread(() -> {
                // The actor sees the setup panel until a game is open and the board after that.
                // The board is also told whether the float is currently showing.
                if (isActor) {
                    if (isGameOpen()) {
                        wheelPanel.hideLayout();
                        wheelBoard.updateStatus(game, wheelPopup.isShowing());
                    } else {
                        wheelBoard.hide();
                        wheelPanel.showLayout();
                    }
                } else {
                    wheelPanel.hideLayout();
                    wheelBoard.updateStatus(game, wheelPopup.isShowing());
                }
            });
        }

    }


    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        if (roomInfo == null) return;
        // The wheel state is reset to closed before the status request is sent. The role is
        // decided by comparing the room's actor id with the signed-in user's id.
        CommonSetting.getInstance().setWheelPanState(0);
        isActor = roomInfo.getActorId() == LocalSettings.getInstance().getUserId();
        openRechargeList();
    }

    @Override
    public void onRoomStateChanged(LiveRoomInfo info) {
        super.onRoomStateChanged(info);
        // A room state change tears down the wheel views the same way destroy and hideAll do.
        releaseViews();
    }

    @Override
    public void destroy() {
        super.destroy();
        releaseViews();
    }

    @Override
    public void hideAll() {
        super.hideAll();
        releaseViews();
    }

    @Override
    public boolean handleBack(boolean disableWifiTip) {
        // While a game is open, back shows the same confirmation as confirmBack and returns true,
        // so the press is consumed. Otherwise the base class decides.
        if (isGameOpen()) {
            AppUtil.showDialogWithTwoButtons(context,
                    null,
                    AppUtil.getResStringApp(R.string.kk_wheel_pan_ing_back_tip),
                    AppUtil.getResStringApp(R.string.kk_Confirm_),
                    (dialog, which) -> {
                        trackEvent(isActor ? "wheel_close_actor_page" : "wheel_close_player_page", "confirm");
                        dialog.dismiss();
                        if (roomListener != null) {
                            roomListener.onExitRoom();
                        }
                    },
                    AppUtil.getResStringApp(R.string.kk_Cancel_),
                    (dialog, which) -> {
                        trackEvent(isActor ? "wheel_close_actor_page" : "wheel_close_player_page", "cancel");
                        dialog.dismiss();
                    }
                    , true);
            return true;
        }
        return super.handleBack(disableWifiTip);
    }


    /**
     * A game counts as open only when the shared wheel state equals 1, and onRoomChanged sets it
     * to 0.
     */
    public boolean isGameOpen() {
        return CommonSetting.getInstance().getWheelPanState() == 1;
    }
}
