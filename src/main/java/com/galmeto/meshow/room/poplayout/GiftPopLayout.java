/*
 * Builds and drives a room gift panel with category tabs, a gift grid, a tip strip for the chosen
 * gift, quantity and recipient pickers, a send button and a combo layout that can take the send
 * button's place. getView inflates the view once and wires every listener. fillTabs builds one tab
 * per category and loads the selected category into the GiftScroller. Selection state lives in the
 * shared GiftSelection singleton: currentGift, quantity, selectedInfo, comboCount (used as the
 * selected tab's category index), selectedId and the pending fields. Tab clicks, item clicks, the
 * pickers and the send listener all read and write that singleton. The send path checks that
 * singleton and the stock gift list before handing gift, recipient and quantity to
 * sendGiftListener.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.room.chat.format.TextEllipsizer;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftSelection;
import com.galmeto.kkcommon.room.gift.StockGift;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.AvatarImageLoader;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.RoundProgressBar;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.widget.GiftComboBtn;
import com.galmeto.meshow.room.widget.GiftTipDialog;
import com.galmeto.meshow.room.widget.GiftTipView;
import com.noober.background.drawable.DrawableCreator;

import java.util.ArrayList;
import java.util.List;

public class GiftPopLayout extends BaseGiftPanel {

    /**
     * Bound in getView, so it stays null until the view has been built; callers such as
     * stopScroller check for that.
     */
    protected GiftScroller giftScroller;
    /**
     * Combo layout inflated from a ViewStub in getView; it starts GONE and is animated in by
     * showContinueGift and out by showSendButton or hideContinueGift.
     */
    public View continueGiftLayout;
    public ImageView giftImage;
    private TextView tipText;
    public GiftComboBtn comboButton;
    public RoundProgressBar comboProgressBar;
    /**
     * True once a numeric quantity is picked from GiftNumPop. It goes back to false when another
     * gift item is chosen or hideContinueGift runs. triggerPendingSend only clicks the send button
     * while it is true.
     */
    public boolean comboShowing = false;
    private TextView sendGiftButton;
    /**
     * Built once in the constructor around the panel's content view and used only to show the
     * type-3 tip view centred.
     */
    private PopupLayer popupHelper;
    /**
     * Created on the first type-2 detail request and reused after that; release dismisses it if it
     * is showing.
     */
    private GiftTipDialog noticeDialog;
    private View tipLayout;
    private ImageView tipIcon;
    private ImageView tipDetailButton;
    /**
     * Created lazily for type-3 details and put into popupHelper each time one is shown.
     */
    private GiftTipView tipView;

    /**
     * Handed to the scroller only inside getView, so setPreClickListener must be called before the
     * first getView to take effect; later calls to getView return the cached view without passing
     * it again.
     */
    private GiftScroller.OnPreClickListener preClickListener;

    protected LinearLayout giftTabLayout;
    private TextView giftNumEdit;

    public GiftPopLayout(Context context, View contentView) {
        super(context, contentView);
        new PanelHandler(this);

        // Built here rather than in getView, so showTipDetail and release can use it whether or
        // not the tip view was ever opened.
        popupHelper = new PopupLayer(contentView);

    }

    /**
     * Fills the tip strip above the grid from the gift's detail type. A null gift, or any type
     * other than 1, 2 or 3, hides the strip. INVISIBLE rather than GONE is used, so the strip
     * keeps its space and the layout below does not jump.
     */
    private void showGiftTip(Gift gift) {
        NullSafe.ifPresentOrElse(gift, (aGift) -> {
            if (aGift.getGiftDetailType() == 1) {
                if (TextUtils.isEmpty(gift.getNotice())) {
                    tipLayout.setVisibility(View.INVISIBLE);
                } else {
                    tipIcon.setVisibility(View.GONE);
                    tipDetailButton.setVisibility(View.GONE);
                    tipText.setText(gift.getNotice());
                    // Type 1 uses a plain rounded dark background built in code (18dp corners),
                    // with no icon and no detail button.
                    Drawable bgDraw = new DrawableCreator.Builder()
                            .setCornersRadius(AppUtil.dpToPx(18))
                            .setSolidColor(AppUtil.getColor(R.color.kk_black_80))
                            .build();
                    tipLayout.setBackground(bgDraw);
                    tipLayout.setVisibility(View.VISIBLE);
                }
            } else if (aGift.getGiftDetailType() == 2 || aGift.getGiftDetailType() == 3) {
                // Types 2 and 3 use the richer background plus a 36dp gift icon fetched by gift id
                // and a detail button. An empty notice does not overwrite the text already in
                // tipText.
                tipLayout.setBackgroundResource(R.drawable.kk_gift_tip_senior_bg);
                tipIcon.setVisibility(View.VISIBLE);
                String tipIconUrl = GiftManager.getInstance().getGiftIconUrl(aGift.getId());
                AvatarImageLoader.loadImageSized(AppUtil.getAppContext(), tipIconUrl, AppUtil.dpToPx(36), AppUtil.dpToPx(36), tipIcon);
                tipDetailButton.setVisibility(View.VISIBLE);
                // The click passes the type along, so showTipDetail picks a dialog for type 2 and
                // the centred popup for type 3.
                tipDetailButton.setOnClickListener(view -> showTipDetail(aGift.getGiftDetailType(), aGift.getDetail()));
                if (!TextUtils.isEmpty(gift.getNotice())) {
                    tipText.setText(gift.getNotice());
                }
                tipLayout.setVisibility(View.VISIBLE);
            } else {
                tipLayout.setVisibility(View.INVISIBLE);
            }
        }, () -> tipLayout.setVisibility(View.INVISIBLE));
    }

    /**
     * Shows the long detail text for a gift. An empty detail does nothing, and any type other than
     * 2 or 3 is ignored.
     */
    private void showTipDetail(int type, String detail) {
        if (TextUtils.isEmpty(detail)) {
            return;
        }
        if (type == 2) {
            if (noticeDialog == null) {
                noticeDialog = new GiftTipDialog(context);
            }
            noticeDialog.setDetail(detail);
            noticeDialog.show();
        } else if (type == 3) {
            if (popupHelper == null) {
                return;
            }
            if (tipView == null) {
                tipView = new GiftTipView(context);
            }
            // A popup already on screen is dismissed first, so setContent and showAtGravity always
            // start from a closed popup.
            if (popupHelper.isShowing()) {
                popupHelper.dismiss();
            }
            popupHelper.setContent(tipView);
            popupHelper.showAtGravity(Gravity.CENTER);
            // The detail is set after showing, on the same reused view, so a second request simply
            // replaces the text.
            tipView.setDetail(detail);
        }
    }

    /**
     * Asks the scroller to update the items on its current page. It does nothing before getView
     * has bound the scroller.
     */
    public void stopScroller() {
        if (giftScroller != null) {
            giftScroller.updateCurrentPageItems();
        }
    }

    /**
     * Jumps to a given gift. It clicks the last tab, then stores the gift as pending with its
     * position and category index in GiftSelection, and reloads that category. A null gift is
     * ignored.
     */
    public void selectGift(Gift gift) {
        if (gift == null) return;
        selectLastTab();
        int giftIndex = GiftManager.getInstance().getStockCategoryIndex();
        int giftPosition = GiftManager.getInstance().getStockGiftPosition(gift.getId());
        GiftSelection.getInstance().pendingGift = gift;
        // Integer division by 8 of the gift's position in the stock category: a gift at position
        // 17 gives pendingIndex 2, and one at position 7 gives 0.
        GiftSelection.getInstance().pendingIndex = giftPosition / 8;
        GiftSelection.getInstance().selectedId = giftIndex;

        GiftCategory catalog = GiftManager.getInstance().getCategory(giftIndex);
        GiftSelection.getInstance().currentGift = gift;
        // refresh and hasSend are both true here, unlike the tab-click path, so the scroller
        // reloads with the pending gift set just above.
        loadCatalogGifts(catalog, true, roomId, roomType, false, true);
    }

    /**
     * Lets outside code fire a send only while a combo quantity is active. It returns whether the
     * click happened.
     */
    public boolean triggerPendingSend() {
        if (comboShowing) {
            sendGiftButton.performClick();
        }
        return comboShowing;
    }

    /**
     * Finds the tab strip built in getView, scroll view then its first LinearLayout child, and
     * clicks the tab tagged with the last category index. With 5 categories it clicks the tab
     * tagged 4. Before getView, or if no tab has that tag, it does nothing.
     */
    public void selectLastTab() {
        View view = rootView.findViewById(R.id.tab_layout);
        if (view != null && view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            if (viewGroup.getChildCount() > 0) {
                View tabContainer = viewGroup.getChildAt(0);
                if (tabContainer instanceof LinearLayout) {
                    LinearLayout linearLayout = (LinearLayout) tabContainer;
                    int ts = GiftManager.getInstance().getCategories().size();
                    for (int i = 0; i < linearLayout.getChildCount(); i++) {
                        View tab = linearLayout.getChildAt(i);
                        Object tag = tab.getTag();
                        if (tag instanceof Integer) {
                            // Tags are the category indices set in fillTabs, not child positions.
                            // Categories skipped as null leave gaps, so matching by tag finds the
                            // tab even then.
                            if (((int) tag) == (ts - 1)) {
                                tab.performClick();
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reverse of showContinueGift. The send button slides in from one width to its left while
     * fading in. The combo layout slides one width to its right while fading out, and is set GONE
     * when its translate ends.
     */
    public void showSendButton() {
        AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);
        alphaAnim.setDuration(200);
        alphaAnim.setRepeatCount(0);

        TranslateAnimation slideIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        slideIn.setDuration(200);
        slideIn.setRepeatCount(0);
        slideIn.setInterpolator(new LinearInterpolator());

        AnimationSet slideInSet = new AnimationSet(true);
        slideInSet.addAnimation(slideIn);
        slideInSet.addAnimation(alphaAnim);

        slideIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        // The button is made visible before the animation starts, because showContinueGift left it
        // GONE.
        sendGiftButton.setVisibility(View.VISIBLE);
        sendGiftButton.startAnimation(slideInSet);

        TranslateAnimation translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        translateAnim.setDuration(200);
        translateAnim.setRepeatCount(0);
        translateAnim.setInterpolator(new LinearInterpolator());

        translateAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                continueGiftLayout.setVisibility(View.GONE);
            }
        });

        AlphaAnimation alphaAnimtion = new AlphaAnimation(1, 0);
        alphaAnimtion.setDuration(200);
        alphaAnimtion.setRepeatCount(0);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnim);
        animationSet.addAnimation(alphaAnimtion);

        continueGiftLayout.startAnimation(animationSet);
    }

    /**
     * Builds the panel view on the first call and returns the same view on every later call.
     * Everything below runs once per panel instance: lookups, ViewStub inflation, listener wiring
     * and tab building.
     */
    @Override
    @SuppressLint({"NewApi", "InflateParams"})
    public View getView() {

        if (rootView != null) {
            return rootView;
        }

        Logger.logDebug("VertRoomGiftPop", "init View");

        rootView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        rootView.setFocusable(true);

        giftScroller = (GiftScroller) rootView.findViewById(R.id.giftscroller);
        tipLayout = rootView.findViewById(R.id.kk_pop_gift_tip_ll);
        tipIcon = rootView.findViewById(R.id.kk_pop_gift_tip_icon_img);
        tipDetailButton = rootView.findViewById(R.id.kk_pop_gift_tip_detail_btn);
        tipText = (TextView) rootView.findViewById(R.id.kk_pop_gift_tip);
        sendGiftButton = (TextView) rootView.findViewById(R.id.send_gift_btn);
        // The stub is found only before its first inflation. After inflate it is replaced by
        // continue_gift_layout, which is why that id is looked up afterwards rather than through
        // the stub.
        ViewStub stubContinueLayout = (ViewStub) rootView.findViewById(R.id.stub_continue_gift);
        if (null != stubContinueLayout) {
            stubContinueLayout.inflate();
        }
        continueGiftLayout = rootView.findViewById(R.id.continue_gift_layout);
        sendGiftButton.setVisibility(View.VISIBLE);
        // The panel opens in send-button mode. The combo button, progress bar and gift image all
        // live inside the combo layout, so they are found through it.
        continueGiftLayout.setVisibility(View.GONE);
        comboButton = (GiftComboBtn) continueGiftLayout.findViewById(R.id.gift_combo_btn);
        // Sets the combo button's countdown length and its ring colour.
        comboButton.setCountdownDuration(2700);
        comboButton.setFrontColor(ResourceUtil.getColor(R.color.kk_ff00aa));
        comboProgressBar = (RoundProgressBar) continueGiftLayout.findViewById(R.id.gift_combo_propgress);
        giftImage = (ImageView) continueGiftLayout.findViewById(R.id.gift);

        // Selected state is set on the tip text, which a TextView uses for marquee scrolling when
        // its layout asks for it.
        tipText.setSelected(true);

        // The scroller's listeners come from fields held at this moment; preClickListener must
        // already be set by setPreClickListener.
        if (null != giftScroller) {
            giftScroller.setOnPreClickListener(preClickListener);
            giftScroller.setOnCleanRedIconListener(scrollerListener);
            giftScroller.setTouchGiftListener(stockListener);
        }

        Logger.logDebug("VertRoomGiftPop", "init tabLayout");
        // Pending gift state is applied before applyUserInfoGift and fillTabs, so the tab that
        // gets highlighted and loaded reflects it.
        GiftSelection.getInstance().applyPending();
        applyUserInfoGift(false);
        RelativeLayout tabClose = (RelativeLayout) rootView.findViewById(R.id.tab_close);
        giftTabLayout = (LinearLayout) rootView.findViewById(R.id.gift_tab);
        giftTabLayout.setVisibility(View.VISIBLE);
        tabClose.setOnClickListener(confirmListener);
        HorizontalScrollView scrollView = (HorizontalScrollView) rootView
                .findViewById(R.id.tab_layout);

        // A fresh LinearLayout holds the tabs inside the horizontal scroll view. selectLastTab
        // relies on it being the scroll view's first child.
        LinearLayout linearLayout = new LinearLayout(context);
        scrollView.addView(linearLayout);


        fillTabs(scrollView, linearLayout);

        TextView tvCurmon = (TextView) rootView.findViewById(R.id.cur_mon);
        tvCurmon.setMovementMethod(LinkMovementMethod.getInstance());
        tvCurmon.setText(AppUtil.formatCountCompact(LocalSettings.getInstance().getMoney()));
        TextView fillMoneyText = (TextView) rootView.findViewById(R.id.go_fill_mon);
        fillMoneyText.setOnClickListener(v -> {
            if (extraClickListener != null) {
                extraClickListener.onClick(v);
            }
        });
        // Guests see only the top-up label. A zero balance shows the amount followed by the label,
        // for example the formatted 0, a space, then the label. Any other balance shows only the
        // formatted amount.
        if (LocalSettings.getInstance().isGuest()) {
            fillMoneyText.setText(context.getString(R.string.kk_room_gift_fill_money));
        } else if (LocalSettings.getInstance().getMoney() == 0) {
            fillMoneyText.setText(
                    AppUtil.formatCountCompact(LocalSettings.getInstance().getMoney()) + " "
                            + context.getString(R.string.kk_room_gift_fill_money));
        } else {
            fillMoneyText.setText(AppUtil.formatCountCompact(LocalSettings.getInstance().getMoney()));
        }
        // Hides the plain balance text and shows the combined fill-and-send row instead.
        toggleFillLayout(tvCurmon, (LinearLayout) rootView.findViewById(R.id.fill_send_layout));
        giftNumEdit = (TextView) rootView.findViewById(R.id.gift_num_edit);
        // Shared buffer for getLocationOnScreen in both picker click handlers. It must exist
        // before either can be clicked.
        location = new int[2];

        nameText = (TextView) rootView.findViewById(R.id.send_to_edit);

        // A location refresh is queued 600 ms after building, for the base panel's handler to
        // process. refreshSendTarget then sets up the recipient.
        handler.sendEmptyMessageDelayed(PanelHandler.MSG_REFRESH_LOCATION, 600);
        refreshSendTarget();
        giftNumEdit.setText("" + GiftSelection.getInstance().quantity);
        giftNumEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Gifts for which AppUtil.isUserInBlacklist is true keep a quantity of one. The
                // picker is not opened for them, and a toast explains.
                Gift gift = GiftSelection.getInstance().currentGift;
                if (gift != null && AppUtil.isUserInBlacklist(gift.getId())) {
                    AppUtil.showToastResId(R.string.kk_gift_num_only_one);
                    return;
                }

                // The arrow flips to up while the picker is open. Each path that closes it (a pick
                // or a dismiss) sets it back to down.
                Drawable nameIconDrawable = context.getResources()
                        .getDrawable(R.drawable.kk_room_gift_pop_up_icon);
                nameIconDrawable.setBounds(0, 0, nameIconDrawable.getMinimumWidth(),
                        nameIconDrawable.getMinimumHeight());
                giftNumEdit.setCompoundDrawables(null, null,
                        nameIconDrawable, null);
                GiftNumPop giftPop = new GiftNumPop(context);

                giftPop.setListener(new GiftNumPop.OnNumSelectedListener() {

                    @Override
                    public void onNumSelected(int num) {
                        Logger.logInfo("VertRoomGiftPop", "onNumSelected:" + num);
                        popup.dismiss();
                        Drawable nameIconDrawable = context.getResources()
                                .getDrawable(R.drawable.kk_room_gift_pop_down_icon);
                        nameIconDrawable.setBounds(0, 0, nameIconDrawable.getMinimumWidth(),
                                nameIconDrawable.getMinimumHeight());
                        giftNumEdit.setCompoundDrawables(null, null,
                                nameIconDrawable, null);
                        // -1 from the picker saves the pending selection and calls onPanelShow on
                        // the panel callback. Any other number becomes the quantity and turns
                        // combo mode on.
                        if (num == -1) {
                            GiftSelection.getInstance().savePending();
                            panelCallback.onPanelShow();
                        } else {
                            giftNumEdit.setText(String.valueOf(num));
                            GiftSelection.getInstance().quantity = num;
                            comboShowing = true;
                            EventReporter.reportEvent(context, "309", "30908");
                        }
                    }

                });

                giftNumEdit.getLocationOnScreen(location);
                // Centres the picker over the quantity field. With the field at x 300, the picker
                // 200 wide and the field 80 wide, the offset is 300 - 100 + 40 = 240.
                giftPop.setOffsetX(location[0] - giftPop.getWidth() / 2 + giftNumEdit.getWidth() / 2);
                giftPop.setOffsetY(AppUtil.dpToPxWithContext(context, 44));
                popup.setContent(giftPop);
                popup.showWithOffset(Gravity.BOTTOM | Gravity.LEFT);
                // The dismiss listener is set again on each open, because the same popup also
                // hosts SendToPop, which sets its own.
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        Drawable nameIconDrawable = context.getResources()
                                .getDrawable(R.drawable.kk_room_gift_pop_down_icon);
                        nameIconDrawable.setBounds(0, 0, nameIconDrawable.getMinimumWidth(),
                                nameIconDrawable.getMinimumHeight());
                        giftNumEdit.setCompoundDrawables(null, null,
                                nameIconDrawable, null);

                    }
                });


            }

        });

        nameText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty recipient list opens nothing and leaves the arrow as it is.
                ArrayList<RoomMember> infoList = GiftSelection.getInstance().infoList;
                if (infoList.size() == 0) {
                    return;
                }
                Drawable nameIconDrawable = context.getResources()
                        .getDrawable(R.drawable.kk_room_gift_pop_up_icon);
                nameIconDrawable.setBounds(0, 0, nameIconDrawable.getMinimumWidth(),
                        nameIconDrawable.getMinimumHeight());
                nameText.setCompoundDrawables(null, null,
                        nameIconDrawable, null);
                SendToPop sendToPop = new SendToPop(context,
                        infoList);

                nameText.getLocationOnScreen(location);
                // Places the recipient list five density units left of the name field, so at
                // density 3 with the field at x 120 it starts at 105.
                sendToPop.setOffsetX((int) (location[0] - AppEnvironment.screenDensity * 5.0F));
                sendToPop.setOffsetY(AppUtil.dpToPxWithContext(context, 44));
                sendToPop.setListener(new SendToPop.OnSendToSelectedListener() {

                    @Override
                    public void onItemSelected(int index) {
                        popup.dismiss();
                        // The index is checked against the live list, because
                        // GiftSelection.infoList can change while the popup is open.
                        if (index >= 0 && index < GiftSelection.getInstance().infoList.size()) {
                            RoomMember selected = GiftSelection.getInstance().infoList
                                    .get(index);
                            String selectedName = selected.getNickName();
                            // Names whose AppUtil.getStringWidth exceeds 10 are shortened with
                            // TextEllipsizer.ellipsize using 4 before being shown. The full member
                            // is still stored as selectedInfo.
                            if (!TextUtils.isEmpty(selectedName) && AppUtil.getStringWidth(selectedName) > 10)
                                selectedName = TextEllipsizer.ellipsize(selected.getNickName(), 4);
                            nameText.setText(selectedName);
                            GiftSelection.getInstance().selectedInfo = selected;
                            // applyUserInfoGift(true) runs only when a selectListener is
                            // registered, together with the callback.
                            if (selectListener != null) {
                                selectListener.onUserSelected(selected);
                                applyUserInfoGift(true);
                            }
                            Drawable nameIconDrawable = context.getResources()
                                    .getDrawable(R.drawable.kk_room_gift_pop_down_icon);
                            nameIconDrawable.setBounds(0, 0, nameIconDrawable.getMinimumWidth(),
                                    nameIconDrawable.getMinimumHeight());
                            nameText.setCompoundDrawables(null, null,
                                    nameIconDrawable, null);
                            EventReporter.reportEvent(context, "309", "30907");
                        }
                    }

                });
                popup.setContent(sendToPop);
                popup.showWithOffset(Gravity.BOTTOM | Gravity.LEFT);

                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        Drawable nameIconDrawable = context.getResources()
                                .getDrawable(R.drawable.kk_room_gift_pop_down_icon);
                        nameIconDrawable.setBounds(0, 0, nameIconDrawable.getMinimumWidth(),
                                nameIconDrawable.getMinimumHeight());
                        nameText.setCompoundDrawables(null, null,
                                nameIconDrawable, null);

                    }
                });

            }

        });

        // Picking a different gift item resets the quantity to 1 and leaves combo mode. Picking
        // the already selected item keeps both. Either way the tip strip is updated for that gift.
        giftScroller.setOnItemChildClickListener((gift, isSelected) -> {
            if (!isSelected) {
                giftNumEdit.setText("" + 1);
                GiftSelection.getInstance().quantity = 1;
                comboShowing = false;
            }
            showGiftTip(gift);
        });
        sendGiftButton.setOnClickListener(sendClickListener);
        return rootView;
    }

    @Override
    protected boolean handleExtraMessage(Message msg) {
        // A null message counts as handled, so the caller does no further work with it.
        if (msg == null)
            return true;

        switch (msg.what) {
            case PanelHandler.MSG_TAB_REFRESH:
                // comboCount is used as the current tab's category index. The current page is
                // refreshed only when that category's id is 256; any other category just consumes
                // the message.
                GiftCategory currentCatalog = GiftManager.getInstance().getCategory(GiftSelection.getInstance().comboCount);
                if (currentCatalog != null) {
                    if (currentCatalog.getCategoryId() == 256) {
                        if (giftScroller != null)
                            giftScroller.refreshCurrentPage();
                    }
                }
                return true;

            // Unknown messages return false, leaving them for the caller to handle.
            default:
                return false;
        }

    }

    /**
     * Routes every category load, from tab selection, selectGift and fillTabs, straight into the
     * scroller. It needs getView to have bound giftScroller first.
     */
    @Override
    protected void loadCatalogGifts(final GiftCategory catalog, boolean refresh, long userId,
                                    int userType, boolean clearAdpater, boolean hasSend) {
        giftScroller.setGifts(catalog, refresh, userId, userType, clearAdpater, hasSend);
    }

    /**
     * Layout inflated once by getView; it must contain every id that getView looks up.
     */
    protected int getLayoutId() {
        return R.layout.kk_room_pop_gift_layout;
    }

    public void setPreClickListener(GiftScroller.OnPreClickListener listener) {
        preClickListener = listener;
    }

    /**
     * Swaps the send button for the combo layout, and does nothing if the layout is missing or
     * already visible. The send button fades out while sliding one width left. It is made
     * unclickable for the duration and becomes GONE and clickable again at the end. Meanwhile the
     * combo layout slides in from one width right while fading in.
     */
    public void showContinueGift() {
        if (continueGiftLayout != null && continueGiftLayout.getVisibility() != View.VISIBLE) {
            AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
            alphaAnim.setDuration(200);
            alphaAnim.setRepeatCount(0);
            alphaAnim.setInterpolator(new LinearInterpolator());

            TranslateAnimation slideOut = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F,
                    Animation.RELATIVE_TO_SELF, -1.0F,
                    Animation.RELATIVE_TO_SELF, 0.0F,
                    Animation.RELATIVE_TO_SELF, -0.0F);
            slideOut.setDuration(200);
            slideOut.setRepeatCount(0);
            slideOut.setInterpolator(new LinearInterpolator());

            slideOut.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    sendGiftButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    sendGiftButton.setVisibility(View.GONE);
                    sendGiftButton.setClickable(true);
                }
            });

            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(alphaAnim);
            animationSet.addAnimation(slideOut);
            // Clickability is dropped before the animation starts, so a tap during the 200 ms
            // slide cannot send again.
            sendGiftButton.setClickable(false);
            sendGiftButton.startAnimation(animationSet);

            TranslateAnimation translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
            translateAnim.setDuration(200);
            translateAnim.setRepeatCount(0);
            translateAnim.setInterpolator(new LinearInterpolator());

            translateAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                }
            });

            AlphaAnimation alphaAnimtion = new AlphaAnimation(0, 1);
            alphaAnimtion.setDuration(200);
            alphaAnimtion.setRepeatCount(0);

            AnimationSet continueAnimationSet = new AnimationSet(true);
            continueAnimationSet.addAnimation(alphaAnimtion);
            continueAnimationSet.addAnimation(translateAnim);

            // The layout must be VISIBLE before its animation starts, or nothing would be drawn
            // while it slides in.
            continueGiftLayout.setVisibility(View.VISIBLE);
            continueGiftLayout.startAnimation(continueAnimationSet);
        }

    }

    /**
     * Ends combo mode for the panel's close. The flag is cleared even when the layout is already
     * hidden. A visible layout flies up and to the left while growing, then the panel is released.
     */
    public void hideContinueGift() {
        if (continueGiftLayout == null) return;
        comboShowing = false;
        if (continueGiftLayout.getVisibility() == View.VISIBLE) {
            // Moves by fractions of the layout's own size: a layout 100 px wide and 60 px tall
            // ends 35 px left and 114 px up.
            TranslateAnimation translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    0.0F, Animation.RELATIVE_TO_SELF, -0.35f,
                    Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF,
                    -1.9f);
            translateAnim.setDuration(200);
            translateAnim.setRepeatCount(0);
            translateAnim.setInterpolator(new LinearInterpolator());

            // Grows to 1.53 times its size around its centre, over the same 200 ms as the move.
            ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.53f, 1.0f, 1.53f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnim.setDuration(200);
            scaleAnim.setRepeatCount(0);
            scaleAnim.setInterpolator(new LinearInterpolator());

            AnimationSet animationSet = new AnimationSet(true);

            animationSet.addAnimation(translateAnim);
            animationSet.addAnimation(scaleAnim);

            animationSet.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                // The quantity goes back to 1 and the layout is hidden before release, so the next
                // opening starts from single-gift mode.
                @Override
                public void onAnimationEnd(Animation animation) {
                    GiftSelection.getInstance().quantity = 1;
                    continueGiftLayout.setVisibility(View.GONE);
                    release();
                }
            });

            continueGiftLayout.startAnimation(animationSet);
        }
    }

    /**
     * Called by fillTabs when the stored selection is out of range, so subclasses can change what
     * is cleared there.
     */
    protected void refreshTabs() {
        resetSelection();
    }

    /** The name shown as the gift's recipient. */
    public void setNickname(String nickname) {
        if (nameText != null) {
            nameText.setText(nickname);
        }
    }

    /**
     * Shows the combo layout, or takes a showing one down as the combo's end does (the send button
     * back); hideContinueGift is for the panel's close, as it releases the panel.
     */
    public void setContinueVisible(boolean visible) {
        if (visible) {
            showContinueGift();
        } else if (continueGiftLayout != null && continueGiftLayout.getVisibility() == View.VISIBLE) {
            showSendButton();
        }
    }

    /** Once the panel is on screen the tab row scrolls to the selected tab. */
    public void onPanelShown() {
        handler.sendEmptyMessage(PanelHandler.MSG_SCROLL_TO_TAB);
    }

    /** New gift data: the tabs are built again. */
    public void onGiftData() {
        sendInitMessage();
    }

    /** Drops the selected gift and tab, as a rebuilt panel starts. */
    protected void resetSelection() {
        GiftSelection.getInstance().clearCurrent();
    }

    @Override
    public int getAnimationStyle() {
        return R.style.KKRoomPopupLoginAnimation;
    }

    /**
     * Adds the tip strip only when the gift is to be sent automatically and is not null. Selection
     * itself is left to the base class.
     */
    @Override
    public void selectGift(Gift gift, boolean autoSend) {
        super.selectGift(gift, autoSend);
        if (gift != null && autoSend) {
            showGiftTip(gift);
        }
    }

    /**
     * Needs both views: if either is null, neither visibility is changed.
     */
    protected void toggleFillLayout(TextView sice, LinearLayout sil) {
        if (sice != null && sil != null) {
            sice.setVisibility(View.GONE);
            sil.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When selectedInfo matches a member of infoList (same user id and artistId), the label is
     * left as it is. Otherwise it shows kk_no_artist_to_send for an empty list and
     * kk_send_a_to_send for a non-empty one.
     */
    public void updateSendHint() {
        boolean finded;
        if (GiftSelection.getInstance().selectedInfo != null && GiftSelection.getInstance().infoList != null) {
            for (RoomMember member : GiftSelection.getInstance().infoList) {
                if (member.getUserId() == GiftSelection.getInstance().selectedInfo.getUserId()
                        && member.artistId == GiftSelection.getInstance().selectedInfo.artistId) {
                    finded = true;
                    if (GiftSelection.getInstance().infoList.size() == 0) {
                        nameText.setText(context.getString(R.string.kk_no_artist_to_send));
                    } else if (!finded) {
                        nameText.setText(context.getString(R.string.kk_send_a_to_send));
                    }
                    return;
                }
            }
        }
        finded = false;
        if (GiftSelection.getInstance().infoList.size() == 0) {
            nameText.setText(context.getString(R.string.kk_no_artist_to_send));
        } else if (!finded) {
            nameText.setText(context.getString(R.string.kk_send_a_to_send));
        }

    }

    @Override
    public void onPanelHidden() {
        super.onPanelHidden();
    }

    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public int getWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * Base release runs first. Then any open detail dialog or centred popup is dismissed and the
     * scroller is reset. hideContinueGift also calls this at the end of its animation.
     */
    @Override
    public void release() {
        super.release();
        if (noticeDialog != null && noticeDialog.isShowing())
            noticeDialog.dismiss();
        if (popupHelper != null && popupHelper.isShowing()) {
            popupHelper.dismiss();
        }
        if (giftScroller != null) giftScroller.reset();
    }

    /**
     * Builds the tabs only when categories exist and GiftManager is not loading; otherwise the
     * loading spinner is shown and no tab is added. The selected tab is highlighted and its gifts
     * are loaded as it is built.
     */
    @Override
    protected void fillTabs(final FrameLayout tabWrap, final LinearLayout tabLayout) {
        final int ts = GiftManager.getInstance().getCategories().size();
        if (ts > 0 && !GiftManager.getInstance().isLoading()) {
            rootView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
            emptyClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tabs carry their category index as an Integer tag. A click on the tab that
                    // is already selected (equal to comboCount) is ignored, so its category is not
                    // reloaded.
                    if (v.getTag() == null) {
                        return;
                    }
                    int c = (Integer) v.getTag();
                    if (GiftSelection.getInstance().comboCount == c) {
                        return;
                    }
                    selectTab(c, tabLayout);
                }
            };

            Logger.logInfo("VertRoomGiftPop", "tabSize = " + ts);

            // An unset or out-of-range selectedId means no pending selection is usable. comboCount
            // is clamped to the last index: with 4 categories and comboCount 5 it becomes 3. The
            // selection is then cleared and the first item index reset. A valid selectedId instead
            // re-applies the pending selection.
            if (GiftSelection.getInstance().selectedId == -1
                    || GiftSelection.getInstance().selectedId >= ts) {
                if (GiftSelection.getInstance().comboCount >= ts) {
                    GiftSelection.getInstance().comboCount = ts - 1;
                }
                GiftCategory catalog = GiftManager.getInstance().getCategory(GiftSelection.getInstance().comboCount);
                // When the clamped tab is category id 256 and the user is a guest, the first tab
                // is chosen instead.
                if (catalog != null && catalog.getCategoryId() == 256) {
                    if (LocalSettings.getInstance().isGuest()) {
                        GiftSelection.getInstance().comboCount = 0;
                    }
                }
                refreshTabs();
                GiftSelection.getInstance().comboIndex = 0;
                GiftSelection.getInstance().currentGift = null;
            } else {
                GiftSelection.getInstance().applyPending();
            }

            for (int i = 0; i < ts; i++) {
                Logger.logDebug("VertRoomGiftPop", "==>init tab " + i);
                GiftCategory catalog = GiftManager.getInstance().getCategory(i);
                // A null category gets no tab, but i still advances, so later tags remain true
                // category indices rather than child positions.
                if (catalog == null)
                    continue;
                RelativeLayout tab = (RelativeLayout) LayoutInflater.from(context).inflate(
                        R.layout.kk_room_pop_gift_title_item, null);
                TextView tabView = (TextView) tab.findViewById(R.id.title_tv);
                ImageView tabRedIcon = (ImageView) tab.findViewById(R.id.title_red_icon);
                ImageView lineView = (ImageView) tab.findViewById(R.id.title_line);

                lineView.setVisibility(View.GONE);
                tabRedIcon.setVisibility(View.GONE);
                if (catalog.getCategoryId() == 256) {
                    if (GiftManager.getInstance().hasNewStockGift()) {
                        tabRedIcon.setVisibility(View.VISIBLE);
                    }
                }

                tab.setTag(i);
                tab.setClickable(true);
                tab.setOnClickListener(emptyClickListener);

                tabView.setTextColor(NORMAL_COLOR);
                String name = catalog.getCategoryName();

                Logger.logDebug("VertRoomGiftPop", "tabName = " + name);
                tabView.setText(name);

                // Only the tab at comboCount is highlighted and loaded; the other tabs just show
                // their name in the normal colour.
                if (i == GiftSelection.getInstance().comboCount) {
                    lineView.setVisibility(View.VISIBLE);
                    tabView.setTextColor(HIGHLIGHT_COLOR);
                    rootView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
                    updateLoadingState(catalog, true);
                    loadCatalogGifts(catalog, true, roomId, roomType, false, true);
                }

                tabLayout.addView(tab);
            }

        } else {
            // With no categories yet, or while GiftManager is loading, the spinner stays up and
            // the tab row is left empty.
            rootView.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Validates a send in order: guest, send blocked, recipient, gift, then stock. It stops at the
     * first failure with a toast or a plain return, then reports the send to sendGiftListener.
     */
    View.OnClickListener sendClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Guests skip all checks: the current selection goes to the listener as it is, even
            // with no gift or recipient.
            if (LocalSettings.getInstance().isGuest()) {
                if (sendGiftListener != null) {
                    sendGiftListener.onGiftSend(GiftSelection.getInstance().currentGift, GiftSelection.getInstance().selectedInfo, GiftSelection.getInstance().quantity);
                }
                return;
            } else if (isSendBlocked()) {
                return;
            }

            if (GiftSelection.getInstance().selectedInfo == null) {
                AppUtil.showToastByResId(context, R.string.kk_send_to_who);
                return;
            }

            // A recipient whose user id and artistId are both zero or below counts as no
            // recipient.
            if (GiftSelection.getInstance().selectedInfo.getUserId() <= 0
                    && GiftSelection.getInstance().selectedInfo.artistId <= 0) {// not selectArtist
                AppUtil.showToastByResId(context, R.string.kk_send_to_who);
                return;
            }

            Gift gift = GiftSelection.getInstance().currentGift;

            GiftManager.getInstance().getCategory(GiftSelection.getInstance().comboCount);

            // A gift for which AppUtil.isUserInBlacklist is true only reports an extra click event
            // here; the checks below still run.
            if (gift != null && AppUtil.isUserInBlacklist(gift.getId())) {
                EventReporter.reportClick("room_super_hot_send", "room_super_hot_send_click");
            }

            if (gift == null) {
                AppUtil.showToastByResId(context, R.string.kk_select_a_gift);
                return;
            }

            // A stock gift needs at least the chosen quantity: a count of 3 with a quantity of 10
            // stops here. It must also appear in the stock category's gift list. A null list, an
            // empty list, or a list without its id all stop the send. A missing stock category
            // skips the list check.
            if (gift instanceof StockGift) {
                if (((StockGift) gift).getGiftCount() < GiftSelection.getInstance().quantity) {
                    AppUtil.showToastByResId(context, R.string.kk_stock_gift_not_enough);
                    return;
                }
                GiftCategory stockCategory = GiftManager.getInstance().getStockCategory();
                if (stockCategory != null) {
                    List<Gift> stockGifts = stockCategory.getGifts();
                    if (stockGifts == null) {
                        AppUtil.showToastByResId(context, R.string.kk_stock_gift_not_enough);
                        return;
                    }
                    if (stockGifts.size() > 0) {
                        boolean find = true;
                        for (Gift sGift : stockGifts) {
                            if (sGift.getId() == gift.getId()) {
                                find = false;
                                break;
                            }
                        }
                        if (find) {
                            AppUtil.showToastResId(R.string.kk_stock_gift_not_enough);
                            return;
                        }
                    } else {
                        AppUtil.showToastResId(R.string.kk_stock_gift_not_enough);
                        return;
                    }
                }

            }

            // The selection is saved as pending before sending, so the panel can reopen with the
            // same gift and recipient.
            if (sendGiftListener != null && GiftSelection.getInstance().selectedInfo != null) {
                GiftSelection.getInstance().savePending();
            }
            sendGiftListener.onGiftSend(gift, GiftSelection.getInstance().selectedInfo,
                    GiftSelection.getInstance().quantity);
            EventReporter.reportEvent(context, "309", "30909");
        }
    };
}
