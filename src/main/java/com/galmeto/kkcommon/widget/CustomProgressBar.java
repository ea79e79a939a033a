/*
 * Loading view that switches between a spinner and a message text. showLoading shows the spinner
 * and hides the text. showRetry, setEmpty and setError hide the spinner and show the message, and
 * only showRetry attaches a click listener. Every method does nothing if inflation did not find
 * both views.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.galmeto.kkcommon.R;

public class CustomProgressBar extends FrameLayout {
	private Context context;
	private ProgressBar progressBar;
	private TextView messageView;

	public CustomProgressBar(@NonNull Context context) {
		this(context, null);
	}

	public CustomProgressBar(@NonNull Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomProgressBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initViews();
	}

	private void initViews() {
		// The layout is inflated straight into this FrameLayout.
		inflate(context, R.layout.kk_view_custom_progress_bar, this);
		progressBar = findViewById(R.id.kk_custom_loading_pb);
		messageView = findViewById(R.id.kk_custom_loading_tv);
	}

	public void showLoading() {
		if (progressBar != null && messageView != null) {
			progressBar.setVisibility(VISIBLE);
			messageView.setVisibility(GONE);
		}
	}

	public void showRetry(String msg, OnClickListener clickListener) {
		if (progressBar != null && messageView != null) {
			progressBar.setVisibility(GONE);
			messageView.setVisibility(VISIBLE);
			messageView.setText(msg);
			// The listener stays on the message view afterwards, because setEmpty and setError do
			// not clear it.
			messageView.setOnClickListener(clickListener);
		}
	}

	/**
	 * setEmpty and setError have the same effect and differ only in name.
	 */
	public void setEmpty(String msg) {
		if (progressBar != null && messageView != null) {
			progressBar.setVisibility(GONE);
			messageView.setVisibility(VISIBLE);
			messageView.setText(msg);
		}
	}

	public void setError(String msg) {
		if (progressBar != null && messageView != null) {
			progressBar.setVisibility(GONE);
			messageView.setVisibility(VISIBLE);
			messageView.setText(msg);
		}
	}

}
