/*
 * Shows a tappable cash-bag box in its own panel window, added through WindowManager at
 * construction and placed at a random spot near the top-left. addCashBag, removeLastCashBag and
 * clearCashBags post messages to a handler, and cashBagList changes only on that handler. Adding a
 * bag restarts a 60-second countdown whose finish reveals a tip layout, and the box is visible
 * only while the list is non-empty and showBox is true. Tapping the box sends a grab request for
 * the newest bag's sendId. Depending on the result code, the reply removes a bag and passes the
 * result to the callback, or opens a dialog. onActivityDestroy removes the window, nulls the
 * shared state, and sets destroyed so that late replies are ignored.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.listener.RefreshListener;
import com.galmeto.kkcommon.cfg.AppSettings;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GrabCashBagTask;
import com.galmeto.kkcommon.sns.parser.BeanParser;
import com.galmeto.kkcommon.struct.CashBagDetailBean;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.DialogKit;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.overlay.CashBagListener;
import com.galmeto.meshow.room.overlay.PopupHolder;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CashBagPopup implements RefreshListener {

    private final String tag = CashBagPopup.class.getSimpleName();

    /**
     * Pixel values scaled by screen density once, when the class loads. With density 2, x =
     * nextInt(420) + 20 lands in 20..439 and y = nextInt(180) + 196 lands in 196..375.
     */
    private static final int Y_OFFSET = (int) (98 * AppEnvironment.screenDensity);
    private static final int X_OFFSET = (int) (10 * AppEnvironment.screenDensity);

    private static final int Y_RANGE = (int) (90 * AppEnvironment.screenDensity);
    private static final int X_RANGE = (int) (210 * AppEnvironment.screenDensity);

    static {
        int screenWidth = AppSettings.screenWidth;
    }

    private RelativeLayout rootLayout;
    private RelativeLayout tipLayout;
    private ImageView boxIcon;

    /**
     * Created for the first added bag and reused after that. Only handler messages start or cancel
     * it.
     */
    private CashBagCountDown countDownTimer;

    private Context context;
    /**
     * Receives grab results through handler message 1. Only the first constructor sets it.
     */
    private CashBagListener callback;
    /**
     * Its isShowing state blocks box taps, it is moved with setPosition(2) when all bags clear,
     * and it is shown from the VIP dialog. Only the second constructor sets it.
     */
    private PopupHolder listener;

    private PopupLayer popup;

    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;

    /**
     * The newest bag is at the end. It is set to null in onActivityDestroy.
     */
    private List<CashBagDetailBean> cashBagList = new ArrayList<>();
    private boolean destroyed = false;

    /**
     * sendId of the newest bag at the most recent tap. It stays unchanged when a tap finds the
     * list empty, and it fills in a reply that has no sendId.
     */
    private String lastSendId;
    private long userId;
    /**
     * Hides the box even when bags are queued. It defaults to false, so the first constructor
     * leaves the box hidden until setVisibility(true) or setShowBox is called.
     */
    private boolean showBox;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 1: a grab result posted by requestGrab, handed to the callback when one
                // was set.
                case 1: // grab result
                    CashBagDetailBean cash = (CashBagDetailBean) msg.obj;
                    if (callback != null) {
                        callback.onCashBagDetail(cash);
                    }
                    break;
                // Message 2: appends the bag and restarts the countdown from its full 60 s in 1 s
                // ticks, so the tip appears 60 s after the most recent bag. The position is kept.
                case 2: // add a cash bag
                    Object obj = msg.obj;
                    CashBagDetailBean cashBag;
                    if (obj != null) {
                        cashBag = (CashBagDetailBean) obj;
                        cashBagList.add(cashBag);
                        if (countDownTimer == null) {
                            countDownTimer = new CashBagCountDown(60000L, 1000L);
                        }
                        countDownTimer.start();
                        updateBoxState(false);
                    }
                    break;
                // Message 3: drops the newest bag, moves the box to a new random spot, and cancels
                // the countdown with the tip hidden. An empty list still gets the move.
                case 3: // remove the last cash bag
                    if (cashBagList.size() > 0) {
                        cashBagList.remove(cashBagList.size() - 1);
                    }

                    updateBoxState(true);
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        tipLayout.setVisibility(View.GONE);
                    }
                    break;
                // Message 4: empties the list, which hides the box, and moves the holder to
                // position 2. Any countdown is cancelled and the tip hidden.
                case 4: // remove all cash bags
                    cashBagList.clear();
                    updateBoxState(false);

                    if (listener != null) {
                        listener.setPosition(2);
                    }

                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        tipLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Shows the tip when the 60 s run out. The ticks only log.
     */
    private class CashBagCountDown extends CountDownTimer {

        public CashBagCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            Logger.logVerbose(tag, "倒计时 == Finish");
            if (tipLayout != null) {
                tipLayout.setVisibility(View.VISIBLE);
            }
            countDownTimer.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            Logger.logVerbose(tag, "倒计时 == " + millisUntilFinished / 1000);
            int t = (int) Math.round(millisUntilFinished / 1000.0);
        }
    }

    /**
     * Stores the grab-result callback. popup and listener stay null, so the holder checks and the
     * popup dismissal in the tap handler are skipped.
     */
    public CashBagPopup(Context context, long userId, String sendId,
                        CashBagListener callback) {
        this.context = context;
        this.callback = callback;
        this.userId = userId;
        initViews();
    }

    /**
     * No callback is set here, so grab results posted as message 1 are dropped.
     */
    public CashBagPopup(Context context, PopupLayer popup, boolean showBox, long userId,
                        PopupHolder listener) {
        this.context = context;
        this.userId = userId;
        this.listener = listener;
        this.showBox = showBox;
        this.popup = popup;
        initViews();
    }

    @Override
    public void onRefreshEnd() {

    }

    @Override
    public void onRefresh() {

    }

    /**
     * Uses the same ranges as createWindow and returns at once after destroy, when rootLayout is
     * null.
     */
    private void randomizePosition() {
        if (rootLayout == null) return;
        Random random = new Random();
        layoutParams.x = random.nextInt(X_RANGE) + X_OFFSET;
        layoutParams.y = random.nextInt(Y_RANGE) + Y_OFFSET;
        windowManager.updateViewLayout(rootLayout, layoutParams);
    }

    public void onBoxClicked() {
    }

    /**
     * Not cancelable, so the user must press a button. Cancel clears every bag, while the positive
     * button only dismisses.
     */
    private void showGoShopDialog(String content) {
        DialogKit.DialogBuilder builder = new DialogKit.DialogBuilder(context);
        builder.setMessage(content);
        builder.setPositiveButton(R.string.kk_redpacket_goto_shop, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(R.string.kk_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                clearCashBags();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * The positive button shows the holder before dismissing. Cancel clears every bag through
     * message 4.
     */
    private void showGetVipDialog(String content) {
        DialogKit.DialogBuilder builder = new DialogKit.DialogBuilder(context);
        builder.setMessage(content);
        builder.setPositiveButton(R.string.kk_get_vip, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    if (null != listener) {
                        listener.show();
                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setNegativeButton(R.string.kk_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                clearCashBags();
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * TYPE_APPLICATION_PANEL with LEFT|TOP gravity makes x and y offsets from the top-left.
     * NOT_FOCUSABLE with NOT_TOUCH_MODAL lets touches outside the box reach the windows behind it.
     * The view is added hidden.
     */
    private void createWindow() {
        rootLayout = new RelativeLayout(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.format = 1;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Random random = new Random();
        layoutParams.x = random.nextInt(X_RANGE) + X_OFFSET;
        layoutParams.y = random.nextInt(Y_RANGE) + Y_OFFSET;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(getLayoutId(), rootLayout);
        rootLayout.setVisibility(View.GONE);
        windowManager.addView(rootLayout, layoutParams);
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        createWindow();
        boxIcon = rootLayout.findViewById(R.id.kk_cash_bag_box_icon);
        tipLayout = rootLayout.findViewById(R.id.kk_cash_bag_box_tip);
        // The checks run in order: an open holder ignores the tap, stealth mode shows a toast,
        // otherwise the newest sendId is captured, any open popup is dismissed and a grab is
        // requested.
        boxIcon.setOnClickListener(v -> {
            onBoxClicked();

            if (listener != null && listener.isShowing()) {
                return;
            }
            if (CommonSetting.getInstance().isStealthMode()) {
                AppUtil.showToastByResId(context, R.string.kk_redpacket_grab_stealth_hint);
                return;
            }

            if (cashBagList != null && cashBagList.size() > 0) {
                if (cashBagList.get(cashBagList.size() - 1) != null) {
                    lastSendId = cashBagList.get(cashBagList.size() - 1).sendId;
                }
            }
            if (popup != null && popup.isShowing()) {
                popup.dismiss();
            }
            requestGrab(lastSendId);
        });
        // The close button removes every queued bag, not only the visible box.
        rootLayout.findViewById(R.id.red_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                clearCashBags();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Stores the flag and applies it. refreshVisibility applies a value without storing it.
     */
    public void setVisibility(boolean visible) {
        showBox = visible;
        refreshVisibility(visible);
    }

    /**
     * true does not force the box on: updateBoxState still needs a non-empty list and showBox.
     * false hides it at once.
     */
    public void refreshVisibility(boolean visible) {
        if (rootLayout == null) return;
        if (visible) {
            updateBoxState(false);
        } else {
            rootLayout.setVisibility(View.GONE);
        }
    }

    public void setShowBox(boolean showBox) {
        this.showBox = showBox;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * The box shows only when the list is non-empty and showBox is true. Pass true to move it to a
     * new random spot first.
     */
    public void updateBoxState(boolean randomPos) {
        if (randomPos) {
            randomizePosition();
        }
        if (cashBagList.isEmpty()) {
            rootLayout.setVisibility(View.GONE);
        } else {
            if (cashBagList.size() > 0) {
                CashBagDetailBean item = cashBagList.get(cashBagList.size() - 1);
            }
            cashBagList.size();

            rootLayout.setVisibility(showBox ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * After onActivityDestroy the handler is null, so this and the two methods below do nothing.
     */
    public void addCashBag(CashBagDetailBean item) {
        if ((item == null || handler == null)) return;
        Message message = handler.obtainMessage(2, item);
        handler.sendMessage(message);
    }

    public void clearCashBags() {
        if (handler == null) return;
        handler.sendEmptyMessage(4);
    }

    public void removeLastCashBag() {
        if (handler == null) return;
        handler.sendEmptyMessage(3);
    }

    /**
     * Set to null, the handler turns later add, remove and clear calls into no-ops, and destroyed
     * makes any grab reply still on the way return early.
     */
    @Override
    public void onActivityDestroy() {
        if (rootLayout != null) {
            windowManager.removeView(rootLayout);
            windowManager = null;
            rootLayout = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (popup != null && popup.isShowing()) {
            popup.dismiss();
            popup = null;
        }

        if (cashBagList != null) {
            cashBagList.clear();
            cashBagList = null;
        }
        listener = null;
        context = null;
        destroyed = true;
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
    }

    /**
     * Called from the constructors through createWindow, before any other field of a subclass
     * could be set.
     */
    public int getLayoutId() {
        return R.layout.kk_redpacket_pop;
    }

    /**
     * Sends a grab for sendId and reports an analytics event on every call, whatever the outcome.
     * The reply is handled in onResult2.
     */
    public void requestGrab(final String sendId) {
        RequestDispatcher.getInstance().submit(new GrabCashBagTask(context, userId, sendId,
                new Callback2<BeanParser<CashBagDetailBean>>() {
                    @Override
                    public void onResult2(BeanParser<CashBagDetailBean> result) throws Exception {
                        // Stops work after destroy, when cashBagList, context and handler are
                        // already null.
                        if (destroyed) return;
                        if (result != null) {
                            CashBagDetailBean cashBagBean = result.getData();
                            // A reply with an empty sendId takes lastSendId, so both the lookup
                            // and the callback see the tapped bag's id.
                            if (cashBagBean != null && TextUtils.isEmpty(cashBagBean.sendId)) {
                                cashBagBean.sendId = lastSendId;
                            }
                            String sendId = cashBagBean == null ? lastSendId : cashBagBean.sendId;
                            CashBagDetailBean cashBag = null;
                            // Only checks whether a queued bag has this id. The removal below
                            // drops the newest bag, not necessarily the one found.
                            for (CashBagDetailBean item : cashBagList) {
                                if (!TextUtils.isEmpty(item.sendId) && item.sendId.equals(sendId)) {
                                    cashBag = item;
                                    break;
                                }
                            }
                            long code = result.getCode();
                            // These five codes end the bag: it is removed when queued, and the
                            // result goes to the callback.
                            if (code == 0 ||
                                    code == 31070002L ||
                                    code == 31070003L ||
                                    code == 31070004L ||
                                    code == 31070006L) {
                                if (cashBag != null) {
                                    removeLastCashBag();
                                }
                                if (cashBagBean != null) {
                                    // arg1 carries the code cast to int.
                                    Message msg = handler.obtainMessage(1);
                                    msg.arg1 = (int) code;
                                    msg.obj = cashBagBean;
                                    handler.sendMessage(msg);
                                }
                            } else if (code == 31070005L) {
                                showGoShopDialog(context.getString(R.string.kk_redpacket_grab_min_level_unbind_phone, cashBagBean.minRichLevel));
                            } else if (code == 31070008L) {
                                showGetVipDialog(context.getString(R.string.kk_redpacket_grab_non_vip));
                            } else if (code == 31070009L) {
                                AppUtil.showAlertById(context, R.string.kk_redpacket_grab_non_svip);
                            }
                        }
                    }
                }) {
            @Override
            public long[] getAcceptedCodes() {
                return new long[]{0,
                        31070002L,
                        31070003L,
                        31070004L,
                        31070005L,
                        31070008L,
                        31070009L,
                        31070006L
                };
            }

            @Override
            public String getErrorMessage(BeanParser<CashBagDetailBean> response) {
                // For this code the text includes the reply's minRichLevel. Other codes use the
                // default message.
                if (response.getCode() == 31070007L) {
                    return context.getString(R.string.kk_redpacket_grab_min_level,
                            response.getData().minRichLevel);
                }
                return super.getErrorMessage(response);
            }
        });
        EventReporter.reportEventWithContext(context, "300", "30013");
    }
}
