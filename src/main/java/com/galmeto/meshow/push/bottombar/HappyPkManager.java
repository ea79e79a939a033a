/*
 * Runs the broadcaster side of PK battles in a pushing room: outgoing and incoming invites,
 * happy-PK and three-PK matching, the early-end countdown, the punishment-finish button and the
 * layout of PK video surfaces. Server events arrive through the PkPanel and MicPanel.MicListener
 * overrides. They update shared fields such as pkState, pkId, inviteId, pendingInviteId, hostId
 * and the matching flags, and hand view work to runOnMainThread. Most outward actions are messages
 * built by MessageFactory and passed to roomController.onMessage, and state changes are reported
 * to the PkListener. Two 60 s CountDownTimers track the outgoing and incoming invite windows, and
 * a channel request that needs roomInfo is parked in pendingAction until onRoomChanged runs it.
 */
package com.galmeto.meshow.push.bottombar;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetRoomAppRequest;
import com.galmeto.kkcommon.sns.message.MessageFactory;
import com.galmeto.kkcommon.sns.parser.ChannelIdParser;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.Region;
import com.galmeto.kkcommon.struct.RoomRank;
import com.galmeto.kkcommon.struct.VideoMeta;
import com.galmeto.kkcommon.util.AnimatorEndListener;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.ExecutableTask;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkpush.room.PushRoomView;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.push.R;
import com.galmeto.meshow.push.fragment.BasePushFragment;
import com.galmeto.meshow.push.pk.InviteFriendsPop;
import com.galmeto.meshow.push.pk.PkAcceptDialog;
import com.galmeto.meshow.push.pk.PkInviteDialog;
import com.galmeto.meshow.push.pk.PkMatchingPopup;
import com.galmeto.meshow.push.pk.SeasonRankPop;
import com.galmeto.meshow.room.overlay.MicPanel;
import com.galmeto.meshow.room.overlay.PkPanel;
import com.galmeto.meshow.room.overlay.RoomGiftCallback;
import com.galmeto.meshow.struct.WipeCrySuccessInfo;

import java.util.HashMap;

/**
 * Extends PkPanel for the shared PK panel and implements MicPanel.MicListener for the three-PK
 * callbacks (onMicInvite, onMicOn, onMicChanged, onMicTimeout). Fields are written both directly
 * in the callbacks and inside runnables posted through runOnMainThread.
 */
public class HappyPkManager extends PkPanel implements MicPanel.MicListener {
  private static final String TAG = "k0";
  /**
   * Holds the two-button dialog opened by the punishment-finish button; each click replaces it.
   */
  Dialog punishmentDialog;
  /**
   * Window for answering an incoming invite, started by onPkInvite. Its ticks keep inviteTimeoutMs
   * current so that showInviteDialog can resume from the remaining time.
   */
  private CountDownTimer incomingInviteTimer;
  private CountDownTimer inviteTimer;
  /**
   * Exposed through isHappyPkMatching and isInviting; both are cleared by resetHappyPkState.
   */
  private boolean happyPkMatching = false;
  private boolean inviting = false;
  /**
   * Remaining outgoing-invite time in ms. Each tick refreshes it, onPkEnd, onRoomChanged and
   * resetHappyPkState reset it to 60000, and getInviteCountdown returns it.
   */
  private long inviteCountdownMs = 60000;
  /**
   * Remaining incoming-invite time in ms. It is reset to 60000 when an invite arrives and read by
   * showInviteDialog for the dialog's countdown.
   */
  private long inviteTimeoutMs = 60000;
  private PkListener pkController;
  private BasePushFragment liveController;
  /**
   * Id of the outgoing invite, set by onPkEnd; cancelInvite and cancelThreePkMatch send it.
   * Incoming invites use pendingInviteId instead.
   */
  private long inviteId;
  /**
   * Three-PK host, set from the inviter in onMicInvite or from the third segment in onWipeEnd. A
   * value of 0 or less is rejected by startCheckHostTimer, isHostUser and
   * sendThreePkHostOnlineState.
   */
  private long hostId;
  private String opponentNickname;
  /**
   * Inviter nickname, id and avatar from the last onPkInvite, read by showInviteDialogFromInfo.
   * onRoomChanged replaces it and destroy sets it to null.
   */
  private RoomRank inviteInfo = new RoomRank();
  /**
   * Built lazily by showMatchingDialog; set to null by destroy and resetHappyPkState so the next
   * show rebuilds it.
   */
  private PkInviteDialog.SearchInviteBuilder matchingDialog;
  private PkSearchListener pkSearchListener;
  /**
   * Early-end confirmation dialog, built on first use and kept; the countdown animator dismisses
   * it when it ends.
   */
  private android.app.AlertDialog confirmDialog;

  public HappyPkManager(BasePushFragment liveController, Context context, View containerView, long userId,
      PopupLayer popupManager, RoomGiftCallback callback, RoomController action,
      PkListener pkController) {
    super(context, containerView, userId, callback, action);
    // The duration is read from inviteTimeoutMs once, here, so this timer always runs 60 s; its
    // ticks then write the remaining time back into that field. On finish it clears incomingInvite
    // and tells the listener to hide the invite entry.
    this.incomingInviteTimer = new CountDownTimer(inviteTimeoutMs, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        inviteTimeoutMs = millisUntilFinished;
        // CountDownTimer calls onFinish on its own at the end. This guard covers a tick that
        // already reports 0 or less by cancelling and finishing at once; the outgoing timer below
        // does the same.
        if (inviteTimeoutMs <= 0) {
          cancel();
          this.onFinish();
        }
      }
      @Override
      public void onFinish() {
        incomingInvite = false;
        runOnMainThread(() -> {
          if (HappyPkManager.this.pkController != null) {
            HappyPkManager.this.pkController.onInviteVisibility(false);
          }
        });
      }
    };

    // Outgoing invite countdown, started by onPkEnd, also fixed at 60 s. getInviteCountdown
    // returns the remaining time. On finish, inviting is cleared and the listener gets
    // onInviteState(false, false).
    this.inviteTimer = new CountDownTimer(inviteCountdownMs, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
        inviteCountdownMs = millisUntilFinished;
        if (inviteCountdownMs <= 0) {
          cancel();
          this.onFinish();
        }
      }

