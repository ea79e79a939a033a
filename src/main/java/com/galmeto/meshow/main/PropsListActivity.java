/*
 * Shows a user's bag as a grid of items in one activity. Several presenter requests answer through
 * the RoomActionView callbacks, and each callback adds its items to a single NameCardPropsAdapter.
 * The isSelf flag is fixed in onCreate by comparing the intent's user id with the stored one; it
 * decides which items are shown, whether item clicks do anything, and which extra request is made.
 * Loading, empty and error panels share the grid's area and are switched by updateEmptyState, an
 * error counter and an eight-second timeout. The nested LuckDialog lets the owner renew an item
 * for 1, 3, 6 or 12 months, paying with either of two balances.
 */
package com.galmeto.meshow.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.activity.delegate.ActivityDelegate;
import com.galmeto.kkcommon.pop.KKPopupWindow;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.struct.RoomRank;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.ui.TrackedPage;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.StatusBarUtil;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.WebPageDialog;
import com.galmeto.meshow.main.vip.BuyVipActivity;
import com.galmeto.meshow.room.sns.httpparser.EndTimeShowMoneyParser;
import com.galmeto.meshow.room.sns.httpparser.IdTicketParser;
import com.galmeto.meshow.room.sns.httpparser.LuckIdParser;
import com.galmeto.meshow.room.sns.httpparser.MedalListParser;
import com.galmeto.meshow.room.struct.RoomMember;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.List;

@TrackedPage
@NBSInstrumented
/**
 * Display user's props list
 */
public class PropsListActivity extends BaseMvpActivity<RoomActionView, RoomActionPresenter> implements RoomActionView {

    private final String tag = PropsListActivity.class.getSimpleName();
    private NameCardPropsAdapter adapter;
    private GridView gridView;
    private View noDataLayout;
    private TextView noDataText;
    /**
     * Read from the "userid" extra, or -1 when it is absent. It is compared with the stored user
     * id to set isSelf, and it is passed to the adapter and to every load request made in
     * reloadData.
     */
    private long userId;
    /**
     * Cached profile. For one's own bag it starts from LocalSettings; for another user it is null
     * until showUserInfo sets it. reloadData requests loadFans only while it is null.
     */
    private RoomRank userInfo;
    /**
     * Counts showLoadError calls since the last reloadData; showLoadFailure compares it with a
     * fixed threshold.
     */
    private int loadCount = 0;
    private boolean isSelf = false;
    /**
     * Luck count of one's own bag. It is taken from the rank-list item with ticketType 1, handed
     * to each new LuckDialog, and lowered in showRating after a renewal paid with it.
     */
    private int balance = 0;
    private ProgressBar progressBar;
    private TextView errorInfo;
    private View goToShop;
    /**
     * Posts the loading timeout from initViews. onDestroy drops its pending callbacks so the
     * runnable never touches the views of a destroyed activity.
     */
    private final Handler timeoutHandler = new Handler();
    /**
     * Item whose renewal was last confirmed in a LuckDialog. showRating reads its luckPrice, so it
     * is set just before sendRating is called.
     */
    private RoomMember renewingLuckProp;

