/*
 * Bottom popup for buying VIP: coin-priced items (type 0) come first in a three-column grid,
 * followed by subscription SKUs (type 1). setData fills the adapter and selects the first entry,
 * and selectItem then updates the price texts and whether gifting is offered. The gift control
 * works in two steps: the first tap shows an ID field, and the second looks the user up through
 * UserInfoRequest and, on success, stores friendId and shows their name. The buy button passes the
 * selected entity and friendId to the listener. Dismissing the popup returns it to self mode.
 */
package com.galmeto.meshow.main.vip;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.galmeto.future.R;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.okhttp.bean.VipItemInfo;
import com.galmeto.kkcommon.pop.BasePopup;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.struct.RoomRank;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.meshow.room.http.request.UserInfoRequest;
import com.paytm.pgsdk.Logger;

import java.util.ArrayList;
import java.util.List;

public class BuyVipPop extends BasePopup {

    private static final String LOG_TAG = BuyVipPop.class.getSimpleName();
    /**
     * Converted to pixels once, at class load; the grid uses it as an AT_MOST height limit in its
     * layout manager below.
     */
    private static final int POP_WIDTH = AppUtil.dpToPx(400.0F);

    private View contentView;
    private View bottomLayout;
    private ImageView iconImg;
    private TextView activateIdTv;
    private EditText friendIdEt;
    private TextView giftToFriendTv;
    private RecyclerView itemsRcv;
    private VipItemAdapter adapter;
    private TextView priceTv;
    private TextView originalPriceTv;
    private TextView priceDescTv;
    private Button activeBtn;

    /**
     * Only 1 or 2 is ever stored here, because setData rejects other values; 1 picks the VIP icon
     * and any other stored value picks the SVIP icon.
     */
    private int vipType = 1;
    /**
     * True while the friend ID field is shown; queryFriend's async callback reads it to drop late
     * replies.
     */
    private boolean friendMode = false;
    /**
     * Zero means the purchase is for the current user; it is set only by a successful friend
     * lookup and cleared by resetFriendInfo.
     */
    private long friendId;

    private BuyVipPop.OnVipPurchaseListener listener;
    private Context context;

