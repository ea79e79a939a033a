/*
 * Drives the host's wheel-game settings panel. Only the room's owner can open it, meaning the room
 * id equals the local user id. The player count and price are picked from fixed constant lists
 * through single-choice dialogs, and a checkbox sets whether the host joins. onRoomChanged seeds a
 * default JSON config the first time. showLayout binds the views once, restores the saved config
 * and sets up the wheel. Start validates the values, checks the balance when joining, then hands
 * the values to the Callback2 listener and saves them back. showLayout also records the user once
 * in a JSON list kept in LocalSettings.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.struct.WheelPlayer;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.GsonUtils;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.wheelpan.WheelHelper;
import com.galmeto.kkcommon.widget.wheelpan.WheelSurfView;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.MeshowConstants;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.struct.WheelPanSetConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 大转盘设置控件
 */
public class WheelPanSetController extends BaseRoomView implements View.OnClickListener {
    /**
     * 大转盘控件层
     */
    private View layout;
    /**
     * 大转盘
     */
    private WheelSurfView wheelPan;
    /**
     * 参与选项框
     */
    private CheckBox joinCheck;
    private WheelHelper wheelHelper;
    private Context context;
    private LiveRoomInfo room;
    private View rootView;
    private Callback2 listener;
    private List<WheelPlayer> joinedRooms;
    /**
     * Option lists shared by the dialogs, the default config and index lookups. Their order sets
     * the dialog positions and the tracking indices.
     */
    private String[] playerNames = MeshowConstants.WHEEL_PAN_PLAYERS;
    private String[] priceValues = MeshowConstants.WHEEL_PAN_PRICES;
    private TextView playerText;
    private TextView priceText;

    public WheelPanSetController(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
        wheelHelper = new WheelHelper();
    }

    /**
     * Commas are stripped because the shown text is formatted, so "1,000" matches the entry
     * "1000". It returns -1 on no match or null input.
     */
    private int indexOfValue(String[] array, String text) {
        if (array == null || text == null) {
            return -1;
        }
        for (int i = 0; i < array.length; ++i) {
            if (array[i].equals(text.replace(",", ""))) {
                return i;
            }
        }
        return -1;
    }

    private void trackClick(String action) {
        EventReporter.reportEvent("wheel_game_page", action);
    }

    /**
     * Runs only while nothing is saved. The default is the fifth player option, the first price
     * and not joining, so playerNames needs at least five entries.
     */
    private void initDefaultConfig() {
        if (TextUtils.isEmpty(CommonSetting.getInstance().getWheelPanSetConfig())) {
            WheelPanSetConfig config = new WheelPanSetConfig();
            config.setPlayer(playerNames[4]);
            config.setPrice(priceValues[0]);
            config.setIsJoin(0);
            CommonSetting.getInstance().saveWheelPanSetConfig(GsonUtils.toJson(config));
        }
    }

    /**
     * Depends on showLayout having bound playerText, priceText and joinCheck. Without a listener
     * or with either text empty, nothing is submitted or saved.
     */
    private void submitSettings() {
        if (listener == null || TextUtils.isEmpty(playerText.getText().toString()) || TextUtils.isEmpty(priceText.getText().toString())) {
            return;
        }
        if (joinCheck.isChecked()) {
            // Every punctuation mark and all whitespace are removed before parsing. For example,
            // "10,000" becomes 10000, and a balance of 5000 then shows the insufficient-balance
            // message and stops.
            if (CommonSetting.getInstance().getCoinBalance() < Long.valueOf(priceText.getText().toString().replaceAll("\\p{P}", "").replaceAll("\\s*", ""))) {
                listener.showMessage(AppUtil.getResStringApp(R.string.kk_wheel_pan_insufficient_balance));
                return;
            }
        }
        long price = Long.valueOf(priceText.getText().toString().replaceAll("\\p{P}", "").replaceAll("\\s*", ""));
        // The player text is parsed as it stands, with no stripping.
        long player = Long.valueOf(playerText.getText().toString());
        boolean jionPlay = joinCheck.isChecked();
        // The listener is told first. The config and status are saved only after it returns.
        listener.onSubmit(price, player, jionPlay ? 1 : 0);
        WheelPanSetConfig config = new WheelPanSetConfig();
        config.setPlayer(player + "");
        config.setPrice(price + "");
        config.setIsJoin(jionPlay ? 1 : 0);
        CommonSetting.getInstance().saveWheelPanSetConfig(GsonUtils.toJson(config));
        CommonSetting.getInstance().saveWheelPanStatus(1);
    }

    private void trackEvent(String id, String... params) {
        EventReporter.reportEventWithParams("wheel_game_page", id, params);
    }

    /**
     * The chosen value is written back formatted into the target view. The title string tells the
     * two dialogs apart for event tracking.
     */
    private void showOptionDialog(String[] values, int defaultIndex, String title, TextView view) {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(context);
        dialog.title(title);
        dialog.items(values);
        dialog.itemsCallbackSingleChoice(defaultIndex,
                (dialog12, itemView, which, text) -> {
                    if (!TextUtils.isEmpty(text.toString())) {
                        view.setText(AppUtil.formatCountPlain(Long.valueOf(text.toString())));
                    }
                    if (title.equals(ResourceUtil.getString(R.string.kk_wheel_pan_set_tip0))) {
                        trackEvent("seat_num_click", "num", playerNames[which]);
                    }
                    if (title.equals(ResourceUtil.getString(R.string.kk_wheel_pan_set_tip1))) {
                        // Price positions 0, 1 and 2 are reported as the 1k, 10k and 100k clicks.
                        // Any other position is not tracked.
                        switch (which) {
                            case 0:
                                trackClick("1k_click");
                                break;
                            case 1:
                                trackClick("10k_click");
                                break;
                            case 2:
                                trackClick("100k_click");
                                break;
                            default:
                                break;
                        }
                    }
                    return false;
                });
        dialog.show();
    }