    /**
     * handle on prop clicked
     */
    private View.OnClickListener propClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            // Each clicked view carries its RoomMember as the tag. Clicks on another user's bag,
            // or on a view without a tag, do nothing. Every exit path calls onClickEventExit to
            // pair the enter call.
            final RoomMember item = (RoomMember) view.getTag();
            if (item == null || !isSelf) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            switch (item.propType) {
                case 3:
                    handlePropClick(item);
                    break;
                case 4:
                    mPresenter.loadRoomUsers(item.medalId);
                    break;
                // An item whose value is 0 is ignored. useState 2 requests the relation with this
                // carId, useState 1 requests it with -1, and any other state sends nothing.
                case 5:
                    if (item.value == 0) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    if (item.useState == 2) {
                        mPresenter.requestRelation(item.carId);
                    } else if (item.useState == 1) {
                        mPresenter.requestRelation(-1L);
                    }
                    break;
                case 2:
                    mPresenter.toggleSetting();
                    break;
                case 8:
                    // user special border
                    boolean switchMount = item.equipState != 1;
                    mPresenter.updateSwitch(item.borderId, switchMount);
                    EventReporter.report("134", "avatar_border_change_click", "border_id", String.valueOf(item.borderId), "is_Equip", String.valueOf(switchMount));
                default:
                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Chooses between the empty layout and the grid from the adapter count alone. While the count
     * is zero and the progress bar is still visible, nothing changes, so an empty list does not
     * flash the no-data text during loading. The timeout runnable hides the bar before calling
     * this method for that reason. The shop link is shown only on one's own empty bag.
     */
    private void updateEmptyState() {
        if (adapter != null && adapter.getCount() == 0) {
            if (progressBar.getVisibility() == View.VISIBLE) {
                return;
            }
            errorInfo.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);

            if (isSelf) {
                noDataText.setText(com.galmeto.future.R.string.kk_no_pros_self);
                goToShop.setVisibility(View.VISIBLE);
            } else {
                noDataText.setText(com.galmeto.future.R.string.kk_no_pros_him);
                goToShop.setVisibility(View.GONE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
            errorInfo.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * useState 2 goes to sendPropWithCount and useState 1 goes to sendProp; any other state is
     * ignored.
     */
    private void handlePropClick(RoomMember item) {
        if (item.useState == 2) {
            mPresenter.sendPropWithCount(item);
        } else if (item.useState == 1) {
            mPresenter.sendProp(item);
        }
    }

    private void addExtraItems(List<RoomMember> items) {
    }

    /**
     * A relationId of -1 picks the cancel-success toast and any other id picks the set-success
     * toast. In both cases the id is passed to updateEquipped.
     */
    @Override
    public void showUserRelation(long relationId) {
        adapter.updateEquipped(relationId, 0);
        AppUtil.showToastByResId(this, relationId == -1 ? com.galmeto.future.R.string.kk_car_cancel_success : com.galmeto.future.R.string.kk_car_set_success);
    }


    /**
     * Worn medals are listed before unworn ones. A toast reports the status of the medal whose id
     * equals medalId, with status 1 giving the worn text. Medals of type 1 are left out. The rest
     * become RoomMember(4) items carrying the medal's name, large image, obtain time as value,
     * type, id and status.
     */
    private void addMedalItems(List<RoomMember> roomMembers, MedalListParser medalInfo, long medalId) {
        if (medalInfo == null) {
            return;
        }

        ArrayList<UserMedal> medalDatas = new ArrayList<>();
        if (medalInfo.wearMedals != null && medalInfo.wearMedals.size() > 0) {
            medalDatas.addAll(medalInfo.wearMedals);
        }
        if (medalInfo.noWearMedals != null && medalInfo.noWearMedals.size() > 0) {
            medalDatas.addAll(medalInfo.noWearMedals);
        }

        if (!medalDatas.isEmpty()) {
            for (UserMedal medal : medalDatas) {

                if (medal.getMedalId() == medalId) {
                    if (medal.getStatus() == 1) {
                        AppUtil.showToastText(this, getString(com.galmeto.future.R.string.kk_areadly_weared));
                    } else {
                        AppUtil.showToastText(this, getString(com.galmeto.future.R.string.kk_areadly_unweared));
                    }
                }
                if (medal != null && medal.getType() != 1) {
                    RoomMember roomMember = new RoomMember(4);
                    roomMember.name = medal.getName();
                    roomMember.imageUrl = medal.getLargeImageUrl();
                    roomMember.value = medal.getObtainTime();
                    roomMember.medalType = medal.getType();
                    roomMember.medalId = medal.getMedalId();
                    roomMember.medalState = medal.getStatus();
                    roomMembers.add(roomMember);
                }
            }
        }
    }

    /**
     * Resets the error counter and clears the adapter before issuing the loads again, so later
     * results are appended to an empty list. With a cached userInfo the default item is shown at
     * once; without one, loadFans is requested instead. loadRoomRank is requested only for one's
     * own bag.
     */
    private void reloadData() {
        loadCount = 0;
        if (adapter != null) {
            adapter.clearData();
        }
        if (userInfo == null) {
            mPresenter.loadFans(userId);
        } else {
            List<RoomMember> records = new ArrayList<>();
            addDefaultItem(records);
            addExtraItems(records);
            if (!records.isEmpty()) {
                progressBar.setVisibility(View.GONE);
                errorInfo.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                adapter.appendData(records);
            }
            updateEmptyState();
        }
        mPresenter.loadRankList(userId);
        if (isSelf) {
            mPresenter.loadRoomRank(userId);
        }
        mPresenter.loadCarList(userId);
    }

    @Override
    public void showUserInfo(RoomRank userInfo) {
        this.userInfo = userInfo;
        List<RoomMember> records = new ArrayList<>();
        addDefaultItem(records);
        addExtraItems(records);
        if (!records.isEmpty()) {
            progressBar.setVisibility(View.GONE);
            errorInfo.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            adapter.appendData(records);
        }
        updateEmptyState();
    }

    @Override
    public void showRoomInfo(MedalListParser medalList, long medalId) {
        if (medalList.isSuccess() && adapter != null) {
            List<RoomMember> records = new ArrayList<>();
            addMedalItems(records, medalList, medalId);
            if (!records.isEmpty()) {
                adapter.replaceData(records);
            }
        }
    }

    @Override
    public void showRankList(IdTicketParser rankListParser) {
        List<RoomMember> items = rankListParser.ticketList;
        if (items != null && items.size() > 0) {
            gridView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            errorInfo.setVisibility(View.GONE);

            if (isSelf) {
                for (RoomMember item : items) {
                    if (item.ticketType == 1) {
                        balance = item.ticketCount;
                        break;
                    }
                }
            }
            adapter.appendData(items);
            updateEmptyState();
        }
    }

    @Override
    public void showPropUpdate(RoomMember luckItem) {
        if (isSelf) {
            AppUtil.showToastText(PropsListActivity.this, getString(com.galmeto.future.R.string.kk_luck_cancel, String.valueOf(luckItem.luckId)));
            LocalSettings.getInstance().setLuckId(0);
            LocalSettings.getInstance().setLuckIdType(0);
            LocalSettings.getInstance().setLuckIdColor(0);
            adapter.updateSelectedState(0, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            reloadData();
        }
    }


    @Override
    public void showProps(ArrayList<RoomMember> items) {
        if (items == null) {
            Logger.logWarning(tag, "get my props failed->on error data");
            AppUtil.showToastResId(com.galmeto.future.R.string.kk_get_prop_failed);
            errorInfo.setText(com.galmeto.future.R.string.kk_get_prop_failed);
            return;
        }
        if (items != null && items.size() > 0) {
            errorInfo.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            gridView.setVisibility(View.VISIBLE);
            if (isSelf) {
                adapter.appendData(items);
            } else {
                List<RoomMember> temp = new ArrayList<>();
                for (RoomMember item : items) {
                    if (item != null) {
                        if (item.propType != 7) {
                            temp.add(item);
                        }
                    }
                }
                adapter.appendData(temp);
            }
        }
        updateEmptyState();
    }

    @Override
    public void showPropSent(RoomMember luck) {
        AppUtil.showToastText(PropsListActivity.this, getString(com.galmeto.future.R.string.kk_luck_set, String.valueOf(luck.luckId)));
        LocalSettings.getInstance().setLuckId(luck.luckId);
        LocalSettings.getInstance().setLuckIdType(luck.luckIdType);
        LocalSettings.getInstance().setLuckIdColor(luck.luckIdColor);
        adapter.updateSelectedState(luck.luckId, 0);
    }

    @Override
    public void showGiftInfo(LuckIdParser luckIdParser) {
        List<RoomMember> items = luckIdParser.luckIdList;
        if (items != null && items.size() > 0) {
            gridView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            errorInfo.setVisibility(View.GONE);
        } else {
            if (isSelf) {
                if (LocalSettings.getInstance().getLuckId() > 0) {
                    LocalSettings.getInstance().setLuckId(0);
                }
            }
        }
        adapter.appendData(items);
        updateEmptyState();
    }

    @Override
    public void showSwitchState(int switchId, boolean switchOn) {
        reloadData();
        setResult(RESULT_OK);
    }

    @Override
    public void onSettingToggled() {
        if (LocalSettings.getInstance().isInvisible()) {
            AppUtil.showToastResId(com.galmeto.future.R.string.kk_make_invisible_text);
        } else {
            AppUtil.showToastResId(com.galmeto.future.R.string.kk_make_visible_text);
        }
        adapter.refresh();
    }

    @Override
    public void showLoadError() {
        loadCount++;
        showLoadFailure();
    }

    /**
     * The check is an equality test. The error panel appears once, when the count reaches 3 for
     * one's own bag or 4 for another's, and later failures change nothing. For example, on another
     * user's bag the first three errors leave the loading panel in place.
     */
    private void showLoadFailure() {
        if (loadCount == (isSelf ? 3 : 4)) {
            errorInfo.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            errorInfo.setText(com.galmeto.future.R.string.kk_get_prop_failed);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(PropsListActivity.class.getName());
        super.onCreate(savedInstanceState);
        StatusBarUtil.applyStatusBar(this);
        setContentView(com.galmeto.future.R.layout.kk_activity_my_bag);

        userId = getIntent().getLongExtra("userid", -1);
        if (userId == LocalSettings.getInstance().getUserId()) {
            isSelf = true;
            userInfo = LocalSettings.getInstance().getUserInfo();
            title(getString(com.galmeto.future.R.string.kk_my_bag));
        } else {
            isSelf = false;
            userInfo = null;
            title(getString(com.galmeto.future.R.string.kk_baggage));
        }

        initViews();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public int getStatusBarColor() {
        return 0;
    }

    /**
     * Views must be looked up and the adapter created before reloadData at the end, because the
     * load path and updateEmptyState use the grid, the panels and the adapter. Both click
     * listeners read a RoomMember from the clicked view's tag.
     */
    private void initViews() {
        noDataLayout = findViewById(com.galmeto.future.R.id.no_data_layout);
        noDataText = findViewById(com.galmeto.future.R.id.no_data_txt);
        goToShop = findViewById(com.galmeto.future.R.id.go_to_shop);
        // Opens the shop page in a WebPageDialog on top of this activity rather than starting a
        // new activity.
        goToShop.setOnClickListener(view -> {
            WebPageDialog mWebPageDialog = new WebPageDialog();
            mWebPageDialog.setContext(this);
            mWebPageDialog.setUrl(ServerUrl.KK_SHOP_VIP_URL.getUrl());
            mWebPageDialog.show();
        });

        gridView = findViewById(com.galmeto.future.R.id.props_list);
        ViewCompat.setNestedScrollingEnabled(gridView, true);
        adapter = new NameCardPropsAdapter(this, userId);
        adapter.setWearClickListener(propClickListener);
        adapter.setContinueClickListener(buyClickListener);
        gridView.setAdapter(adapter);

        progressBar = (ProgressBar) findViewById(R.id.progress);
        errorInfo = (TextView) findViewById(R.id.error_info);
        errorInfo.setText(com.galmeto.future.R.string.kk_loading);
        progressBar.setVisibility(View.VISIBLE);
        errorInfo.setVisibility(View.VISIBLE);

        // After 8000 ms the loading views are hidden and the empty check runs, so a bag whose
        // loads never answer ends on the empty layout instead of a spinner. Because errorInfo is
        // hidden unconditionally, this also replaces an error panel already shown by
        // showLoadFailure.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.GONE);
                errorInfo.setVisibility(View.GONE);
                updateEmptyState();
            }
        }, 8000);
        reloadData();
    }

    private void addDefaultItem(List<RoomMember> items) {
        // Only one's own bag gets the default item, and only when getMysType is non-zero; it carries
        // getTotal as its value.
        if (userInfo != null && isSelf) {
            if (userInfo.getMysType() != 0) {
                RoomMember item = new RoomMember(2);
                item.value = userInfo.getTotal();
                items.add(item);
            }
        }
    }

    /**
     * continue to buy prop
     */
    private View.OnClickListener buyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view, this);
            // Applies the same tag and owner guard as propClickListener.
            RoomMember item = (RoomMember) view.getTag();
            if (item == null || !isSelf) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            switch (item.propType) {
                case 3:
                    showLuckDialog(item);
                    break;
                case 1:
                    // Only propIds 100001 and 100004 open BuyVipActivity, with source page "134"
                    // and request code 1, so returning reloads the list. Any other id shows the
                    // update dialog instead.
                    if (item.propId == 100001 || item.propId == 100004) {
                        Intent buyVipIntent = new Intent(PropsListActivity.this, BuyVipActivity.class);
                        buyVipIntent.putExtra("BuyVipFromPage", "134");
                        startActivityForResult(buyVipIntent, 1);
                    } else {
                        AppUtil.showUpdateDialog(PropsListActivity.this);
                    }
                    break;
                case 5: // buy special car in shop
                    // When canBuy is false nothing happens. Otherwise the goodsId is appended
                    // directly to the shop URL; for example, goodsId 25 produces that URL followed
                    // by "25".
                    if (item.canBuy) {
                        Intent intent = new Intent(PropsListActivity.this, ActionWebview.class);
                        intent.putExtra("ActionWebview.url", ServerUrl.KK_SHOP_BUY_CAR.getUrl() + item.goodsId);
                        intent.putExtra("ActionWebview.title", getString(R.string.kk_kktv_shop_title));
                        startActivityForResult(intent, 1);
                    }
                    break;
                default:
                    AppUtil.showUpdateDialog(PropsListActivity.this);
                    break;
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(PropsListActivity.class.getName());
        // Sets the shared page name to "134", the same value used for the border event and the
        // BuyVip source, before the base onResume runs.
        ActivityDelegate.pageName = "134";
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(PropsListActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending timeout after the base teardown. The adapter is released and reset
        // only if initViews created it.
        timeoutHandler.removeCallbacksAndMessages(null);
        if (adapter != null) {
            adapter.release();
            adapter.reset();
        }
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(PropsListActivity.class.getName());
        super.onStop();
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(PropsListActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, PropsListActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    private void showLuckDialog(RoomMember roomMember) {
        // Only items with a luckId above 0 and a luckIdType of 1, 3 or 4 get a dialog; others are
        // ignored. The dialog receives the current balance as its luck count.
        if (roomMember != null && roomMember.luckId > 0) {
            if (roomMember.luckIdType == 1 || roomMember.luckIdType == 3 || roomMember.luckIdType == 4) {
                LuckDialog dialog = new LuckDialog(this, roomMember, balance);
                dialog.setContinueListener(new LuckDialog.ContinueListener() {
                    @Override
                    public void onContinue(long luckId, int months, boolean payByXiuBi) {
                        // Records the item before the request so showRating can price the renewal.
                        // The pay type sent is 1 when xiubi was chosen and 0 when luck was chosen.
                        renewingLuckProp = roomMember;
                        mPresenter.sendRating(roomMember.luckId, months, payByXiuBi ? 1 : 0);
                    }
                });
                if (!dialog.isShowing())
                    dialog.showAt(findViewById(R.id.root));
            }
        }
    }

    @Override
    public void showRating(int luckId, int months, int payType, EndTimeShowMoneyParser resultParser) {
        // payType mirrors the choice made in LuckDialog. With type 0 and luckPrice 20 for 3
        // months, a balance of 100 drops to 40. Type 1 stores the returned showMoney as the new
        // money value instead. Any exception, for example a null renewingLuckProp, is caught and
        // skips the success toast.
        try {
            if (payType == 0) { // pay by luck value
                long endTime = resultParser.endTime;
                if (adapter != null) {
                    adapter.applyPropTimer(luckId, endTime, months, 0);
                }
                // The local luck balance is reduced by months times the renewed prop's luckPrice;
                // it is later passed to new LuckDialogs as luckCount.
                balance -= months * renewingLuckProp.luckPrice;
                resultParser.clearJson();
            } else if (payType == 1) {
                long endTime = resultParser.endTime;
                long showMoney = resultParser.showMoney;
                LocalSettings.getInstance().setMoney(showMoney);
                if (adapter != null) {
                    adapter.applyPropTimer(luckId, endTime, months, 1);
                }
                resultParser.clearJson();
            }
            AppUtil.showToastResId(com.galmeto.future.R.string.coutinues_xiubi_success_tips);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bottom popup for renewing one item. The user picks a period and a pay source. The continue
     * button then either reports the choice through ContinueListener and closes, or, when money is
     * short, sends the user to login or payments. luckCount is a snapshot taken at construction
     * and does not change while the popup is open.
     */
    static class LuckDialog {
        ContinueListener listener;
        private Context context;
        private View contentView;
        private RoomMember prop;
        KKPopupWindow popupWindow;
        private int luckCount;
        private int months; // buy month
        /**
         * true compares xiubiPrice against the stored money, and false uses luckCount.
         * refreshPrices may force it back to true.
         */
        private boolean useXiubi;

        public LuckDialog(Context context, RoomMember prop, int luckCount) {
            this.context = context;
            this.prop = prop;
            this.luckCount = luckCount;
            // initContentView runs before popupWindow exists. The listeners it sets read
            // popupWindow only when clicked, and by then it has been assigned.
            initContentView();
            popupWindow = new KKPopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setAnimationStyle(R.style.KKRoomPopupShareAnimation);
        }

        /**
         * Defaults are one month and xiubi payment. The final refreshPrices call brings the
         * prices, icons and continue button into line with those defaults.
         */
        private void initContentView() {
            contentView = LayoutInflater.from(context).inflate(com.galmeto.future.R.layout.kk_props_luckid_continue_dialog, null);
            contentView.findViewById(R.id.close_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view, this);
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            TextView luckIdTxt = (TextView) contentView.findViewById(com.galmeto.future.R.id.lucky_id);
            final TextView oneMonthTxt = (TextView) contentView.findViewById(com.galmeto.future.R.id.one_mouth);
            setTabSelected(oneMonthTxt, true);
            months = 1;
            final TextView threeMonthTxt = (TextView) contentView.findViewById(com.galmeto.future.R.id.three_mouth);
            threeMonthTxt.setSelected(false);
            final TextView sixMonthTxt = (TextView) contentView.findViewById(com.galmeto.future.R.id.six_mouth);
            sixMonthTxt.setSelected(false);
            final TextView twelveMonthTxt = (TextView) contentView.findViewById(com.galmeto.future.R.id.twelve_mouth);
            twelveMonthTxt.setSelected(false);
            final TextView xiubiPay = (TextView) contentView.findViewById(com.galmeto.future.R.id.xiubi_pay);
            TextView overXiubiTxt = (TextView) contentView.findViewById(com.galmeto.future.R.id.over_xiubi);
            final ImageView xiubiIcon = (ImageView) contentView.findViewById(com.galmeto.future.R.id.xiubi_icon);
            useXiubi = true;
            setPayTypeIcon(xiubiIcon, true);
            final TextView luckPay = (TextView) contentView.findViewById(com.galmeto.future.R.id.luck_pay);
            TextView overLuckTxt = (TextView) contentView.findViewById(com.galmeto.future.R.id.over_luck);
            final ImageView luckIcon = (ImageView) contentView.findViewById(com.galmeto.future.R.id.luck_icon);
            setPayTypeIcon(luckIcon, false);
            final Button continueBtn = (Button) contentView.findViewById(com.galmeto.future.R.id.sure_btn);

            // luckIdColor 1, 2 or 3 picks black, purple or red; 4 and any other value keep orange.
            // For a luckIdState other than 1, the drawable is grayed and the text darkened.
            if (prop.luckIdType == 1 || prop.luckIdType == 3 || prop.luckIdType == 4) {
                int bgID = R.drawable.kk_lucky_id_orange_bg;
                Drawable bg = ResourceUtil.getDrawable(R.drawable.kk_lucky_id_orange_bg);
                if (prop.luckIdColor == 1) {
                    bg = ResourceUtil.getDrawable(R.drawable.kk_lucky_id_black_bg);
                    bgID = R.drawable.kk_lucky_id_black_bg;
                } else if (prop.luckIdColor == 2) {
                    bg = ResourceUtil.getDrawable(R.drawable.kk_lucky_id_purple_bg);
                    bgID = R.drawable.kk_lucky_id_purple_bg;
                } else if (prop.luckIdColor == 3) {
                    bg = ResourceUtil.getDrawable(R.drawable.kk_lucky_id_red_bg);
                    bgID = R.drawable.kk_lucky_id_red_bg;
                } else if (prop.luckIdColor == 4) {
                    bg = ResourceUtil.getDrawable(R.drawable.kk_lucky_id_orange_bg);
                }
                if (bg != null) {
                    if (prop.luckIdState != 1) {
                        AppUtil.toGrayscale(bg);
                        luckIdTxt.setTextColor(ResourceUtil.getColor(R.color.kk_luckid_darkgraw));
                        // setBackground requires API 16, so older devices fall back to
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            luckIdTxt.setBackgroundDrawable(bg);
                        } else {
                            luckIdTxt.setBackground(bg);
                        }
                    } else {
                        luckIdTxt.setTextColor(ResourceUtil.getColor(com.galmeto.future.R.color.kk_fffcf0));
                        luckIdTxt.setBackgroundResource(bgID);
                    }

                }
            }
            luckIdTxt.setText(String.valueOf(prop.luckId));
            // Each month tab selects itself, clears the other three, sets months and recomputes
            // the prices, because every price shown is the unit price times months.
            oneMonthTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    setTabSelected(oneMonthTxt, true);
                    setTabSelected(threeMonthTxt, false);
                    setTabSelected(sixMonthTxt, false);
                    setTabSelected(twelveMonthTxt, false);
                    months = 1;
                    refreshPrices(xiubiPay, luckPay, continueBtn, xiubiIcon, luckIcon);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            threeMonthTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    setTabSelected(oneMonthTxt, false);
                    setTabSelected(threeMonthTxt, true);
                    setTabSelected(sixMonthTxt, false);
                    setTabSelected(twelveMonthTxt, false);
                    months = 3;
                    refreshPrices(xiubiPay, luckPay, continueBtn, xiubiIcon, luckIcon);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            sixMonthTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    setTabSelected(oneMonthTxt, false);
                    setTabSelected(threeMonthTxt, false);
                    setTabSelected(sixMonthTxt, true);
                    setTabSelected(twelveMonthTxt, false);
                    months = 6;
                    refreshPrices(xiubiPay, luckPay, continueBtn, xiubiIcon, luckIcon);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            twelveMonthTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    setTabSelected(oneMonthTxt, false);
                    setTabSelected(threeMonthTxt, false);
                    setTabSelected(sixMonthTxt, false);
                    setTabSelected(twelveMonthTxt, true);
                    months = 12;
                    refreshPrices(xiubiPay, luckPay, continueBtn, xiubiIcon, luckIcon);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // Shows the stored money and luckCount as the balances available for each pay source.
            overXiubiTxt.setText(ResourceUtil.formatString(R.string.kk_prop_over_xiubi, AppUtil.formatCountPlain(LocalSettings.getInstance().getMoney())));
            overLuckTxt.setText(ResourceUtil.formatString(R.string.kk_prop_over_luck, luckCount));
            // Choosing luck here can be undone right away by refreshPrices when luckCount cannot
            // cover the cost.
            xiubiIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Logger.logVerbose("hsw", "payType money=" + true);
                    useXiubi = true;
                    refreshPrices(xiubiPay, luckPay, continueBtn, xiubiIcon, luckIcon);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            luckIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    Logger.logVerbose("hsw", "payType money=" + false);
                    useXiubi = false;
                    refreshPrices(xiubiPay, luckPay, continueBtn, xiubiIcon, luckIcon);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            refreshPrices(xiubiPay, luckPay, continueBtn, xiubiIcon, luckIcon);
        }

        private void setPayTypeIcon(ImageView iconImage, boolean select) {
            if (select) {
                iconImage.setSelected(true);
                iconImage.setImageResource(com.galmeto.future.R.drawable.kk_luckid_paytype_select);
            } else {
                iconImage.setSelected(false);
                iconImage.setImageResource(com.galmeto.future.R.drawable.kk_luckid_paytype_unselect);
            }
        }

        /**
         * Replaces the button's listener on every call. Paying by xiubi proceeds only when the
         * stored money covers xiubiPrice times months; for example, a price of 30 for 6 months
         * needs at least 180. Otherwise the button opens login for a visitor or the payment page
         * for anyone else, and the popup stays open. The luck branch needs no balance check,
         * because refreshPrices has already forced xiubi when luckCount is too low.
         */
        private void updateContinueButton(Button continueBtn) {
            if (useXiubi) {
                if (LocalSettings.getInstance().getMoney() >= prop.xiubiPrice * months) {
                    continueBtn.setText(ResourceUtil.getString(R.string.kk_prop_continue));
                    continueBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            if (listener != null) {
                                listener.onContinue(prop.luckId, months, useXiubi);
                            }
                            popupWindow.dismiss();
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                } else {
                    continueBtn.setText(ResourceUtil.getString(R.string.kk_prop_un_continue));
                    continueBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            NBSActionInstrumentation.onClickEventEnter(v, this);
                            if (LocalSettings.getInstance().isVisitor()) {
                                AppUtil.openLogin(context);
                            } else {
                                AppUtil.openPayments(context);
                            }
                            NBSActionInstrumentation.onClickEventExit();
                        }
                    });
                }
            } else {
                continueBtn.setText(ResourceUtil.getString(R.string.kk_prop_continue));
                continueBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NBSActionInstrumentation.onClickEventEnter(v, this);
                        if (listener != null) {
                            listener.onContinue(prop.luckId, months, useXiubi);
                        }
                        popupWindow.dismiss();
                        NBSActionInstrumentation.onClickEventExit();
                    }
                });
            }
        }

        /**
         * Produces one of three states: luck cannot cover the cost, so xiubi is forced and the
         * luck text greyed; xiubi is chosen; or luck is chosen. For example, with luckCount 50 and
         * luckPrice 20, one month (20) allows luck, while three months (60) forces xiubi. The
         * selected option's text is rendered through Html.fromHtml.
         */
        private void refreshPrices(TextView xiubiPay, TextView luckPay, Button continueBtn, ImageView xiubiIcon, ImageView luckIcon) {
            if (luckCount < prop.luckPrice * months) {
                useXiubi = true;
                xiubiPay.setText(Html.fromHtml(ResourceUtil.formatString(R.string.kk_prop_xiubi_pay_selected, AppUtil.formatCountPlain(prop.xiubiPrice * months))));
                luckPay.setText(ResourceUtil.formatString(R.string.kk_prop_luck_pay_nomal, String.valueOf(prop.luckPrice * months)));
                luckPay.setTextColor(context.getResources().getColor(R.color.kk_cccccc));
                setPayTypeIcon(xiubiIcon, true);
                setPayTypeIcon(luckIcon, false);
            } else if (useXiubi) {
                xiubiPay.setText(Html.fromHtml(ResourceUtil.formatString(R.string.kk_prop_xiubi_pay_selected, String.valueOf(prop.xiubiPrice * months))));
                luckPay.setText(ResourceUtil.formatString(R.string.kk_prop_luck_pay_nomal, String.valueOf(prop.luckPrice * months)));
                luckPay.setTextColor(context.getResources().getColor(R.color.kk_474747));
                setPayTypeIcon(xiubiIcon, true);
                setPayTypeIcon(luckIcon, false);
            } else {
                xiubiPay.setText(ResourceUtil.formatString(R.string.kk_prop_xiubi_pay_nomal, String.valueOf(prop.xiubiPrice * months)));
                luckPay.setText(Html.fromHtml(ResourceUtil.formatString(R.string.kk_prop_luck_pay_selected, String.valueOf(prop.luckPrice * months))));
                setPayTypeIcon(xiubiIcon, false);
                setPayTypeIcon(luckIcon, true);
            }
            updateContinueButton(continueBtn);
        }

        /**
         * Reports false when no popup has been created.
         */
        public boolean isShowing() {
            if (popupWindow != null) {
                return popupWindow.isShowing();
            }
            return false;
        }

        /**
         * Sets both the selected state and the matching text colour and background, so the tab's
         * look does not depend on a state-list resource.
         */
        public void setTabSelected(TextView tabTxt, boolean selected) {
            if (selected) {
                tabTxt.setSelected(true);
                tabTxt.setTextColor(Color.WHITE);
                tabTxt.setBackground(ResourceUtil.getDrawable(R.drawable.kk_solid_ff8400_radius_2_btn));
            } else {
                tabTxt.setSelected(false);
                tabTxt.setTextColor(ResourceUtil.getColor(R.color.kk_aaaaaa));
                tabTxt.setBackground(ResourceUtil.getDrawable(com.galmeto.future.R.drawable.kk_bg_with_corner_aaaaaa));
            }
        }

        /**
         * Receives the item's luckId, the chosen months, and whether xiubi was selected when
         * continue was pressed.
         */
        public interface ContinueListener {
            public void onContinue(long luckId, int months, boolean payByXiuBi);
        }

        public void setContinueListener(ContinueListener listener) {
            this.listener = listener;
        }

        public void showAt(View view) {
            popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, -popupWindow.getContentView().getHeight());
        }

    }
}
