/*
 * Shows the account-protection switch and the devices bound to the account, and lets the user turn
 * protection on or off or remove a bound device. The switch starts from the state cached in the
 * user profile. A touch on the switch then does one of two things: it sends an "on" request
 * straight away, or it arms onCheckedChanged, whose "off" path goes through a confirmation dialog
 * before updateGuardSwitch sends the request. updateGuardSwitch and the dialog both keep the
 * switch in step with the LocalSettings protection flag. The device list is filled once in
 * onCreate by loadBoundDevices and shrinks through removeDevice, with a tip view shown only while
 * the list has entries. onCreate must run initDeviceList before loadBoundDevices, because the load
 * callback writes into the adapter that initDeviceList creates.
 */
package com.galmeto.meshow.main.more;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.widget.DialogKit;
import com.galmeto.kkcommon.widget.OptionMenu;
import com.galmeto.kkcommon.widget.SwitchButton;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.http.request.DeleteBindDeviceReq;
import com.galmeto.meshow.room.http.request.GetBindDevicesReq;
import com.galmeto.meshow.room.http.request.SetAccountProtectReq;
import com.galmeto.meshow.room.sns.httpparser.DeviceListParser;
import com.galmeto.meshow.room.struct.DeviceInfo;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class BindGuardActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnTouchListener, AdapterView.OnItemClickListener {
    /**
     * Shows the protection state. Its checked-change listener is attached only from onTouch, so
     * setChecked calls made before the first touch fire no listener.
     */
    private SwitchButton guardSwitch;
    /**
     * Kept so that onDestroy can release the last confirmation dialog built; each
     * showConfirmDialog call replaces it.
     */
    private DialogKit.DialogBuilder confirmDialogBuilder;
    private ListView deviceList;
    /**
     * Owns the device items: loadBoundDevices fills it, and removeDevice and onItemClick read and
     * change its list.
     */
    private GuardEquipmentAdapter deviceAdapter;

    private void initView() {
        ((TextView) findViewById(com.galmeto.future.R.id.kk_title_text)).setText(R.string.kk_count_bind_guard);
        // The title back button finishes the activity and reports its own event pair, separate
        // from the one onBackPressed reports.
        findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v, this);
                finish();
                EventReporter.report(BindGuardActivity.this, "77", "98");
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        guardSwitch = (SwitchButton) findViewById(com.galmeto.future.R.id.kk_bind_guard_switchbtn);
        // a state of 0 means the account protection is on
        if (LocalSettings.getInstance().getUserProfile().getAccountProtectState() == 0) {
            guardSwitch.setChecked(true);
        } else {
            guardSwitch.setChecked(false);
        }
        // Only a touch listener is attached here, so the setChecked calls above fire no
        // checked-change callback; onTouch installs that listener later.
        guardSwitch.setOnTouchListener(this);
    }

    private void loadBoundDevices() {
        // On a failed result nothing changes. On success the returned list goes into the adapter,
        // and the tip is shown once the adapter holds at least one item.
        RequestDispatcher.getInstance().submit(new GetBindDevicesReq(this, new Callback2<DeviceListParser>() {
            @Override
            public void onResult2(DeviceListParser result) throws Exception {
                if (result.isSuccess()) {
                    deviceAdapter.addItems(result.deviceList, true);
                    deviceAdapter.notifyDataSetChanged();
                    if (deviceAdapter.getItems().size() > 0) {
                        findViewById(com.galmeto.future.R.id.kk_bind_guard_device_tip).setVisibility(View.VISIBLE);
                    }
                }
            }
        }));
    }

    /**
     * Sends a delete request for deviceTag and, only when it succeeds, removes the entry that sat
     * at position when the request was made.
     */
    private void removeDevice(String deviceTag, final int position) {
        // Captured now because the list may change before the reply; removing this object later
        // does not drop whichever item has since moved into that index.
        final Object item = deviceAdapter.getItems().get(position);
        RequestDispatcher.getInstance().submit(new DeleteBindDeviceReq(this, new Callback2<ApiResult>() {
            @Override
            public void onResult2(ApiResult result) throws Exception {
                if (result.isSuccess()) {
                    deviceAdapter.getItems().remove(item);
                    deviceAdapter.notifyDataSetChanged();
                    // Hiding the tip when the last device goes mirrors the rule in
                    // loadBoundDevices that shows it.
                    if (deviceAdapter.getItems().size() == 0) {
                        findViewById(com.galmeto.future.R.id.kk_bind_guard_device_tip).setVisibility(View.GONE);
                    }
                }
            }
        } , deviceTag));
    }

    /**
     * Creates the adapter and routes item taps to onItemClick.
     */
    private void initDeviceList() {
        deviceList = (ListView) findViewById(com.galmeto.future.R.id.kk_count_bind_guard_equipment_lv);
        deviceAdapter = new GuardEquipmentAdapter(BindGuardActivity.this);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(this);
    }

    /**
     * Sends the new state (0 on, 1 off). On success it updates the local flag, the switch and the
     * cached profile state. On failure no local state changes; when turning off, the switch is put
     * back to match the local flag.
     */
    private void updateGuardSwitch(final int state) {
        RequestDispatcher.getInstance().submit(new SetAccountProtectReq(new Callback2<ApiResult>() {
            @Override
            public void onResult2(ApiResult result) {
                if (result.isSuccess()) {
                    // Turning on sets only the flag and leaves the switch alone. Turning off
                    // re-syncs the switch from the flag just written, so the switch ends
                    // unchecked.
                    if (state == 0) {
                        LocalSettings.getInstance().setAccountProtect(true);
                        AppUtil.showToastByResId(BindGuardActivity.this, R.string.kk_count_bind_guard_safe_toast);
                        EventReporter.report(BindGuardActivity.this, "77", "7701");
                    } else {
                        LocalSettings.getInstance().setAccountProtect(false);
                        guardSwitch.setChecked(LocalSettings.getInstance().isAccountProtect());
                        EventReporter.report(BindGuardActivity.this, "77", "7702");
                    }
                    // onTouch and initView read this cached state, so it decides whether the next
                    // touch asks to turn protection on or arms the off path.
                    LocalSettings.getInstance().getUserProfile().setAccountProtectState(state);
                } else if (state == 1) {
                    guardSwitch.setChecked(LocalSettings.getInstance().isAccountProtect());
                }
            }
        }, LocalSettings.getInstance().getUserId(), state));
    }

    /**
     * Builds a two-button dialog. The positive button, given btNoResId, confirms turning off by
     * sending state 1. The negative button, given btYesResId, cancels by re-checking the switch
     * from the local flag.
     */
    private void showConfirmDialog(Context context, int messageResId, int btNoResId, int btYesResId) {
        confirmDialogBuilder = new DialogKit.DialogBuilder(context);
        confirmDialogBuilder.setMessage(messageResId);
        confirmDialogBuilder.setPositiveButton(btNoResId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                updateGuardSwitch(1);
            }
        });
        confirmDialogBuilder.setNegativeButton(btYesResId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                guardSwitch.setChecked(LocalSettings.getInstance().isAccountProtect());
                dialog.dismiss();
            }
        });
        // Without cancel, the dialog cannot be closed other than through a button, so the switch
        // cannot be left unchecked with no request sent and nothing restored.
        confirmDialogBuilder.setCancelable(Boolean.valueOf(false));
        confirmDialogBuilder.create().show();
    }


    @Override
    public void onBackPressed() {
        // The back key reports its own event and then leaves normal handling to the superclass.
        EventReporter.report(this, "77", "97");
        super.onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean isSelected) {
        if (!isSelected) {
            showConfirmDialog(BindGuardActivity.this, R.string.kk_count_bind_guard_safe, R.string.kk_count_bind_guard_confirm, R.string.kk_count_bind_guard_donfirm);
        } else {
            LocalSettings.getInstance().setAccountProtect(isSelected);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(BindGuardActivity.class.getName());
        super.onCreate(savedInstanceState);
        setContentView(com.galmeto.future.R.layout.kk_activity_count_bind_guard);
        initView();
        initDeviceList();
        loadBoundDevices();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    protected void onDestroy() {
        // Releases the dialog builder and clears the adapter, nulling both fields so the activity
        // keeps no reference to them.
        if (confirmDialogBuilder != null) {
            confirmDialogBuilder.release();
            confirmDialogBuilder = null;
        }
        if (deviceAdapter != null) {
            deviceAdapter.clear();
            deviceAdapter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long arg3) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        if (deviceAdapter.getItems() != null && deviceAdapter.getItems().size() > 0) {
            final OptionMenu menu = new OptionMenu(this);
            menu.addItem(com.galmeto.future.R.string.kk_guard_equipment_menu_del, com.galmeto.future.R.color.kk_color_ff3434, new View.OnClickListener(){

                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v, this);
                    // The item is read only when the menu entry is pressed, using the position
                    // captured from the tap.
                    String deviceTag = ((DeviceInfo) deviceAdapter.getItems().get(position)).uid;
                    removeDevice(deviceTag, position);
                    menu.dismiss();
                    NBSActionInstrumentation.onClickEventExit();
                }});
            menu.show();
        }
        NBSActionInstrumentation.onItemClickExit();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(BindGuardActivity.class.getName());
        super.onResume();
        EventReporter.report(this, "77", "99");
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onTouch(View v, MotionEvent arg1) {
        if (v.getId() == com.galmeto.future.R.id.kk_bind_guard_switchbtn) {
            // switching protection on needs no confirmation; switching it off goes through onCheckedChanged
            if (LocalSettings.getInstance().getUserProfile().getAccountProtectState() == 1) {
                // State 1 is off, so this asks for 0; on success updateGuardSwitch stores 0 in the
                // profile, and later touches take the other branch.
                updateGuardSwitch(0);
            } else {
                guardSwitch.setOnCheckedChangeListener(this);
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Key presses are passed to the instrumentation before normal handling.
        NBSActionInstrumentation.onKeyDownAction(keyCode, BindGuardActivity.class.getName()); 
        return super.onKeyDown(keyCode, event); 
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(BindGuardActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        // Start and stop are reported to the application-state monitor around the superclass
        // calls.
        NBSApplicationStateMonitor.getInstance().activityStarted(BindGuardActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(BindGuardActivity.class.getName());
        super.onStop();
    }
}
