/*
 * Shows one image whose URL arrives in the "url" intent extra, under a title bar with a close
 * button and a share button. onCreate builds the views, then loads the image through a scaled
 * loader, or finishes if no URL was given. The share button checks the network, sends visitors to
 * login, and shows a share popup to logged-in users inside a PopupLayer tied to the image.
 * Lifecycle and click handlers wrap their work in NBS instrumentation enter and exit calls.
 * onDestroy clears the loader's cache.
 */
package com.galmeto.meshow.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.struct.RoomRank;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.image.ImageLoader;
import com.galmeto.kkcommon.util.image.ScaledImageLoader;
import com.galmeto.kkcommon.pop.PopupLayer;
import com.galmeto.kkcommon.pop.SharePopup;
import com.galmeto.meshow.LocalSettings;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class DetailImageShow extends BaseActivity {
	private String imageUrl = null;

	private ImageLoader imageLoader;
	private ImageView newsImage;
	
	
	private PopupLayer popupManager;
	
	private void initViews() {
        // Sizes are 114 by 74 density units, so a density of 2 gives 228 by 148 pixels.
        imageLoader = new ScaledImageLoader(this, (int) (114 * AppEnvironment.screenDensity), (int) (74 * AppEnvironment.screenDensity));
		imageLoader.setDefaultImage(R.drawable.kk_live_room_bg_4);
		
		((TextView)findViewById(R.id.kk_title_text)).setText(R.string.kk_news_notice);
		((Button)findViewById(com.galmeto.bangim.R.id.left_bt)).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				NBSActionInstrumentation.onClickEventEnter(arg0, this);
				finish();				
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		((Button)findViewById(R.id.right_bt)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				NBSActionInstrumentation.onClickEventEnter(arg0, this);
				// A network type of 0 is treated as offline.
				if (AppUtil.getNetworkType(DetailImageShow.this)==0) {
					AppUtil.showToastResId(R.string.kk_error_no_network);
					// The exit hook runs before the early return, so each enter call stays paired
					// with an exit call.
					NBSActionInstrumentation.onClickEventExit();
					return;
				}
				
				LocalSettings localSettings = LocalSettings.getInstance();
				// A visitor is sent to login only while no popup is showing. popupManager is
				// already set by the time any click can arrive.
				if (localSettings.isVisitor()) {
					if (!popupManager.isShowing())
						startLogin();
				} else {
					showPopup();
				}
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		newsImage = (ImageView)findViewById(R.id.news_image);
		newsImage.setVisibility(View.VISIBLE);
		// The popup layer is tied to the image view, so it can be created only after newsImage is
		// found.
		popupManager = new PopupLayer(newsImage);
	}

	private void startLogin() {
		AppUtil.openLogin(this);
	}
	
	private void showPopup() {
		RoomRank ranker = LocalSettings.getInstance().getUserProfile();
		SharePopup pop = new SharePopup(this, ranker, 5);
		// A click on the popup's external area closes the whole layer.
		pop.setExternalClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				popupManager.dismiss();	
				NBSActionInstrumentation.onClickEventExit();
			}
			
		});
		popupManager.setPopup(pop);
        popupManager.show();
	}

	/**
	 * Only forwards to the base class; this activity handles no result itself.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Tracing starts before super.onCreate so that the base class's setup is included in it.
		NBSTraceEngine.startTracing(DetailImageShow.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_news_notifyview);
		Intent intent = this.getIntent();
		imageUrl  = intent.getStringExtra("url");
		initViews();
		// Views are already built when a missing URL closes the activity.
		if (imageUrl != null) {
			imageLoader.loadImage(imageUrl, newsImage);
		} else {
			finish();
		}
		NBSAppInstrumentation.activityCreateEndIns();
	}

	protected void onDestroy() {		
		super.onDestroy();
		// The cache is cleared and the loader dropped, so the loaded bitmaps are not held after
		// the activity is gone.
		if (imageLoader!=null) {
			if (imageLoader.getImageCache()!=null ) {				
                imageLoader.getImageCache().clear();			
			}
			imageLoader = null;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Records the key press for instrumentation, then lets the base class handle it.
		NBSActionInstrumentation.onKeyDownAction(keyCode,DetailImageShow.class.getName());
		return super.onKeyDown(keyCode, event);
	}

	protected void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(DetailImageShow.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(DetailImageShow.class.getName());
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	protected void onStart() {
		// Reports the start to NBS before the base class's onStart runs.
		NBSApplicationStateMonitor.getInstance().activityStarted(DetailImageShow.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(DetailImageShow.class.getName());
		super.onStop();
	}
}
