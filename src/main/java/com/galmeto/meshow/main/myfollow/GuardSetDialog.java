/*
 * Shows a dialog that turns the guard car setting of one room on or off. show() registers this
 * object with EventManager, builds the dialog, and labels the set button from the room's current
 * isOpenGuardCar flag. Tapping set sends setGuardCar, and the reply comes back through onMessage.
 * A success shows a toast, flips the flag and closes the dialog through the handler. Return code
 * 8210018 turns the dialog into an SVIP prompt, and any other code shows the error text and
 * closes. show() must run before a reply arrives, because the views and the handler are created
 * there.
 */
package com.galmeto.meshow.main.myfollow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.http.HttpManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class GuardSetDialog implements EventManager.Listener {
	private TextView setButton;
	private TextView cancelButton;
	private Context context;
	private Dialog dialog;
	
	private String listenerKey;
	private Handler handler;
	/**
	 * When true, the set button opens the VIP shop instead of sending the request. Only
	 * showSvipRequired sets it, and nothing in this class clears it again.
	 */
	boolean needSvip = false;
	private View svipGroup;

	private RoomNode room;
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			if (v.getId() == R.id.btn_set) {
				if(needSvip){
					openVipShop();
				}else {
					// Sends the flag as it is now and leaves the dialog open. The outcome arrives
					// later in onMessage, which decides whether to close.
					HttpManager.getInstance()
							.setGuardCar(room.roomId, room.isOpenGuardCar);
				}
			} else if (v.getId() == com.galmeto.bangim.R.id.btn_cancel) {
				dismiss();
			} else {
				// Taps on the inflated root view land here, so touching the dialog outside the
				// buttons also closes it.
				dismiss();
			}
			NBSActionInstrumentation.onClickEventExit();
		}
	};
	
	public GuardSetDialog(Context context, RoomNode room) {
		this.context = context;
		this.room = room.clone();
	}

	private void openVipShop() {
		Intent intent = AppUtil.createActionWebIntent(context);
		if (null == intent) {
			return;
		}
		intent.putExtra("ActionWebview.url", ServerUrl.KK_SHOP_BUY_VIP_GO.getUrl());
		intent.putExtra("ActionWebview.title", context.getString(R.string.kk_Vip));
		((Activity)context).startActivityForResult(intent, 1);
		dismiss();
	}

	private void showSvipRequired(){
		setTipText(R.string.kk_me_need_open_svip);
		setButton.setTextColor(context.getResources().getColor(com.galmeto.bangim.R.color.kk_ff8400));
		svipGroup.setVisibility(View.VISIBLE);
		needSvip = true;
	}

	@Override
	public void onMessage(AppMessage msg) {
		long returnCode = msg.getReturnCode();
		// Only messages of type 20031009 are handled; every other message is ignored.
		if (msg.getMessageType() == 20031009) {

			if(returnCode == 0L){
				// The toast is chosen from the flag before it flips. For example, if
				// isOpenGuardCar was true, the close result text is shown, and the flag then
				// becomes false.
				AppUtil.showToastByResId(context, room.isOpenGuardCar ?
						R.string.me_guard_close_car_ret : R.string.me_guard_open_car_ret);
				room.isOpenGuardCar = !room.isOpenGuardCar;
				// The dialog closes through the handler created in show(), so dismiss runs on that
				// handler's thread and not on the thread that delivered the event.
				Message m =handler.obtainMessage(1);
				handler.sendMessage(m);
			}else if(returnCode == 8210018L) {
				// The dialog stays open with its button relabelled, and the next tap on set goes
				// to openVipShop.
				showSvipRequired();
			}else
			{
				AppUtil.showToastText(context, ErrorCodes.getErrorMessage(returnCode));
				Message m =handler.obtainMessage(1);
				handler.sendMessage(m);
			}
		}
	}

	@SuppressLint("InflateParams") 
	public void show() {
		//确保listener只注册一次
		if(listenerKey == null) {
			listenerKey = EventManager.getInstance().register(this);
		}
		dialog = new Dialog(context, com.galmeto.bangim.R.style.Theme_PublishDialog);
		// The cancel listener sends back-press and outside-touch cancels through dismiss(), so the
		// EventManager listener is removed on those paths too.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				dismiss();
			}
		});
        View view = LayoutInflater.from(context).inflate(R.layout.kk_guard_set_pop, null);
		dialog.setContentView(view);
		setButton = (TextView) view.findViewById(R.id.btn_set);
		cancelButton = (TextView) view.findViewById(com.galmeto.bangim.R.id.btn_cancel);
		svipGroup = view.findViewById(R.id.svip_group);
		view.setOnClickListener(clickListener);
		setButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		
		if(room.isOpenGuardCar){
			setTipText(R.string.me_guard_close_car);
		}else{
			setTipText(R.string.me_guard_open_car);
		}

		// dispatchMessage is overridden, so only what == 1 is acted on, and it closes the dialog.
		handler = new Handler(){
			@Override
			public void dispatchMessage(Message msg) {
				if(msg.what == 1){
					dismiss();
				}
			}
		};

		dialog.show();
	}
	
	public void dismiss(){

		EventManager.getInstance().unregister(listenerKey);
		// Clearing the key lets a later show() register again.
		listenerKey = null;

		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	public void setTipText(int stringId){
		// setButton is assigned only in show(), so callers must call show() before this method.
		setButton.setText(context.getResources().getString(stringId));
	}
}
