/*
 * Shows a user's followed, managed and guarded rooms as three pages of one ViewPager, switched by
 * a tab strip with a sliding cursor. Each page is a list with its own MyFollowAdapter, progress
 * bar and empty image. onCreate reads the "goTab" extra, builds the views, registers with
 * EventManager and creates uiHandler, and only then starts loads, because the load helpers post
 * page states through that handler. Requests go out through HttpManager, or through a
 * RoomListRequest callback when goTab is 4. List results delivered as events reach onMessage,
 * which fills the matching adapter and then drives uiHandler, where what 1, 2 and 3 mean loading,
 * list shown and retry view, and arg2 picks the page.
 */
package com.galmeto.meshow.main.myfollow;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galmeto.future.R;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.delegate.ActivityDelegate;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.sns.ErrorCodes;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.parser.RecommendRoomParser;
import com.galmeto.kkcommon.struct.ErrorData;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.http.HttpManager;
import com.galmeto.meshow.room.net.request.RoomListRequest;
import com.galmeto.meshow.room.util.RoomTextUtil;
import com.galmeto.meshow.room.widget.PageEnabledViewPager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens on EventManager for list results, login results and refresh notices; it registers in
 * onCreate and unregisters in onDestroy through messageKey.
 */
@NBSInstrumented
public class MyLoveActivity extends BaseActivity implements EventManager.Listener{
	private final String logTag = MyLoveActivity.class.getSimpleName();

	/**
	 * Value of the "goTab" extra; 0 shows all three tabs, while 1 to 4 lock the pager to one page
	 * and also act as the follow adapter's mode and the reloadFollows argument used in onResume.
	 */
	private int initialTab = 0;
    /**
     * Key returned by EventManager.register, needed to unregister in onDestroy.
     */
    private String messageKey;
    /**
     * Trimmed user id taken when onCreate starts its loads; onResume compares it to the current id
     * to detect an account change. It stays null when onCreate returns early.
     */
    private String lastUserId;

    private PageEnabledViewPager viewPager;
    private List<View> pageViews;

    private ListView followListView;
    private MyFollowAdapter followAdapter;
    private AnimProgressBar followProgressBar;
    private TextView followTab;//我的关注
    private ImageView followEmptyView;//默认图
    private ImageView cursorView;
    /**
     * Cursor x positions in pixels, computed in initCursor; TranslateAnimation treats them as
     * offsets from the cursor's laid-out position.
     */
    private float cursorOffset = 0f;
    private float cursorEndX = 0f;

    private ListView manageListView;
    private MyFollowAdapter manageAdapter;
    private AnimProgressBar manageProgressBar;
    private TextView manageTab;//我的管理
    private ImageView manageEmptyView;//默认图

    private ListView guardListView;
    private MyFollowAdapter guardAdapter;
    private AnimProgressBar guardProgressBar;
    private TextView guardTab;//我的守护
    private ImageView guardEmptyView;//默认图
	/**
	 * Created in initHandler after initViews and set to null in onDestroy, which is why the load
	 * helpers check it before posting.
	 */
	private Handler uiHandler;
	private LinearLayout tabLayout;
	
    /**
     * True from onPause or onStop until the next onResume; event type 202 skips its list refresh
     * while it is set.
     */
    private boolean isPaused; 
    /**
     * Index of the page the cursor last moved to, so onPageSelected can ignore a reselect of the
     * same page.
     */
    private int currentPage = 0;

	
	/**
	 * Moves the pager to a fixed page on tab click; the pager then calls PageChangeListener, which
	 * moves the cursor and recolors the tabs.
	 */
	@NBSInstrumented
	public class TabClickListener implements View.OnClickListener{
		private int tabIndex = 0;
		
		public TabClickListener(int tabIndex) {
			this.tabIndex = tabIndex;
		}
		@Override
		public void onClick(View v) {
			NBSActionInstrumentation.onClickEventEnter(v, this);
			viewPager.setCurrentItem(tabIndex);
			NBSActionInstrumentation.onClickEventExit();
		}
	}
    
    /**
	 * ViewPagerAdapter 分页视图切换(卡片式切换)
	 */
	public class ViewPagerAdapter extends PagerAdapter {