      @Override
      public void onFinish() {
        inviting = false;
        runOnMainThread(() -> {
          if (HappyPkManager.this.pkController != null) {
            HappyPkManager.this.pkController.onInviteState(false, false);
          }
        });
      }
    };
    // initViews runs before liveController, popupManager and pkController are assigned, so those
    // fields are still null while it runs. pkVideoLayout is looked up from rootView only after it.
    this.initViews();
    this.liveController = liveController;
    this.popupManager = popupManager;
    this.pkVideoLayout = this.rootView.findViewById(R.id.pk_video_layout);
    this.pkController = pkController;
  }

  /**
   * Lazily builds the accept/refuse callback and the search listener, once each. resetHappyPkState
   * and destroy set the dialogs to null but not these objects, so rebuilt dialogs get the same
   * instances.
   */
  private void initInviteCallbacks() {
    if (inviteCallback == null) {
      inviteCallback = new InviteCallback() {
        @Override
        public void onAccept(boolean threePKMode) {
          // Three-PK and two-party accept and refuse send pendingInviteId, which is set when
          // the invite arrives or the dialog is shown.
          if (threePKMode) {
            sendThreePKAcceptInviteMsg();
          } else {
            if (HappyPkManager.this.pkController != null) {
              HappyPkManager.this.pkController.onInviteVisibility(false);
            }
            if (roomController != null) {
              roomController.onMessage(MessageFactory.acceptInviteMsg(pendingInviteId));
            }
            EventReporter.trackEventWithValue("happy_pk", "accept_invite", "" + pendingInviteId);
          }
          // Either choice closes the accept dialog, and the dialog's dismiss listener then stops
          // its countdown.
          if (inviteDialog != null && inviteDialog.isShowing()) {
            inviteDialog.dismiss();
          }
        }

        @Override
        public void onRefuse(boolean threePKMode) {
          if (threePKMode) {
            // Refusing in three-PK mode also drops the three-PK matching state and its popup.
            sendThreePKRefuseInviteMsg();
            cancelThreePkMatching();
          } else {
            if (HappyPkManager.this.pkController != null) {
              HappyPkManager.this.pkController.onInviteVisibility(false);
            }
            if (roomController != null) {
              roomController.onMessage(MessageFactory.rejectInviteMsg(pendingInviteId));
            }
            EventReporter.trackEventWithValue("happy_pk", "reject_invite", "" + pendingInviteId);
          }
          if (inviteDialog != null && inviteDialog.isShowing()) {
            inviteDialog.dismiss();
          }
        }
      };
    }
    if (pkSearchListener == null) {
      pkSearchListener = new PkSearchListener() {
        @Override
        public void onInvite(long inviteId, RoomRank opponent) {
          // The opponent is stored before the invite goes out, so getOpponentInfo can return it
          // while the invite is pending.
          selectedOpponent = opponent;
          happyPKInvite(inviteId);
          EventReporter.trackEventWithParam("pk_search_page", "invite", "invite_id",
              "" + inviteId);
        }

        @Override
        public void onFriendsClick() {
          // Swaps the matching dialog for the friends popup; showPkSearchPopup first closes any
          // popup already showing.
          matchingDialog.dismiss();
          showPkSearchPopup();
          EventReporter.trackEvent("pk_search_page", "invite_pk_click");
        }
      };
    }
  }

  @Override
  public boolean isSquareLayout() {
    return true;
  }

  private InviteFriendsPop pkSearchView;
  private PopupLayer popupManager;
  private RelativeLayout pkVideoLayout;
  private TextView earlyEndBtn;
  private ValueAnimator earlyEndAnimator;
  private RoomRank selectedOpponent;
  private boolean threePkMatching = false;

  public interface PkSearchListener {
    void onInvite(long userId, RoomRank rank);

    void onFriendsClick();
  }

  /**
   * Returns early without a popupManager. The friends popup view is created once and reused. Its
   * callback records the chosen rank, even a null one, invites that rank's user id when present,
   * and closes the popup.
   */
  private void showPkSearchPopup() {
    if (popupManager == null) return;
    if (popupManager.isShowing()) {
      popupManager.dismiss();
    }
    if (pkSearchView == null) {
      pkSearchView = new InviteFriendsPop(context, (invitedRank) -> {
        selectedOpponent = invitedRank;
        if (invitedRank != null) happyPKInvite(invitedRank.getUserId());
        popupManager.dismiss();
      });
    }
    popupManager.show(pkSearchView);
    popupManager.setGravity(Gravity.CENTER);
  }

  /**
   * Marks an outgoing invite as in progress and sends the invite message for the given user.
   * onPkEnd later stores the invite id and starts the countdown.
   */
  private void happyPKInvite(long userId) {
    inviting = true;
    if (roomController != null && roomInfo != null) {
      roomController.onMessage(MessageFactory.pkInviteMsg(userId));
    }
  }

  /**
   * Clears the flag, tells the listener (false, true) on the main thread, and sends a cancel for
   * inviteId as onPkEnd stored it. Without roomController or roomInfo, only the local state
   * changes.
   */
  public void cancelInvite() {
    inviting = false;
    runOnMainThread(() -> {
      if (pkController != null) {
        pkController.onInviteState(false, true);
      }
    });
    if (roomController != null && roomInfo != null) {
      roomController.onMessage(MessageFactory.cancelInviteMsg(inviteId));
    }
    EventReporter.trackEventWithValue("happy_pk", "cancel_invite", "" + inviteId);
  }

  private void notifyPkMatchingState(boolean matching) {
    if (pkController != null) {
      pkController.onMatchingVisibility(matching);
    }
  }

  private void notifyThreePkMatching(boolean matching, MatchingState matchingState) {
    if (pkController != null) {
      pkController.onMatchingState(matching, matchingState);
    }
  }

  /**
   * Reached from onPkInviteTimeout for any code that method does not handle itself. It sets the
   * flag, shows the matching toast, tells the listener and closes an open popup.
   */
  private void startHappyPkMatching() {
    happyPkMatching = true;
    AppUtil.showToastByResId(context, R.string.kk_happy_pk_matching_toast);
    notifyPkMatchingState(true);
    if (popupManager.isShowing())
      popupManager.dismiss();
  }

  /**
   * Shared by the three-PK callbacks. It sets the matching flag and shows message only when it is
   * non-empty; onMicOn passes null to skip the toast. The state then goes to the listener.
   */
  private void showThreePkMatchingState(MatchingState matchingState, String message) {
    Logger.logDebug(TAG, "threePkMatching  matchingState = " + matchingState);
    threePkMatching = true;
    if (!TextUtils.isEmpty(message)) {
      AppUtil.showToastMessage(message);
    }
    notifyThreePkMatching(true, matchingState);
    if (popupManager.isShowing())
      popupManager.dismiss();
  }

  /**
   * pkState comes in as a parameter because onMicOn resets the field to 0 right after calling
   * this, before the runnable runs. A value of 2, as set by onMicChanged, picks the
   * accepted-invite text and leaves the dialog open.
   */
  private void showThreePKInviteCancelTip(int pkState) {
    runOnMainThread(new Runnable() {
      @Override
      public void run() {
        if (pkState == 2) {
          AppUtil.showToastMessage(
              AppUtil.getResStringApp(R.string.kk_meshow_three_pk_accepted_invite_cancel_tip));
        } else {
          AppUtil
              .showToastMessage(
                  AppUtil.getResStringApp(R.string.kk_meshow_three_pk_invite_cancel_tip));
          if (inviteDialog != null && inviteDialog.isShowing()) {
            inviteDialog.dismiss();
          }
        }
      }
    });
  }

  /**
   * Does nothing outside three-PK mode or while inviteId is still 0. Otherwise it sends the
   * cancel, drops pkState to 0 and clears the matching UI.
   */
  public void cancelThreePkMatch() {
    Logger.logDebug(TAG,
        "cancelThreePKMatch isThreePKMode() = " + isThreePKMode() + " mInviteId = " + inviteId);
    if (roomController != null && isThreePKMode() && inviteId != 0) {
      roomController.onMessage(MessageFactory.cancelThreePkMsg(inviteId));
      pkState = 0;
      cancelThreePkMatching();
    }
  }

  private void cancelThreePkMatching() {
    Logger.logDebug(TAG, "threePkMatchingCancel");
    threePkMatching = false;
    runOnMainThread(new Runnable() {
      @Override
      public void run() {
        notifyThreePkMatching(false, null);
        if (popupManager.isShowing())
          popupManager.dismiss();
      }
    });
  }

  /**
   * Synchronized and idempotent: the runnable is built once and kept until resetThreePkState sets
   * it to null.
   */
  private synchronized void createHostCheckRunnable() {
    if (hostCheckRunnable != null) {
      return;
    }
    hostCheckRunnable = new Runnable() {
      @Override
      public void run() {
        Logger.logDebug(TAG, "mHostCheckRunnable run mHostId = " + hostId + " isThreePKMode() = " + isThreePKMode());
        // Reports online state 2 for the recorded host. sendThreePkHostOnlineState repeats the
        // mode and id checks and only sends states 1 and 2.
        if (hostId >= 0 && isThreePKMode()) {
          sendThreePkHostOnlineState(hostId, 2);
        }
      }
    };
  }

  /**
   * Posts one check for 5 s later; the runnable does not re-post itself, so each call schedules a
   * single report. It needs a container view, three-PK mode and a positive hostId.
   * stopCheckHostTimer removes every pending post of the runnable.
   */
  public synchronized void startCheckHostTimer() {
    Logger.logDebug(TAG, "startCheckHostTimer");
    if (containerView == null || !isThreePKMode() || hostId <= 0) {
      return;
    }
    createHostCheckRunnable();
    containerView.postDelayed(hostCheckRunnable, 5 * 1000);
  }

  public synchronized void stopCheckHostTimer() {
    Logger.logDebug(TAG, "stopCheckHostTimer");
    if (containerView == null || hostCheckRunnable == null) return;
    containerView.removeCallbacks(hostCheckRunnable);
  }

  /**
   * This method and sendUserPkMsg both send roomInfo.getSessionStart(), and both send nothing
   * before roomInfo is set.
   */
  public void sendPkRoomInfo() {
    if (roomController != null && roomInfo != null) {
      roomController.onMessage(MessageFactory.pkRoomInfoMsg(roomInfo.getSessionStart()));
    }
  }

  public void sendUserPkMsg() {
    if (roomController != null && roomInfo != null) {
      roomController.onMessage(MessageFactory.userPkMsg(roomInfo.getSessionStart()));
    }
  }

  private void sendPkSyncMsg() {
    NullSafe.ifPresent(roomController, controller -> controller.onMessage(MessageFactory.pkSyncMsg()));
  }

  /**
   * True only for a positive recorded hostId in three-PK mode. For example, with hostId 0 every
   * user is reported as non-host.
   */
  public boolean isHostUser(long userId) {
    return isThreePKMode() && hostId > 0 && userId == hostId;
  }

  /**
   * On the main thread, adds a user's surface to the PK layout, sizes it, and records it in
   * mChildViews so removeChildView can find it later. A null surface is ignored.
   */
  public void addVideoView(long userId, SurfaceView surfaceV) {
    Logger.logDebug(TAG, "addView 1  userId =" + userId + " ** surfaceV = "  +surfaceV+" ** mHostId = " + hostId +" ** mChildViews = " + mChildViews);
    if (surfaceV == null) {
      return;
    }
    runOnMainThread(new Runnable() {
      @Override
      public void run() {
        if (pkVideoLayout!= null) {
          // In three-PK (pkState 2) surfaces are stacked. The host's surface draws as a media
          // overlay above the others, and a non-host surface added while the host's view is
          // attached goes to index 0, under it. In any other state the layout holds only the
          // newest surface.
          if (pkState == 2) {
            if (userId == hostId) {
              surfaceV.setZOrderMediaOverlay(true);
            } else {
              surfaceV.setZOrderMediaOverlay(false);
            }
            if (hostId > 0 && mChildViews != null && mChildViews.size() > 0 && mChildViews.containsKey(hostId)) {
              View hostView = mChildViews.get(hostId);
              if (hostView != null && pkVideoLayout.indexOfChild(hostView) >= 0) {
                pkVideoLayout.addView(surfaceV,  0);
              } else {
                pkVideoLayout.addView(surfaceV);
              }
            } else {
              pkVideoLayout.addView(surfaceV);
            }
          } else {
            pkVideoLayout.removeAllViews();
            pkVideoLayout.addView(surfaceV);
          }
          // The video area is 3/4 of the screen width tall. With a width of 1080 that is 810, so a
          // region of width 0.5, height 1, posX 0.5 and posY 0 gives 540 x 810 at left 540 and top
          // 83 dp. Without a region the same right-half box is used.
          int pkVideoHeight = (int) (((float) AppEnvironment.deviceWidth) * 3 / 4);
          Region region = getPkRegionInfo(userId);
          // The cast holds because addView has already run, and RelativeLayout gives its children
          // RelativeLayout.LayoutParams.
          RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) surfaceV.getLayoutParams();
          if (region != null) {
            params.width = (int) (region.width * AppEnvironment.deviceWidth);
            params.height = (int) (region.height * pkVideoHeight);
            params.topMargin = AppUtil.dpToPx(83) + (int) (region.posY * pkVideoHeight);
            params.leftMargin = (int) (region.posX * AppEnvironment.deviceWidth);
            Logger.logDebug(TAG, "addView 8 params.width = " + params.width + " ** params.height = " + params.height +" ** params.topMargin = " + params.topMargin+" ** params.leftMargin = " + params.leftMargin);
          } else {
            params.width = AppEnvironment.deviceWidth / 2;
            params.height = AppEnvironment.deviceWidth * 3 / 4;
            params.topMargin = AppUtil.dpToPx(83);
            params.leftMargin = AppEnvironment.deviceWidth / 2;
          }
          surfaceV.setLayoutParams(params);
          // Only the first surface per user id is recorded; a later one for the same id is laid
          // out but not tracked.
          if (mChildViews.get(userId) == null) {
            mChildViews.put(userId, (View) surfaceV);
          }
        }

      }
    });
  }
  /**
   * Surface per user id. Entries are added and removed inside main-thread runnables.
   */
  protected HashMap<Long, View> mChildViews = new HashMap<>();


  /**
   * Clears the map and the layout together on the main thread; the outer null check only decides
   * whether to post.
   */
  public void removeAllChildViews() {
    Logger.logDebug(TAG, "removeAllView    mChildViews = " + mChildViews +" pkVideoLayout = " +pkVideoLayout);
    if (mChildViews == null || pkVideoLayout == null) {
      return;
    }
    runOnMainThread(new Runnable() {
      @Override
      public void run() {
        if (mChildViews != null) {
          mChildViews.clear();
        }
        if (pkVideoLayout != null) {
          pkVideoLayout.removeAllViews();
        }
      }
    });
  }

  public void removeChildView(long userId) {
    Logger.logDebug(TAG, "removeView  uid = " + userId + " mChildViews = " + mChildViews  +" pkVideoLayout = " +pkVideoLayout);
    if (mChildViews == null || pkVideoLayout == null) {
      return;
    }
    runOnMainThread(new Runnable() {
      @Override
      public void run() {
        // A view is removed only if it is still a child of the layout, so a user whose surface was
        // already cleared by removeAllViews is skipped.
        if (mChildViews.containsKey(userId)) {
          View childView = mChildViews.remove(userId);
          if (childView != null && pkVideoLayout.indexOfChild(childView) >= 0) {
            Logger.logDebug(TAG, "removeView  2 remove uid = " + userId);
            pkVideoLayout.removeView(childView);
          }
        }

      }
    });
  }

  /**
   * Asks for the channel of a PK room asynchronously. On success the channel info goes to
   * roomController only when it is a PushRoomView, and start picks between starting the PK push
   * and just clearing the pushing flag. On failure a forced-exit toast is shown. onWipeEnd passes
   * source 18 or 21.
   */
  public void requestPushChannel(long roomId, int roomSource, boolean start) {
    RequestDispatcher.getInstance()
        .addTask(new GetRoomAppRequest(this.context, roomId, roomSource,
            new Callback2<ChannelIdParser>() {
              @Override
              public void onResult2(ChannelIdParser parser) throws Exception {
                if (parser.isSuccess()) {
                  String appId = parser.getAppId();
                  String channelId = parser.getChannelId();
                  Logger.logDebug(TAG, "onResponse appId ** " + appId + " channelId = " + channelId + " roomSource = " + roomSource);
                  if (roomController instanceof PushRoomView) {
                    ((PushRoomView) roomController).setChannelInfo(appId, channelId);
                    if (start) {
                      ((PushRoomView) roomController).startPkPush(roomId, roomSource);
                      ((PushRoomView) roomController).setPkPushing(true);
                    } else {
                      ((PushRoomView) roomController).setPkPushing(false);
                    }
                  }
                } else {
                  AppUtil.showToastByResId(context, com.galmeto.meshow.room.R.string.kk_room_force_exit_1);
                }
              }
            }));
  }

  /**
   * Builds the matching dialog once, making sure the search listener exists first; dismissing it
   * notifies liveController. Any open popup is closed after the dialog is shown.
   */
  public void showMatchingDialog() {
    if (context == null) {
      return;
    }
    if (matchingDialog == null) {
      initInviteCallbacks();
      matchingDialog = new PkInviteDialog.SearchInviteBuilder(context, mainHandler, pkSearchListener);
      matchingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          liveController.onInviteDismissed();
        }
      });
      matchingDialog.createDialog();
    }
    matchingDialog.show();
    if (popupManager.isShowing()) {
      popupManager.dismiss();
    }
  }

  /**
   * Reopens the accept dialog for the last incoming invite, using the stored inviter details.
   */
  public void showInviteDialogFromInfo() {
    showInviteDialog(pendingInviteId, inviteInfo.getNickname(), inviteInfo.getAvatar());
  }

  @Override
  public void onPkInvite(long tid) {

  }

  /**
   * Stores the remaining early-end uses, then on the main thread checks pkInfo.endTime minus
   * pkInfo.bitrate. If that is under 10 and uses remain, the early-end countdown is shown: 105 -
   * 100 = 5 with 2 uses left shows it, while 0 uses left never does.
   */
  @Override
  public void onPkCountdown(int watchNum) {
    earlyEndLeft = watchNum;
    runOnMainThread(() -> {
      int usedTime = (int) (pkInfo.endTime - pkInfo.bitrate);
      Logger.logDebug(TAG, "startPKAfterUserInfoInUI pkingTime = " + usedTime);
      if (usedTime < 10 && earlyEndLeft > 0) {
        showEarlyEndAndCountdown();
      }
    });
  }

  /**
   * Starts with the punishment button hidden until updatePunishmentVisibility shows it; a click
   * does nothing without a controller or a positive pkId. The early-end stub is inflated here, so
   * earlyEndView and earlyEndBtn exist after this method.
   */
  @Override
  protected void bindViews(View view) {
    super.bindViews(view);
    punishmentFinishBtn = view.findViewById(R.id.pk_punishment_finish_btn);
    punishmentBtnVisible = false;
    punishmentFinishBtn.setVisibility(View.GONE);
    punishmentFinishBtn.setOnClickListener((v) -> {
      if (roomController == null || pkId <= 0) {
        return;
      }
      punishmentDialog = AppUtil.showDialogWithTwoButtons(context, null,
          AppUtil.getResStringApp(R.string.kk_meshow_punishment_dialog),
          AppUtil.getResStringApp(R.string.kk_ok), new ConfirmClickListener(this),
          AppUtil.getResStringApp(R.string.kk_deliver_doll_think), new DismissClickListener(this),
          false);
    });

    ViewStub inflatedView = view.findViewById(R.id.kk_early_end_pk_view);
    inflatedView.inflate();
    earlyEndView = view.findViewById(R.id.kk_early_end_pk_root);
    earlyEndBtn = (TextView) view.findViewById(R.id.early_end_pk_btn);
    earlyEndBtn.setOnClickListener((v) -> {
      showEarlyEndConfirmDialog();
      EventReporter.trackEventWithParam("401", "room_pk_early_end_click", "roomId", "" + AppEnvironment.currentRoomId);
    });
  }
  private View earlyEndView;
  private TextView earlyEndDialogContent;
  /**
   * The Yes button sends the early-end request and closes the dialog; the other button only closes
   * it.
   */
  private void showEarlyEndConfirmDialog() {
    // Created once. Its text is formatted here with 10 and the current earlyEndLeft, and after that the
    // animator rewrites earlyEndDialogContent on every tick.
    if (confirmDialog == null) {
      confirmDialog = AppUtil
          .createMaterialDialog(context, null, AppUtil.getFormattedString(R.string.kk_early_end_pk_dialog_contnet, 10, earlyEndLeft),
              AppUtil.getResStringApp(R.string.kk_Yes_), (dialog, which) -> {
                sendEarlyEndPk();
                confirmDialog.dismiss();
                EventReporter.trackEventWithParam("401", "room_pk_early_end_confirm_click", "roomId", "" + AppEnvironment.currentRoomId);

              }, AppUtil.getResStringApp(R.string.kk_agreed), (dialog, which) -> {
                confirmDialog.dismiss();
              }, true, true);
      confirmDialog.create();
      earlyEndDialogContent = confirmDialog.findViewById(android.R.id.message);
    }
    confirmDialog.show();
  }

  /**
   * Sends the early-end request for the current pkId; nothing is sent without a controller.
   */
  private void sendEarlyEndPk() {
    NullSafe.ifPresent(roomController, controller -> {
      controller.onMessage(MessageFactory.earlyEndPkMsg(pkId));
      // earlyEndLeft holds the remaining uses before this request, so 1 means this use is the last.
      if (earlyEndLeft == 1) {
        AppUtil.showToastResId(R.string.kk_early_end_pk_times_end);
      }
    });
  }

  /**
   * The button first reads 10, then the animator counts 9 down to 0 over 10 s and rewrites the
   * button and the dialog text each frame. The animator and its listeners are built once and
   * restarted on later calls. At the end the view hides and the dialog closes; cancel also reaches
   * onAnimationEnd.
   */
  private void showEarlyEndAndCountdown() {
    Logger.logDebug(TAG, "showEarlyEndAndTimeDown");
    if (earlyEndView ==null) return;
    earlyEndView.setVisibility(View.VISIBLE);
    earlyEndBtn.setText(AppUtil.getFormattedString(R.string.kk_early_end_pk, 10));
    if (earlyEndAnimator == null) {
      earlyEndAnimator = ValueAnimator.ofInt(9, 0).setDuration(10000L);
      earlyEndAnimator.addUpdateListener(animation -> {
        int value = (int) animation.getAnimatedValue();
        earlyEndBtn.setText(AppUtil.getFormattedString(R.string.kk_early_end_pk, value));
        NullSafe.ifPresent(earlyEndDialogContent, textView -> textView.setText(AppUtil.getFormattedString(R.string.kk_early_end_pk_dialog_contnet, value, earlyEndLeft)));
      });
      earlyEndAnimator.addListener(new AnimatorEndListener() {
        @Override
        public void onAnimationEnd(Animator animation) {
          hideEarlyEndView();
          NullSafe.ifPresent(confirmDialog, dialog -> dialog.dismiss());
        }
      });
    }
    earlyEndAnimator.start();

  }

  /**
   * Each step checks its target first, so this works even when no countdown ever started.
   */
  private void stopEarlyEnd() {
    if (earlyEndAnimator != null && earlyEndAnimator.isRunning()) {
      earlyEndAnimator.cancel();
    }
    if (confirmDialog != null && confirmDialog.isShowing()) {
      confirmDialog.dismiss();
    }
    hideEarlyEndView();
  }
  private void hideEarlyEndView() {
    Logger.logDebug(TAG, "hideEarlyEndV");
    if (earlyEndView != null) {
      earlyEndView.setVisibility(View.GONE);
    }
  }

  @Override
  protected void initHappyPk() {
    super.initHappyPk();
  }

  /**
   * Also clears punishmentBtnVisible so that onVisible does not bring the button back.
   */
  @Override
  protected void hidePkViews() {
    super.hidePkViews();
    if (punishmentFinishBtn != null) {
      punishmentBtnVisible = false;
      punishmentFinishBtn.setVisibility(View.GONE);
    }
  }

  /**
   * Ignored when three-PK is disabled. Codes 1006 and 2005 show their own toasts and 3003 shows
   * nothing; any other code starts happy-PK matching on the main thread.
   */
  @Override
  public void onPkInviteTimeout(long tid, int code) {
    if (threePkDisabled) return;
    super.onPkInviteTimeout(tid, code);
    if (code == 1006) {
      AppUtil.showToastMessage(context.getString(R.string.kk_happy_pk_starting));
    } else if (code == 2005) {
      AppUtil.showToastMessage(context.getString(R.string.kk_happy_pk_no_push));
    } else if (code == 3003) {
      //不提示
    } else {
      runOnMainThread(new Runnable() {
        @Override
        public void run() {
          startHappyPkMatching();
        }
      });
    }
  }

  /**
   * Ignored when disabled; otherwise the matching flag, the listener and any popup are reset on
   * the main thread.
   */
  @Override
  public void onPkTimeout(long tid) {
    if (threePkDisabled) return;
    super.onPkTimeout(tid);
    runOnMainThread(new Runnable() {
      @Override
      public void run() {
        stopHappyPkMatching();
      }
    });
  }

  private void stopHappyPkMatching() {
    happyPkMatching = false;
    notifyPkMatchingState(false);
    if (popupManager.isShowing())
      popupManager.dismiss();
  }

  public void showMatching() {
    showMatchingDialog();
  }

  /**
   * Id of the incoming invite being answered; written by onPkInvite and by both show-dialog
   * methods.
   */
  private long pendingInviteId;
  private PkAcceptDialog.Builder inviteDialog;
  private InviteCallback inviteCallback;

  /**
   * Accept and refuse from the invite dialog. The flag chooses the three-PK messages over the
   * two-party ones.
   */
  public interface InviteCallback {
    void onAccept(boolean isThreePK);

    void onRefuse(boolean isThreePK);
  }

  private Runnable hostCheckRunnable;

  /**
   * Deferred channel request from onWipeEnd. onRoomChanged runs it once and then clears it.
   */
  private ExecutableTask pendingAction;

  /**
   * After the base handler it hides the matching entry, runs and clears any parked action, and
   * resets the opponent, the inviter details and both remaining-time fields. The outgoing timer is
   * also cancelled.
   */
  @Override
  public void onRoomChanged(LiveRoomInfo info) {
    super.onRoomChanged(info);
    if (pkController != null) {
      pkController.onMatchingVisibility(false);
    }
    if (pendingAction != null) {
      pendingAction.execute();
      pendingAction = null;
    }

    selectedOpponent = null;
    inviteInfo = new RoomRank();
    inviteTimer.cancel();
    inviteCountdownMs = 60 * 1000L;
    inviteTimeoutMs = 60 * 1000L;
  }

  /**
   * Restores the punishment button if it was showing before.
   */
  @Override
  public void onVisible() {
    super.onVisible();
    if (punishmentBtnVisible && punishmentFinishBtn != null) {
      punishmentFinishBtn.setVisibility(View.VISIBLE);
    }
  }

  /**
   * A room state change hides the punishment button and stops the early-end countdown.
   */
  @Override
  public void onRoomStateChanged(LiveRoomInfo info) {
    super.onRoomStateChanged(info);
    if (punishmentFinishBtn != null) {
      punishmentBtnVisible = false;
      punishmentFinishBtn.setVisibility(View.GONE);
    }
    stopEarlyEnd();
  }

  /**
   * Closes the popup and dialogs, stops the early-end countdown, both timers and the host check,
   * and sets the dialog references to null so any later show rebuilds them.
   */
  @Override
  public void destroy() {
    super.destroy();
    if (popupManager.isShowing())
      popupManager.dismiss();
    if (inviteDialog != null && inviteDialog.isShowing()) {
      inviteDialog.dismiss();
    }
    if (matchingDialog != null && matchingDialog.isShowing()) {
      matchingDialog.dismiss();
    }
    stopEarlyEnd();
    inviteTimer.cancel();
    incomingInviteTimer.cancel();
    stopCheckHostTimer();
    inviteDialog = null;
    matchingDialog = null;
    selectedOpponent = null;
    inviteInfo = null;
    if (punishmentFinishBtn != null) {
      punishmentBtnVisible = false;
      punishmentFinishBtn.setVisibility(View.GONE);
    }
  }

  @Override
  public void resetPk() {
    super.resetPk();
    resetHappyPkState();
  }

  /**
   * Returns invite and matching to idle. It closes the popup and dialogs, sets the dialogs to
   * null, clears the three flags, restores both times to 60000 and stops the outgoing timer.
   */
  public void resetHappyPkState() {
    if (popupManager.isShowing())
      popupManager.dismiss();
    if (inviteDialog != null && inviteDialog.isShowing()) {
      inviteDialog.dismiss();
    }
    if (matchingDialog != null && matchingDialog.isShowing()) {
      matchingDialog.dismiss();
    }
    inviteDialog = null;
    matchingDialog = null;
    happyPkMatching = false;
    threePkMatching = false;
    inviting = false;
    inviteCountdownMs = 60000L;
    inviteTimeoutMs = 60000L;
    inviteTimer.cancel();
    if (punishmentFinishBtn != null) {
      punishmentBtnVisible = false;
      punishmentFinishBtn.setVisibility(View.GONE);
    }
  }

  /**
   * Checks on the calling thread, then posts each dismiss. The runnables check for null again
   * because resetHappyPkState or destroy may clear the field before they run.
   */
  public void dismissInviteDialogs() {
    if (inviteDialog != null && inviteDialog.isShowing()) {
      runOnMainThread(new Runnable() {
        @Override
        public void run() {
          if (inviteDialog != null) {
            inviteDialog.dismiss();
          }
        }
      });
    }
    if (matchingDialog != null && matchingDialog.isShowing()) {
      runOnMainThread(new Runnable() {
        @Override
        public void run() {
          if (matchingDialog != null) {
            matchingDialog.dismiss();
          }
        }
      });
    }
  }

  public long getInviteCountdown() {
    return inviteCountdownMs;
  }

  /**
   * Acts only when matchId is the current pkId. The opponent-ended-early toast is shown when
   * nextMatchId differs from roomInfo.getSessionStart(); the invite and the punishment button are
   * reset in either case.
   */
  @Override
  public void onWipeTimeout(long matchId, long nextMatchId, int nextUserId) {
    super.onWipeTimeout(matchId, nextMatchId, nextUserId);
    if (pkId == matchId) {
      runOnMainThread(new Runnable() {
        @Override
        public void run() {
          stopEarlyEnd();
          NullSafe.ifPresent(roomInfo, info -> {
            if (nextMatchId != info.getSessionStart()) {
              AppUtil.showToastResId(R.string.kk_pk_opponent_use_early_end);
            }
          });
          inviting = false;
          if (pkController != null) {
            pkController.onInviteState(false, true);
          }
          if (punishmentFinishBtn != null) {
            punishmentBtnVisible = false;
            punishmentFinishBtn.setVisibility(View.GONE);
          }
        }
      });
    }
  }

  /**
   * Codes 3002 and 3012 only show the cancel toast. Any other code resets the invite state with
   * (false, true).
   */
  @Override
  public void onPkCancelInvite(long tid, int code) {
    if (code != 3002 && code != 3012) {
      runOnMainThread(new Runnable() {
        @Override
        public void run() {
          pkController.onInviteState(false, true);
        }
      });
      return;
    }
    runOnMainThread(new Runnable() {
      @Override
      public void run() {
        AppUtil.showToastMessage(context.getString(R.string.kk_happy_pk_invite_cancel_tip));
      }
    });
  }

  @Override
  public void onPkEnd(long inviteId) {
    // Starts the outgoing invite. It stores the id that cancelInvite and the three-PK cancel
    // message send, then runs the 60 s countdown.
    inviting = true;
    this.inviteId = inviteId;
    inviteCountdownMs = 60000L;
    inviteTimer.start();
    // Once the invite is under way, any open matching dialog is closed.
    if (matchingDialog != null && matchingDialog.isShowing()) {
      matchingDialog.dismiss();
    }
    runOnMainThread(new Runnable() {
      @Override
      public void run() {
        pkController.onInviteState(true, true);
      }
    });
  }

  /**
   * Ignored when disabled. pkId and pkState 1 are set after the base call, so these values stay in
   * place. The popup is closed only when it shows a SeasonRankPop or PkMatchingPopup.
   */
  @Override
  public void onPkMatch(long pkId) {
    if (threePkDisabled) return;
    happyPkMatching = false;
    super.onPkMatch(pkId);
    pkState = 1;
    this.pkId = pkId;
    runOnMainThread(new Runnable() {
      @Override
      public void run() {
        AppUtil.showToastMessage(context.getString(R.string.kk_happy_pk_match_success));
        notifyPkMatchingState(false);
        if (popupManager != null && popupManager.isShowing()) {
          Object popupView = popupManager.getContent();
          if ((popupView instanceof SeasonRankPop) || (popupView instanceof PkMatchingPopup)) {
            popupManager.dismiss();
          }
        }
      }
    });
  }

  /**
   * Hides the button without clearing punishmentBtnVisible, so a later onVisible can show it
   * again.
   */
  @Override
  public void onPkStatusChanged(int roomSource) {
    super.onPkStatusChanged(roomSource);
    if (punishmentFinishBtn != null) {
      punishmentFinishBtn.setVisibility(View.GONE);
    }
  }

  /**
   * True from onPkInvite until the incoming timer finishes.
   */
  private boolean incomingInvite;

  /**
   * Ends the outgoing invite: clears the flag, stops the countdown and toasts the text for the
   * code. A code not listed shows the bare number; for example, 4000 shows "4000".
   */
  @Override
  public void onPkInviteCount(int code) {
    inviting = false;
    inviteTimer.cancel();
    String tip = "" + code;
    switch (code) {
      case 1006:
        tip = context.getString(R.string.kk_invite_tip_1006);
        break;
      case 2001:
        tip = context.getString(R.string.kk_invite_tip_2001);
        break;
      case 2005:
        tip = context.getString(R.string.kk_invite_tip_2005);
        break;
      case 3001:
        tip = context.getString(R.string.kk_invite_tip_3001);
        break;
      case 3003:
        tip = context.getString(R.string.kk_invite_tip_3003);
        break;
      case 3004:
        tip = context.getString(R.string.kk_invite_tip_3004);
        break;
      case 3007:
        tip = context.getString(R.string.kk_invite_tip_3007);
        break;
      case 3008:
        tip = context.getString(R.string.kk_invite_tip_3008);
        break;
      case 3009:
        tip = context.getString(R.string.kk_invite_tip_3009);
        break;
      case 3010:
        tip = context.getString(R.string.kk_invite_tip_3010);
        break;
      case 3017:
        tip = context.getString(R.string.kk_invite_tip_3017);
        break;
      case 3018:
        tip = context.getString(R.string.kk_invite_tip_3018);
        break;
      case 3019:
        tip = context.getString(R.string.kk_invite_tip_3019);
        break;
      case 3020:
        tip = context.getString(R.string.kk_invite_tip_3020);
        break;
      case 3021:
        tip = context.getString(R.string.kk_invite_tip_3021);
        break;
      case 3022:
        tip = context.getString(R.string.kk_invite_tip_3022);
        break;
      case 3023:
        tip = context.getString(R.string.kk_invite_tip_3023);
        break;
      case 3024:
        tip = context.getString(R.string.kk_invite_tip_3024);
        break;
      default:
        break;
    }
    // Copied into an effectively final local so the runnable can capture it.
    String text = tip;
    runOnMainThread(new Runnable() {
      @Override
      public void run() {
        AppUtil.showToastMessage(text);
      }
    });
  }

  private boolean threePkDisabled = false;

  /**
   * pkCheck 3 disables three-PK, and any other value enables it again. While disabled,
   * onPkInviteTimeout, onPkTimeout, onPkMatch and onWipeEnd return early and onPkInvite refuses at
   * once.
   */
  public void setThreePkDisabled(int pkCheck) {
    threePkDisabled = pkCheck == 3;
  }

  @Override
  public void onPkInvite(long inviteId, long pkerId, String nickName, String portrait) {
    Logger.logDebug("HappyPKManager", "onInvitePK portrait = " + portrait);
    // The refusal goes out immediately, and neither the base class nor the listener sees the
    // invite.
    if (threePkDisabled) {
      if (roomController != null) {
        roomController.onMessage(MessageFactory.rejectInviteMsg(inviteId));
      }
      return;
    }
    super.onPkInvite(inviteId, pkerId, nickName, portrait);
    runOnMainThread(new Runnable() {
      @Override
      public void run() {
        // The inviter and invite id are stored on the main thread, and the incoming window
        // restarts from the full 60 s, since CountDownTimer.start always begins from its set
        // duration.
        incomingInvite = true;
        if (pkController != null) {
          pkController.onInviteVisibility(true);
        }
        inviteInfo.setNickname(nickName);
        inviteInfo.setUserId(pkerId);
        inviteInfo.setAvatar(portrait);
        pendingInviteId = inviteId;
        inviteTimeoutMs = 60 * 1000L;
        incomingInviteTimer.start();
      }
    });
  }

  /**
   * Two-party accept dialog, built once with a dismiss listener that stops its countdown. The
   * countdown resumes from inviteTimeoutMs: if the incoming timer has already run 20 s, the dialog
   * starts at about 40 s.
   */
  public void showInviteDialog(long inviteId, String nickname, String avatar) {
    if (context == null) {
      return;
    }
    if (inviteDialog == null) {
      initInviteCallbacks();
      inviteDialog = new PkAcceptDialog.Builder(context, mainHandler, inviteCallback);
      inviteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          if (inviteDialog != null)
            inviteDialog.cancelCountdown();
        }
      });
      inviteDialog.build();
    }
    if (popupManager != null && popupManager.isShowing()) {
      popupManager.dismiss();
    }
    pendingInviteId = inviteId;
    inviteDialog.setInviteInfo(nickname, avatar, false);
    inviteDialog.startCountdownMillis(inviteTimeoutMs);
    inviteDialog.show();
  }

  /**
   * Three-PK or direct variant of the accept dialog; it uses the dialog's own full countdown
   * instead of the remaining incoming time.
   */
  public void showIncomingInvite(long inviteId, String nickname, String avatar,
      boolean threePKMode) {
    if (context == null) {
      return;
    }
    if (inviteDialog == null) {
      initInviteCallbacks();
      inviteDialog = new PkAcceptDialog.Builder(context, mainHandler, inviteCallback);
      inviteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          if (inviteDialog != null)
            inviteDialog.cancelCountdown();
        }
      });
      inviteDialog.build();
    }
    // A new three-PK invite arriving while the dialog is open refuses the old one. The refuse
    // message goes out before pendingInviteId is overwritten below, so it names the earlier
    // invite.
    if (inviteDialog.isShowing() && threePKMode) {
      sendThreePKRefuseInviteMsg();

      inviteDialog.dismiss();
    }
    if (popupManager != null && popupManager.isShowing()) {
      popupManager.dismiss();
    }
    pendingInviteId = inviteId;
    inviteDialog.setInviteInfo(nickname, avatar, threePKMode);
    inviteDialog.startCountdown();
    inviteDialog.show();
  }

  @Override
  public void onPkStart(long pkId) {
    super.onPkStart(pkId);
  }

  /**
   * The two arguments are handled as codes here. While inviting, scoreA >= 0 with scoreB <= 0 (for
   * example 0 and 0) is treated as a refusal and resets the invite; otherwise a scoreB of 3012
   * only shows the cancel alert.
   */
  @Override
  public void onPkScore(long scoreA, int scoreB) {
    if (scoreA >= 0 && inviting && scoreB <= 0) {
      runOnMainThread(new Runnable() {
        @Override
        public void run() {
          inviting = false;
          if (pkController != null) {
            pkController.onInviteState(false, true);
          }
          AppUtil.showAlertMessage(context,
              context.getString(R.string.kk_happy_pk_invite_refuse_tip));
        }
      });
    } else {
      if (scoreB == 3012) {
        runOnMainThread(new Runnable() {
          @Override
          public void run() {
            AppUtil.showAlertMessage(context,
                context.getString(R.string.kk_happy_pk_invite_cancel_tip));
          }
        });
      }
    }
  }

  /**
   * Remembers that the punishment button should show, so that onVisible can restore it.
   */
  private boolean punishmentBtnVisible = false;

  /**
   * Acts only at pkState 1 with both team infos and roomInfo present. The side with the larger
   * time wins, and the button shows when that side's roomId equals roomInfo.getSessionStart() and
   * its time is not negative. For example, left 30 and right 20 with a matching left roomId shows
   * it. On a tie, either matching side shows it. This method never hides the button.
   */
  @Override
  protected void updatePunishmentVisibility() {
    super.updatePunishmentVisibility();
    if (pkState != 1 || leftTeamInfo == null || rightTeamInfo == null
        || roomInfo == null) {
      return;
    }
    if (leftTeamInfo.time > rightTeamInfo.time) {
      if (leftTeamInfo.roomId == roomInfo.getSessionStart() && leftTeamInfo.time >= 0) {
        if (punishmentFinishBtn != null) {
          punishmentBtnVisible = true;
          punishmentFinishBtn.setVisibility(View.VISIBLE);
        }
      }
      return;
    } else if (leftTeamInfo.time < rightTeamInfo.time) {
      if (rightTeamInfo.roomId == roomInfo.getSessionStart() && rightTeamInfo.time >= 0) {
        if (punishmentFinishBtn != null) {
          punishmentBtnVisible = true;
          punishmentFinishBtn.setVisibility(View.VISIBLE);
        }
      }
      return;
    } else {
      if (leftTeamInfo.roomId == roomInfo.getSessionStart() && leftTeamInfo.time >= 0) {
        if (punishmentFinishBtn != null) {
          punishmentBtnVisible = true;
          punishmentFinishBtn.setVisibility(View.VISIBLE);
        }
      } else if (rightTeamInfo.roomId == roomInfo.getSessionStart() && rightTeamInfo.time >= 0) {
        if (punishmentFinishBtn != null) {
          punishmentBtnVisible = true;
          punishmentFinishBtn.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  /**
   * The runnable is set to null after it is stopped, so the next startCheckHostTimer builds a
   * fresh one.
   */
  @Override
  public void resetThreePkState() {
    super.resetThreePkState();
    opponentNickname = null;
    stopCheckHostTimer();
    hostCheckRunnable = null;
  }

  /**
   * Empty override; the base implementation is not called.
   */
  @Override
  protected void clearPkState() {

  }

  /**
   * Ignored when disabled or when videoMeta is null. It requests a sync and clears three-PK
   * matching first. Only when videoMeta.width is 1 or 2 does it run the base handler and then
   * branch on pkState as that call leaves it.
   */
  @Override
  public void onWipeEnd(VideoMeta videoMeta) {
    if (threePkDisabled) return;
    if (videoMeta != null) {
      sendPkSyncMsg();
      threePkMatching = false;
      int state = videoMeta.width;
      if (state == 1 || state == 2) {
        happyPkMatching = false;
        super.onWipeEnd(videoMeta);
        if (videoMeta != null) {
          if (pkState == 1) {
            if (videoMeta.firstSegment != null) {
              // Without roomInfo, the channel request (room source 18, two-party) is parked in
              // pendingAction for onRoomChanged. A later park replaces an earlier one.
              if (roomInfo == null) {
                pendingAction = new ExecutableTask() {
                  @Override
                  public void execute() {
                    requestPushChannel(videoMeta.firstSegment.roomId, 18, true);
                  }
                };
              } else {
                requestPushChannel(videoMeta.firstSegment.roomId, 18, true);
              }
            }
          } else if (pkState == 2) {
            // Three-PK: the third segment gives both the host id and the room whose channel is
            // requested with source 21. cancelThreePkMatching runs between these steps.
            if (videoMeta.thirdSegment != null) {
              hostId = videoMeta.thirdSegment.roomId;
            }
            cancelThreePkMatching();
            if (videoMeta.thirdSegment != null) {
              if (roomInfo == null) {
                pendingAction = new ExecutableTask() {
                  @Override
                  public void execute() {
                    requestPushChannel(videoMeta.thirdSegment.roomId, 21, true);
                  }
                };
              } else {
                requestPushChannel(videoMeta.thirdSegment.roomId, 21, true);
              }
            }
          }
        }
      }
    }
  }

  /**
   * After the base handler, the listener is told the PK finished.
   */
  @Override
  public void onWipeSuccess(WipeCrySuccessInfo wipeCrySuccessInfo) {
    super.onWipeSuccess(wipeCrySuccessInfo);
    NullSafe.ifPresent(pkController, listener -> listener.onPkFinish());
  }

  // remaining early-end uses reported by the server
  private int earlyEndLeft = 3;

  private TextView punishmentFinishBtn;

  /**
   * The stored opponent nickname fills the cancel tip; when onMicOn has cleared it, the tip gets
   * an empty string.
   */
  @Override
  public void onThreePkMicOff(long inviteId, long hostId) {
    Logger.logDebug(TAG, "onThreePKCancelAcceptedInvite inviteId = " + inviteId + "  userId = " + hostId);
    runOnMainThread(new Runnable() {
      @Override
      public void run() {
        showThreePkMatchingState(MatchingState.waiting_opponent,
            AppUtil.getFormattedString(R.string.kk_three_pk_opponent_cancel_tip,
                TextUtils.isEmpty(opponentNickname) ? "" : opponentNickname));
      }
    });
  }

  /**
   * Moves to pkState 2. An opponentId of 0 or less means no opponent yet; a positive id stores the
   * nickname for later tips and switches to waiting for the start.
   */
  @Override
  public void onMicChanged(long opponentId, String opponentNickName, String portrait) {
    Logger.logDebug(TAG, "onThreePKOpponetInfo   userId = " + opponentId + "  nickname = "
        + opponentNickName + "  portrait = " + portrait);
    pkState = 2;
    if (opponentId <= 0) {
      runOnMainThread(new Runnable() {
        @Override
        public void run() {
          showThreePkMatchingState(MatchingState.waiting_opponent,
              AppUtil.getResStringApp(R.string.kk_meshow_three_pk_waiting_opponent_tip));
        }
      });
    } else {
      this.opponentNickname = opponentNickName;
      runOnMainThread(new Runnable() {
        @Override
        public void run() {
          showThreePkMatchingState(MatchingState.waiting_pk_start,
              AppUtil.getResStringApp(R.string.kk_three_pk_waiting_start_tip));
        }
      });
    }
  }

  /**
   * The inviter becomes hostId before the dialog opens, so later host checks and online reports
   * refer to them.
   */
  @Override
  public void onMicInvite(long inviteId, long userId, String nickname, String portrait) {
    Logger.logDebug(TAG, "onThreePKInvite inviteId = " + inviteId + "  userId = " + userId + "  nickname = " + nickname + "  portrait = " + portrait);
    hostId = userId;
    runOnMainThread(new Runnable() {
      @Override
      public void run() {
        showIncomingInvite(inviteId, nickname, portrait, true);
      }
    });
  }

  /**
   * When userId is the local user, the tip is shown, pkState drops to 0 and matching is cleared.
   * For any other user, the nickname is cleared and the state goes back to waiting, with no toast
   * because the message is null.
   */
  @Override
  public void onMicOn(long inviteId, long userId) {
    Logger.logDebug(TAG,
        "onThreePKInviteCancel inviteId = " + inviteId + "  userId = " + userId);
    if (userId == LocalSettings.getInstance().getUserId()) {
      showThreePKInviteCancelTip(pkState);
      pkState = 0;
      cancelThreePkMatching();
    } else {
      opponentNickname = null;
      runOnMainThread(new Runnable() {
        @Override
        public void run() {
          showThreePkMatchingState(MatchingState.waiting_opponent,
              null);
        }
      });
    }
  }

  /**
   * Only logs; no state changes here.
   */
  @Override
  public void onMicTimeout(long inviteId) {
    Logger.logDebug(TAG,
        "onThreePKAcceptInvite inviteId = " + inviteId);
  }

  /**
   * roomSource here carries the state value, and only 1 or 2 are sent. The hostId argument must
   * equal the stored field, so a report for an id that onMicInvite has since replaced is dropped.
   * The message carries pkInfo.beginTime.
   */
  public void sendThreePkHostOnlineState(long hostId, int roomSource) {
    Logger.logDebug(TAG,
        "sendThreePKHostOnlineState mAction = " + roomController
            + " isThreePKMode() = " + isThreePKMode() + " state = "
            + roomSource + " pkInfo = " + pkInfo + " mHostId = " + this.hostId
            + " userId = " + hostId);
    if (!isThreePKMode() || pkInfo == null || hostId <= 0 || hostId != this.hostId) {
      return;
    }
    if (roomSource != 1 && roomSource != 2) {
      return;
    }
    if (roomController != null) {
      roomController.onMessage(
          MessageFactory.threePkHostOnlineMsg(pkInfo.beginTime, roomSource));
    }
  }

  public boolean isInviting() {
    return inviting;
  }

  public boolean isHappyPkMatching() {
    return happyPkMatching;
  }

  public boolean isThreePkMatching() {
    return threePkMatching;
  }

  /**
   * This method and sendThreePKRefuseInviteMsg both send pendingInviteId, the incoming invite, not
   * inviteId.
   */
  private void sendThreePKAcceptInviteMsg() {
    Logger.logDebug(TAG, "sendThreePKAcceptInviteMsg mAction = " + roomController + " mInviteId = " + inviteId);
    if (roomController != null) {
      roomController.onMessage(MessageFactory.threePkAcceptInviteMsg(pendingInviteId));
    }
  }

  private void sendThreePKRefuseInviteMsg() {
    Logger.logDebug(TAG,
        "sendThreePKRefuseInviteMsg mAction = " + roomController + " mInviteId = "
            + inviteId);
    if (roomController != null) {
      roomController.onMessage(MessageFactory.threePkRefuseInviteMsg(pendingInviteId));
    }
  }

  public RoomRank getOpponentInfo() {
    return selectedOpponent;
  }

  /**
   * waiting_opponent is used when no opponent id is known or the opponent left; waiting_pk_start
   * is used once onMicChanged gets a positive opponent id.
   */
  public enum MatchingState {
    /**
     * 等待PK对象
     **/
    waiting_opponent,
    /**
     * 等待PK开始
     **/
    waiting_pk_start;
  }

  /**
   * onInviteState gets (true, true) from onPkEnd and (false, false) when the outgoing timer runs
   * out. It gets (false, true) from cancelInvite, onPkCancelInvite, onPkScore and onWipeTimeout.
   * onPkFinish follows onWipeSuccess.
   */
  public interface PkListener {
    //第一个参数，是否显示邀请
    void onInviteState(boolean visible, boolean fromIndex);

    void onMatchingState(boolean matching, MatchingState matchingState);

    void onMatchingVisibility(boolean visible);

    void onInviteVisibility(boolean visible);

    void onPkFinish();
  }

}
