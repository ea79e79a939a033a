/*
 * Shows a status panel that switches between four states: a spinning loading state, a retry state
 * with a message, a no-data state with an image and optional text, and nothing at all. Every state
 * lives among the children of one inflated layout and is chosen only by child visibility, so the
 * latest show or hide call decides what is on screen. Outside the layout editor, a new instance
 * starts in the loading state.
 */
package com.galmeto.kkcommon.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.kkcommon.R;

public class AnimProgressBar extends LinearLayout {
	private Context context;
	private ProgressBar loadingBar;
	private ImageView retryIcon;
	private TextView loadingText;
	private TextView noDataText;
	private ImageView noDataImage;

	private OnClickListener retryListener = null;
	private OnClickListener noDataListener = null;

	private View loadingContainer;

	public AnimProgressBar(Context context) {
		super(context);
		this.context = context;
		init(context);
	}

	public AnimProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init(context);
	}

	@SuppressLint("NewApi")
	public AnimProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init(context);
	}

	private void init(Context ctx) {
		// In the layout editor nothing is inflated, and the child view fields stay null.
		if (isInEditMode()) return;

		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating without a parent leaves the layout without params, so MATCH_PARENT params are
		// set before adding it.
		loadingContainer = inflater.inflate(R.layout.kk_anim_progressbar, null);
		loadingContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(loadingContainer);

		// These lookups run on this view after addView, so they find the children of the inflated
		// layout.
		loadingBar = (ProgressBar) findViewById(R.id.app_loading_bar);
		retryIcon = (ImageView) findViewById(R.id.loading_retry);
		loadingText = (TextView) findViewById(R.id.laodint_text);
		noDataText = (TextView) findViewById(R.id.kk_no_data_text);
		noDataImage = findViewById(R.id.kk_no_data_image);

		showLoading();
	}

	private void showLoadingBar() {
		if (loadingBar != null)
			loadingBar.setVisibility(View.VISIBLE);
	}

	private void hideLoadingBar() {
		if (loadingBar != null)
			loadingBar.setVisibility(View.GONE);
	}

	private void setText(int resId) {
		setText(context.getString(resId));
	}

	/**
	 * Returns true only while the loading bar is VISIBLE; the retry and hide states both leave it
	 * GONE.
	 */
	public boolean isLoading() {
		return loadingBar.getVisibility() == View.VISIBLE;
	}

	/**
	 * The other children become INVISIBLE rather than GONE, so they keep their layout space while
	 * the bar spins.
	 */
	public void showLoading() {
		loadingBar.setVisibility(View.VISIBLE);
		retryIcon.setVisibility(View.INVISIBLE);
		loadingText.setVisibility(View.INVISIBLE);
		noDataImage.setVisibility(View.INVISIBLE);
		noDataText.setVisibility(View.INVISIBLE);
		showLoadingBar();
	}

	/**
	 * Sets every child GONE. Each show method except showLoading and showRetry starts here before
	 * revealing its own views.
	 */
	public void hideAll() {
		loadingBar.setVisibility(View.GONE);
		retryIcon.setVisibility(View.GONE);
		loadingText.setVisibility(View.GONE);
		noDataImage.setVisibility(View.GONE);
		noDataText.setVisibility(View.GONE);
		hideLoadingBar();
	}

	public void showNoDataImage() {
		hideAll();
		noDataImage.setVisibility(VISIBLE);
	}

	public void showNoDataWithToggle(String content, boolean showText) {
		hideAll();
		noDataImage.setVisibility(VISIBLE);
		// The text is set even when hidden, so a later visibility change shows this content.
		noDataText.setVisibility(showText ? VISIBLE : GONE);
		noDataText.setText(content);
	}
	public void showNoDataWithImage(String content, int imageResId) {
		hideAll();
		noDataImage.setVisibility(VISIBLE);
		noDataImage.setImageResource(imageResId);
		noDataText.setVisibility(VISIBLE);
		noDataText.setText(content);
	}

	public void showRetry() {
		loadingBar.setVisibility(View.INVISIBLE);
		retryIcon.setVisibility(View.VISIBLE);
		loadingText.setVisibility(View.INVISIBLE);
		noDataImage.setVisibility(GONE);
		hideLoadingBar();
	}

	public void setLoadingView(int resId) {
		showLoading();
	}

	public void setLoadingView(String str) {
		showLoading();
	}

	public void setNoneDataListener(OnClickListener listener) {
		// A null listener is ignored, and any earlier listener stays on the image.
		if (listener != null) {
			noDataListener = listener;
			noDataImage.setOnClickListener(listener);
		}
	}

	public void setNoneDataView(String content) {
		hideAll();
		noDataImage.setVisibility(VISIBLE);
		noDataText.setVisibility(VISIBLE);
		noDataText.setText(content);
	}

	public void setRetryClickListener(OnClickListener listener) {
		retryListener = listener;
		retryIcon.setOnClickListener(listener);
	}

	public void setRetryView(String tip) {
		showRetry();
		setText(tip);
	}

	public void setRetryView(int resId) {
		showRetry();
		setText(resId);
	}

	/**
	 * The retry hint is appended after a space: a tip of "Timeout" shows as Timeout, then a space,
	 * then the kk_please_retry string.
	 */
	private void setText(String text) {
		loadingText.setVisibility(View.VISIBLE);
		loadingText.setText(text + " " + context.getString(R.string.kk_please_retry));
	}
}
