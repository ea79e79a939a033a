/*
 * Base popup content for a room's gift panel, where the user picks a tab, a gift and a recipient
 * and then sends. Subclasses build the tabs and load each category's gifts through fillTabs and
 * loadCatalogGifts, and can take over handler messages through handleExtraMessage. The choices
 * live in the shared GiftSelection singleton: comboCount is the selected tab index, plus
 * currentGift, quantity and the recipient in selectedInfo. Refresh requests are posted to
 * PanelHandler and run later on its looper. Category id 256 gets special handling: its gift list
 * is requested through roomCallback when empty.
 */
package com.galmeto.meshow.room.poplayout;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.RoomController;
import com.galmeto.kkcommon.room.chat.text.NameFormatter;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftSelection;
import com.galmeto.kkcommon.room.gift.StockGift;
import com.galmeto.kkcommon.sns.message.MessageBuilder;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.RoomSummary;
import com.galmeto.kkcommon.struct.VideoMeta;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.widget.DialogKit.DialogBuilder;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseGiftPanel implements PopupContent {
    /**
     * Title colour of the selected tab; NORMAL_COLOR is used for every other tab (see selectTab).
     */
    protected static final int HIGHLIGHT_COLOR = Color.parseColor("#ffd630");
    protected static final int NORMAL_COLOR = Color.parseColor("#ffffff");
    /**
     * Static, so one value is shared by every panel instance; setRoomInfo overwrites both fields,
     * and roomId is -1 until it is first called.
     */
    protected static long roomId = -1L;
    protected static int roomType = 1;

    /**
     * Tab item width in pixels, 57 scaled by density; for example a density of 3 gives 171.
     */
    private static final int ITEM_WIDTH = (int) (57 * AppEnvironment.screenDensity);
    /**
     * Distance from the screen's left edge at which a tab item sits centred; for example a 1080
     * wide screen with a 171 item gives (1080 - 171) / 2 = 454.
     */
    private static final int SCROLL_OFFSET = (AppEnvironment.deviceWidth - ITEM_WIDTH) / 2;
    /**
     * Non-null only while the stock dialog is open; showStockInsufficientDialog uses it to refuse
     * a second dialog, and onDismiss sets it back to null.
     */
    private DialogBuilder stockDialog = null;

    protected View.OnClickListener emptyClickListener;
    private View.OnClickListener clickListener;
    protected View.OnClickListener extraClickListener;
    protected PopupLayer popup;
    protected Context context;
    /**
     * Created with the panel, so it binds to the looper of the thread that constructs the panel
     * and holds the panel only weakly.
     */
    protected PanelHandler handler = new PanelHandler(this);
    protected View rootView;
    protected GiftScroller.OnCleanRedIconListener scrollerListener;
    protected StockGiftListener stockListener;
    /**
     * Target of MSG_REFRESH_LOCATION, which writes nameText's screen x and y into it, so a
     * subclass must set it to an array of at least two ints before that message runs.
     */
    protected int[] location;
    protected PanelCallback panelCallback;
    protected UserSelectListener selectListener;
    public GiftSendListener sendGiftListener;
    View headerView;
    HorizontalScrollView scrollView;
    private HorizontalScrollView tabLayout;
    protected TextView nameText;
    private RoomController roomCallback;
    private VideoMeta userInfo;

    /**
     * Subtracted from the popup height only on devices where AppUtil.hasSmartBar is true.
     */
    private int navBarHeight;

    /**
     * Forwards the click, then clears the current selection; with no clickListener set, nothing
     * happens and the selection is kept.
     */
    protected View.OnClickListener confirmListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onClick(v);
                GiftSelection.getInstance().clearCurrent();
            }
        }

    };

    /**
     * With direct send on, the current selection goes straight to the listener without any of the
     * checks below, and quantity is not reset.
     */
    View.OnClickListener sendClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (LocalSettings.getInstance().isDirectSend()) {
                GiftSendListener listener = sendGiftListener;
                if (listener != null) {
                    listener.onGiftSend(GiftSelection.getInstance().currentGift, GiftSelection.getInstance().selectedInfo, GiftSelection.getInstance().quantity);
                }
                return;
            }
            // Subclasses may override isSendBlocked to stop a send; the base version never blocks.
            if (isSendBlocked()) {
                return;
            }
            if (GiftSelection.getInstance().selectedInfo == null) {
                AppUtil.showToastByResId(context, R.string.kk_send_to_who);
                return;
            }
            // A recipient counts only if it has a positive session start or a positive artistId;
            // for example 0 and 0 shows the "send to whom" toast.
            if (GiftSelection.getInstance().selectedInfo.getSessionStart() <= 0 && GiftSelection.getInstance().selectedInfo.artistId <= 0) {
                AppUtil.showToastByResId(context, R.string.kk_send_to_who);
                return;
            }
            Gift currentGift = GiftSelection.getInstance().currentGift;
            GiftManager.getInstance().getCategoryAt(GiftSelection.getInstance().comboCount);
            // This report runs before the null check below, which is why the condition tests
            // currentGift first.
            if (currentGift != null && AppUtil.isSuperHotGift(currentGift.getId())) {
                EventReporter.reportEvent("room_super_hot_send", "room_super_hot_send_click");
            }
            if (currentGift == null) {
                AppUtil.showToastByResId(context, R.string.kk_select_a_gift);
                return;
            }
            if (currentGift instanceof StockGift) {
                // The held count must cover quantity. For example, 3 held with quantity 5 stops
                // here.
                if (((StockGift) currentGift).getGiftCount() < GiftSelection.getInstance().quantity) {
                    AppUtil.showToastByResId(context, R.string.kk_stock_gift_not_enough);
                    return;
                }
                // With no stock category at all, the membership checks are skipped and a stock
                // gift goes on to send.
                GiftCategory stockCategory = GiftManager.getInstance().getStockCategory();
                if (stockCategory != null) {
                    List<Gift> stockGifts = stockCategory.getGifts();
                    if (stockGifts == null) {
                        AppUtil.showToastByResId(context, R.string.kk_stock_gift_not_enough);
                        return;
                    }
                    if (stockGifts.size() <= 0) {
                        AppUtil.showAppToast(R.string.kk_stock_gift_not_enough);
                        return;
                    }
                    // the selected stock gift must still be in the stock category
                    boolean inStock = false;
                    for (Gift gift : stockGifts) {
                        if (gift.getId() == currentGift.getId()) {
                            inStock = true;
                            break;
                        }
                    }
                    if (!inStock) {
                        AppUtil.showAppToast(R.string.kk_stock_gift_not_enough);
                        return;
                    }
                }
            }
            if (sendGiftListener != null && GiftSelection.getInstance().selectedInfo != null) {
                // savePending runs before the listener. quantity returns to 1 only after a send has
                // actually gone out here.
                GiftSelection.getInstance().savePending();
                sendGiftListener.onGiftSend(currentGift, GiftSelection.getInstance().selectedInfo, GiftSelection.getInstance().quantity);
                GiftSelection.getInstance().quantity = 1;
            }
            // Reported only when every check above has passed, even when no send listener is set.
            EventReporter.report(context, "309", "30909");
        }

    };

    /**
     * context is cast to Activity, so passing any other Context throws ClassCastException.
     */
    public BaseGiftPanel(Context context, View anchor) {
        this.context = context;
        if (this.popup == null) {
            this.popup = new PopupLayer(anchor);
        }
        // Kept for getPopupHeight: the value from getStatusBarHeight scaled by screen density.
        navBarHeight = (int) (AppUtil.getStatusBarHeight((Activity) context) * AppEnvironment.screenDensity);
    }

    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setExtraClickListener(View.OnClickListener listener) {
        this.extraClickListener = listener;
    }

    public void setSendGiftListener(GiftSendListener listener) {
        this.sendGiftListener = listener;
    }

    public void setScrollerListener(GiftScroller.OnCleanRedIconListener listener) {
        this.scrollerListener = listener;
    }

    public void setUserInfo(VideoMeta videoMeta) {
        this.userInfo = videoMeta;
    }

    public void setPanelCallback(PanelCallback callback) {
        this.panelCallback = callback;
    }

    /**
     * Writes the static fields, so the change applies to every panel, including ones built
     * earlier.
     */
    public void setRoomInfo(long roomId, int roomType) {
        BaseGiftPanel.roomId = roomId;
        BaseGiftPanel.roomType = roomType;
    }

    /**
     * The marker is ignored here.
     */
    public void setPanelMarker(BaseGiftPanel.PanelMarker marker) {
        // Do nothing
    }

    public void setSelectListener(UserSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setRoomCallback(RoomController roomCallback) {
        this.roomCallback = roomCallback;
    }

    public void setStockListener(StockGiftListener stockListener) {
        this.stockListener = stockListener;
    }

    /**
     * Picks the starting tab and stores its index in comboCount. With more than one category, it
     * looks for category id 0; it keeps that tab if any gift in it has officialtop 0, otherwise it
     * moves to the next tab, or the previous tab when id 0 is last. In every other case it uses 0.
     * The cast needs getCategories to return an ArrayList.
     */
    protected void initSelectedCategory() {
        ArrayList<GiftCategory> list = (ArrayList<GiftCategory>) GiftManager.getInstance().getCategories();
        if (list != null && list.size() > 1) {
            GiftCategory category = GiftManager.getInstance().findCategoryById(0);
            if (category != null && list.indexOf(category) > -1) {
                ArrayList<Gift> gifts = category.getGifts();

                if (gifts != null) {
                    for (int i = 0; i < gifts.size(); i++) {
                        if (gifts.get(i).getOfficialtop() == 0) {
                            GiftSelection.getInstance().comboCount = list.indexOf(category);
                            return;
                        }
                    }
                }

                // Example: three tabs with id 0 at index 2 and no gift at officialtop 0; 3 is not
                // below 3, so the previous tab, index 1, is chosen.
                if (list.indexOf(category) + 1 < list.size() && list.indexOf(category) + 1 >= 0) {
                    GiftSelection.getInstance().comboCount = list.indexOf(category) + 1;
                } else if (list.indexOf(category) - 1 >= 0 && list.indexOf(category) - 1 < list.size()) {
                    GiftSelection.getInstance().comboCount = list.indexOf(category) - 1;
                } else {
                    GiftSelection.getInstance().comboCount = list.indexOf(category);
                }
            } else {
                GiftSelection.getInstance().comboCount = 0;
            }
        } else {
            GiftSelection.getInstance().comboCount = 0;
        }
    }

    protected abstract void fillTabs(FrameLayout frameLayout, LinearLayout linearLayout);

    /**
     * prevIndex is the tab being switched to, while comboCount still holds the old one. The old
     * tab is dimmed and the new one highlighted before comboCount is updated at the end; moving
     * that update earlier would dim the new tab. Each child of linearLayout must be a
     * RelativeLayout with title_tv and title_line, at the same index as its category in
     * GiftManager.
     */
    protected void selectTab(int prevIndex, LinearLayout linearLayout) {
        if (linearLayout == null) {
            return;
        }
        GiftCategory category = GiftManager.getInstance().getCategoryAt(prevIndex);

        if (category != null && category.getCategoryId() == 256) {
            LocalSettings.getInstance().isDirectSend();
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("roomId", roomId);
        params.put("catalogName", category != null ? category.getCategoryName() : null);
        // Every switch is reported with the room id and the catalog name, which is null when no
        // category exists at prevIndex.
        EventReporter.reportWithParams("11", "1105", params);
        // Only the five category ids mapped in getCatalogEventId send this second report.
        if (category != null && getCatalogEventId(category.getCategoryId()) != null) {
            EventReporter.report(context, "309", getCatalogEventId(category.getCategoryId()));
        }
        RelativeLayout relativeLayout = (RelativeLayout) linearLayout.getChildAt(GiftSelection.getInstance().comboCount);
        TextView textView = (TextView) relativeLayout.findViewById(R.id.title_tv);
        textView.setTextColor(NORMAL_COLOR);
        ImageView mImageView = (ImageView) relativeLayout.findViewById(R.id.title_line);
        mImageView.setVisibility(View.GONE);
        RelativeLayout tempLayout = (RelativeLayout) linearLayout.getChildAt(prevIndex);
        TextView textView2 = (TextView) tempLayout.findViewById(R.id.title_tv);
        textView2.setTextColor(HIGHLIGHT_COLOR);
        ImageView mImageView2 = (ImageView) tempLayout.findViewById(R.id.title_line);
        mImageView2.setVisibility(View.VISIBLE);

        rootView.findViewById(R.id.loading_progress).setVisibility(View.GONE);

        // isClick is false, so for category 256 the list is requested only when it is empty.
        updateLoadingState(category, false);
        if (category != null) {
            loadCatalogGifts(category, false, roomId, roomType, true, true);
        }
        GiftSelection.getInstance().comboCount = prevIndex;
    }

    /**
     * Screen height minus 269 scaled by density, minus navBarHeight on smart-bar devices; for
     * example 1920 at density 3 gives 1920 - 807 = 1113.
     */
    @Override
    public int getPopupHeight() {
        int navBar = 0;
        if (AppUtil.hasSmartBar()) {
            navBar = navBarHeight;
        }
        return AppEnvironment.deviceHeight - (int) (269 * AppEnvironment.screenDensity) - navBar;
    }

    @Override
    public Drawable getBackground() {
        return context.getResources().getDrawable(android.R.color.transparent);
    }

    @Override
    public int getPopupWidth() {

        return 0;
    }

    @Override
    public boolean isFocusable() {
        return false;
    }

    /**
     * Puts the recipient's getProvince value into nameText and then closes the panel's popup when
     * it is showing a SendToPop. It returns at once when nameText or the recipient is null. The
     * name is written only for a recipient with a positive session start or artistId and a
     * non-empty value.
     */
    public void refreshSendTarget() {
        if (nameText == null || GiftSelection.getInstance().selectedInfo == null) return;
        String name = null;
        if (GiftSelection.getInstance().selectedInfo != null && (GiftSelection.getInstance().selectedInfo.getSessionStart() > 0 || GiftSelection.getInstance().selectedInfo.artistId > 0)) {
            name = GiftSelection.getInstance().selectedInfo.getProvince();
            int NAME_LENGTH = 10;
            if (!TextUtils.isEmpty(name)) {
                // A value measuring wider than 10 is cut by NameFormatter.ellipsize with limit 4;
                // otherwise it is shown whole.
                if (AppUtil.getStringWidth(name) > NAME_LENGTH) {
                    name = NameFormatter.ellipsize(GiftSelection.getInstance().selectedInfo.getProvince(), 4);
                }
                nameText.setText(name);
            }
        }

        if (popup != null && popup.isShowing()) {
            if (popup.getCurrentContent() instanceof SendToPop) {
                popup.dismiss();
            }
        }
        if (handler == null) return;

    }

    /**
     * Marks the gift as pending, with its category index in selectedId and its page in
     * pendingIndex. When doSelect is true, it also makes the gift current and loads its category
     * without scrolling the tab strip. A null gift changes nothing.
     */
    public void selectGift(Gift gift, boolean doSelect) {
        if (gift == null) return;
        int categoryIndex = GiftManager.getInstance().getCategoryIndex(gift.getId());
        int giftIndex = GiftManager.getInstance().getGiftIndex(gift.getId());
        GiftSelection.getInstance().pendingGift = gift;
        // Gifts are counted eight per page, so gift index 19 gives page 19 / 8 = 2.
        GiftSelection.getInstance().pendingIndex = giftIndex / 8;
        GiftSelection.getInstance().selectedId = categoryIndex;
        if (doSelect) {
            GiftCategory category = GiftManager.getInstance().getCategoryAt(categoryIndex);
            GiftSelection.getInstance().currentGift = gift;
            loadCatalogGifts(category, true, roomId, roomType, false, true);
        }
    }

    public void dismissPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /** The panel's own popups (recipient list, quantity list) close. */
    public void dismissChildPopups() {
        dismissPopup();
    }

    /** With all set the tabs are built again from the gift data; else the current tab reloads. */
    public void refreshGifts(boolean all) {
        if (all) {
            sendInitMessage();
        } else {
            sendRefreshMessage();
        }
    }

    /** The stock tab (category 256) loads its gifts again. */
    public void refreshStockGifts() {
        sendRefreshMessage();
    }

    /** The balance line shows the user's money again. */
    public void refreshBalance() {
        // rootView is null until a subclass builds the view, and in that case nothing is updated.
        TextView balanceText = rootView == null ? null : rootView.findViewById(R.id.cur_mon);
        if (balanceText != null) {
            balanceText.setText(AppUtil.formatCountCompact(LocalSettings.getInstance().getMoney()));
        }
    }

    /** Gift effects changed (downloaded): the current page's gifts are drawn again. */
    public void onEffectUpdate() {
        sendTabRefresh();
    }

    /** Drops the gift picked on the panel; the selected tab (comboCount) stays. */
    protected void resetPanel() {
        // comboIndex goes back to 0 along with the gift.
        GiftSelection.getInstance().currentGift = null;
        GiftSelection.getInstance().comboIndex = 0;
    }

    /**
     * Return true to consume the message; PanelHandler then skips its own switch.
     */
    protected abstract boolean handleExtraMessage(Message msg);

    @Override
    public void release() {
        sendGiftListener = null;
        extraClickListener = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        GiftSelection.getInstance().clearCurrent();
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Implemented by subclasses to fill the gift area for one category; the flags are passed
     * through as each caller chooses them.
     */
    protected abstract void loadCatalogGifts(GiftCategory category, boolean isShowAntiGreet, long roomId, int roomType, boolean isScrollToRight, boolean isScroller);

    protected boolean isSendBlocked() {
        return false;
    }

    /**
     * Chooses the gift linked to the recipient in userInfo. The first segment is checked before
     * the second, and a segment is used only when its userId equals the recipient's session start
     * and its giftId is positive. selectedInfo must be non-null whenever userInfo is set, since it
     * is read without a check.
     */
    protected void applyUserInfoGift(boolean isSelect) {
        if (userInfo != null) {
            RoomSummary firstSegement = userInfo.firstSegment;
            RoomSummary secondSegement = userInfo.secondSegment;
            if (firstSegement != null && firstSegement.userId == GiftSelection.getInstance().selectedInfo.getSessionStart() && firstSegement.giftId > 0) {
                Gift gift = GiftManager.getInstance().getGiftById(firstSegement.giftId);
                selectGift(gift, isSelect);
            } else if (secondSegement != null && secondSegement.userId == GiftSelection.getInstance().selectedInfo.getSessionStart() && secondSegement.giftId > 0) {
                Gift gift = GiftManager.getInstance().getGiftById(secondSegement.giftId);
                selectGift(gift, isSelect);
            }
        }
    }

    /**
     * Posting, rather than calling directly, means the tabs are rebuilt on the handler's looper
     * after the current work returns.
     */
    public void sendInitMessage() {
        Message msg = handler.obtainMessage(PanelHandler.MSG_INIT);
        handler.sendMessage(msg);
    }

    /**
     * Needs setRoomCallback to have been called first; the request goes out as a message built by
     * MessageBuilder.
     */
    private void loadGiftList() {
        String giftListMsg = MessageBuilder.buildGiftListMessage();
        roomCallback.onMessage(giftListMsg);
    }

    public void sendRefreshMessage() {
        Message msg = handler.obtainMessage(PanelHandler.MSG_REFRESH);
        handler.sendMessage(msg);
    }

    public void showLoading() {
        Message msg = handler.obtainMessage(PanelHandler.MSG_SHOW_LOADING);
        handler.sendMessage(msg);
    }

    /**
     * Acts only for category id 256. An empty list shows the spinner and requests the list, and a
     * click requests it again even when gifts exist. A null list does neither.
     */
    protected void updateLoadingState(GiftCategory category, boolean isClick) {
        if (category != null && category.getCategoryId() == 256) {
            if (category.getGifts() != null && category.getGifts().size() <= 0) {
                rootView.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
                loadGiftList();
            } else if (isClick) {
                loadGiftList();
            }
        }
    }

    /**
     * The flag travels boxed in msg.obj, and the handler casts it back to boolean.
     */
    public void sendRedDotMessage(boolean show) {
        Message msg = handler.obtainMessage(PanelHandler.MSG_SHOW_HIDE_REF_RED_DOT);
        msg.obj = show;
        handler.sendMessage(msg);
    }

    public void sendTabRefresh() {
        Message msg = handler.obtainMessage(PanelHandler.MSG_TAB_REFRESH);
        handler.sendMessage(msg);
    }

    /**
     * Shows at most one dialog at a time and builds its HTML message from three string resources.
     * The back key cannot close it, but a touch outside can. Any dismissal clears stockDialog and
     * calls onPanelHide.
     */
    private void showStockInsufficientDialog(final StockGift stockGift) {
        if (stockGift == null) return;
        if (stockDialog != null && stockDialog.isShowing()) return;
        stockDialog = new DialogBuilder(context);
        stockDialog.setCancelable(false);
        Spanned messageText = Html.fromHtml(
                context.getString(R.string.kk_gift_stock_insufficient_prefix, stockGift.getName())
                        + context.getString(R.string.kk_gift_stock_insufficient_middle, String.valueOf(stockGift.getGiftCount()))
                        + context.getString(R.string.kk_gift_stock_insufficient_suffix, stockGift.getUnit())
        );
        stockDialog.setMessage(messageText);
        stockDialog.setPositiveButton(R.string.kk_gift_stock_send, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This check looks only at the session start, unlike the send button, which also
                // accepts a positive artistId.
                if (GiftSelection.getInstance().selectedInfo == null) {
                    AppUtil.showToastByResId(context, R.string.kk_send_to_who);
                    return;
                }
                if (GiftSelection.getInstance().selectedInfo.getSessionStart() <= 0) {
                    AppUtil.showToastByResId(context, R.string.kk_send_to_who);
                    return;
                }
                Gift currentGift = GiftSelection.getInstance().currentGift;
                if (currentGift == null) {
                    AppUtil.showToastByResId(context, R.string.kk_select_a_gift);
                    return;
                }
                if (currentGift instanceof StockGift) {
                    PanelCallback callback = panelCallback;
                    if (callback != null) {
                        callback.onPanelHide();
                    }
                    if (sendGiftListener != null && GiftSelection.getInstance().selectedInfo != null) {
                        // Sends the whole held count, not quantity.
                        sendGiftListener.onGiftSend(currentGift, GiftSelection.getInstance().selectedInfo, (int) stockGift.getGiftCount());
                    }
                }
                // Dismissing here runs the dismiss listener, so the panel is told to hide a second
                // time after the call above.
                stockDialog.dismiss();
            }
        });
        stockDialog.setNegativeButton(R.string.kk_Cancel_, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        stockDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                stockDialog = null;
                if (panelCallback != null) {
                    panelCallback.onPanelHide();
                }
            }
        });
        stockDialog.setCanceledOnTouchOutside(true);
        stockDialog.build().show();
    }

    /**
     * Maps category ids 0, 5, 33, 44 and 256 to per-catalog event ids; any other id gets null and
     * so no extra report.
     */
    private String getCatalogEventId(int catalogId) {
        switch (catalogId) {
            case 0:
                return "30901";
            case 5:
                return "30902";
            case 33:
                return "30903";
            case 44:
                return "30904";
            case 256:
                return "30905";
            default:
                return null;
        }
    }

    /**
     * Holds its panel weakly, so queued messages do not keep a released panel alive; once the
     * panel is collected, each message is dropped. dispatchMessage is overridden, so every message
     * takes this path.
     */
    protected static class PanelHandler extends Handler {
        public final static int MSG_INIT = 1;
        public final static int MSG_REFRESH = 2;
        public final static int MSG_SCROLL_TO_TAB = 3;
        public static final int MSG_SHOW_STOCK_INSUFFICIENT = 4;
        public static final int MSG_DISMISS_PANEL = 5;
        public static final int MSG_REFRESH_LOCATION = 6;
        public static final int MSG_SHOW_LOADING = 7;
        public static final int MSG_TAB_REFRESH = 8;
        public static final int MSG_SHOW_HIDE_REF_RED_DOT = 9;
        private WeakReference<BaseGiftPanel> panelRef;

        public PanelHandler(BaseGiftPanel panel) {
            panelRef = new WeakReference<>(panel);
        }

        @Override
        public void dispatchMessage(Message msg) {
            BaseGiftPanel mOwner = panelRef.get();
            if (mOwner == null) return;
            if (mOwner.handleExtraMessage(msg)) return;
            switch (msg.what) {
                case MSG_INIT:
                    // The first child of tab_layout must be a LinearLayout; it is emptied before
                    // fillTabs adds the tabs again, so tabs are never duplicated.
                    mOwner.rootView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
                    mOwner.tabLayout = mOwner.rootView.findViewById(R.id.tab_layout);
                    if (mOwner.tabLayout.getChildAt(0) instanceof LinearLayout) {
                        LinearLayout linearLayout = (LinearLayout) mOwner.tabLayout.getChildAt(0);
                        linearLayout.removeAllViews();
                        mOwner.fillTabs(mOwner.tabLayout, linearLayout);
                    }
                    break;
                case MSG_REFRESH:
                    mOwner.rootView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
                    GiftCategory category = GiftManager.getInstance().getCategoryAt(GiftSelection.getInstance().comboCount);
                    if (category != null) {
                        // Only tab 256 is reloaded; on any other tab this message just hides the
                        // spinner.
                        if (category.getCategoryId() == 256) {
                            mOwner.loadCatalogGifts(category, true, roomId, roomType, false, false);
                        }
                    }
                    break;
                case MSG_SCROLL_TO_TAB:
                    mOwner.tabLayout = mOwner.rootView.findViewById(R.id.tab_layout);
                    if (mOwner.tabLayout.getChildAt(0) instanceof LinearLayout) {
                        LinearLayout linearLayout = (LinearLayout) mOwner.tabLayout.getChildAt(0);
                        View view = linearLayout.getChildAt(GiftSelection.getInstance().comboCount);
                        if (view != null) {
                            int[] location = new int[2];
                            view.getLocationOnScreen(location);
                            // Scrolls by the tab's distance from the centred position; for example
                            // a tab at x 600 with offset 454 scrolls 146 to the right.
                            int value = location[0] - SCROLL_OFFSET;
                            mOwner.tabLayout.smoothScrollBy(value, 0);
                        }
                    }
                    break;
                case MSG_SHOW_HIDE_REF_RED_DOT:
                    boolean showRedDot = (boolean) msg.obj;
                    mOwner.tabLayout = mOwner.rootView.findViewById(R.id.tab_layout);
                    if (mOwner.tabLayout.getChildAt(0) instanceof LinearLayout) {
                        LinearLayout linearLayout = (LinearLayout) mOwner.tabLayout.getChildAt(0);
                        if (linearLayout == null) {
                            return;
                        }
                        // Tab i is paired with category i, and only the tab whose category id is
                        // 256 has its red dot changed.
                        for (int i = 0; i < linearLayout.getChildCount(); i++) {
                            GiftCategory giftCategory = GiftManager.getInstance().getCategoryAt(i);
                            if (giftCategory != null) {
                                if (giftCategory.getCategoryId() == 256) {
                                    RelativeLayout tempLayout = (RelativeLayout) linearLayout.getChildAt(i);
                                    ImageView imageView = (ImageView) tempLayout.findViewById(R.id.title_red_icon);
                                    if (showRedDot) {
                                        imageView.setVisibility(View.VISIBLE);
                                    } else {
                                        imageView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case MSG_SHOW_STOCK_INSUFFICIENT:
                    // msg.obj must be a StockGift or null; null shows no dialog.
                    mOwner.showStockInsufficientDialog((StockGift) msg.obj);
                    break;
                case MSG_DISMISS_PANEL:
                    if (mOwner.popup != null && mOwner.popup.isShowing()) {
                        mOwner.popup.dismiss();
                    }
                    break;
                case MSG_REFRESH_LOCATION:
                    // Without a name view, no location is recorded.
                    if (mOwner.nameText == null) return;
                    mOwner.nameText.getLocationOnScreen(mOwner.location);
                    break;
                case MSG_SHOW_LOADING:
                    mOwner.rootView.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Hook for subclasses; the base version does nothing.
     */
    public void onPanelHidden() {
        // Default implementation does nothing
    }

    /**
     * onPanelHide is called when the stock dialog sends and when it is dismissed.
     */
    public interface PanelCallback {
        public void onPanelShow();

        public void onPanelHide();
    }

    public interface PanelMarker {

    }

    public interface UserSelectListener {
        public void onUserSelected(RoomMember member);
    }

    public interface StockGiftListener {
        public void onStockInsufficient(StockGift stockGift);
    }

    /**
     * number is the chosen quantity from the send button, or the whole held count from the stock
     * dialog.
     */
    public interface GiftSendListener {
        public void onGiftSend(Gift gift, RoomMember user, int number);
    }
}
