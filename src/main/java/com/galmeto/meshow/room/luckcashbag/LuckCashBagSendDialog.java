/*
 * Lets the user choose a cash bag total and a bag count, checks the balance, sends the request and
 * remembers the choice. loadDetail is the entry point: it fetches the pooled total and the delay,
 * builds the dialog lazily through initDialog, then shows it. The radio groups and the switch keep
 * selectedCount, the checked tier and delayEnabled, and fillConfig restores the last saved choice
 * into them. onClick checks the balance, then either warns or calls sendLuckBag, whose success
 * path saves the choice and both stored balances. dismiss drops the dialog, so the next load
 * rebuilds it.
 */
package com.galmeto.meshow.room.luckcashbag;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import android.app.AlertDialog;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetRedPacketInfoReq;
import com.galmeto.kkcommon.sns.httpnew.reqtask.SendRedPacketReq;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.GsonUtils;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.struct.PlayTiming;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class LuckCashBagSendDialog implements View.OnClickListener {

    private View contentView;
    private Dialog dialog;
    private Window dialogWindow;
    /**
     * Used as a record of the last send: startTime holds the amount tier, endTime the bag count,
     * and enabled the coinsBtn1 state. It is stored as JSON and read back by fillConfig.
     */
    private PlayTiming sendConfig; // 上一次发送的配置


    private ImageView closeButton;

    private CheckBox leftCheckBox;
    private TextView ruleText;
    private View ruleLine;

    private RadioGroup totalRadioGroup, valueRadioGroup;
    private RadioButton totalBtn0, totalBtn1, totalBtn2,
            valueBtn0, valueBtn1, valueBtn2;

    private RadioGroup coinsRadioGroup;
    private RadioButton coinsBtn0;
    private RadioButton coinsBtn1;
    private SwitchCompat switchSet;
    private TextView delayDescText;

    private Button sendButton;
    private LoadingDialog loadingDialog;

    private Context context;
    private AlertDialog notEnoughDialog;

    private int selectedCount;//红包数量
    private long defaultAmount;//默认金额 最小档位
    /**
     * Set by loadDetail before initDialog runs, so the tip on coinsBtn1 shows the fetched value.
     * getAmount adds it to the tier when coinsBtn1 is checked.
     */
    private long totalCoins;//总金币数
    /**
     * Mirrors switchSet, is reset to false by dismiss, and is sent as the last request argument.
     */
    private boolean delayEnabled = false;


    private SpannableString tipText;
    private long userId;

    /**
     * Only stores its arguments; no view exists until loadDetail succeeds. context must be an
     * Activity, because showLoading and loadDetail cast it.
     */
    public LuckCashBagSendDialog(Context context, long userId) {
        this.context = context;
        this.userId = userId;
        this.sendConfig = new PlayTiming();
    }

    /**
     * Called from loadDetail whenever dialog is null, so it runs again after every dismiss.
     * defaultAmount and selectedCount are reset first, so a new dialog starts at 1000 and 5 bags
     * until fillConfig overrides them.
     */
    private void initDialog() {
        if (context == null) return;
        defaultAmount = 1000L;
        selectedCount = 5;
        dialog = new Dialog(context, R.style.kk_cash_bag_dialog);
        contentView = LayoutInflater.from(context).inflate(R.layout.kk_dialog_luck_cash_bag_send, null);
        dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.KKRoomPopupShareAnimation);
        dialog.setContentView(contentView);
        leftCheckBox = contentView.findViewById(R.id.kk_dialog_luck_cash_bag_left);
        ruleText = contentView.findViewById(R.id.kk_dialog_luck_cash_bag_rule);
        ruleLine = contentView.findViewById(R.id.kk_dialog_luck_cash_bag_rule_line);
        closeButton = contentView.findViewById(R.id.kk_dialog_check_in_right);

        totalRadioGroup = contentView.findViewById(R.id.kk_luck_cash_bag_send_total_radio);
        totalBtn0 = contentView.findViewById(R.id.kk_luck_cash_bag_send_total_btn0);
        totalBtn1 = contentView.findViewById(R.id.kk_luck_cash_bag_send_total_btn1);
        totalBtn2 = contentView.findViewById(R.id.kk_luck_cash_bag_send_total_btn2);

        valueRadioGroup = contentView.findViewById(R.id.kk_luck_cash_bag_send_value_radio);
        valueBtn0 = contentView.findViewById(R.id.kk_luck_cash_bag_send_value_btn0);
        valueBtn1 = contentView.findViewById(R.id.kk_luck_cash_bag_send_value_btn1);
        valueBtn2 = contentView.findViewById(R.id.kk_luck_cash_bag_send_value_btn2);

        sendButton = contentView.findViewById(R.id.kk_luck_cash_bag_send_btn);
        sendButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        totalRadioGroup.setOnCheckedChangeListener(totalChangedListener);
        valueRadioGroup.setOnCheckedChangeListener(valueChangedListener);
        leftCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ruleText.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                ruleLine.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        coinsRadioGroup = contentView.findViewById(R.id.kk_coins_bag_radio_group);
        coinsBtn0 = contentView.findViewById(R.id.kk_coins_bag_radio_btn0);
        coinsBtn1 = contentView.findViewById(R.id.kk_coins_bag_radio_btn1);

        // Choosing coinsBtn1 forces the delay switch on and locks it; any other choice turns it
        // off and unlocks it. The null checks cover calls made before switchSet is looked up
        // further down.
        coinsRadioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                    if (checkedId == R.id.kk_coins_bag_radio_btn1) {
                        if (switchSet != null) {
                            switchSet.setChecked(true);
                            switchSet.setEnabled(false);
                        }
                    } else {
                        if (switchSet != null) {
                            switchSet.setChecked(false);
                            switchSet.setEnabled(true);
                        }
                    }
                }
        );
        // Formats totalCoins as it is at this moment. A later change to totalCoins does not update
        // this text until the dialog is rebuilt.
        tipText = new SpannableString(Html.fromHtml(AppUtil.getFormattedString(R.string.kk_cash_bag_tip1, AppUtil.formatCountK(totalCoins))));
        coinsBtn1.setText(tipText);
        switchSet = contentView.findViewById(R.id.kk_coins_bag_set);
        switchSet.setOnCheckedChangeListener((buttonView, isChecked) -> delayEnabled = isChecked);
        delayDescText = contentView.findViewById(R.id.kk_delay_coins_bag_desc_tv);
        // Routes a dismissal from any source through dismiss, so the loading dialog closes and the
        // state resets the same way every time.
        dialog.setOnDismissListener(dialog -> dismiss());

        // Runs last so that the restored checks fire the listeners wired above, which set
        // selectedCount and the switch state.
        fillConfig();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Maps the checked total tier to 1000, 10000 or 100000; when add is true it also adds
     * totalCoins. For example, totalCoins 5000 with totalBtn1 checked gives 15000. With no tier
     * checked (id -1) it returns defaultAmount whatever add is.
     */
    private long getAmount(Boolean add, int checkedId) {
        if (add) {
            if (checkedId == totalBtn0.getId()) {
                return totalCoins + 1000L;
            }
            if (checkedId == totalBtn1.getId()) {
                return totalCoins + 10000L;
            }
            if (checkedId == totalBtn2.getId()) {
                return totalCoins + 100000L;
            }

        } else {
            if (checkedId == totalBtn0.getId()) {
                return 1000L;
            }
            if (checkedId == totalBtn1.getId()) {
                return 10000L;
            }
            if (checkedId == totalBtn2.getId()) {
                return 100000L;
            }
        }
        return defaultAmount;
    }

    /**
     * Does nothing when no record is stored or the record parses to null. A stored value that
     * matches no tier leaves that group unchecked, so getAmount falls back to defaultAmount and
     * selectedCount stays at 5.
     */
    private void fillConfig() {
        if (!TextUtils.isEmpty(LocalSettings.getInstance().getCoinsBagSendRecord())) {
            PlayTiming recentConfig = GsonUtils.fromJson(LocalSettings.getInstance().getCoinsBagSendRecord(), PlayTiming.class);
            if (recentConfig != null) {
                // Clears first so that only the restored tier ends up checked. Clearing fires the
                // listener with -1, which matches no button and changes nothing.
                totalRadioGroup.clearCheck();
                valueRadioGroup.clearCheck();
                coinsBtn1.setChecked(recentConfig.isEnabled());
                totalBtn0.setChecked(recentConfig.getStartTime() == 1000L);
                totalBtn1.setChecked(recentConfig.getStartTime() == 10000L);
                totalBtn2.setChecked(recentConfig.getStartTime() == 100000L);
                valueBtn0.setChecked(recentConfig.getEndTime() == 5);
                valueBtn1.setChecked(recentConfig.getEndTime() == 10);
                valueBtn2.setChecked(recentConfig.getEndTime() == 20);
            }
        }
    }

    private RadioGroup.OnCheckedChangeListener valueChangedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == valueBtn0.getId()) {
                selectedCount = 5;
            }
            if (checkedId == valueBtn1.getId()) {
                selectedCount = 10;
            }
            if (checkedId == valueBtn2.getId()) {
                selectedCount = 20;
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener totalChangedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
        }
    };

    /**
     * The request carries the tier amount without totalCoins, the bag count, a fixed 0, 1 or 0 for
     * coinsBtn1, and delayEnabled. The callback reads the radio groups again instead of reusing
     * the values sent, so it records the state at the time of the reply.
     */
    private void sendLuckBag() {
        showLoading();
        RequestDispatcher.getInstance().submit(new SendRedPacketReq(context,
                parser -> {
                    if (parser.isSuccess()) {
                        if (sendConfig != null) {
                            sendConfig.setStartTime(getAmount(false, totalRadioGroup.getCheckedRadioButtonId()));
                            sendConfig.setEndTime(selectedCount);
                            sendConfig.setEnabled(coinsBtn1.isChecked());
                            // Saved only on success, so a failed send leaves the previous record
                            // for fillConfig.
                            LocalSettings.getInstance().setCoinsBagSendRecord(GsonUtils.toJson(sendConfig));
                        }
                        CommonSetting.getInstance().setMoney(parser.getMoney());
                        // The local balance is the one onClick checks, so it must be refreshed
                        // here along with the shared money value.
                        LocalSettings.getInstance().setBalance(parser.getMoney());
                        // Closing fires the dismiss listener, which runs dismiss and closes the
                        // loading dialog on this path too.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } else {
                        dismissLoading();
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }, userId, getAmount(false, totalRadioGroup.getCheckedRadioButtonId()),
                selectedCount, 0L, coinsBtn1.isChecked() ? 1 : 0, delayEnabled ));
    }

    /**
     * Creates the loading dialog once and then reuses it. It is not shown while the Activity is
     * finishing or when it is already showing, so repeated calls do not stack.
     */
    private void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = AppUtil.showProgressDialog(context, null, context.getString(R.string.kk_loading), false, false);
        }
        if (loadingDialog != null) {
            if (!((Activity) context).isFinishing() && !loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    /**
     * Clears delayEnabled, closes the loading dialog and sets dialog to null, so the next
     * loadDetail calls initDialog and restores the saved choice again.
     */
    public void dismiss() {
        delayEnabled = false;
        dismissLoading();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }


    /**
     * Shows loading; on a successful reply it stores totalCoins, turns delaySeconds into whole
     * minutes and shows the dialog. The cast binds before the division, so 90 seconds gives 1. A
     * failed reply only closes the loading dialog.
     */
    public void loadDetail() {
        showLoading();
        RequestDispatcher.getInstance().submit(new GetRedPacketInfoReq(context, userId, parser -> {
            dismissLoading();
            if (parser.isSuccess()) {
                totalCoins = parser.getInfo().totalCoins;
                int sec = (int) parser.getInfo().delaySeconds / 60;
                if (dialog == null) {
                    initDialog();
                }
                delayDescText.setText(AppUtil.getFormattedString(R.string.kk_coins_bag_delay_desc, sec));
                delayDescText.setVisibility(View.VISIBLE);
                // Showing is skipped if the Activity is finishing or the dialog is already up. The
                // window is sized to 317 by 522 dp with a transparent background only when it is
                // shown here.
                if (dialog != null && !((Activity) context).isFinishing() && !dialog.isShowing()) {
                    dialog.show();
                    NullSafe.ifPresent(dialog.getWindow(), window -> {
                        int width = AppUtil.dpToPx(317.0F);
                        int height = AppUtil.dpToPx(522.0F);
                        window.setLayout(width, height);
                        window.setBackgroundDrawableResource(R.color.transparent);
                    });
                }
            }

        }));
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v, this);
        if (v.getId() == R.id.kk_dialog_check_in_right) {
            dismiss();
        }

        if (v.getId() == R.id.kk_luck_cash_bag_send_btn) {
            // With coinsBtn1 checked the required sum includes totalCoins; otherwise it is only
            // the tier. The sum is compared with the locally stored balance, which sendLuckBag
            // refreshes.
            if (getAmount(coinsBtn1.isChecked(), totalRadioGroup.getCheckedRadioButtonId()) > LocalSettings.getInstance().getBalance()) {
                // If userId is the signed-in user, a toast is shown. Otherwise a dialog offering
                // to open payments is shown; it is created once and then reused.
                if (userId == LocalSettings.getInstance().getUserId()) {
                    AppUtil.showToastMessage(context.getString(R.string.kk_not_enough_money));
                } else {
                    if (notEnoughDialog == null) {
                        notEnoughDialog = AppUtil.createMaterialDialog(context, null, context.getString(R.string.kk_not_enough_money),
                                context.getString(R.string.kk_give_money), (m, b) -> {
                                    m.dismiss();
                                    AppUtil.openPayments(context);
                                }, context.getString(R.string.kk_cancel), (m, b) -> m.dismiss(), true,false);
                    }

                    if (notEnoughDialog != null && !notEnoughDialog.isShowing()) {
                        notEnoughDialog.show();
                    }
                }
            } else {
                sendLuckBag();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Fetches again through loadDetail. An existing dialog is not rebuilt, so only totalCoins and
     * the delay text change.
     */
    public void reload() {
        loadDetail();
    }
}