		/**
		 * The three pre-inflated pages, kept for the activity's lifetime and never recreated.
		 */
		public List<View> views;

		public ViewPagerAdapter(List<View> views){
			this.views = views;
		}

		/**
		 * Removes the view from the pager but keeps it in views, so a later instantiateItem can
		 * add the same instance again.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(views.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {
			return views.size();

		}

		/**
		 * Adds the stored view at child index 0 and returns that view as the page key, so
		 * isViewFromObject can compare by identity.
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(views.get(arg1), 0);
			return views.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Returns null, so the pager saves no adapter state; page contents come from the network
		 * loads.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
	}
	
	/**
	 * PageChangeListener 页卡更改切换动画监听
	 */
	@NBSInstrumented
	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Colors the selected tab pink and the other two gray, then slides the cursor. Page 0
		 * animates from cursorEndX back to cursorOffset; pages 1 and 2 animate from cursorOffset
		 * to cursorEndX.
		 */
		@Override
		public void onPageSelected(int page) {
			NBSActionInstrumentation.onPageSelectedEnter(page, this);
			if (page == currentPage){
				NBSActionInstrumentation.onPageSelectedExit();
				return;
			}
			
			TranslateAnimation animation = null;
				switch (page) {
				case 0:
					animation = new TranslateAnimation(cursorEndX, cursorOffset, 0, 0);
					followTab.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_standard_pink));
					manageTab.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_room_text_gray));
					guardTab.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_room_text_gray));
					break;
				case 1:
					animation = new TranslateAnimation(cursorOffset, cursorEndX, 0, 0);
					followTab.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_room_text_gray));
					manageTab.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_standard_pink));
					guardTab.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_room_text_gray));
					break;
				case 2:
					animation = new TranslateAnimation(cursorOffset, cursorEndX, 0, 0);
					followTab.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_room_text_gray));
					manageTab.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_room_text_gray));
					guardTab.setTextColor(getResources().getColor(com.galmeto.bangim.R.color.kk_standard_pink));
					break;
				}
			
			// animation stays null for any page outside 0 to 2, so currentPage changes only for a
			// handled page; setFillAfter keeps the cursor at the end offset after the 300 ms run.
			NullSafe.ifPresent(animation, targetAnimation -> {
				currentPage = page;
				targetAnimation.setFillAfter(true);
				targetAnimation.setDuration(300);
				cursorView.startAnimation(targetAnimation);
			});
			NBSActionInstrumentation.onPageSelectedExit();
		}
	}
	
    /**
     * The cursor is 75 dp wide. cursorOffset centers it in the left half of the screen, and
     * cursorEndX = 3 * offset + width centers it in the right half. Example: width 1080 px at
     * density 3 gives a cursor of 225, offset (540 - 225) / 2 = 157.5, end 3 * 157.5 + 225 =
     * 697.5.
     */
    private void initCursor(){
    	cursorView = findViewById(R.id.cursor);
    	float widgetWidth = 75 * AppEnvironment.screenDensity;
    	cursorOffset = (AppEnvironment.deviceWidth / 2 - widgetWidth)/2;
    	Logger.logDebug(logTag, "miXAnimationOffset==" + cursorOffset);
    	cursorEndX = cursorOffset*3 + widgetWidth;
    	// Initial 200 ms slide from the laid-out position to cursorOffset; fill-after holds it
    	// there until onPageSelected starts the next animation.
    	Animation animation = new TranslateAnimation(0, cursorOffset, 0, 0);
    	animation.setFillAfter(true);// True:图片停在动画结束位置
    	animation.setDuration(200);
    	cursorView.startAnimation(animation);
    }
    /**
     * All three pages inflate the same kk_my_follow layout, so the init*Tab methods look up the
     * list, progress bar and empty image by the same ids inside their own root view. List order
     * fixes the index: 0 follow, 1 manage, 2 guard.
     */
    @SuppressLint("InflateParams")
	private void initViewPager(){
		viewPager = findViewById(R.id.viewPager);
		pageViews = new ArrayList<>();

        LayoutInflater inflater = getLayoutInflater();
        //my follow page
        View myFollow= inflater.inflate(R.layout.kk_my_follow, null);
        //my management page
        View myManagement= inflater.inflate(R.layout.kk_my_follow, null);
        //my guard page
        View myGrad = inflater.inflate(R.layout.kk_my_follow, null);

        pageViews.add(myFollow);
        pageViews.add(myManagement);
        pageViews.add(myGrad);

        viewPager.setAdapter(new ViewPagerAdapter(pageViews));
        viewPager.setCurrentItem(0);
        // The listener is attached after setCurrentItem(0), so the initial selection does not run
        // onPageSelected; currentPage starts at 0 to match.
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    /**
     * Page 0's adapter takes initialTab as its mode, so goTab 0, 1 and 4 all show their rooms
     * here; the list stays hidden until a what-2 handler message shows it.
     */
    private void initFollowTab() {
        View rootView = pageViews.get(0);
        followListView = (ListView)rootView.findViewById(com.galmeto.bangim.R.id.list);
        followListView.setVisibility(View.GONE);
        followAdapter = new MyFollowAdapter(followListView, this, initialTab);
        followListView.setAdapter(followAdapter);

        // The value the adapter reports is used as loadRooms's page index for the next request.
        followAdapter.setCountListener(new MyFollowAdapter.CountListener() {
            @Override
            public void onCountChanged(int count) {
            	loadRooms(count);
            }
        });
        
        followProgressBar = rootView.findViewById(com.galmeto.bangim.R.id.progress);
        followEmptyView = rootView.findViewById(R.id.none_view);
        followEmptyView.setImageResource(R.drawable.kk_attention_focus_prompt);
    }

    private void initManageTab() {
    	 View rootView = pageViews.get(1);
         manageListView = (ListView)rootView.findViewById(com.galmeto.bangim.R.id.list);
         manageListView.setVisibility(View.GONE);
         // Mode 2 is also the value this page's retry and refresh paths pass to reloadFollows.
         manageAdapter = new MyFollowAdapter(manageListView, this, 2);
         manageListView.setAdapter(manageAdapter);
         manageProgressBar = rootView.findViewById(com.galmeto.bangim.R.id.progress);
         
         manageEmptyView = rootView.findViewById(R.id.none_view);
         manageEmptyView.setImageResource(R.drawable.kk_attention_manag_prompt);
    }
    

    private void initGuardTab() {
        View rootView = pageViews.get(2);
        guardListView = (ListView) rootView.findViewById(com.galmeto.bangim.R.id.list);
        guardListView.setVisibility(View.GONE);
        // Mode 3 is also the value the guard retry path passes to reloadFollows.
        guardAdapter = new MyFollowAdapter(guardListView, this, 3);
        guardListView.setAdapter(guardAdapter);
        
        guardProgressBar = rootView.findViewById(com.galmeto.bangim.R.id.progress);
        guardEmptyView = rootView.findViewById(R.id.none_view);
        guardEmptyView.setImageResource(R.drawable.kk_attention_guard_prompt);
    }
    

    /**
     * 初始化视图
     */
    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.kk_title_text);
        titleView.setText(R.string.tab_title_my_attention);

        ImageView leftBt = (ImageView) findViewById(com.galmeto.bangim.R.id.left_bt);
        leftBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view, this);
                ((ActivityDelegate) callback).backPressed.set(true);//点击返回键打点标识
                onBackPressed();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);

        tabLayout=(LinearLayout)findViewById(R.id.follow_follows_attention);
        followTab = findViewById(R.id.follow_attention);
        manageTab = findViewById(R.id.manage_attention);
        guardTab= findViewById(R.id.guard_attention);
        followTab.setOnClickListener(new TabClickListener(0));
        manageTab.setOnClickListener(new TabClickListener(1));
        guardTab.setOnClickListener(new TabClickListener(2));

        initCursor();
        initViewPager();
        initFollowTab();
        initManageTab();
        initGuardTab();
        
        // A positive initialTab hides the tab strip and disables swiping, so only the page chosen
        // here is reachable; 4 reuses the follow page under its own title. Values above 4 hide the
        // tabs but keep page 0 and the follow title set above.
        if(initialTab>0){
        	tabLayout.setVisibility(View.GONE);
        	viewPager.setPageEnabled(false);
        	if(initialTab == 1){
        		viewPager.setCurrentItem(0);
        		titleView.setText(R.string.tab_title_my_attention);
        	}else if(initialTab == 2){
        		viewPager.setCurrentItem(1);
        		titleView.setText(R.string.tab_title_my_manage);
        	}else if(initialTab == 3){
        		viewPager.setCurrentItem(2);
        		titleView.setText(R.string.tab_title_my_guard);
        	}else if(initialTab ==4){
        		viewPager.setCurrentItem(0);
        		titleView.setText(R.string.tab_title_hot_living);
        	}
        	
        }else{
        	tabLayout.setVisibility(View.VISIBLE);
        	viewPager.setPageEnabled(true);
        }

    }

    /**
     * sendMessage queues the loading state (arg2 2, the manage page), so it runs on the handler's
     * thread after the current call returns.
     */
    private void loadManageList(){
        HttpManager.getInstance().getUserManageRoomList(LocalSettings.getInstance().getUserId(), 1);
        if(uiHandler!=null) {
            Message msg=uiHandler.obtainMessage(1);
            msg.arg1 = R.string.kk_loading;
            msg.arg2 = 2;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Queues the loading state for the guard page (arg2 3).
     */
    private void loadGuardList(){
        HttpManager.getInstance().getUserGuardList(LocalSettings.getInstance().getUserId(),0,10);
        if(uiHandler!=null) {
            Message msg=uiHandler.obtainMessage(1);
            msg.arg1 = R.string.kk_loading;
            msg.arg2 = 3;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * This request's loading state goes to the follow page (arg2 1).
     */
    private void loadFansList(){

        HttpManager.getInstance().getFansWithFlag(LocalSettings.getInstance().getUserId(),1,true);
        if(uiHandler!=null) {
            Message msg=uiHandler.obtainMessage(1);
            msg.arg1 = R.string.kk_loading;
            msg.arg2 = 1;
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Requests one page of 20 rooms, used when goTab is 4; the callback fills only the follow page
     * and its empty image.
     */
    private void loadRooms(int pageIndex) {
        RequestDispatcher.getInstance().submit(new RoomListRequest(new Callback2<RecommendRoomParser>(){
			@Override
			public void onResult2(RecommendRoomParser parser) {
				long resultCode = parser.getCode();
                if (resultCode == 0L) {
                    ArrayList<RoomNode> roomList = parser.getRoomNodes();
                    Logger.logDebug(logTag, "get room list size = " + roomList.size());
                    if (roomList.size() == 0) {
                        followEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        followEmptyView.setVisibility(View.GONE);
                    }
                    // An empty result only shows the empty image; the adapter keeps its earlier
                    // data and max page.
                    if (roomList.size() > 0) {
                    	setEnterFrom(roomList, AppUtil.getChannelAction(null, "Home.Floating.LiveDynamic"));
                    	int totalRoomCount = parser.getRoomTotal();
                    	// Page count is the total rounded up to whole pages of 20. Example: a
                    	// total of 45 gives 45 / 20 = 2 with remainder 5, so 3 pages; a total of
                    	// 40 gives exactly 2.
                    	int mode = totalRoomCount % 20;
                    	int pageCount = totalRoomCount / 20;
                    	if(mode != 0) {
                    		pageCount ++;
                    	}
                        followAdapter.setMaxPage(pageCount);
                        followAdapter.setFollowData(roomList);
                    }

                    // dispatchMessage runs the handler's switch at once on the calling thread
                    // instead of queuing; what 2 with arg2 1 shows the follow list and hides its
                    // progress bar.
                    Message message = uiHandler.obtainMessage(2);
                    message.what = 2;
                    message.arg2 = 1;
                    uiHandler.dispatchMessage(message);
                    roomList.clear();
                } else {
                    Logger.logWarning(logTag, "load room list error->" + resultCode);
                    // If the adapter reports it is loading, the failure becomes a toast and the
                    // adapter gets null data; otherwise the whole page is replaced by a retry view
                    // with the load-failed text.
                    if (followAdapter.isLoading()) {
                        followAdapter.setFollowData(null);
                        AppUtil.showToastText(MyLoveActivity.this, ErrorCodes.getErrorMessage(resultCode));
                    } else {
                        sendErrorMessage(com.galmeto.bangim.R.string.kk_load_failed, 1);
                    }
                }
			}
        	
        }, pageIndex, 20));
    }

    
    /**
     * Overrides dispatchMessage rather than handleMessage, so queued sendMessage calls and direct
     * dispatchMessage calls both reach this switch. The handler is built in onCreate, so queued
     * messages run on the main thread. arg2 picks the page: 1 follow, 2 manage, 3 guard. A message
     * whose arg2 matches no branch changes no view.
     */
    @SuppressLint("HandlerLeak")
	private void initHandler(){
		uiHandler = new Handler(){

			@Override
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (msg.arg2 == 1) {
						followListView.setVisibility(View.GONE);
						followEmptyView.setVisibility(View.GONE);
						followProgressBar.showLoading();
					} else if (msg.arg2 == 2) {
						manageListView.setVisibility(View.GONE);
						manageEmptyView.setVisibility(View.GONE);
						manageProgressBar.showLoading();
					} else if(msg.arg2 == 3){
						guardListView.setVisibility(View.GONE);
						guardEmptyView.setVisibility(View.GONE);
						guardProgressBar.showLoading();
					}
					break;
				// Shows the list but leaves the empty image as the result handler set it.
				case 2:
					if (msg.arg2 == 1) {
						followListView.setVisibility(View.VISIBLE);
						followProgressBar.hideAll();
					} else if (msg.arg2 == 2) {
						manageListView.setVisibility(View.VISIBLE);
						manageProgressBar.hideAll();
					}else if(msg.arg2 == 3){
						guardListView.setVisibility(View.VISIBLE);
						guardProgressBar.hideAll();
					}
					break;
				// Each retry listener reloads its adapter with the page's mode and shows loading
				// again; the null check covers a tap after onDestroy has released the adapters.
				case 3:
					if (msg.arg2 == 1) {
						followListView.setVisibility(View.GONE);
						followEmptyView.setVisibility(View.GONE);
						followProgressBar.setRetryView(msg.arg1);
						followProgressBar.setRetryClickListener(new View.OnClickListener() {
							public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v, this);
								if (null != followAdapter)
									followAdapter.reloadFollows(1);
								followProgressBar.showLoading();
                                NBSActionInstrumentation.onClickEventExit();
							}
						});
					} else if (msg.arg2 == 2) {
						manageListView.setVisibility(View.GONE);
						manageEmptyView.setVisibility(View.GONE);
						manageProgressBar
								.setRetryView(msg.arg1);
						manageProgressBar
								.setRetryClickListener(new View.OnClickListener() {
									public void onClick(View v) {
                                        NBSActionInstrumentation.onClickEventEnter(v, this);
										if (null != manageAdapter)
											manageAdapter.reloadFollows(2);
										manageProgressBar.showLoading();
                                        NBSActionInstrumentation.onClickEventExit();
									}
								});
					} else if (msg.arg2 == 3) {
						guardListView.setVisibility(View.GONE);
						guardEmptyView.setVisibility(View.GONE);
						guardProgressBar.setRetryView(msg.arg1);
						guardProgressBar.setRetryClickListener(new View.OnClickListener() {
							public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v, this);
								if(null!=guardAdapter)
									guardAdapter.reloadFollows(3);
								guardProgressBar.showLoading();
                                NBSActionInstrumentation.onClickEventExit();
							}
						});
					}else if(msg.arg2==4){	
						followListView.setVisibility(View.GONE);
						followEmptyView.setVisibility(View.GONE);
						followProgressBar.setRetryView(msg.arg1);
						followProgressBar.setRetryClickListener(new View.OnClickListener() {
							public void onClick(View v) {
                                NBSActionInstrumentation.onClickEventEnter(v, this);
								if (null != followAdapter)
									followAdapter.reloadFollows(4);
								followProgressBar.showLoading();
                                NBSActionInstrumentation.onClickEventExit();
							}
						});
					}
					break;
				default:
					Logger.logWarning(logTag, "undefine msg type");
					break;
				}
			}
			
		};
	}

    /**
     * On success reloads the manage page with mode 2; a failed notice is ignored.
     */
    private void onManageRefresh(AppMessage msg) {
        if (msg.getReturnCode() == 0) {
            msg.getIntLParam();
            manageAdapter.reloadFollows(2);
        }
    }
    
    /**
     * Dispatches synchronously, so the retry view is in place when the caller returns; tabType is
     * the handler's arg2 page code.
     */
    private void sendErrorMessage(int resId, int tabType){
        Message msgRetry = uiHandler.obtainMessage(3);
        msgRetry.arg1 = resId;
        msgRetry.arg2 = tabType;
        uiHandler.dispatchMessage(msgRetry);
    }
    

	/**
	 * Routes EventManager messages by type. List results set the empty image, pass the total page
	 * count from getIntLParam and the list to the adapter, then show the list; failures go to a
	 * toast or a retry view, as in loadRooms.
	 */
	@Override
	public void onMessage(AppMessage msg) {
		Logger.logInfo(logTag, "onMsg->" + msg.getMessageType());
		switch (msg.getMessageType()) {
		// Only refreshes the follow rows, and only on success while the activity is not paused.
		case 202:
			if (msg.getReturnCode() != 0){
				return;
			}
			if (followAdapter!=null&&!isPaused) {
				followAdapter.notifyDataSetChanged();
			}
			
			break;
			
		case 10003003:
            // Follow results without a data key are ignored.
            if (msg.getDataKey() == null) return;
			
			long resultCode1 = msg.getReturnCode();
			if (resultCode1 == 0L) {
				// A successful result must carry an ArrayList<RoomNode> in getData, or this cast
				// throws.
				ArrayList<RoomNode> roomList = (ArrayList<RoomNode>) msg.getData();
				Logger.logDebug(logTag, "get room list size = "
						+ roomList.size());
				if (roomList.size() == 0) {
					followEmptyView.setVisibility(View.VISIBLE);
				} else {
					followEmptyView.setVisibility(View.GONE);
				}
				if(roomList.size()>0){
					setEnterFrom(roomList, AppUtil.getChannelAction(null, "My.Follow.More"));
					int totalPages = msg.getIntLParam();
					followAdapter.setMaxPage(totalPages);
					followAdapter.setFollowData(roomList);
				}
				
				Message message = uiHandler.obtainMessage(2);
				message.what = 2;
				message.arg2 = 1;
				uiHandler.dispatchMessage(message);

				roomList.clear();
			} else {
				Logger.logWarning(logTag, "load room list error->" + resultCode1);
				if (followAdapter.isLoading()) {
					followAdapter.setFollowData(null);
					AppUtil.showToastText(this, ErrorCodes.getErrorMessage(resultCode1));
				} else {
					sendErrorMessage(com.galmeto.bangim.R.string.kk_load_failed, 1);
				}
			}
			break;
		case 10003012:
            long resultCode2 = msg.getReturnCode();
            if (resultCode2 == 0) {
                ArrayList<RoomNode> roomList = (ArrayList<RoomNode>) msg.getData();
                Logger.logDebug(logTag, "get room list size = " + roomList.size());
                if (roomList.size() == 0) {
                	manageEmptyView.setVisibility(View.VISIBLE);
                } else {
                	manageEmptyView.setVisibility(View.GONE);
                }
                
                // Unlike the follow case, the manage page sets max page and data even for an empty
                // list.
                int totalPages = msg.getIntLParam();
                manageAdapter.setMaxPage(totalPages);
                setEnterFrom(roomList, AppUtil.getChannelAction(null, "My.Manage.More"));
                manageAdapter.setFollowData(roomList);

                Message message = uiHandler.obtainMessage(2);
                message.what = 2;
                message.arg2 = 2;
                uiHandler.dispatchMessage(message);

                roomList.clear();
            } else {
                Logger.logWarning(logTag, "load room list error->" + resultCode2);

                if (manageAdapter.isLoading()) {
                	manageAdapter.setFollowData(null);
                    AppUtil.showToastText(this, ErrorCodes.getErrorMessage(resultCode2));
                } else {
                    sendErrorMessage(com.galmeto.bangim.R.string.kk_load_failed, 2);
                }
            }
            break;

		case 10003020:
			onManageRefresh(msg);
			break;
		case 20031009:
			guardAdapter.onGuardCarUpdated(msg);
			break;
		// Same flow as the manage case for the guard page, also setting data on an empty list.
		case 20031010:{
            if (msg.getReturnCode() == 0) {
                ArrayList<RoomNode> roomList = (ArrayList<RoomNode>) msg.getData();
                Logger.logDebug(logTag, "get room list size = " + roomList.size());
                if (roomList.size() == 0) {
                    guardEmptyView.setVisibility(View.VISIBLE);
                } else {
                	 guardEmptyView.setVisibility(View.GONE);
                }

                int totalPages = msg.getIntLParam();
                setEnterFrom(roomList, AppUtil.getChannelAction(null, "My.Guard.More"));
                guardAdapter.setMaxPage(totalPages);
                guardAdapter.setFollowData(roomList);

                Message message = uiHandler.obtainMessage(2);
                message.what = 2;
                message.arg2 = 3;
                uiHandler.dispatchMessage(message);

                roomList.clear();
            } else {
                Logger.logWarning(logTag, "load room list error->" + msg.getReturnCode());

                if (guardAdapter.isLoading()) {
                    guardAdapter.setFollowData(null);
                    AppUtil.showToastText(this, ErrorCodes.getErrorMessage(msg.getReturnCode()));
                } else {
                    sendErrorMessage(com.galmeto.bangim.R.string.kk_load_failed, 3);
                }
            }
            break;
		}

		case 10001013:
		case 40000021:
		case 40000022:
            // Return code 402101 shows an error dialog built from the message's ErrorData only
            // while this activity is on top; otherwise it reaches the failure branch below.
            if (msg.getReturnCode() == 402101 && AppUtil.isTopActivity(this)) {
                RoomTextUtil.showErrorDialog(this, (ErrorData) msg.getData());
                return;
            }

            long resultCode = msg.getReturnCode();
            if (resultCode == 0L) {
                // The log text treats these types as login results; on success the follow page
                // reloads with mode 1 only if its list is not already visible.
                if(followListView.getVisibility() != View.VISIBLE){
                    Logger.logDebug(logTag, "after the login and to get room list");
                    Message message = uiHandler.obtainMessage(1);
                    message.arg1 = R.string.kk_loading;
                    uiHandler.sendMessage(message);
                    followListView.setVisibility(View.GONE);
                    followAdapter.reloadFollows(1);
                }else{
                    Logger.logDebug(logTag, "the roomList is shown");
                }

            } else {
                Logger.logWarning(logTag, "login failed->" + resultCode);
                Message errorMsg = uiHandler.obtainMessage(3);
                errorMsg.arg1 = R.string.kk_login_not_yet;
            	if(null != uiHandler)
                    uiHandler.sendMessage(errorMsg);
            }
			break;
		default:
			break;
		}
	}
    /**
     * Writes the channel name into each node's enterFrom in place and returns the same list; a
     * null or empty list or an empty name returns the list unchanged.
     */
    private ArrayList<RoomNode> setEnterFrom(ArrayList<RoomNode> dataList, String channelListName){
    	if(null ==dataList||dataList.size()==0||TextUtils.isEmpty(channelListName)){
    		return dataList;
    	}
        int listSize = dataList.size();
        for (int i = 0; i < listSize; i++) {
            dataList.get(i).enterFrom = channelListName;
        }
        return dataList;
    }

    /**
     * initViews runs before initHandler and the loads, because handler branches and load callbacks
     * use the views it looks up.
     */
    @Override
     protected void onCreate(Bundle savedInstanceState) {

        // Tracing starts before super.onCreate; each of the three return paths ends it with
        // activityCreateEndIns.
        NBSTraceEngine.startTracing(MyLoveActivity.class.getName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_attention);

        if(getIntent()!=null){
        	initialTab = getIntent().getIntExtra("goTab", 0);
        }
        
        initViews();
        messageKey = EventManager.getInstance().register(this);
        initHandler();
        // Without a token no load starts and lastUserId stays null, so onResume, which follows
        // right after, sees a changed id and queues loading again.
        if( LocalSettings.getInstance().getToken() == null) {
            Message msg = uiHandler.obtainMessage(3);
            msg.arg1 = R.string.kk_login_not_yet;
            if (null != uiHandler)
                uiHandler.sendMessage(msg);
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        if (AppUtil.getNetworkType(this) == 0) {
            Message msg = uiHandler.obtainMessage(3);
            msg.arg1 = R.string.kk_error_no_network;
            // arg2 picks the retry page: goTab 1 to 4 is used as is, with 4 retrying the follow
            // page in mode 4, and anything else falls back to 1. Example: goTab 0 gives 1, goTab 3
            // gives the guard page.
            msg.arg2 = (initialTab >= 1 && initialTab <= 4) ? initialTab : 1;
            if (null != uiHandler)
                uiHandler.sendMessage(msg);
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        lastUserId = LocalSettings.getInstance().getUserId2().trim();
         // goTab 4 loads only the follow page through loadRooms, starting at page index 0; every
         // other value loads all three lists.
         if(initialTab != 4){
			loadFansList();
			loadManageList();
			loadGuardList();
		} else {

			if (null != uiHandler) {
				Message msg = uiHandler.obtainMessage(1);
				msg.arg1 = R.string.kk_loading;
				msg.arg2 = 1;
				uiHandler.sendMessage(msg);
			}
			loadRooms(0);
		}

        NBSAppInstrumentation.activityCreateEndIns();
    }


    /**
     * Unregistering stops onMessage calls once the lists and adapters are released. Removing
     * queued what 1 to 3 messages keeps the handler from reaching views that are about to be
     * nulled.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventManager.getInstance().unregister(messageKey);
        messageKey = null;
        followListView.setAdapter(null);
        followListView = null;
        manageListView.setAdapter(null);
        manageListView = null;
        guardListView.setAdapter(null);
        guardListView=null;
        followProgressBar = null;
        manageProgressBar = null;

        if (null != followAdapter) {
            followAdapter.onActivityDestroy();
            followAdapter = null;
        }
        if (null != manageAdapter) {
            manageAdapter.onActivityDestroy();
            manageAdapter = null;
        }
        if (null != guardAdapter) {
            guardAdapter.onActivityDestroy();
            guardAdapter = null;
        }
        
        if(null != uiHandler){
        	uiHandler.removeMessages(1);
        	uiHandler.removeMessages(1);
        	uiHandler.removeMessages(1);
        	uiHandler.removeMessages(2);
        	uiHandler.removeMessages(3);
        	uiHandler = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        isPaused = true;
        super.onPause();
    }

    /**
     * pageName is set before super.onResume, and goTab 0 leaves its previous value. If the user id
     * changed since the last load, loading shows on the follow page and, when initialTab is
     * nonzero, the follow adapter reloads with initialTab.
     */
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(MyLoveActivity.class.getName());
        if (initialTab==4){
        	ActivityDelegate.pageName="76";
        }else if(initialTab==3){
        	ActivityDelegate.pageName="136";
        }else if(initialTab==2){
        	ActivityDelegate.pageName="137";
        }else if(initialTab==1){
        	ActivityDelegate.pageName = "135";//关注
        }
        super.onResume();

        isPaused = false;
        String currentUserId = LocalSettings.getInstance().getUserId2().trim();
        if (!currentUserId.equals(lastUserId)) {
            lastUserId = currentUserId;
            if (null != uiHandler) {
                Message msg = uiHandler.obtainMessage(1);
                msg.arg1 = R.string.kk_loading;
                msg.arg2 = 1;
                uiHandler.sendMessage(msg);
            }
            if(initialTab != 0){
            	followAdapter.reloadFollows(initialTab);
            }
        }
        NBSAppInstrumentation.activityResumeEndIns();
    }


    /**
     * Marks the activity paused and calls pauseRefresh on each adapter that is still present.
     */
    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(MyLoveActivity.class.getName());
        Logger.logDebug(logTag, "==>onStop");
        isPaused = true;
        if (followAdapter != null) {
            followAdapter.pauseRefresh();
        }
        if (manageAdapter != null) {
            manageAdapter.pauseRefresh();
        }
        if (guardAdapter != null) {
            guardAdapter.pauseRefresh();
        }

        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        NBSActionInstrumentation.onKeyDownAction(keyCode, MyLoveActivity.class.getName());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(MyLoveActivity.class.getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(MyLoveActivity.class.getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }
}
