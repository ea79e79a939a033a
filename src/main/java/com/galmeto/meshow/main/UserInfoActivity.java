/*
 * Shows one user's profile: name, ID, sex, area, bio, two level rows with current and next badges
 * plus progress, a medal row and an honor row. The profile comes from the UserProfile intent extra
 * or, when that is absent, from mPresenter.loadUserInfo. That load's result reaches showUserInfo
 * and is applied through UserInfoHandler, and every path draws through refreshUserInfo.
 * refreshUserInfo may ask the presenter for medals, which come back through showMedals into the
 * honor row. The EventManager registration made in onCreate and dropped in onDestroy lets message
 * 10005002 patch the shown profile and redraw it.
 */
package com.galmeto.meshow.main;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.activity.BaseMvpActivity;
import com.galmeto.kkcommon.activity.delegate.ActivityDelegate;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.struct.City;
import com.galmeto.kkcommon.struct.RoomRank;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.struct.UserMedal;
import com.galmeto.kkcommon.ui.TrackedPage;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.LocalSettings;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 显示用户信息Activity.  
 */
@TrackedPage
@NBSInstrumented
public class UserInfoActivity extends BaseMvpActivity<MedalView, MedalPresenter> implements MedalView, EventManager.Listener {
	/** 用户的昵称 */  
	private TextView nameView;  
	
	/** 用户的loginid */  
	private TextView idView;  
	
	/** 用户的性别 male/female */  
	private TextView sexView;  
	
	/** 用户的location(省、城市) */  
	private TextView areaView;  
	
	/** 用户的个人介绍文字 */  
	private TextView introductionView;  
	
	/** 用户的tag */  
	private TextView labelView;    
	
	/**
	 * Actor row: the badge for userProfile.seq, a progress bar toward the next level, the
	 * remaining-amount text, and a grayscale badge for seq + 1.
	 */
	private ImageView actorStartImage;
			
	private ProgressBar actorProgress;
	
	private TextView actorProgressInfo;
	
	private ImageView actorEndImage;
		
	/**
	 * Rich row, laid out like the actor row but driven by getConstellation and the createTime,
	 * richMin and beans values.
	 */
	private ImageView richStartImage;
	
	private ProgressBar richProgress;
	
	private TextView richProgressInfo;
	
	private ImageView richEndImage;	  

	/** 勋章控件 */
	private LinearLayout medalLayout;  

	/** 荣耀区域 */
	private LinearLayout honorLayout;

	/** 荣耀控件 */ 
	private LinearLayout honorListLayout;
	
	/** 用户的ID */  
	private long userId;
	
	/** 用户信息 */  
	private RoomRank userProfile; 
	
	/**
	 * Key from EventManager.register, kept so onDestroy can unregister this listener.
	 */
	private String listenerKey;
		
	/** UI handler */
	private UserInfoHandler handler;
		
	/** 橙色 */
	private int orangeColor = Color.parseColor("#e67200");
	
	/** 灰色 */
	private int grayColor = Color.parseColor("#454545");
	
    /**
     * {@inheritDoc}
     */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Order matters: the layout is set before initView finds views, and the handler and views
		// exist before refreshUserInfo or a presenter result can use them.
		NBSTraceEngine.startTracing(UserInfoActivity.class.getName());
        super.onCreate(savedInstanceState);
		setContentView(com.galmeto.future.R.layout.kk_meshow_userinfo);
		listenerKey = EventManager.getInstance().register(this);

		// A missing userid extra gives -1, and that is still what the presenter loads receive.
		userId = getIntent().getLongExtra("userid", -1);
		userProfile = (RoomRank)getIntent().getSerializableExtra("UserProfile");
		handler = new UserInfoHandler(this);
		initView();