    @Override
    public void onRoomChanged(final LiveRoomInfo rInfo) {
        // The default config is seeded even when rInfo is null. Only a non-null room replaces the
        // stored one.
        initDefaultConfig();
        if (rInfo == null) {
            return;
        }
        room = rInfo;
    }

    public void hideLayout() {
        if (layout != null && layout.getVisibility() == View.VISIBLE) {
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Stops the wheel in addition to the base hiding.
     */
    @Override
    public void hideAll() {
        super.hideAll();
        if (wheelHelper != null) {
            wheelHelper.stop();
        }
    }

    public void setListener(Callback2 listener) {
        this.listener = listener;
    }

    public void showLayout() {
        if (rootView == null) {
            return;
        }
        // Only the owner of the current room can open the panel. A missing room or a different
        // user id returns before anything is bound.
        if (room == null || room.getRoomId() != LocalSettings.getInstance().getUserId()) {
            return;
        }
        // The views and click listeners are bound once. Later calls only make the layout visible
        // again.
        if (layout == null) {
            layout = rootView.findViewById(R.id.kk_wheel_pan_set_layout);
            joinCheck = layout.findViewById(R.id.kk_wheel_pan_set_join);
            wheelPan = layout.findViewById(R.id.kk_wheel_pan_set_pan);
            layout.findViewById(R.id.kk_wheel_pan_set_close).setOnClickListener(this);
            layout.findViewById(R.id.kk_wheel_pan_set_start).setOnClickListener(this);
            layout.findViewById(R.id.kk_wheel_pan_set_rule).setOnClickListener(this);
            layout.findViewById(R.id.kk_wheel_pan_set_player_layout).setOnClickListener(this);
            layout.findViewById(R.id.kk_wheel_pan_set_price_layout).setOnClickListener(this);
            playerText = layout.findViewById(R.id.kk_wheel_pan_set_player_text);
            priceText = layout.findViewById(R.id.kk_wheel_pan_set_price_text);
            // An empty saved player falls back to the first player option. A price that fails to
            // parse falls back to the first price value.
            if (!TextUtils.isEmpty(CommonSetting.getInstance().getWheelPanSetConfig())) {
                WheelPanSetConfig config = GsonUtils.fromJson(CommonSetting.getInstance().getWheelPanSetConfig(), WheelPanSetConfig.class);
                if (TextUtils.isEmpty(config.getPlayer())) {
                    playerText.setText(playerNames[0]);
                } else {
                    playerText.setText(config.getPlayer());
                }
                try {
                    priceText.setText(AppUtil.formatCountPlain(Long.valueOf(config.getPrice())));
                } catch (Exception e) {
                    priceText.setText(AppUtil.formatCountPlain(Long.valueOf(priceValues[0])));
                }
                joinCheck.setChecked(config.getIsJoin() == 1);
            }
            // The wheel gets one slot per entry in the player list.
            wheelHelper.init(wheelPan, MeshowConstants.WHEEL_PAN_PLAYERS.length, context);
            joinCheck.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
                if (isChecked) {
                    trackClick("up_seat_self_true_click");
                } else {
                    trackClick("up_seat_self_false_click");
                }
            });
        }
        if (layout.getVisibility() != View.VISIBLE) {
            layout.setVisibility(View.VISIBLE);
        }
        // The record is skipped when the saved JSON already holds the serialized entry for this user.
        if (!TextUtils.isEmpty(LocalSettings.getInstance().getWheelPanTip())) {
            if (LocalSettings.getInstance().getWheelPanTip().contains(GsonUtils.toJson(new WheelPlayer(LocalSettings.getInstance().getUserId())))) {
                return;
            }
        }
        // The whole list this instance holds is serialized and saved after the user is appended.
        if (joinedRooms == null) {
            joinedRooms = new ArrayList<>();
        }
        joinedRooms.add(new WheelPlayer(LocalSettings.getInstance().getUserId()));
        LocalSettings.getInstance().setShowWheelPanTip(GsonUtils.toJson(joinedRooms));
    }

    /**
     * Dispatches by view id. Only the close, start, rule, player and price views registered in
     * showLayout reach here.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.kk_wheel_pan_set_close) {
            trackClick("close_game");
            hideLayout();
        } else if (id == R.id.kk_wheel_pan_set_start) {
            trackClick("start_game");
            submitSettings();
        } else if (id == R.id.kk_wheel_pan_set_player_layout) {
            showOptionDialog(playerNames, indexOfValue(playerNames, playerText.getText().toString()), ResourceUtil.getString(R.string.kk_wheel_pan_set_tip0), playerText);
        } else if (id == R.id.kk_wheel_pan_set_price_layout) {
            showOptionDialog(priceValues, indexOfValue(priceValues, priceText.getText().toString()), ResourceUtil.getString(R.string.kk_wheel_pan_set_tip1), priceText);
        } else if (id == R.id.kk_wheel_pan_set_rule) {
            trackClick("wheel_game_info");
            if (listener != null) {
                listener.onRuleClick();
            }
        }
    }

    /**
     * Receives the panel's outcomes: a message to show, a tap on the rules, and a submit with the
     * price, player count and join flag (1 or 0).
     */
    public interface Callback2 {
        void showMessage(String msg);

        void onRuleClick();

        void onSubmit(long price, long player, int join);
    }
}