    public BuyVipPop(Context context, BuyVipPop.OnVipPurchaseListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.kk_buy_vip_pop_layout, null));
        this.context = context;
        this.listener = listener;
        contentView = getContentView();
        setAnimationStyle(com.galmeto.bangim.R.style.KKRoomPopupLoginAnimation);
        // Leaves friend mode and clears the recipient so the next show starts out buying for the
        // current user.
        setOnDismissListener(() -> {
            switchFriendMode(false);
            resetFriendInfo();
        });
        initViews();
    }

    private void initViews() {
        bottomLayout = contentView.findViewById(R.id.buy_vip_pop_bottom_ll);
        View rootView = contentView.findViewById(R.id.vip_pop_root);
        // Touches above the bottom panel close the popup
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                int[] location = new int[2];
                bottomLayout.getLocationOnScreen(location);
                // Both values are screen coordinates: getRawY against the panel's top edge in
                // location[1]; returning false leaves the event unconsumed.
                if (motionEvent.getRawY() < location[1]) {
                    dismiss();
                }
                return false;
            }
        });

        iconImg = contentView.findViewById(R.id.vip_pop_icon);
        activateIdTv = contentView.findViewById(R.id.activate_id_tv);
        friendIdEt = contentView.findViewById(R.id.activate_friend_id_et);
        giftToFriendTv = contentView.findViewById(R.id.gift_to_friend_tv);
        // The same control both enters friend mode and confirms the typed ID, depending on
        // friendMode at the time of the tap.
        giftToFriendTv.setOnClickListener(view -> {
            if (friendMode) {
                AppUtil.hideKeyboard(context, friendIdEt);
                queryFriend();
            } else {
                switchFriendMode(true);
            }
        });

        contentView.findViewById(R.id.vip_question_img).setOnClickListener(view ->
                NullSafe.ifPresent(listener, listener -> listener.onQuestionClick()));

        itemsRcv = contentView.findViewById(R.id.vip_items_rcv);
        adapter = new VipItemAdapter(null);
        adapter.setOnItemClickListener((ada, view, position) -> {
            // Guards against a click position left over from a list that has since been replaced
            // with fewer items.
            if (position < adapter.getItemCount()) {
                selectItem(position);
            }
        });
        // Three spans per row; the override keeps the given width spec but replaces the height
        // spec, so the grid is at most POP_WIDTH pixels tall.
        GridLayoutManager layoutManager = new GridLayoutManager(context,3){
            @Override
            public void setMeasuredDimension(Rect childrenBounds, int widthSpec, int heightSpec) {
                super.setMeasuredDimension(childrenBounds, widthSpec, View.MeasureSpec.makeMeasureSpec(POP_WIDTH, View.MeasureSpec.AT_MOST));
            }
        };
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                // A subscription entry takes two of the three spans and a coin item takes one. For
                // example, four coin items plus one subscription give a row of items 0–2, then
                // item 3 beside the subscription.
                if (adapter != null && pos < adapter.getItemCount() && adapter.getItem(pos).getItemType() == 1) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        itemsRcv.setAdapter(adapter);
        itemsRcv.setLayoutManager(layoutManager);
        RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // getChildAdapterPosition returns -1 for a view without a position; that case
                // reaches the check further down.
                if (adapter == null || position >= adapter.getItemCount()) {
                    return;
                }
                VipItemEntity itemInfo = adapter.getItem(position);
                if (position < 0) {
                    return;
                }
                // Row and column come from the position divided by three. For example, position 4
                // gives row 1, column 1, so top is 6dp, left is 0, right is 11dp and bottom is
                // 15dp.
                int row = position / 3;
                int column = position % 3;
                if (row == 0) {
                    outRect.top = 0;
                } else {
                    outRect.top = AppUtil.dpToPx(6.0F);
                }
                // Only the left inset from this check survives, because the right inset is always
                // set again by the next check.
                if (column == 2) {
                    outRect.left = AppUtil.dpToPx(13.0F);
                    outRect.right = AppUtil.dpToPx(13.0F);
                } else {
                    outRect.left = 0;
                    outRect.right = 0;
                }
                if (column == 2) {
                    outRect.right = AppUtil.dpToPx(15.0F);
                } else {
                    outRect.right = AppUtil.dpToPx(11.0F);
                }
                outRect.bottom = AppUtil.dpToPx(15.0F);
            }
        };
        itemsRcv.addItemDecoration(decoration);

        priceTv = contentView.findViewById(R.id.vip_price_tv);
        originalPriceTv = contentView.findViewById(R.id.vip_original_price_tv);
        // Strike-through marks the pre-discount price shown beside the current one.
        originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        priceDescTv = contentView.findViewById(R.id.vip_price_desc_tv);

        activeBtn = contentView.findViewById(R.id.vip_active_btn);
        activeBtn.setOnClickListener(v -> {
            // Ignores taps that come before the shared debounce interval has passed, so one
            // purchase is not fired twice.
            if (!AppUtil.isDebounceElapsed()) {
                return;
            }
            NullSafe.ifPresent(listener, listener -> {
                // Null when the list is empty; the listener must handle that.
                VipItemEntity selectedItem = adapter.getSelectedItem();
                // Any non-positive recipient is sent as 0, which means the current user.
                listener.onBuyClick(selectedItem, friendId <= 0 ? 0 : friendId);
            });
        });
    }

    private void selectItem(int pos) {
        // Out-of-range positions are ignored here, so the lookup below returns the previous
        // selection, or null if the list is empty.
        adapter.setSelectedPosition(pos);
        VipItemEntity selectedItem = adapter.getSelectedItem();
        if (selectedItem == null) {
            return;
        }
        // Coin item: the price is shown in coins. The original price is shown struck through only
        // when it differs, for example propPrice 900 against originalPrice 1200.
        if (selectedItem.itemType == 0 && selectedItem.vipItemInfo != null) {
            giftToFriendTv.setVisibility(View.VISIBLE);
            priceTv.setText(AppUtil.getFormattedString(R.string.kk_buy_vip_price_coins, AppUtil.formatCountK(selectedItem.vipItemInfo.propPrice)));
            VipItemInfo itemInfo = selectedItem.vipItemInfo;
            long price = itemInfo.originalPrice;
            if (price != itemInfo.propPrice) {
                originalPriceTv.setText(AppUtil.getFormattedString(R.string.kk_buy_vip_price_coins, AppUtil.formatCountK(price)));
                originalPriceTv.setVisibility(View.VISIBLE);
            } else {
                originalPriceTv.setVisibility(View.GONE);
            }
            priceDescTv.setVisibility(View.GONE);
            EventReporter.report("buy_vip", "recurring_vip_click", "vipItem", TextUtils.isEmpty(selectedItem.vipItemInfo.getNameStr()) ? "" : String.valueOf(selectedItem.vipItemInfo.getNameStr()));
        } else if (selectedItem.itemType == 1 && selectedItem.skuDetail != null) {
            switchFriendMode(false);
            resetFriendInfo();
            giftToFriendTv.setVisibility(View.INVISIBLE);
            Logger.log(LOG_TAG, "refreshSelectItem getIntroductoryPrice = " + selectedItem.skuDetail.getIntroductoryPrice() + " getPrice() = " + selectedItem.skuDetail.getPrice() + " getOriginalPrice() = " + selectedItem.skuDetail.getOriginalPrice() + "    getOriginalJson = " + selectedItem.skuDetail.getOriginalJson());
            // The introductory price is shown as the main price, with the regular price struck
            // through, only when it is non-empty and differs from getPrice; the adapter uses the
            // same test for its tag.
            if (TextUtils.isEmpty(selectedItem.skuDetail.getIntroductoryPrice()) || selectedItem.skuDetail.getPrice().equals(selectedItem.skuDetail.getIntroductoryPrice())) {
                priceTv.setText(selectedItem.skuDetail.getPrice());
                originalPriceTv.setVisibility(View.GONE);
            } else {
                priceTv.setText(selectedItem.skuDetail.getIntroductoryPrice());
                originalPriceTv.setText(selectedItem.skuDetail.getPrice());
                originalPriceTv.setVisibility(View.VISIBLE);
            }
            priceDescTv.setVisibility(View.VISIBLE);
            EventReporter.report("buy_vip", "recurring_svip_click", "vipItem", AppUtil.getResStringApp(com.galmeto.bangim.R.string.kk_vip_recurring_subscription));
        } else {
            giftToFriendTv.setVisibility(View.VISIBLE);
        }
    }

    private void queryFriend() {
        // Confirming with an empty field leaves friend mode and falls back to the current user,
        // without sending a request.
        if (TextUtils.isEmpty(friendIdEt.getText())) {
            switchFriendMode(false);
            resetFriendInfo();
            return;
        }
        long userId;
        try {
            // Long.valueOf throws for non-digits or values beyond the long range; the user then
            // stays in friend mode to correct the input.
            userId = Long.valueOf(friendIdEt.getText().toString());
        } catch (NumberFormatException e) {
            AppUtil.showToastResId(R.string.kk_vip_friend_id_incorrect);
            return;
        }
        // The request is asynchronous; the popup state may change before the result arrives.
        RequestDispatcher.getInstance().submit(new UserInfoRequest(context, userId, false, result -> {
            // A reply that arrives after friend mode was left (subscription chosen or popup
            // dismissed) is ignored.
            if (!friendMode) {
                return;
            }
            if (result.isSuccess()) {
                // showFriendInfo runs before leaving friend mode so that the name label is filled
                // in before it becomes visible again. Clearing friendMode also makes any later
                // replies get dropped.
                showFriendInfo(result.user);
                switchFriendMode(false);
            } else {
                AppUtil.showToastResId(R.string.kk_vip_friend_id_incorrect);
            }
        }));
    }

    /**
     * Makes the current user the recipient again and shows their ID in the label.
     */
    private void resetFriendInfo() {
        friendId = 0;
        activateIdTv.setText(String.valueOf(CommonSetting.getInstance().getUserId()));
    }

    private void showFriendInfo(RoomRank roomRank) {
        // A successful reply with no user is treated like no friend at all: the recipient falls
        // back to the current user.
        if (roomRank == null) {
            friendId = 0;
            activateIdTv.setText(String.valueOf(CommonSetting.getInstance().getUserId()));
            return;
        }
        friendId = roomRank.getUserId();
        // The nickname is passed through truncateText with a limit of 5 before it goes into the
        // label.
        activateIdTv.setText(
                AppUtil.getFormattedString(R.string.kk_vip_friend_activate_id,
                        friendId,
                        AppUtil.truncateText(roomRank.getNickName(), 5)));
    }

    /**
     * Swaps the ID field and the recipient label and relabels the gift control; the typed ID text
     * is kept. friendMode is written last.
     */
    private void switchFriendMode(boolean enableFriendMode) {
        if (enableFriendMode) {
            friendIdEt.setVisibility(View.VISIBLE);
            activateIdTv.setVisibility(View.GONE);
            giftToFriendTv.setText(AppUtil.getResStringApp(R.string.kk_vip_activate_friend_sure));
            friendIdEt.requestFocus();
        } else {
            AppUtil.hideKeyboard(context, friendIdEt);
            friendIdEt.setVisibility(View.GONE);
            activateIdTv.setVisibility(View.VISIBLE);
            giftToFriendTv.setText(AppUtil.getResStringApp(R.string.kk_vip_gift_to_friend));
        }
        friendMode = enableFriendMode;
    }

    /**
     * After this call, taps on the buy button and the question icon do nothing, because both go
     * through NullSafe.ifPresent.
     */
    public void releaseListener() {
        listener = null;
    }

    public void setData(int type, List<VipItemInfo> vipItemInfos, List<SkuDetails> subSkuDetails) {
        Logger.log(LOG_TAG, "setData type = " + type + " vipItemInfos = " + vipItemInfos + " subSkuDetails = " + subSkuDetails);
        // && binds tighter than ||, so the call is ignored unless the adapter exists and type is 1
        // or 2; the list is then left unchanged.
        if (adapter == null || type != 1 && type != 2) {
            return;
        }
        vipType = type;
        ImageLoader.with(context).load(vipType == 1 ? R.drawable.vip_purchase : R.drawable.svip_purchase).override(AppUtil.dpToPx(68.0F), AppUtil.dpToPx(68.0F)).into(iconImg);
        resetFriendInfo();
        // Coin items are added before subscriptions, so adapter positions follow that order.
        List<VipItemEntity> dataInfos = new ArrayList<>();
        if (vipItemInfos != null && vipItemInfos.size() > 0) {
            for (VipItemInfo itemInfo : vipItemInfos) {
                VipItemEntity entity = new VipItemEntity(0);
                entity.vipItemInfo = itemInfo;
                dataInfos.add(entity);
            }
        }
        if (subSkuDetails != null && subSkuDetails.size() > 0) {
            for (SkuDetails skuDetail : subSkuDetails) {
                VipItemEntity entity = new VipItemEntity(1);
                entity.skuDetail = skuDetail;
                dataInfos.add(entity);
            }
        }
        // Set before setNewData so that the rebind triggered by the new data uses the new display
        // type.
        adapter.setDisplayType(vipType);
        adapter.setNewData(dataInfos);
        // The first entry is selected on every call. With an empty list, the old selected index
        // stays but getSelectedItem returns null.
        if (dataInfos.size() > 0) {
            selectItem(0);
        }
        Logger.log(LOG_TAG, "after setData dataInfos.size() = " + dataInfos.size());
    }

    /**
     * onBuyClick receives the selected entity (null if the list is empty) and the recipient ID,
     * which is 0 for the current user.
     */
    public interface OnVipPurchaseListener {
        /**
         * Fired by the question icon.
         */
        void onQuestionClick();

        void onBuyClick(VipItemEntity item, long userId);
    }
}
