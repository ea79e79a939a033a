/*
 * Builds and runs a popup name card for one member of a live room. The constructors copy the given
 * UserInfo into a RoomRank model and start a profile request, and the card views are inflated
 * once, lazily, in getView. refreshViews fills the card and starts the medal and follow-count
 * requests, whose callbacks write into views found during inflation. Taps on buttons, menus and
 * dialogs become integer option codes or FeedItem objects for the MenuActionListener; the popup
 * never carries out those actions itself. getView reads anchorInfo, so the long constructor must
 * supply a room, and setPopupManager must be called before the badge area is tapped.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.CountResponse;
import com.galmeto.kkcommon.okhttp.bean.UserMedalInfo;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.sns.httpnew.reqtask.UserReportReq;
import com.galmeto.kkcommon.struct.City;
import com.galmeto.kkcommon.struct.FeedItem;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RoomRank;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.BottomMenuDialog;
import com.galmeto.kkcommon.widget.CommonAvatarView;
import com.galmeto.kkcommon.widget.ShimmerLayout;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.adapter2.FollowStatusAdapter;
import com.galmeto.meshow.room.http.request.UserInfoRequest;
import com.galmeto.meshow.room.z.TotalBadgesDialog;
import com.galmeto.meshow.room.z.WearMedalAdapter;
import com.galmeto.meshow.room.widget.NameCardGroupMarkView;

import java.util.Collections;
import java.util.HashMap;

/**
 * Supplies its view and window settings to a host through the PopupContent overrides below, and
 * reports every user choice through actionListener. Dialogs and menus are created on first use and
 * then kept in fields, except the admin menu and the report-category menu, which are built anew on
 * each call.
 */
public class RoomMemMenuPopup implements PopupContent, UserMenuPopup {
    protected static final String TAG = "RoomMemMenuPop";
    protected MenuActionListener actionListener;
    private ImageView rankFlagView;
    private LinearLayoutManager badgeLayoutManager;
    private WearMedalAdapter badgeAdapter;
    private RecyclerView badgeRecycler;
    private TextView badgeCountText;
    private View badgeView;
    private TotalBadgesDialog privateChatDialog;
    private MaterialDialog muteDialog;
    private MaterialDialog kickDialog;
    private TextView sayHiText;
    private SayHiPop sayHiAction;
    private PopupLayer sayHiPopup;
    /**
     * Both values are static, so they are shared by every instance; the getters turn the initial
     * -1 into 0 on first read.
     */
    protected static int sPopupStyle = -1;
    protected static int sPopupGravity = -1;
    protected View rootView;
    /**
     * Built only when the constructor receives a non-null UserInfo; it stays null otherwise. Most
     * click handlers read it without a null check.
     */
    protected RoomRank userModel;
    /**
     * Set only in the constructor, for a RoomMember whose identity is 2 or whose luckIndex is 1;
     * showAdminMenu uses it to pick the menu label and option code 15 or 14.
     */
    private boolean isAdmin = false;
    protected long userId;
    protected String userName;
    protected boolean isStealth;
    /**
     * True when userId equals the local user id, or when the card is stealth and userId equals the
     * mystery id; it hides self-only controls and skips the follow-count request.
     */
    private boolean isSelf;
    protected Context context;
    private TextView cityText;
    private TextView masterBeanText;
    private TextView masterGemText;

    private BottomMenuDialog reportMenu;

    protected TextView nameText;
    private ImageView sexIcon;
    private TextView luckIdText;
    protected ImageView actorLevelIcon;
    private ImageView richIcon;
    private TextView fansCountText;
    private ImageView officialIcon;
    private RelativeLayout rootBgLayout;
    private CommonAvatarView avatarView;
    private ImageView cardBgView;
    private View moreIcon;
    private LinearLayout levelLayout;

    protected UserSelectListener userSelectListener;
    private FollowStatusAdapter followAdapter;
    private RecyclerView followRecycler;

    /**
     * Read by openPrivateChat for its anchor view, so it must be set before the badge area or a
     * badge item is tapped.
     */
    private PopupLayer popupManager;
    private NameCardGroupMarkView groupMarkView;
    private ShimmerLayout shimmerLayout;

    public interface UserSelectListener {
        void onUserSelected(long userId);
    }

    public void setUserSelectListener(UserSelectListener l) {
        userSelectListener = l;
    }

    /**
     * The category is stored in the item's level field before submitting. On success that same
     * level is read back for the click report, and then a toast is shown; a failed result shows
     * nothing. Every category button in showReportDialog shares one item, so each call overwrites
     * the level set by the previous one.
     */
    private void reportUser(final int type, final FeedItem item) {
        item.setLevel(type);
        RequestDispatcher.getInstance().submit(new UserReportReq(new Callback2<ApiResult>() {

            @Override
            public void onResult2(ApiResult result) throws Exception {
                if (result.isSuccess()) {
                    AppUtil.reportLoginClick(context, item.getLevel());
                    AppUtil.showToastResId(R.string.kk_user_report_success);
                }
            }
        }, item));
    }

