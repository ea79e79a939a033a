/*
 * Shows the PK rank screen. It sets the title, adds a help button that opens PKRankQuestionDialog,
 * and hands the layout's root view to PkRankTabs. It then passes the activity's onPause, onResume
 * and onDestroy on to that controller, calling clearPages on destroy.
 */
package com.galmeto.kkcommon.room.pkrank;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.AppUtil;

/**
 * PK rank list page
 */
public class PKRankActivity extends BaseActivity {

	private PkRankTabs rankController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_pk_rank_layout);

		((TextView) findViewById(R.id.kk_title_text)).setText(getString(R.string.kk_pk_rank));
		ImageView rightBt = (ImageView) findViewById(R.id.right_bt);
		rightBt.setImageResource(R.drawable.kk_pk_rank_question_icon);

		// The cast assumes the help button's parent is a RelativeLayout, and the new margin takes
		// effect only when the params are set back.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightBt.getLayoutParams();
		params.rightMargin = AppUtil.dpToPx(18.0F);
		rightBt.setLayoutParams(params);

		rightBt.setOnClickListener(v -> {
			// A new dialog, and with it a new WebView load, is built on every tap.
			PKRankQuestionDialog quesDialog = new PKRankQuestionDialog(this);
			quesDialog.show();
		});

		rankController = new PkRankTabs(this, findViewById(R.id.rootview));

		((ImageView)findViewById(R.id.left_bt)).setOnClickListener(v -> {
			finish();
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The controller is only set near the end of onCreate, so the lifecycle calls check for
		// null.
		if (rankController != null) {
			rankController.clearPages();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (rankController != null) {
			rankController.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (rankController != null) {
			rankController.onResume();
		}
	}
}
