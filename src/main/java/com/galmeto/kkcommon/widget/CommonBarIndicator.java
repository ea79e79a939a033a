/*
 * Two-tab indicator with a task tab and a sign-in tab, built on BaseBarIndicator. initView
 * inflates the layout, sends clicks on both tabs to the shared tabClickListener and adds them to
 * tabViews, task first and sign-in second.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kkcommon.R;

/**
 * 公共tab条
 */
public class CommonBarIndicator extends BaseBarIndicator {
	private TextView taskText, signInText;

	public CommonBarIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CommonBarIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void initView() {
		// Resets the shared indicator state before the tabs are registered again.
		indicatorState.reset();
		LayoutInflater.from(getContext())
				.inflate(R.layout.kk_task_bar_indicator, this, true);
		indicatorView = (ImageView) findViewById(R.id.indicator_view);
		taskText = (TextView) findViewById(R.id.txt_task);
		signInText = (TextView) findViewById(R.id.txt_sign_in);
		taskText.setOnClickListener(tabClickListener);
		signInText.setOnClickListener(tabClickListener);
		tabViews.add(taskText);
		tabViews.add(signInText);
	}

	/**
	 * Scroll progress is ignored here.
	 */
	@Override
	public void onScrolled(int position, float positionOffset, float positionOffsetPixels) {
	}

	@Override
	public int getItemNum() {
		// Matches the two views added to tabViews in initView.
		return 2;
	}

	/**
	 * An empty or null label keeps the text already shown for that tab.
	 */
	public void setTexts(String taskLabel, String signInLabel) {
		if (!TextUtils.isEmpty(taskLabel)) {
			taskText.setText(taskLabel);
		}
		if (!TextUtils.isEmpty(signInLabel)) {
			signInText.setText(signInLabel);
		}
	}

	/**
	 * indicatorColor is only assigned here, while the text colour is applied to both tabs at once.
	 */
	public void setTextColors(int indiColor, int textColor) {
		indicatorColor = indiColor;
		this.textColor = textColor;
		taskText.setTextColor(this.textColor);
		signInText.setTextColor(this.textColor);
	}

}
