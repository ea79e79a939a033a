/*
 * Builds and runs a 270dp-wide gift panel for a room: a row of category tabs, a grid of the
 * selected category's gifts, a receiver picker, a coin balance with a recharge link, a quantity
 * chooser and a send button. getView inflates the layout and sets up the grid adapter, then calls
 * fillTabs, which highlights the tab held in GiftSelection.comboCount and loads that category
 * through loadCatalogGifts. The GiftSelection singleton holds the shared selection state: selected
 * tab, chosen receiver, receiver list, quantity and pending values. Tab clicks, receiver clicks
 * and the number popup all read and write it. updateReceiverView switches the receiver area
 * between a collapsed header showing the current receiver and an expanded list that it rebuilds.
 * refreshReceiverState picks the mode by checking whether the chosen receiver is still in the
 * list.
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
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.room.chat.text.ChatTextUtils;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftSelection;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;

public class HorizontalGiftPopup extends BaseGiftPanel {

    /**
     * Shown in place of the grid when the loaded category has no gifts; loadCatalogGifts toggles
     * the two.
     */
    private View noDataView;
    private GridView giftGrid;
    /**
     * Created in getView before fillTabs runs, because fillTabs loads the selected category
     * straight into this adapter.
     */
    private GiftGridAdapter giftAdapter;

    private TextView giftNumView;

    /**
     * Remembers whether the receiver area is expanded, so refreshReceiverState can redraw it in
     * the same mode when the chosen receiver is still present.
     */
    private boolean receiverListShown = false;

    public HorizontalGiftPopup(Context context, View parent) {
        super(context, parent);
    }

    /**
     * Rebuilds the tab row from GiftManager's catalogs and chooses which tab is selected. Only the
     * selected tab gets its gifts loaded; other tabs load later through the click listener and
     * selectTab. The early return below also means tabSize is at least 1 past that point, so the
     * width division further down cannot divide by zero.
     */
    @Override
    protected void fillTabs(final FrameLayout scroll, final LinearLayout tabLayout) {
        final int tabSize = GiftManager.getInstance().getCatalogs().size();
        // 加载礼物分类过程中或分类个数为0时显示菊花
        if (tabSize <= 0 || GiftManager.getInstance().isLoading()) {
            rootView.findViewById(R.id.loading_progress).setVisibility(View.VISIBLE);
            return;
        } else {
            rootView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
        }

        // Shared by every tab item; the tag set on each item is its position in the catalog list,
        // so a view without a tag is ignored.
        emptyClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (v.getTag() == null) {
                    return;
                }
                int index = (Integer)v.getTag();

                // 已选中的TAB点击不再刷新
                if (GiftSelection.getInstance().comboCount == index) {
                    return;
                }
                selectTab(index, tabLayout);
            } // end of onClick
        };

        // init
        Logger.logInfo("HoriRoomGiftPop", "tabSize = " + tabSize);
        // When selectedId is -1 or not below the tab count, comboCount (used here as the
        // selected tab index) is clamped to the last tab. For example, with 5 tabs and comboCount
        // 7 it becomes 4. Otherwise the pending selection is restored instead.
        if (GiftSelection.getInstance().selectedId == -1|| GiftSelection.getInstance().selectedId >= tabSize) {
            if (GiftSelection.getInstance().comboCount >= tabSize) {
                GiftSelection.getInstance().comboCount = tabSize - 1;
            }
            // After clamping, if the chosen tab's category has id 256 and the user is on a first
            // recharge, the selection is moved back to tab 0 instead.
            GiftCategory catalog = GiftManager.getInstance().getCatalog(GiftSelection.getInstance().comboCount);
            if (catalog != null && catalog.getCategoryId() == 256 &&
                    LocalSettings.getInstance().isFirstRecharge()) {
                GiftSelection.getInstance().comboCount = 0;
            }
            // Any half-finished selection is dropped: the panel is reset, combo index returns to 0
            // and no gift stays selected.
            resetSelection();
            GiftSelection.getInstance().comboIndex = 0;
            GiftSelection.getInstance().currentGift = null;
        } else {
            // The else branch restores a selection that was saved with savePending, for example
            // before a custom quantity was requested.
            GiftSelection.getInstance().applyPending();
        }

        for (int i = 0; i < tabSize; i++) {
            Logger.logDebug("HoriRoomGiftPop", "==>init tab " + i);
            GiftCategory catalog = GiftManager.getInstance().getCatalog(i);
            // A null catalog is skipped, so it gets no tab item and the remaining items keep their
            // original indices as tags.
            if (catalog == null) {
                continue;
            }

            RelativeLayout item = (RelativeLayout) LayoutInflater.from(context).inflate(R
                    .layout.kk_room_pop_gift_title_item, null);
            TextView titleText = (TextView) item.findViewById(R.id.title_tv);
            ImageView titleRedIcon = (ImageView) item.findViewById(R.id.title_red_icon);
            ImageView titleLine = (ImageView) item.findViewById(R.id.title_line);

            titleLine.setVisibility(View.GONE);
            titleRedIcon.setVisibility(View.GONE);
            // The red marker appears only on the category with id 256, and only while GiftManager
            // reports a red dot.
            if ((catalog.getCategoryId() == 256) && GiftManager.getInstance().hasRedDot()) {
                titleRedIcon.setVisibility(View.VISIBLE);
            }

            item.setTag(i);
            item.setClickable(true);
            item.setOnClickListener(emptyClickListener);

            // fill text
            titleText.setTextColor(NORMAL_COLOR);
            String tabText = catalog.getCategoryName();
            Logger.logDebug("HoriRoomGiftPop", "tabName = " + tabText);
            titleText.setText(tabText);

            // Besides highlighting the selected tab, this hides the spinner and loads its gifts
            // into the grid, so the grid always shows the tab that is drawn as selected.
            if (i == GiftSelection.getInstance().comboCount) {
                titleLine.setVisibility(View.VISIBLE);
                titleText.setTextColor(HIGHLIGHT_COLOR);
                rootView.findViewById(R.id.loading_progress).setVisibility(View.GONE);
                updateLoadingState(catalog, true);
                loadCatalogGifts(catalog, true, roomId, roomType, false, true);
            }
            // Each tab asks for 270/tabSize dp using integer division, plus weight 1 to share
            // leftover space. For example, 4 tabs give 67 dp each and 7 tabs give 38 dp each,
            // which matches the 270dp panel width from getWidth.
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(AppUtil.dpToPx
                    (270 / tabSize), ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.weight = 1;
            tabLayout.addView(item, textParams);
        }
    }

    /**
     * Replaces the grid contents with the category's gifts for the given room. The adapter is
     * cleared first so gifts from the previous tab don't stay. An empty gift list shows the
     * no-data view instead of the grid.
     */
    @Override
    protected void loadCatalogGifts(GiftCategory category, boolean isRedDot, long roomId, int roomType,
                                    boolean isOpen, boolean isFresh) {
        giftAdapter.clear();
        giftAdapter.setData(category.getGifts(), roomId);
        if (category.getGifts().size() == 0) {
            giftGrid.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        }
        else {
            giftGrid.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the collapsed receiver header for the current selection, passing 0 for both ids when
     * nobody is selected.
     */
    protected void refreshSelectedReceiver() {
        updateReceiverView(false, (GiftSelection.getInstance().selectedInfo != null ? GiftSelection.getInstance().selectedInfo.getUserId() : 0),
                GiftSelection.getInstance().selectedInfo != null ? GiftSelection.getInstance().selectedInfo.artistId : 0);
    }

    /**
     * Switches the receiver area between two states. Collapsed shows a header with the selected
     * receiver's name and avatar. Expanded shows a scrollable list of GiftSelection.infoList. It
     * returns early until getView has assigned headerView and scrollView, so callers before that
     * have no effect.
     */
    protected void updateReceiverView(boolean isExpand, long userId, long artistId) {
        Logger.logDebug("HoriRoomGiftPop", "changeSendToList need ROOM_ARTIST_RECEIVER_INFO data ");
        if (headerView == null || scrollView == null) {
            return;
        }

        receiverListShown = isExpand;
        if (!isExpand) {
            scrollView.setVisibility(View.GONE);
            headerView.setVisibility(View.VISIBLE);

            if (GiftSelection.getInstance().selectedInfo != null) {
                String text = GiftSelection.getInstance().selectedInfo.getNickname();
                // Names whose measured width is over 10 are shortened through
                // ChatTextUtils.ellipsize with 4. Shorter names and empty names are shown as they
                // are.
                if (!TextUtils.isEmpty(text) && AppUtil.getStringWidth(text) > 10) {
                    text = ChatTextUtils.ellipsize(GiftSelection.getInstance().selectedInfo.getNickname(), 4);
                }
                ((TextView) rootView.findViewById(R.id.selected_name)).setText(text);
                CircleImageView image = (CircleImageView) rootView.findViewById(R.id.selected_head);
                image.setDrawBackground(false);
                int defaultImgResId = R.drawable.app_avatar_place_holder;
                // The placeholder is set before the async load so a recycled avatar never shows a
                // previous image. Without a URL the placeholder drawable is used directly.
                if (!TextUtils.isEmpty(GiftSelection.getInstance().selectedInfo.getAvatarUrl())) {
                    image.setImageResource(defaultImgResId);
                    ImageLoader.with(KKCommonApplication.getAppContext()).asBitmap().load
                            (GiftSelection.getInstance().selectedInfo.getAvatarUrl()).placeholder(defaultImgResId)
                            .into(image);
                } else {
                    image.setImageDrawable(KKCommonApplication.getAppContext().getResources()
                            .getDrawable(defaultImgResId));
                }
            }
        } else {
            headerView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);

            // The list container is the LinearLayout added to scrollView in getView; if that child
            // is missing, the list is left unbuilt but the height is still changed below.
            if (scrollView.getChildAt(0) instanceof LinearLayout) {

                LinearLayout layout = (LinearLayout) scrollView.getChildAt(0);
                // All items are removed and rebuilt on every expand, so the list always mirrors
                // the current infoList; null entries are skipped.
                layout.removeAllViews();

                for (int i = 0; i < GiftSelection.getInstance().infoList.size(); i++) {
                    final RoomMember info = GiftSelection.getInstance().infoList.get(i);
                    if (info == null) {
                        continue;
                    }
                    LinearLayout item = (LinearLayout) LayoutInflater.from(context).inflate(R
                            .layout.kk_room_gift_send_item_layout, null);
                    CircleImageView image = (CircleImageView) item.findViewById(R.id.item_head);
                    TextView name = (TextView) item.findViewById(R.id.item_name);

                    String text = info.getNickname();
                    if (!TextUtils.isEmpty(text) && AppUtil.getStringWidth(text) > 10) {
                        text = ChatTextUtils.ellipsize(info.getNickname(), 4);
                    }
                    name.setText(text);
                    // Highlight rule: a non-zero userId is matched by user id and takes
                    // precedence. Otherwise a non-zero artistId is matched by artist id. When both
                    // are 0 every item is drawn in the plain grey style. Every branch sets a 1dp
                    // border, so the avatar size stays the same whether or not the border is
                    // visible.
                    if (userId != 0) {
                        if (info.getUserId() == userId) {
                            image.setBorderColor(context.getResources().getColor(R.color.kk_FFD630));
                            image.setBorderWidth(AppUtil.dpToPxWithContext(context,1.0F));
                            name.setTextColor(context.getResources().getColor(R.color.kk_FFD630));
                        } else {
                            image.setBorderColor(context.getResources().getColor(R.color.transparent));
                            image.setBorderWidth(AppUtil.dpToPxWithContext(context,1.0F));
                            name.setTextColor(context.getResources().getColor(R.color.kk_999999));
                        }
                    } else if (artistId != 0) {
                        if (info.artistId == artistId) {
                            image.setBorderColor(context.getResources().getColor(R.color.kk_FFD630));
                            image.setBorderWidth(AppUtil.dpToPxWithContext(context,1.0F));
                            name.setTextColor(context.getResources().getColor(R.color.kk_FFD630));
                        } else {
                            image.setBorderColor(context.getResources().getColor(R.color.transparent));
                            image.setBorderWidth(AppUtil.dpToPxWithContext(context,1.0F));
                            name.setTextColor(context.getResources().getColor(R.color.kk_999999));
                        }
                    } else {
                        image.setBorderColor(context.getResources().getColor(R.color.transparent));
                        image.setBorderWidth(AppUtil.dpToPxWithContext(context,1.0F));
                        name.setTextColor(context.getResources().getColor(R.color.kk_999999));
                    }
                    int defaultImgResId = R.drawable.app_avatar_place_holder;
                    if (!TextUtils.isEmpty(info.getAvatarUrl())) {
                        image.setImageResource(defaultImgResId);
                        ImageLoader.with(KKCommonApplication.getAppContext()).asBitmap().load
                                (info.getAvatarUrl()).placeholder(defaultImgResId)
                                .into(image);
                    } else {
                        image.setImageDrawable(KKCommonApplication.getAppContext().getResources()
                                .getDrawable(defaultImgResId));
                    }
                    // Tapping an entry makes it the selected receiver, collapses the area showing
                    // that receiver, and refreshes gifts for that user through applyUserInfoGift.
                    item.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            GiftSelection.getInstance().selectedInfo = info;
                            updateReceiverView(false, info.getUserId(), info.artistId);
                            applyUserInfoGift(false);
                        }
                    });
                    layout.addView(item);
                }
            }
        }
        // The container height follows the mode, 100dp expanded and 54dp collapsed, converted with
        // screen density. At density 3.0 that is 300 px versus 162 px, and the int cast truncates
        // any fraction.
        View receiverView = rootView.findViewById(R.id.receive_view);
        RelativeLayout.LayoutParams receivewViewLayoutParams = (RelativeLayout.LayoutParams) receiverView.getLayoutParams();
        if (isExpand) {
            receivewViewLayoutParams.height = (int) (100 * AppEnvironment.screenDensity);
        } else {
            receivewViewLayoutParams.height = (int) (54 * AppEnvironment.screenDensity);
        }
        receiverView.setLayoutParams(receivewViewLayoutParams);
    }

    protected void resetSelection() {
        resetPanel();
    }

    /**
     * Hides the first view and shows the second, but only when both are non-null. In getView the
     * balance TextView is passed as the first argument.
     */
    protected void showSendLayout(TextView no_mon_layout,
                                  LinearLayout enough_mon_layout) {
        if (no_mon_layout != null && enough_mon_layout != null) {
            no_mon_layout.setVisibility(View.GONE);
            enough_mon_layout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Checks whether the selected receiver is still in infoList, matching both user id and artist
     * id. If it is missing, no one is selected, or the list is null, the area expands with nothing
     * highlighted. Otherwise it redraws in the current mode with that receiver highlighted.
     */
    public void refreshReceiverState() {
        boolean needUpdateRecevier = false;
        if (GiftSelection.getInstance().selectedInfo != null && GiftSelection.getInstance().infoList != null) {
            for (RoomMember tmpInfo : GiftSelection.getInstance().infoList) {
                if (tmpInfo.getUserId() == GiftSelection.getInstance().selectedInfo.getUserId() &&
                        tmpInfo.artistId == GiftSelection.getInstance().selectedInfo.artistId) {
                    needUpdateRecevier = true;
                    break;
                }
            }
        }
        if (!needUpdateRecevier) {
            updateReceiverView(true, 0, 0);
        } else {
            updateReceiverView(receiverListShown, GiftSelection.getInstance().selectedInfo.getUserId(),
                    GiftSelection.getInstance().selectedInfo.artistId);
        }
    }

    /**
     * Inflates and wires the whole panel. Order matters here. The grid, adapter and noDataView
     * must exist before fillTabs, because fillTabs loads gifts into them. The pending selection is
     * applied before fillTabs reads it. headerView and scrollView must be set before
     * refreshSelectedReceiver, or updateReceiverView returns without drawing.
     */
    @Override
    @SuppressLint({"NewApi", "InflateParams"})
    public View getView() {
        Logger.logDebug("HoriRoomGiftPop", "init View");
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_pop_gift_hori_layout, null);

        noDataView = rootView.findViewById(R.id.no_data);

        // 获取礼物Gridview
        giftGrid = (GridView) rootView.findViewById(R.id.giftsList);

        giftAdapter = new GiftGridAdapter(context);
        giftAdapter.setStockListener(stockListener);
        giftAdapter.setScrollerListener(scrollerListener);
        giftGrid.setAdapter(giftAdapter);

        giftGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // The adapter is told which rows are on screen after each scroll.
                giftAdapter.onVisibleRangeChanged(firstVisibleItem, visibleItemCount);
            }
        });

        rootView.setFocusable(true);

        // 初始化礼品栏
        Logger.logDebug("HoriRoomGiftPop", "init tabLayout");
        // Pending selection is restored before user gifts are applied and before the tabs read
        // comboCount.
        GiftSelection.getInstance().applyPending();
        applyUserInfoGift(false);

        RelativeLayout gotoCloseBtn = (RelativeLayout) rootView
                .findViewById(R.id.tab_close);

        gotoCloseBtn.setOnClickListener(confirmListener);
        final HorizontalScrollView tabScroll = (HorizontalScrollView) rootView
                .findViewById(R.id.tab_layout);
        // fillTabs receives the row after it is attached to the scroll view, and adds its tab
        // items into it.
        final LinearLayout tabLayout = new LinearLayout(context);
        tabScroll.addView(tabLayout);
        fillTabs(tabScroll, tabLayout);

        // 填充金额和充值
        TextView curMoneyTv = (TextView) rootView.findViewById(R.id.cur_mon);
        curMoneyTv.setMovementMethod(LinkMovementMethod.getInstance());
        curMoneyTv.setText(AppUtil.formatCountCompact(LocalSettings.getInstance().getCoinBalance()));

        TextView goFillMoneyTv = (TextView) rootView.findViewById(R.id.go_fill_mon);
        goFillMoneyTv.setOnClickListener(extraClickListener);

        // Recharge label: on a first recharge it shows only the recharge string. With a zero
        // balance it shows the formatted balance, a space, then the string. Otherwise it shows
        // only the formatted balance.
        if (LocalSettings.getInstance().isFirstRecharge()) {
            goFillMoneyTv.setText(context.getString(R.string.kk_room_gift_fill_money));
        } else {
            if (LocalSettings.getInstance().getCoinBalance() == 0) {
                goFillMoneyTv.setText(AppUtil.formatCountCompact(LocalSettings
                        .getInstance().getCoinBalance()) + " " + context.getString(R.string.kk_room_gift_fill_money));
            } else {
                goFillMoneyTv.setText(AppUtil.formatCountCompact(LocalSettings
                        .getInstance().getCoinBalance()));
            }
        }

        showSendLayout(curMoneyTv,
                (LinearLayout) rootView.findViewById(R.id.fill_send_layout));

        giftNumView = (TextView) rootView.findViewById(R.id.gift_num_edit);
        // Two-element buffer for getLocationOnScreen (x then y), shared by the quantity and
        // receiver popups.
        location = new int[2];
        nameText = (TextView) rootView.findViewById(R.id.send_to_edit);
        nameText.setVisibility(View.GONE);

        headerView = rootView.findViewById(R.id.selected_view);
        scrollView = (HorizontalScrollView)rootView.findViewById(R.id.receive_list);
        // This empty row is the child that updateReceiverView looks for when it builds the
        // expanded receiver list.
        LinearLayout layout = new LinearLayout(context);
        scrollView.addView(layout);
        // Tapping the collapsed header expands the receiver list, keeping the current receiver
        // highlighted if there is one.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long userId = (GiftSelection.getInstance().selectedInfo != null ? GiftSelection.getInstance().selectedInfo.getUserId() : 0);
                long artistId = GiftSelection.getInstance().selectedInfo != null ? GiftSelection.getInstance().selectedInfo.artistId : 0;
                updateReceiverView(true, userId, artistId);
            }
        });
        refreshSelectedReceiver();
        giftNumView.setText("" + GiftSelection.getInstance().quantity);
        // Opens the quantity chooser. The arrow icon flips up while the popup is open and back
        // down on selection or dismiss. setBounds is needed because setCompoundDrawables draws
        // with the drawable's existing bounds.
        giftNumView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Drawable upDrawable = context.getResources().getDrawable(R.drawable.kk_room_gift_pop_up_icon);
                upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
                giftNumView.setCompoundDrawables(null, null, upDrawable, null);
                GiftNumPop pop = new GiftNumPop(context);
                pop.setListener(new GiftNumPop.OnNumSelectedListener() {
                    @Override
                    public void onNumSelected(int num) {
                        Logger.logInfo("HoriRoomGiftPop", "onNumSelected:" + num);
                        popup.dismiss();
                        Drawable downDrawable = context.getResources().getDrawable(R.drawable.kk_room_gift_pop_down_icon);
                        downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
                        giftNumView.setCompoundDrawables(null, null, downDrawable, null);
                        // -1 stands for a custom quantity: the selection is saved as pending and the
                        // callback collects the number. Any other value becomes the gift quantity.
                        if (num == -1) {
                            GiftSelection.getInstance().savePending();
                            panelCallback.onPanelShow();
                        } else {
                            giftNumView.setText(String.valueOf(num));
                            GiftSelection.getInstance().quantity = num;
                            EventReporter.reportEvent(context, "309", "30908");
                        }
                    }
                });

                // 自动定位依附位置
                giftNumView.getLocationOnScreen(location);
                // Centers the chooser over the quantity field. For example, field x 200, popup
                // width 100 and field width 40 give 200 - 50 + 20 = 170.
                pop.setOffsetX(location[0] - pop.getWidth() / 2 + giftNumView.getWidth()/2);
                pop.setOffsetY(AppUtil.dpToPxWithContext(context,44.0F));

                popup.show(pop);
                popup.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Drawable downDrawable = context.getResources().getDrawable(R.drawable.kk_room_gift_pop_down_icon);
                        downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
                        giftNumView.setCompoundDrawables(null, null, downDrawable, null);
                    }
                });
            }
        });
        // Opens the receiver chooser, but does nothing when infoList is empty.
        nameText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (GiftSelection.getInstance().infoList.size() == 0) {
                    return;
                }
                Drawable upDrawable = context.getResources().getDrawable(R.drawable.kk_room_gift_pop_up_icon);
                upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
                nameText.setCompoundDrawables(null, null, upDrawable, null);
                SendToPop pop = new SendToPop(context, GiftSelection.getInstance().infoList);
                pop.setListener(new SendToPop.OnSendToSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        popup.dismiss();
                        // An out-of-range index is dropped after the popup has already been
                        // dismissed, so the selection stays unchanged.
                        if (index < 0 || index >= GiftSelection.getInstance().infoList.size()) {
                            return;
                        }
                        RoomMember info = GiftSelection.getInstance().infoList.get(index);
                        String text = info.getNickname();
                        if (!TextUtils.isEmpty(text) && AppUtil.getStringWidth(text) > 10) {
                            text = ChatTextUtils.ellipsize(info.getNickname(), 4);
                        }
                        nameText.setText(text);

                        GiftSelection.getInstance().selectedInfo = info;
                        // Gifts are refreshed for the new receiver only when a select listener is
                        // set; the selection itself is stored either way.
                        if (selectListener != null) {
                            selectListener.onUserSelected(info);
                            applyUserInfoGift(false);
                        }
                        Drawable downDrawable = context.getResources().getDrawable(R.drawable.kk_room_gift_pop_down_icon);
                        downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
                        nameText.setCompoundDrawables(null, null, downDrawable, null);
                        EventReporter.reportEvent(context, "309", "30907");
                    }
                });
                nameText.getLocationOnScreen(location);
                // Aligns the chooser about 5dp left of the name field; the product is a float, and
                // the int cast truncates it.
                pop.setOffsetX((int)(location[0] - AppEnvironment.screenDensity * 5.0F));
                pop.setOffsetY(AppUtil.dpToPxWithContext(context,44.0F));

                popup.show(pop);
                popup.setGravity(Gravity.BOTTOM | Gravity.LEFT);
                popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        Drawable downDrawable = context.getResources().getDrawable(R.drawable.kk_room_gift_pop_down_icon);
                        downDrawable.setBounds(0, 0, downDrawable.getMinimumWidth(), downDrawable.getMinimumHeight());
                        nameText.setCompoundDrawables(null, null, downDrawable, null);
                    }
                });
            } // end of onClick
        });

        rootView.findViewById(R.id.send_gift_btn).setOnClickListener(sendClickListener);

        return rootView;
    }

    /**
     * 获取弹出框宽度
     */
    @Override
    public int getWidth() {
        return AppUtil.dpToPxWithContext(context,270.0F);
    }

    public void onShowHook() {

    }

    /**
     * Handles the tab-refresh message by redrawing the grid, but only when the selected tab's
     * category has id 256. That message always counts as handled. A null message is also treated
     * as handled, and any other message returns false.
     */
    @Override
    protected boolean handleExtraMessage(Message msg) {
        if (msg == null) {
            return true;
        }

        switch (msg.what) {
            case PanelHandler.MSG_TAB_REFRESH:
                GiftCategory currentCategory = GiftManager.getInstance().getCatalog(GiftSelection.getInstance().comboCount);
                if (currentCategory != null && currentCategory.getCategoryId() == 256) {
                    if (giftAdapter != null) {
                        giftAdapter.notifyDataSetChanged();
                    }
                }
                return true;

            default:
                return false;
        }

    }

    /**
     * The parent's release runs first, then the adapter's data is cleared; the null check covers
     * release being called before getView.
     */
    @Override
    public void release() {
        super.release();
        if (giftAdapter != null) {
            giftAdapter.clear();
        }
    }

    /**
     * 获取弹出框高度
     */
    @Override
    public int getHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    /**
     * 设置弹出框动画
     */
    @Override
    public int getAnimationStyle() {
        return R.style.AnimationRightFade;
    }
}