    /**
     * Replaces the card background's layout params with new MATCH_PARENT by height params, so
     * rules or margins from the XML are not carried over. The call does nothing until getView has
     * found cardBgView.
     */
    private void resizeCardBg(int height) {
        NullSafe.ifPresent(cardBgView, (view) -> {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    height);
            cardBgView.setLayoutParams(params);
        });
    }

    /**
     * Chosen by the caller. When set, the more icon leads to the admin menu or the card action,
     * and avatar taps are ignored.
     */
    private boolean isOwnerMenu;
    private View anchorView;

    /**
     * Builds a fresh bottom menu each time with up to four items in a fixed order: the admin
     * toggle, mute, kick and blacklist. The admin toggle is left out for stealth users. Each item
     * dismisses the menu after it dispatches.
     */
    private void showAdminMenu() {
        if (context == null) {
            return;
        }
        // The label follows isAdmin, so an existing admin is offered the unset entry and anyone
        // else the set entry.
        final int resId = isAdmin ? R.string.kk_room_mem_list_unset_admin : R.string.kk_room_mem_list_set_admin;
        final BottomMenuDialog menu = new BottomMenuDialog(context);
        menu.setItemBackground(com.galmeto.kkcommon.R.drawable.kk_game_with_circle_ffffff);
        if (!isStealth) {
            menu.addItem(resId, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        // Sends option code 15 when the user is already an admin and 14 otherwise,
                        // matching the label chosen above.
                        if (isAdmin)
                            actionListener.onMenuOption(15, userId, userName, isStealth, userModel.getOccupation(), userModel.isMale());
                        else
                            actionListener.onMenuOption(14, userId, userName, isStealth, userModel.getOccupation(), userModel.isMale());
                    }
                    menu.dismissMenu();
                }
            });
        }

        // Only opens the duration dialog; the option codes are sent from showMuteDialog after a
        // duration is picked.
        menu.addItem(R.string.kk_room_mem_list_mute_user, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMuteDialog();
                menu.dismissMenu();
            }
        });

        // Only opens the duration dialog; the kick codes are sent from showKickDialog.
        menu.addItem(R.string.kk_room_mem_list_boot_user, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKickDialog();
                menu.dismissMenu();
            }
        });

        // Sends option code 18 directly, without a confirmation dialog.
        menu.addItem(R.string.kk_room_mem_list_add_black_list, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onMenuOption(18, userId, userName, isStealth, userModel.getOccupation(), userModel.isMale());
                }
                menu.dismissMenu();
            }
        });

        menu.showMenu();
    }

    /**
     * Starts at 1 from the base constructor and is replaced by the room's mode when a room is
     * given; getView hides the level row and the public-chat button when it is 12.
     */
    private int roomType;
    /**
     * Taken from the showMenu constructor argument; when isOwnerMenu is false, it makes the more
     * icon open the report menu for any member other than the room's anchor.
     */
    private boolean allowAdminActions;
    /**
     * Colour for the ID number in the 1, 3 and 4 cases before a fans-based colour is applied;
     * defaultColor is used for other diamond values and for the plain ID line.
     */
    private int highlightColor = Color.parseColor("#ffaf12");
    private int defaultColor = Color.parseColor("#898888");

    /**
     * Picks one of three renderings for the ID line. A stealth member seen by someone else gets
     * the stealth icon and a blank text. Otherwise, a positive guard level is shown as the number,
     * styled by the diamonds value. For example, diamonds 3, points 1 and fans 2 give the purple
     * colour and drawable, diamonds 42 gives red text with no drawable, and diamonds 7 gives the
     * default grey. With no guard level, the formatted ID string with userId is shown.
     */
    private void refreshIdText() {
        int id = userModel.getGuardLevel();
        if (isSelf || !isStealth) {
            if (id > 0) {
                Drawable luckyDrawable = null;
                int textColor = highlightColor;
                switch (userModel.getDiamonds()) {
                    case 1:
                    case 3:
                    case 4:
                        // The fans value picks the colour and drawable only when points is 1; if
                        // fans is outside 1 to 4, the orange pair set just above stays.
                        if (userModel.getPoints() == 1) {
                            textColor = context.getResources().getColor(R.color.kk_ff9600);
                            luckyDrawable = context.getResources().getDrawable(R.drawable.kk_lucky_id_orange);
                            if (userModel.fans == 4) {
                                textColor = context.getResources().getColor(R.color.kk_ff9600);
                                luckyDrawable = context.getResources().getDrawable(R.drawable.kk_lucky_id_orange);
                            } else if (userModel.fans == 3) {
                                textColor = context.getResources().getColor(R.color.kk_ff2424);
                                luckyDrawable = context.getResources().getDrawable(R.drawable.kk_lucky_id_red);
                            } else if (userModel.fans == 2) {
                                textColor = context.getResources().getColor(R.color.kk_9d12ff);
                                luckyDrawable = context.getResources().getDrawable(R.drawable.kk_lucky_id_purple);
                            } else if (userModel.fans == 1) {
                                textColor = context.getResources().getColor(R.color.kk_343434);
                                luckyDrawable = context.getResources().getDrawable(R.drawable.kk_lucky_id_black);
                            }
                            // setCompoundDrawables draws nothing unless the drawable has bounds,
                            // so the bounds are set from its minimum size.
                            luckyDrawable.setBounds(0, 0, luckyDrawable.getMinimumWidth(),
                                    luckyDrawable.getMinimumHeight());
                        } else {
                            // The text view is hidden here, but the code still falls through to
                            // set the text and colour below; the view stays GONE.
                            luckIdText.setVisibility(View.GONE);
                        }
                        break;

                    case 40:
                    case 41:
                    case 42:
                    case 43:
                    case 44:
                    case 45:
                        textColor = Color.RED;
                        break;
                    default:
                        textColor = defaultColor;
                        break;
                }
                // luckyDrawable is still null outside the 1/3/4 case, which clears any left
                // drawable from an earlier call.
                luckIdText.setCompoundDrawables(luckyDrawable, null, null, null);
                luckIdText.setTextColor(textColor);
                luckIdText.setText(String.valueOf(id));
            } else {
                luckIdText.setCompoundDrawables(null, null, null, null);
                luckIdText.setText(context.getString(R.string.kk_ID_X, String.valueOf(userId)));
                luckIdText.setTextColor(defaultColor);
            }
        } else {
            // Stealth member seen by someone else: the same rendering that getView applies for
            // this case.
            Drawable anonymousDrawable = context.getResources().getDrawable(R.drawable.kk_room_stealth_v_icon);
            anonymousDrawable.setBounds(0, 0, anonymousDrawable.getMinimumWidth(),
                    anonymousDrawable.getMinimumHeight());
            luckIdText.setCompoundDrawables(anonymousDrawable, null, null, null);
            // A single space replaces the number, so the ID line shows only the stealth icon.
            luckIdText.setText(" ");
            luckIdText.setTextColor(context.getResources().getColor(R.color.kk_E562B2));
        }
    }

    /**
     * The menu is built and filled only on first use, so its two items, mute and report, are added
     * once and the same instance is shown on later taps.
     */
    private void showReportMenu() {
        if (context == null) {
            return;
        }
        if (reportMenu == null) {
            reportMenu = new BottomMenuDialog(context);
            reportMenu.setItemBackground(com.galmeto.kkcommon.R.drawable.kk_game_with_circle_ffffff);
            reportMenu.addItem(R.string.kk_room_mem_list_mute_user, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMuteDialog();
                    reportMenu.dismissMenu();
                }
            });
            reportMenu.addItem(R.string.kk_user_report_title, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReportDialog();
                    reportMenu.dismissMenu();
                }
            });
        }
        reportMenu.showMenu();
    }

    /**
     * Shows a TotalBadgesDialog for userId. The dialog is created once, anchored at the popup
     * manager's anchor view, and reused on later taps.
     */
    private void openPrivateChat() {
        if (null == privateChatDialog) {
            privateChatDialog = new TotalBadgesDialog(context, popupManager.getAnchorView());
        }
        privateChatDialog.showForUser(userId);
    }

    /**
     * Builds a FeedItem from the room and the model. The type is 1 when the model's session-start
     * value equals the room's and 2 otherwise. The room id always comes from the room. The user id
     * is set only when positive, and the nickname only when the province text is non-empty.
     * Nothing is shown without both a room and a model.
     */
    private void showReportDialog() {

        if (anchorInfo != null && userModel != null) {
            // One item is captured by all four category listeners, and reportUser writes the
            // chosen category into it.
            final FeedItem item = new FeedItem();
            if (anchorInfo.getSessionStart() == userModel.getSessionStart()) {
                item.setType(1);
            } else {
                item.setType(2);
            }
            item.setRoomId(anchorInfo.getSessionStart());
            if (userModel.getSessionStart() > 0) {
                item.setUserId(userModel.getSessionStart());
            }
            if (!TextUtils.isEmpty(userModel.getProvince())) {
                item.setNickname(userModel.getProvince());
            }

            // The categories map to report types 1 to 4 in the order the items are added, followed
            // by a cancel item.
            final BottomMenuDialog menu = new BottomMenuDialog(context);
            menu.addItem(R.string.kk_user_report_red, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    reportUser(1, item);
                    menu.dismissMenu();
                }
            });
            menu.addItem(R.string.kk_user_report_yellow, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    reportUser(2, item);
                    menu.dismissMenu();
                }
            });
            menu.addItem(R.string.kk_user_report_green, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    reportUser(3, item);
                    menu.dismissMenu();
                }
            });
            menu.addItem(R.string.kk_user_report_other, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    reportUser(4, item);
                    menu.dismissMenu();
                }
            });
            menu.addCancelItem();
            menu.showMenu();
        }
    }

    /**
     * Builds the same FeedItem as showReportDialog, then sends it to onSelfCardClick when the
     * model matches the room's value (type 1), otherwise to onUserCardClick. Nothing is sent
     * without a room, a model or a listener.
     */
    private void sendCardAction() {
        if (anchorInfo != null && userModel != null) {
            final FeedItem item = new FeedItem();
            if (anchorInfo.getSessionStart() == userModel.getSessionStart()) {
                item.setType(1);
            } else {
                item.setType(2);
            }
            item.setRoomId(anchorInfo.getSessionStart());
            if (userModel.getSessionStart() > 0) {
                item.setUserId(userModel.getSessionStart());
            }
            if (!TextUtils.isEmpty(userModel.getProvince())) {
                item.setNickname(userModel.getProvince());
            }

            if (actionListener != null) {
                if (anchorInfo.getSessionStart() == userModel.getSessionStart()) {
                    actionListener.onSelfCardClick(item);
                } else {
                    actionListener.onUserCardClick(item);
                }
            }

        }

    }

    /**
     * Built once and kept. The callback reads userId, userName and userModel when an item is
     * picked, so it always uses the current field values. Items 0, 1 and 2 send option codes 2, 3
     * and 17. The click event is reported after every pick.
     */
    private void showKickDialog() {
        if (kickDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.title(context.getString(R.string.kk_room_mem_list_boot_user));
            builder.items(new String[]{context.getString(R.string.kk_room_mem_list_kick_one_minute),
                    context.getString(R.string.kk_room_mem_list_kick_out),
                    context.getString(R.string.kk_room_mem_list_kick_out_day)});
            builder.itemsCallback((materialDialog, view, i, charSequence) -> {
                switch (i) {
                    case 0:
                        if (actionListener != null) {
                            actionListener.onMenuOption(2,
                                    userId, userName, isStealth, userModel.getOccupation(), userModel.isMale());
                        }
                        break;
                    case 1:
                        if (actionListener != null) {
                            actionListener.onMenuOption(3, userId, userName,
                                    isStealth, userModel.getOccupation(), userModel.isMale());
                        }
                        break;
                    case 2:
                        if (actionListener != null) {
                            actionListener.onMenuOption(17,
                                    userId, userName, isStealth, userModel.getOccupation(), userModel.isMale());
                        }
                        break;
                    default:
                        break;
                }
                EventReporter.reportClick(context, "303", "30304");
            });
            kickDialog = builder.build();
        }
        // The isShowing check stops a second tap from showing the dialog again while it is already
        // open.
        if (kickDialog != null && !kickDialog.isShowing()) {
            kickDialog.show();
        }
    }

    /**
     * Built once and kept, like the kick dialog. Items 0, 1 and 2 record the time parameter 5, 60
     * and 180 and send option codes 1, 19 and 23. The shared click event is reported after any
     * pick.
     */
    private void showMuteDialog() {
        if (muteDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.title(context.getString(R.string.kk_room_mem_list_mute_user));
            builder.items(new String[]{context.getString(R.string.kk_room_mem_list_no_speak),
                    context.getString(R.string.kk_room_mem_list_no_speak_one_hour),
                    context.getString(R.string.kk_room_mem_list_no_speak_three_hour)});
            builder.itemsCallback((materialDialog, view, i, charSequence) -> {

                switch (i) {
                    case 0:
                        EventReporter.reportEventWithParam("room_mute", "mute", "time", String.valueOf(5));
                        if (actionListener != null) {
                            actionListener.onMenuOption(1,
                                    userId, userName, isStealth, userModel.getOccupation(), userModel.isMale());
                        }
                        break;
                    case 1:
                        EventReporter.reportEventWithParam("room_mute", "mute", "time", String.valueOf(60));
                        if (actionListener != null) {
                            actionListener.onMenuOption(19,
                                    userId, userName, isStealth, userModel.getOccupation(), userModel.isMale());
                        }
                        break;
                    case 2:
                        EventReporter.reportEventWithParam("room_mute", "mute", "time", String.valueOf(180));
                        if (actionListener != null) {
                            actionListener.onMenuOption(23,
                                    userId, userName, isStealth, userModel.getOccupation(), userModel.isMale());
                        }
                        break;
                    default:
                        break;
                }
                EventReporter.reportClick(context, "303", "30303");
            });
            muteDialog = builder.build();
        }

        if (muteDialog != null && !muteDialog.isShowing()) {
            muteDialog.show();
        }
    }

    /**
     * Delegates the model setup to the base constructor, then stores the view the say-hi popup is
     * anchored to, the room and the menu flags. The profile request starts at once, so its reply
     * can arrive before or after getView.
     */
    public RoomMemMenuPopup(Context context, View anchorView, String userName, long userId, boolean isStealth,
                            UserInfo userInfo, LiveRoomInfo anchorroom, boolean showMenu,
                            boolean isOwnerMenu, boolean showAtTop) {
        this(context, userName, userId, isStealth, userInfo);
        this.anchorView = anchorView;
        this.anchorInfo = anchorroom;
        // With a null room, roomType stays 1 and anchorInfo stays null, but getView and the
        // more-icon handler read anchorInfo without a check.
        if (null != anchorroom) {
            roomType = anchorroom.getRoomMode();
        }
        this.allowAdminActions = showMenu;
        this.isOwnerMenu = isOwnerMenu;
        loadUserInfo(context);
    }

    /**
     * The callback writes into userModel, so the constructor's userInfo must be non-null. The bean
     * and gem texts and the shimmer are only set when getView has already found them. The shimmer
     * shows only when an avatar exists, and it animates only at rich level 3.
     */
    private void loadUserInfo(Context context) {
        RequestDispatcher.getInstance()
                .submit(new UserInfoRequest(context, userId, true, result -> {
                    if (result.isSuccess()) {
                        UserInfo info = result.userInfo;
                        // The two times are kept on the model even when the card is not inflated
                        // yet; they are written into the two count texts only if getView has
                        // already run.
                        userModel.setCreateTime(info.getCreateTime());
                        userModel.setLastLoginTime(info.getLastLoginTime());
                        if (null != masterBeanText && null != masterGemText) {
                            masterBeanText.setText(String.valueOf(AppUtil.formatCountCompact(userModel.getCreateTime())));
                            masterGemText.setText(String.valueOf(AppUtil.formatCountCompact(userModel.getLastLoginTime())));
                        }
                        // Before inflation there is no shimmer view, so the avatar and shimmer
                        // handling is skipped for this reply.
                        if (null == shimmerLayout) {
                            return;
                        }
                        if (TextUtils.isEmpty(result.userInfo.getAvatar())) {
                            shimmerLayout.setVisibility(View.GONE);
                        } else {
                            shimmerLayout.setVisibility(View.VISIBLE);
                            // The reply's avatar is loaded into rankFlagView, the image inside the
                            // shimmer.
                            AvatarImageLoader.loadImage(context, (result.userInfo.getAvatar()), rankFlagView);
                            if (result.userInfo.getRichLevel() == 3) {
                                shimmerLayout.startShimmer();
                            }
                        }
                    }
                }));
    }

    /**
     * Runs only after getView has created the badge views. With a positive medal count, the badge
     * row is shown and the card background becomes 574dp, or 434dp on one's own card. With zero,
     * the row is hidden and other users' cards shrink to 504dp, while one's own card keeps the
     * 490dp set in refreshViews. The count text and the list are updated in both cases, and an
     * error shows the server message as a toast.
     */
    private void loadMedals() {

        if (NullSafe.isNull(badgeAdapter)
                || NullSafe.isNull(badgeView)
                || NullSafe.isNull(badgeCountText)
        ) {
            return;
        }

        KkApiClient.getInstance().getUserMedalInfo(userId, new ResponseCallback<UserMedalInfo>() {
            @Override
            public void onError(long code, String msg) {
                AppUtil.showToastMessage(msg);
            }

            @Override
            public void onSuccess(UserMedalInfo medalInfo) {
                if (medalInfo.count > 0) {
                    badgeView.setVisibility(View.VISIBLE);
                    if (!isSelf)
                        resizeCardBg(AppUtil.dpToPx(574));
                    else
                        resizeCardBg(AppUtil.dpToPx(434));
                } else {
                    if (!isSelf)
                        resizeCardBg(AppUtil.dpToPx(504));
                    badgeView.setVisibility(View.GONE);
                }
                badgeCountText.setText(ResourceUtil.getString(R.string.kk_room_mem_pop_badge_count, String.valueOf(medalInfo.count)));
                badgeAdapter.setNewData(medalInfo.wearMedalList);
            }
        });
    }

    /**
     * Skipped on one's own card, before inflation, or without a model. It asks for the count for
     * the pair of the logged-in user and the model's session-start value, and shows the result as
     * a one-item list. Errors are ignored, which leaves the ProgressBar empty view in place.
     */
    private void loadFollowCount() {
        if (null == followAdapter || null == userModel || isSelf) {
            return;
        }
        KkApiClient.getInstance().getUnreadCount(CommonSetting.getInstance().getLoginUserId(), userModel.getSessionStart(), new ResponseCallback<CountResponse>() {
            @Override
            public void onSuccess(CountResponse countInfo) {
                followAdapter.setNewData(Collections.singletonList(countInfo.count));
            }

            @Override
            public void onError(long code, String msg) {

            }
        });
    }

    /**
     * No-op hook; nothing in this class depends on visibility changes.
     */
    public void onVisibilityChanged(boolean visible) {
    }

    /**
     * Gravity and style below both turn the shared -1 into 0 on first call, so every instance
     * reports 0 unless a subclass changes the static value.
     */
    @Override
    public int getPopupGravity() {
        if (sPopupGravity == -1) {
            sPopupGravity = 0;
        }
        return sPopupGravity;
    }

    /**
     * Full device width; the height comes from the environment's fallback height, not from the
     * layout.
     */
    @Override
    public int getWidth() {
        return AppEnvironment.deviceWidth;
    }

    @Override
    public int getHeight() {
        return AppEnvironment.fallbackHeight;
    }

    @Override
    public Drawable getBackground() {
        // A transparent window background, so the inflated layout's own backgrounds set the card's
        // look.
        return context.getResources().getDrawable(R.color.transparent);
    }

    @Override
    public int getPopupStyle() {
        if (sPopupStyle == -1) {
            sPopupStyle = 0;
        }
        return sPopupStyle;
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupShareAnimation;
    }

    public void onRefresh(boolean refreshing) {
    }

    /**
     * Returns true, so touches outside the popup are passed to the host.
     */
    @Override
    public boolean isOutsideTouchable() {
        return true;
    }


    /**
     * View 初始化
     */
    @Override
    @SuppressLint("InflateParams")
    public View getView() {
        // The page-show event is reported on every call, including calls that return the cached
        // view.
        EventReporter.reportPageShow("303", "99");
        // The view is inflated once, so the setup below runs only on the first call.
        if (rootView != null) {
            return rootView;
        }
        // On one's own stealth card, the id and name switch to the local account's values and the
        // model is updated too, so later requests and callbacks use the real account. loadUserInfo
        // has already been sent with the original id.
        if (isStealth && isSelf) {
            this.userId = LocalSettings.getInstance().getUserId();
            this.userName = LocalSettings.getInstance().getNickName();
            if (null != userModel) {
                userModel.setSessionStart(userId);
            }
        }

        Logger.d(TAG, "getView init");
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_mem_pop_new, null);

        // The say-hi popup is anchored at the view passed to the long constructor.
        sayHiPopup = new PopupLayer(anchorView);

        rootView.setFocusable(true);
        Logger.d(TAG, "inflate ok");
        moreIcon = rootView.findViewById(R.id.more_icon);
        moreIcon.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        // Tapping the blank root area sends close code 8, but only when a model exists; the close
        // icon below sends 8 even without one.
        rootView.findViewById(R.id.room_mem_pop_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击空白区域时通知关闭
                if (actionListener != null && userModel != null) {
                    actionListener.onMenuOption(8, userId, userName, isStealth, userModel.getOccupation(), userModel.isMale());
                }
            }
        });
        fansCountText = rootView.findViewById(R.id.kk_room_mem_pop_fans_count);
        // Routes the more icon. For an owner menu, the admin menu opens only when the logged-in
        // user is the room's anchor, and otherwise the card action runs. With admin actions
        // allowed, the report menu opens for anyone except the anchor, whose tap sends the card
        // action. Every other case sends the card action.
        moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (isOwnerMenu) {
                    if (anchorInfo.getSessionStart() == LocalSettings
                            .getInstance().getUserId()) {
                        showAdminMenu();
                    } else {
                        sendCardAction();
                    }
                } else if (allowAdminActions) {
                    if (anchorInfo.getSessionStart() == userModel.getSessionStart()) {
                        sendCardAction();
                    } else {
                        showReportMenu();
                    }
                } else {
                    sendCardAction();
                }
                EventReporter.reportClick(context, "303", "30314");
            }
        });

        // The action buttons are hidden on one's own card.
        rootView.findViewById(R.id.mem_action_layout).setVisibility(isSelf ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.close_icon).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (actionListener != null) {
                    // Unlike the other handlers, this one substitutes null and false when there is
                    // no model.
                    actionListener.onMenuOption(8, userId, userName, isStealth, (userModel != null ? userModel.getOccupation() : null), (userModel != null ? userModel.isMale() : false));
                }
            }
        });
        nameText = rootView.findViewById(R.id.name);
        // The name is shortened with a limit of 10; refreshViews later replaces it with the local
        // nickname on one's own card.
        nameText.setText(AppUtil.truncateText(userName, 10));
        sexIcon = rootView.findViewById(R.id.sex_icon);
        cityText = rootView.findViewById(R.id.city);
        luckIdText = rootView.findViewById(R.id.luck_id);
        rootBgLayout = (RelativeLayout) rootView.findViewById(R.id.root_bg);
        sayHiText = rootView.findViewById(R.id.tv_say_hi);
        levelLayout = rootView.findViewById(R.id.level_layout);
        actorLevelIcon = rootView.findViewById(R.id.actor_level_img);
        richIcon = rootView.findViewById(R.id.rich_img);
        officialIcon = rootView.findViewById(R.id.kk_room_mem_pop_official);

        avatarView = rootView.findViewById(R.id.anchorinfo_head);
        cardBgView = rootView.findViewById(R.id.kk_rlv_card_bg);

        // Each tap creates a new SayHiPop for userId and shows it at the bottom of the say-hi
        // popup layer, then reports the target id.
        sayHiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sayHiAction = new SayHiPop(context, sayHiPopup, userId);
                sayHiPopup.setContent(sayHiAction);
                sayHiPopup.showAtGravity(Gravity.BOTTOM);
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("toUserId", userId);
                EventReporter.reportEventWithParams("300", "sayHi_list_click", hashMap);
            }
        });

        avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Avatar taps are handled only when the avatar is visible (not another user's
                // stealth card) and not in owner mode; on one's own card the stealth flag is
                // always sent as false.
                if (!isStealth || isSelf) {
                    if (actionListener != null && !isOwnerMenu) {
                        EventReporter.reportClickWithUser(context, "303", "30302", userId);
                        actionListener.onMenuOption(-1, userId, userName,
                                isSelf ? false : isStealth, userModel.getOccupation(), userModel.isMale());
                    }
                }

            }
        });
        groupMarkView = rootView.findViewById(R.id.group_mark_v);

        TextView giftBtn = (TextView) rootView.findViewById(R.id.gift_view);
        giftBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                EventReporter.reportClick(context, "303", "30306");
                if (actionListener != null) {
                    actionListener.onMenuOption(5, userId, userName, isStealth, userModel.getOccupation(), userModel.isMale());
                }
            }
        });
        TextView privateChatBtn = (TextView) rootView.findViewById(R.id.private_chat_view);
        privateChatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportClick(context, "303", "30311");
                if (actionListener != null) {
                    actionListener.onMenuOption(6, userId, userName, isStealth, userModel.getOccupation(), userModel.isMale());
                }
            }
        });
        TextView publicChatBtn = (TextView) rootView.findViewById(R.id.public_chat_view);
        publicChatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.reportClick(context, "303", "30312");
                if (actionListener != null) {
                    actionListener.onMenuOption(7, userId, userName, isStealth, userModel.getOccupation(), userModel.isMale());
                }
            }
        });
        // Room mode 12 drops the level row and public chat.
        if (roomType == 12) {
            levelLayout.setVisibility(View.GONE);
            publicChatBtn.setVisibility(View.GONE);
        }

        // 隐身状态
        if (!isSelf && isStealth) {
            // Another user's stealth card: the avatar is replaced by the stealth image, the ID
            // line by the stealth icon, and private chat and the level row are hidden.
            avatarView.setAvatarRes(null != userModel ? userModel.getState() : 0, R.drawable.kk_room_stealth_icon);

            avatarView.setAvatarBg(userModel.getState(), userModel.getGender(), userModel.getIntro());
            Drawable anonymousDrawable = context.getResources().getDrawable(R.drawable.kk_room_stealth_v_icon);
            anonymousDrawable.setBounds(0, 0, anonymousDrawable.getMinimumWidth(),
                    anonymousDrawable.getMinimumHeight());
            luckIdText.setCompoundDrawables(anonymousDrawable, null, null, null);
            luckIdText.setText(" ");
            luckIdText.setTextColor(context.getResources().getColor(R.color.kk_E562B2));

            // 隐身不能私聊
            privateChatBtn.setVisibility(View.GONE);

            levelLayout.setVisibility(View.GONE);

        }
        badgeView = rootView.findViewById(R.id.kk_room_mem_pop_badge_view);
        badgeCountText = rootView.findViewById(R.id.kk_room_mem_pop_badge_count);
        badgeRecycler = rootView.findViewById(R.id.kk_room_mem_pop_badge_rv);
        badgeLayoutManager = new LinearLayoutManager(context);
        badgeLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        badgeRecycler.setLayoutManager(badgeLayoutManager);
        badgeAdapter = new WearMedalAdapter();
        badgeRecycler.setAdapter(badgeAdapter);
        // The badge area and each badge item open the same dialog.
        badgeView.setOnClickListener(view -> openPrivateChat());
        badgeAdapter.setOnItemClickListener((adapter, view, position) -> openPrivateChat());
        followRecycler = rootView.findViewById(R.id.kk_room_mem_pop_follow_rv);
        followRecycler.setLayoutManager(new LinearLayoutManager(context));
        // INVISIBLE rather than GONE, so the list's space is kept on one's own card.
        followRecycler.setVisibility(isSelf ? View.INVISIBLE : View.VISIBLE);

        // Say hi is offered only when the logged-in user is this room's anchor and the card
        // belongs to someone else.
        if (anchorInfo.getSessionStart() == CommonSetting.getInstance().getLoginUserId()) {
            sayHiText.setVisibility(isSelf ? View.GONE : View.VISIBLE);
        } else {
            sayHiText.setVisibility(View.GONE);
        }

        followAdapter = new FollowStatusAdapter();
        // The ProgressBar shows while the adapter is empty, until loadFollowCount supplies its
        // single item.
        followAdapter.setEmptyView(new ProgressBar(context));
        followRecycler.setAdapter(followAdapter);
        // A tap on the follow item passes the model's session-start value to the selection
        // listener; it is ignored on one's own card.
        followAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (null != userSelectListener) {
                if (null != userModel && !isSelf) {
                    userSelectListener.onUserSelected(userModel.getSessionStart());
                }
            }
        });

        masterBeanText = rootView.findViewById(R.id.kk_master_bean_count);

        masterGemText = rootView.findViewById(R.id.kk_master_gem_count);
        shimmerLayout = rootView.findViewById(R.id.shimmerLayout);
        rankFlagView = rootView.findViewById(R.id.img_rank_flag);
        // refreshViews, and with it the medal and follow-count requests, runs only when a model
        // exists.
        NullSafe.ifPresent(userModel, (model) -> refreshViews());

        return rootView;
    }

    // 刷新界面
    protected void refreshViews() {
        // 490dp is the base height; loadMedals may change it once medals arrive.
        resizeCardBg(AppUtil.dpToPx(490));
        RelativeLayout.LayoutParams rootBgLayoutParams = (RelativeLayout.LayoutParams) rootBgLayout.getLayoutParams();
        // Below the first duration option, the card gets a white rounded background with 13dp side
        // margins; otherwise the background is removed and margins become 28dp on each side and
        // 40dp on top.
        if (userModel.getConstellation() < AppEnvironment.durationOptions[0]) {
            rootBgLayout.setBackgroundResource(R.drawable.kk_bg_with_solid_white_corner_8);
            rootBgLayoutParams.setMargins(AppUtil.dpToPx(13), 0, AppUtil.dpToPx(13), 0);
        } else {
            rootBgLayout.setBackgroundResource(0);
            rootBgLayoutParams.setMargins(AppUtil.dpToPx(28), AppUtil.dpToPx(40), AppUtil.dpToPx(28), 0);
        }
        rootBgLayout.setLayoutParams(rootBgLayoutParams);
        // The occupation field holds the avatar path chosen in the constructor: the district when
        // it is non-empty, otherwise the occupation.
        String avatarPath = userModel.getOccupation();
        Logger.d(TAG, "avatarUrl=" + avatarPath);
        if (!isStealth || isSelf) { // 非隐身显示头像

            avatarView.setAvatarUrl(userModel.getState(), avatarPath);
            avatarView.setAvatarBg(userModel.getState(), userModel.getGender(), userModel.getIntro());
        } else { // 隐身的显示
            // "隐"字
            avatarView.setAvatarRes(null != userModel ? userModel.getState() : 0, R.drawable.kk_room_stealth_icon);
            avatarView.setAvatarBg(userModel.getState(), userModel.getGender(), userModel.getIntro());
        }

        // The card background image is chosen from the same constellation value used for the
        // threshold above.
        AvatarImageLoader.loadRankHead(context, userModel.getConstellation(), cardBgView);

        if (isSelf) {
            nameText.setText(LocalSettings.getInstance().getNickName());
        }
        fansCountText.setVisibility(View.VISIBLE);
        fansCountText.setText(ResourceUtil.getString(R.string.kk_v_Fans, String.valueOf(userModel.getType())));
        // 性别处理
        sexIcon.setImageResource(userModel.getState() == 1 ? R.drawable.kk_namecard_man : R.drawable.kk_namecard_woman);
        sexIcon.setVisibility(isStealth ? View.GONE : View.VISIBLE);
        // 藏宝号处理
        refreshIdText();
        // 城市
        int cityPos = userModel.getLevel();
        if (cityPos != 0) {
            cityText.setText(City.getCityDisplayName(cityPos, false));
        } else {
            cityText.setText("");
        }
        // 主播等级
        int actorLevelResId = AppUtil.getResColor(userModel.seq);
        int richLevelResId = AppUtil.getResString(userModel.getConstellation());

        if (userModel.isMale()) {
            actorLevelIcon.setImageResource(actorLevelResId);
            actorLevelIcon.setVisibility(View.VISIBLE);
        } else {
            actorLevelIcon.setVisibility(View.GONE);
        }


        if (richLevelResId != -1) {
            richIcon.setImageResource(richLevelResId);
            richIcon.setVisibility(View.VISIBLE);
        } else {
            richIcon.setVisibility(View.GONE);
        }

        nameText.setTextColor(ResourceUtil.getColor(R.color.kk_474747));
        // Because && binds before ||, the name turns pink on every stealth card and also on any
        // card whose age equals 100004; for example, age 100004 with stealth off gives pink, and
        // age 30 with stealth off keeps grey.
        if (userModel.getAge() == 100004 && !isStealth || isStealth) {
            nameText.setTextColor(ResourceUtil.getColor(R.color.kk_ff0084));
        }

        AppUtil.setOfficialIcon(officialIcon, userModel.getFansCount());
        // The asynchronous loads start only after the views above are set, because their callbacks
        // write into them.
        loadMedals();
        loadFollowCount();

        groupMarkView.setPageName("303");
        groupMarkView.refreshGroupMark(userModel.getSessionStart());
    }

    /**
     * Assigned only by the long constructor; the short constructor leaves it null.
     */
    protected LiveRoomInfo anchorInfo;

    /**
     * Copies the UserInfo fields one by one into a new RoomRank; a null UserInfo leaves userModel
     * null and isAdmin false. isSelf is fixed here from the ids passed in.
     */
    public RoomMemMenuPopup(Context context, String userName, long userId, boolean isStealth, UserInfo userInfo) {
        this.context = context;
        this.userName = userName;
        this.userId = userId;
        this.isStealth = isStealth;

        int userIdSign = userId < -999 ? -1 : (userId == -999) ? 0 : 1;
        this.roomType = 1;
        this.isSelf = LocalSettings.getInstance().getUserId() == userId
                || (isStealth && CommonSetting.getInstance().getMysteryId() == userId);

        if (null != userInfo) {
            userModel = new RoomRank();
            userModel.setState(userInfo.getState());
            // A non-empty district takes priority over the occupation, and the chosen value is
            // what refreshViews and every onMenuOption call use as the head URL.
            if (userInfo.getDistrict() != null && userInfo.getDistrict().length() > 0)
                userModel.setOccupation(userInfo.getDistrict());
            else {
                userModel.setOccupation(userInfo.getOccupation());
            }
            userModel.setSessionStart(userInfo.getSessionStart());
            userModel.setProvince(userInfo.getProvince());
            userModel.seq = userInfo.getActorLevel();
            userModel.setSex(userInfo.getSex());
            userModel.setConstellation(userInfo.getConstellation());
            userModel.setCoins(userInfo.coins);
            userModel.setDiamonds(userInfo.diamonds);
            userModel.setPoints(userInfo.points);
            userModel.setGuardLevel(userInfo.guardLevel);
            userModel.setFans(userInfo.fans);
            userModel.setAge(userInfo.getAge());
            userModel.setMedals(userInfo.getMedals());
            userModel.setPhone(userInfo.getPhone());
            userModel.setType(userInfo.getType());
            userModel.setUserType(userInfo.getUserType());
            userModel.setLevel(userInfo.getLevel());
            userModel.setFansCount(userInfo.getFansCount());
            userModel.setGender(userInfo.getGender());
            userModel.setIntro(userInfo.getIntro());
            userModel.setAvatarUrl(userInfo.getAvatarUrl());
            userModel.linkedUser = userInfo.linkedUser;
            // Only RoomMember instances can mark the user as admin.
            if (userInfo instanceof RoomMember) {
                RoomMember member = (RoomMember)userInfo;
                if (member.identity == 2 || member.luckIndex == 1)
                    isAdmin = true;
            }
        }
    }

    /**
     * Ignores events for other users; for this user, it reloads the follow count on both join and
     * leave.
     */
    public void onRoomUserChanged(boolean isJoin, long userId) {
        if(this.userId != userId){
            return;
        }
        loadFollowCount();
    }

    public void setActionListener(MenuActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void release() {
    }

    public void setPopupManager(PopupLayer popupManager) {
        this.popupManager = popupManager;

    }

    /**
     * Forwards each of the four callbacks to the wrapped listener, so a subclass overrides only
     * what it changes; the delegate must be non-null before any callback fires.
     */
    public abstract static class DelegatingActionListener implements MenuActionListener {
        MenuActionListener delegate;

        public DelegatingActionListener(MenuActionListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onUserCardClick(FeedItem item) {
            delegate.onUserCardClick(item);
        }

        @Override
        public void onMenuOption(int vOption, long userId, String userName, boolean isStealth, String headUrl, boolean isMale) {
            delegate.onMenuOption(vOption, userId, userName, isStealth, headUrl, isMale);
        }

        @Override
        public void onSelfCardClick(FeedItem item) {
            delegate.onSelfCardClick(item);
        }

        @Override
        public void onMenuDismiss() {
            delegate.onMenuDismiss();
        }
    }

    /**
     * Declares nothing itself, so a concrete subclass must implement all four callbacks.
     */
    public static abstract class AbstractActionListener implements MenuActionListener {
    }

    /**
     * Receives every action from the card. onMenuOption gets the integer codes used above (for
     * example 8 for close, 5 for gift, 6 and 7 for chat), and headUrl is always the model's
     * occupation value, or null from the close icon when there is no model.
     */
    public interface MenuActionListener {

        /**
         * @param userInfo 用户卡片信息
         */
        void onUserCardClick(FeedItem userInfo);

        void onMenuOption(int vOption, long userId, String userName, boolean isStealth, String headUrl,
                          boolean isMale);

        /**
         * @param userInfo 用户卡片信息
         */
        void onSelfCardClick(FeedItem userInfo);

        void onMenuDismiss();
    }

}
