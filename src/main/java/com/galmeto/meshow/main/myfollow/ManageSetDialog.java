/*
 * Shows a confirmation dialog for a single room id. The dialog sends no request of its own.
 * Tapping set passes the stored roomId to the listener given through setListener and then closes.
 * A tap on cancel, on the root view or outside the dialog only closes it.
 */
package com.galmeto.meshow.main.myfollow;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galmeto.future.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ManageSetDialog {
	private TextView setButton;
	private TextView cancelButton;
	private final Context context;
	private Dialog dialog;

    private final long roomId;
	private RoomIdListener listener;
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			if (v.getId() == R.id.btn_set) {
				// With no listener set, the set button just closes the dialog.
				if(listener != null) {
                    listener.onConfirm(roomId);
                }
				dismiss();
			} else if (v.getId() == com.galmeto.bangim.R.id.btn_cancel) {
				dismiss();
			} else {
				dismiss();
			}
			NBSActionInstrumentation.onClickEventExit();
		}
	};
	
	public ManageSetDialog(Context context, long roomId) {
		this.context = context;
        this.roomId = roomId;
	}

	@SuppressLint("InflateParams") 
	public void show() {
		dialog = new Dialog(context, com.galmeto.bangim.R.style.Theme_PublishDialog);
		dialog.setCanceledOnTouchOutside(true);
        View view = LayoutInflater.from(context).inflate(R.layout.kk_manage_set_pop, null);
		dialog.setContentView(view);
		setButton = (TextView) view.findViewById(R.id.btn_set);
		cancelButton = (TextView) view.findViewById(com.galmeto.bangim.R.id.btn_cancel);
		view.setOnClickListener(clickListener);
		setButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		dialog.show();
	}

	/**
	 * Does nothing if show() was never called or the dialog is already closed.
	 */
	public void dismiss(){
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void setListener(RoomIdListener listener) {
		this.listener = listener;
	}

    /**
     * Callback that receives the dialog's room id when the user taps set.
     */
    public interface RoomIdListener {
        void onConfirm(long roomId);
    }
}
