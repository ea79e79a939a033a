/*
 * Reads the "PaymentMethods.roomid" extra from the launching intent into roomId during onCreate,
 * with 0 as the default, for subclasses to use.
 */
package com.galmeto.fillmoney;

import android.os.Bundle;

import com.galmeto.kkcommon.activity.FromWhereActivity;

public class CommonPayActivity extends FromWhereActivity {

	
	
	protected long roomId;

	private void loadRoomId(){
		roomId = getIntent().getLongExtra("PaymentMethods.roomid",0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadRoomId();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	
}