		if (null == userProfile) {
			mPresenter.loadUserInfo(userId);
		} else {
			refreshUserInfo();
		}
		NBSAppInstrumentation.activityCreateEndIns();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
		EventManager.getInstance().unregister(listenerKey);
		listenerKey = null;
    }

    /**
     * 初始化界面控件.
     */
	private void initView() {
		setupTitleBar();
		nameView = findViewById(R.id.name);
		idView = findViewById(com.galmeto.future.R.id.id);			
		sexView = findViewById(com.galmeto.future.R.id.sex);
		areaView = findViewById(com.galmeto.future.R.id.area);
		introductionView = findViewById(com.galmeto.future.R.id.introduction);
		labelView = findViewById(R.id.label);
		actorStartImage = findViewById(com.galmeto.future.R.id.actor_image_start);
		actorProgress = findViewById(com.galmeto.future.R.id.actor_progress);
		actorProgressInfo = findViewById(com.galmeto.future.R.id.actor_progress_info);
		actorEndImage = findViewById(com.galmeto.future.R.id.actor_image_end);		
		richStartImage = findViewById(com.galmeto.future.R.id.rich_image_start);
		richProgress = findViewById(com.galmeto.future.R.id.rich_progress);
		richProgressInfo = findViewById(com.galmeto.future.R.id.rich_progress_info);
		richEndImage = findViewById(com.galmeto.future.R.id.rich_image_end);	
		medalLayout = findViewById(com.galmeto.future.R.id.medal_ll);
		honorLayout = findViewById(com.galmeto.future.R.id.honor);
		honorListLayout = findViewById(com.galmeto.future.R.id.honor_ll);

		// Copies the ID text exactly as shown, so a special ID drawn by refreshIdView is copied
		// with its leading space; the click is reported under page code 133.
		findViewById(com.galmeto.future.R.id.copy_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);
				AppUtil.copyToClipboard(idView.getText().toString());
				AppUtil.showToastResId(R.string.kk_copy_success);
				EventReporter.report(UserInfoActivity.this, "133", "13302");
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		// The honor area stays hidden until showHonorMedals receives a non-empty list.
		honorLayout.setVisibility(View.GONE);
	}

	/**
	 * Only the title text stays; both right-hand title bar controls are hidden.
	 */
	private void setupTitleBar() {
		title(getString(com.galmeto.future.R.string.kk_profile));
		findViewById(com.galmeto.future.R.id.right_bt).setVisibility(View.GONE);
		findViewById(R.id.right_bt_text).setVisibility(View.GONE);
	}

	/**
	 * Old icons are cleared and one icon is added for each medal with a non-empty image URL; if
	 * every entry is skipped, the area is visible but empty.
	 */
	private void showHonorMedals(ArrayList<UserMedal> medalList) {
		if (medalList == null || medalList.size() == 0){
			honorLayout.setVisibility(View.GONE);
			return;
		}else{
			if(honorListLayout != null){
				honorListLayout.removeAllViews();
			}
			honorLayout.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < medalList.size(); i++) {
			UserMedal userMedal = medalList.get(i);
			if (userMedal == null || userMedal.getImageUrl() == null
					|| TextUtils.isEmpty(userMedal.getImageUrl())) {
				continue;
			}
			ImageView medal = new ImageView(this);
			medal.setBackgroundColor(getResources().getColor(R.color.transparent));
			// Icons are 17 by 14 dp scaled by screen density with a 10 dp left margin; at density
			// 2 that is 34 by 28 px and 20 px. The image is requested at 16 dp square.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(17 * AppEnvironment.screenDensity), (int)(14 * AppEnvironment.screenDensity));
			params.setMargins((int)(10 * AppEnvironment.screenDensity), 0, 0, 0);
			medal.setLayoutParams(params);
			ImageLoader.with(this).load(userMedal.getImageUrl()).override(AppUtil.dpToPxWithContext(this, 16), AppUtil.dpToPxWithContext(this, 16)).into(medal);
			honorListLayout.addView(medal);
		}
	}
	
	/**
	 * Fills every view from userProfile and does nothing while it is null. It may change
	 * userProfile itself (city, medal list), and for getSex() == 1 it starts a medal load.
	 */
	private void refreshUserInfo() {
		if (null == userProfile) {
			return;
		}
		
		nameView.setText(userProfile.getProvince());
		refreshIdView();
		sexView.setText(userProfile.getState() == 1 ? "Male" : "Female");
		// When this is the logged-in user's own profile and its city is still 0, the local city id
		// is written into userProfile itself.
		if (userProfile.getCityId() == 0 && userProfile.getSessionStart() == LocalSettings.getInstance().getUserId()) {
			userProfile.setCity(LocalSettings.getInstance().getCityId());
		}
		int cityCode = userProfile.getCityId();
		// A city of 0 leaves the area text empty.
		if (cityCode != 0)
			areaView.setText(City.getCityDisplayName(cityCode,false));
		else areaView.setText("");
		if (!TextUtils.isEmpty(userProfile.getBio())) {
			introductionView.setText(userProfile.getBio());
		}
		else {
			introductionView.setText(R.string.kk_none);
		}
		labelView.setText("None");
		
		// Start badges use the current value and end badges the next one, so seq 5 picks badges
		// for 5 and 6. A result of 0 or less means no resource: the actor images then turn
		// INVISIBLE and keep their space, while the rich images turn GONE and collapse.
		int actorStartRes = AppUtil.getResColor(userProfile.seq);
		int richStartRes = AppUtil.getResString(userProfile.getConstellation());			
		int actorEndRes = AppUtil.getResColor(userProfile.seq + 1);
		int richEndRes = AppUtil.getResString(userProfile.getConstellation() + 1);
		
		if (actorStartRes > 0)
			actorStartImage.setImageResource(actorStartRes);
		else 
			actorStartImage.setVisibility(View.INVISIBLE);
		if (actorEndRes > 0) {
			Drawable drawable = getResources().getDrawable(actorEndRes);
			AppUtil.toGrayscale(drawable);	
			actorEndImage.setImageDrawable(drawable);
		}
		else 
			actorEndImage.setVisibility(View.INVISIBLE);
		if (richStartRes > 0)
			richStartImage.setImageResource(richStartRes);
		else 
			richStartImage.setVisibility(View.GONE);
		if (richEndRes > 0) {
			Drawable drawable = getResources().getDrawable(richEndRes);
			AppUtil.toGrayscale(drawable);	
			richEndImage.setImageDrawable(drawable);
		}
		else 
			richEndImage.setVisibility(View.GONE);
		
		// These Long values are unboxed in the arithmetic below, so each getter must return
		// non-null.
		Long actorCurrent = userProfile.getLastLoginTime();
		Long actorBefore = userProfile.getStartTime();
		Long actorNext = userProfile.getEndTime();
		// The progress is a percentage of the span. With before 1000, next 3000 and current 2000:
		// the span is 2000, and 1000*100/2000 = 50.
		int actorStep;
		// A zero span yields 0 rather than dividing by zero.
		if (actorNext - actorBefore != 0)
			actorStep = (int)((actorCurrent - actorBefore) * 100L / (actorNext - actorBefore));
		else 
			actorStep = 0;
		actorProgress.setProgress(actorStep);
		// The text shows next minus current, e.g. 3000 - 2000 = 1000 still to go, formatted by
		// formatCountPlain.
		actorProgressInfo.setText(getString(com.galmeto.future.R.string.kk_me_rich_next, AppUtil.formatCountPlain(actorNext - actorCurrent)));
		
		
		Long richCurrent = userProfile.getCreateTime();
		Long richBefore = userProfile.getRichMin();
		Long richNext = userProfile.getBeans();
		int richStep;
		if (richNext - richBefore != 0)
			richStep = (int)((richCurrent - richBefore) * 100L / (richNext - richBefore));
		else 
			richStep = actorStep;
		richProgress.setProgress(richStep);
		richProgressInfo.setText(getString(com.galmeto.future.R.string.kk_me_rich_next, AppUtil.formatCountPlain(richNext - richCurrent)));
		
		ArrayList<UserMedal> mMedals = userProfile.getMedals();

		// Extra medals of type 2 are merged in only on the logged-in user's own profile. Each goes
		// to the front, so extras A then B before medal M give B, A, M. With no medal list, a new
		// one is started with the first extra.
		if(userProfile.getSessionStart() == CommonSetting.getInstance().getUserId()){
			ArrayList<UserMedal> medals = userProfile.getExtraMedals();
			if(medals != null){
				if(medals.size() > 0){
					for (UserMedal c : medals){
						if(c.getType() == 2){
							if(mMedals != null){
								mMedals.add(0, c);
							}else {
								mMedals = new ArrayList<UserMedal>();
								mMedals.add(c);
							}
						}
					}
				}
			}
		}

		// The row is cleared first so repeated refreshes do not stack icons. Entries that are
		// null, lack an image URL or have type 1 are skipped; when nothing is shown, because the
		// list is empty or every entry was skipped, a gray no-medal text is added instead.
		medalLayout.removeAllViews();
		if (mMedals != null && mMedals.size() != 0) {
			boolean showMedal = false;
			for (int i = 0; i < mMedals.size(); i++) {
				UserMedal c = mMedals.get(i);
				if (null == c || null == c.getImageUrl()
						|| TextUtils.isEmpty(c.getImageUrl())
						|| c.getType() == 1) {
					continue;
				}

				showMedal = true;
				ImageView medal = new ImageView(this);
				medal.setBackgroundColor(getResources().getColor(R.color.transparent));
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (17 * AppEnvironment.screenDensity), (int) (14 * AppEnvironment.screenDensity));
				params.setMargins((int) (10 * AppEnvironment.screenDensity), 0, 0, 0);
				medal.setLayoutParams(params);
				ImageLoader.with(this).load(c.getImageUrl()).override(AppUtil.dpToPxWithContext(this, 16), AppUtil.dpToPxWithContext(this, 16)).into(medal);
				medalLayout.addView(medal);
			}
			if (!showMedal){
				TextView noMedalTv = new TextView(UserInfoActivity.this);
				noMedalTv.setText(getString(com.galmeto.future.R.string.kk_namecard_no_medal));
				noMedalTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.kk_text_normal_size));
				noMedalTv.setTextColor(getResources().getColor(R.color.kk_text_gray));
				medalLayout.addView(noMedalTv);
			}
		} else {
			TextView noMedalTv = new TextView(UserInfoActivity.this);
			noMedalTv.setText(getString(com.galmeto.future.R.string.kk_namecard_no_medal));
			noMedalTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.kk_text_normal_size));
			noMedalTv.setTextColor(getResources().getColor(R.color.kk_text_gray));
			medalLayout.addView(noMedalTv);
		}
		// The requested medals arrive later through showMedals and fill the honor row, not this
		// one.
		if (userProfile.getSex() == 1)
		{
			mPresenter.loadMedals(userId);
		}
	}


	/**
	 * A positive getGuardLevel is shown as the ID with a leading space, colored by getDiamonds.
	 * For 1, 3 or 4 an icon is added, and getFans picks black, purple, red or orange, with orange
	 * for any other fans value; diamonds 3 and fans 2 give purple text and icon. Values 40 to 45
	 * give red text without icon, and others give gray.
	 */
	private void refreshIdView() {
		int showID = userProfile.getGuardLevel();
		if (showID > 0) {
			int guardLevel = userProfile.getDiamonds();
			Drawable drawable = null;
			int idColor;

			switch (guardLevel) {
				case 1:
				case 3:
				case 4:
					idColor = getResources().getColor(R.color.kk_ff9600);
					drawable = getResources().getDrawable(R.drawable.kk_lucky_id_orange);
					if (userProfile.getFans() == 1) {
						idColor = getResources().getColor(R.color.kk_343434);
						drawable = getResources().getDrawable(R.drawable.kk_lucky_id_black);
					} else if (userProfile.getFans() == 2) {
						idColor = getResources().getColor(R.color.kk_9d12ff);
						drawable = getResources().getDrawable(R.drawable.kk_lucky_id_purple);
					} else if (userProfile.getFans() == 3) {
						idColor = getResources().getColor(R.color.kk_ff2424);
						drawable = getResources().getDrawable(R.drawable.kk_lucky_id_red);
					} else if (userProfile.getFans() == 4) {
						idColor = getResources().getColor(R.color.kk_ff9600);
						drawable = getResources().getDrawable(R.drawable.kk_lucky_id_orange);
					}
					// setCompoundDrawables uses the drawable's current bounds, so they are set to
					// its minimum size for the icon to show.
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					break;
				case 40:
				case 41:
				case 42:
				case 43:
				case 44:
				case 45:
					idColor = Color.RED;
					break;
				default:
					idColor = grayColor;
			}
			idView.setCompoundDrawables(drawable, null, null, null);
			idView.setTextColor(idColor);
			idView.setText(" " + showID);
		} else {
			// Any icon from an earlier refresh is removed, and the session start value is shown in
			// gray.
			idView.setCompoundDrawables(null, null, null, null);
			idView.setText(userProfile.getSessionStart() + "");
			idView.setTextColor(grayColor);
		}
	}

	@Override
	public void showMedals(ArrayList<UserMedal> mMedal) {
		showHonorMedals(mMedal);
	}

	@Override
	public void showUserInfo(RoomRank accountInfo) {
		// The clone is stored and checked; a null result shows the no-such-user dialog. Otherwise
		// refreshUserInfo runs later, when UserInfoHandler, created on the main thread in
		// onCreate, dispatches the message.
		userProfile = accountInfo.clone();
			if (null == userProfile) {
				AppUtil.showErrorDialog(this, R.string.kk_no_this_user);
			} else if (null != handler) {
				handler.sendEmptyMessage(UserInfoHandler.UPDATE_USER_INFO);
			}
	}

	/**
	 * dispatchMessage is overridden, so each message goes straight to the switch, and only
	 * UPDATE_USER_INFO does anything.
	 */
	private static class UserInfoHandler extends Handler {
		public static final int UPDATE_USER_INFO = 1;
		
		/** 
		 * 构造函数.
		 * 
	     * 引用Activity类时，要使用弱应用，否则当页面退出而后台还有消息未处理时，会导致Activity无法释放，
	     * 造成资源无法释放
		 */
		public UserInfoHandler(UserInfoActivity activity) {
			ref = new WeakReference<UserInfoActivity>(activity);
		}
		 
		 private WeakReference<UserInfoActivity> ref;
				
		@Override
		public void dispatchMessage(Message msg) {
			UserInfoActivity uiInstance = ref.get();
			if (null == uiInstance)
				return;
			
			switch (msg.what) {

			case UPDATE_USER_INFO:
				uiInstance.refreshUserInfo();
				break;
			default:
				break;
			}
		}
		 
	}

	@Override
	public void onMessage(AppMessage msg) {
        // Only 10005002 with return code 0 is handled, and only once a profile is loaded; earlier
        // messages are lost. The data must be a UserInfo: its province, state and level replace
        // the profile's province, state and city before the page is redrawn.
        switch (msg.getMessageType()) {


        case 10005002:
        {
        	if (msg.getReturnCode() == 0L && userProfile != null)
        	{
        		UserInfo modifyInfo = (UserInfo)msg.getData();
        		userProfile.setProvince(modifyInfo.getProvince());
        		userProfile.setState(modifyInfo.getState());
        		userProfile.setCity(modifyInfo.getLevel());
        		refreshUserInfo();
        	}
        }
        	break;


		}
	}

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(UserInfoActivity.class.getName());
		// The page code is set before super.onResume runs and matches the code the copy button
		// reports.
		ActivityDelegate.pageName = "133";
		super.onResume();
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		NBSActionInstrumentation.onKeyDownAction(keyCode, UserInfoActivity.class.getName());
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(UserInfoActivity.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	protected void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(UserInfoActivity.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(UserInfoActivity.class.getName());
		super.onStop();
	}
}
