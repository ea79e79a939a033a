/*
 * Lets the user search for live rooms by keyword and shows the matches in a list. A search task
 * from HttpManager is queued on a PageDataHolder, and the result comes back as an AppMessage
 * through the EventManager listener registered in onCreate. onMessage turns each result into a
 * Handler message: 2 for failure with a retry link, 3 for no match, 4 to show the list. Each
 * message switches which of the list, progress bar and error text is visible. SearchAdapter keeps
 * its own copy of the rooms and shows avatars from a file cache, requesting downloads for missing
 * files and holding decoded bitmaps in soft references. onStop pauses avatar loading and onResume
 * restarts it.
 */
package com.galmeto.meshow.main.liveroom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.bangim.R;
import com.galmeto.kkcommon.activity.FromWhereListActivity;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.listener.RefreshListener;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.sns.ServerTask;
import com.galmeto.kkcommon.sns.download.DownloadManager;
import com.galmeto.kkcommon.sns.download.DownloadRequest;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.ActionWebview;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.http.HttpManager;
import com.galmeto.meshow.room.http.PageDataHolder;
import com.galmeto.meshow.room.http.UrlConfig;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

@NBSInstrumented
public class RoomSearch extends FromWhereListActivity implements EventManager.Listener {

	private ListView listView;

	private SearchAdapter adapter;

	private ProgressBar progressBar;

	private TextView errorText;

	private View dividerView;

	private EditText searchEdit;
	
	private ImageView clearButton;

	private Button searchButton;

	private TextView titleText;

	/**
	 * Created in onCreate and nulled in onDestroy, so onMessage checks it for null before sending.
	 */
	private Handler uiHandler;

	/**
	 * Last keyword submitted; the search button ignores a repeat of it and the retry link searches
	 * it again.
	 */
	private String keyword;

	/**
	 * Key returned by register; onDestroy needs it to unregister this listener.
	 */
	private String callbackKey;
	
	/**
	 * Holds the ServerTasks from every search and retry, and is released in onDestroy.
	 */
	private PageDataHolder roomSearcher = new PageDataHolder();

	@Override
	protected void onCreate(Bundle savedInstanceState){
		NBSTraceEngine.startTracing(RoomSearch.class.getName());//性能数据插桩
		super.onCreate(savedInstanceState);
		setContentView(com.galmeto.future.R.layout.kk_room_search);
		initViews();
		// Registered after initViews so the adapter already exists when a result or refresh
		// message arrives.
		callbackKey = EventManager.getInstance().register(this);

		uiHandler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				int what = msg.what;
				switch (what) {
				// Search failed: msg.obj holds the error text, and the retry prompt is appended to
				// it. The span runs from AppUtil.getSpanStart(length) to the end of the combined
				// string.
				case 2:
					listView.setVisibility(View.GONE);
					dividerView.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					errorText.setVisibility(View.VISIBLE);

					String retryTxt = RoomSearch.this.getString(R.string.kk_please_retry);
					SpannableString retryColoredTxt = new SpannableString(
							msg.obj + retryTxt);
					// Tapping the span shows the loading state and sends the same keyword again,
					// without the duplicate check the search button applies.
					retryColoredTxt.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							NBSActionInstrumentation.onClickEventEnter(widget, this);//行为数据插桩
							Logger.logDebug("RoomSearch", "txt onClick and retry");
							
							listView.setVisibility(View.GONE);
							dividerView.setVisibility(View.GONE);
							progressBar.setVisibility(View.VISIBLE);
							errorText.setVisibility(View.VISIBLE);
							errorText.setText(com.galmeto.future.R.string.kk_loading);
							
							ServerTask task = HttpManager.getInstance().searchRoom(keyword);
							if (task != null) {
								roomSearcher.addTask(task);
							}
							NBSActionInstrumentation.onClickEventExit();//行为数据插桩
						}
					}, AppUtil.getSpanStart(retryColoredTxt.length()), retryColoredTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					errorText.setText(retryColoredTxt);
					// Without LinkMovementMethod the TextView would not pass taps to the
					// ClickableSpan.
					errorText.setMovementMethod(LinkMovementMethod.getInstance());
					break;
				// No rooms found: arg1 is a string resource id, which setText(int) resolves.
				case 3:
					listView.setVisibility(View.GONE);
					dividerView.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					errorText.setVisibility(View.VISIBLE);
					errorText.setText(msg.arg1);
					break;
				// Sent only after adapter.setRooms, so the list is revealed with its new rows
				// already bound.
				case 4:
					listView.setVisibility(View.VISIBLE);
					dividerView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					errorText.setVisibility(View.GONE);
					break;
				}
			}
		};

		// init view
		listView.setVisibility(View.GONE);
		// Everything starts hidden until the first search is submitted.
		dividerView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		errorText.setVisibility(View.GONE);

		NBSAppInstrumentation.activityCreateEndIns();//性能数据插桩
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops onMessage from running against the views and adapter nulled below.
		EventManager.getInstance().unregister(callbackKey);
		callbackKey = null;
		if (adapter != null) {
			// Recycles cached avatar bitmaps before the adapter is dropped.
			adapter.onActivityDestroy();
		}
		adapter = null;
		if (listView != null) {
			listView.setAdapter(null);
		}
		listView = null;
		progressBar = null;
		errorText = null;

		uiHandler = null;
		
		roomSearcher.release();
	}

	// init title and views
	private void initViews() {
		titleText = (TextView) findViewById(com.galmeto.future.R.id.kk_title_text);
		titleText.setText(com.galmeto.future.R.string.search_title);

		ImageView homeBtn = (ImageView) findViewById(R.id.left_bt);
		homeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);//行为数据插桩
				/*隐藏键盘*/
				AppUtil.hideKeyboard(RoomSearch.this, searchEdit);
				finish();
				NBSActionInstrumentation.onClickEventExit();//行为数据插桩
			}
		});

		View setBtn = findViewById(com.galmeto.future.R.id.right_bt);
		// INVISIBLE rather than GONE, so the title bar keeps its layout space.
		setBtn.setVisibility(View.INVISIBLE);

		listView = getListView();
		dividerView = findViewById(R.id.line);
		adapter = new SearchAdapter(this);
		listView.setAdapter(adapter);

		progressBar = (ProgressBar) findViewById(R.id.progress);
		errorText = (TextView) findViewById(R.id.error_info);

		searchEdit = (EditText) findViewById(com.galmeto.future.R.id.search_edit);
		searchButton = (Button) findViewById(com.galmeto.future.R.id.search_btn);
		clearButton = (ImageView) findViewById(com.galmeto.future.R.id.search_clear);
		clearButton.setVisibility(View.GONE);
		
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v, this);//行为数据插桩
				// Empty input does nothing.
				if (searchEdit.getText().length() > 0) {
					String key = searchEdit.getText().toString();
					// Pressing search again with the same text returns early, so re-running a
					// failed search goes through the retry link. The exit call before return keeps
					// the instrumentation enter/exit pair balanced.
					if (TextUtils.isEmpty(key) || key.equals(keyword)) {
						NBSActionInstrumentation.onClickEventExit();//行为数据插桩
						return;
					}

					keyword = key;
					listView.setVisibility(View.GONE);
					dividerView.setVisibility(View.GONE);

					// For keyword abc the title becomes the search title followed by “abc”.
					titleText.setText(getString(com.galmeto.future.R.string.search_title) + "“"
							+ keyword + "”");

					progressBar.setVisibility(View.VISIBLE);
					errorText.setVisibility(View.VISIBLE);
					errorText.setText(com.galmeto.future.R.string.searching);
					/*隐藏键盘*/
					AppUtil.hideKeyboard(RoomSearch.this, searchEdit);
					// If searchRoom returns null no task is queued, and the screen stays in its
					// searching state.
					ServerTask task = HttpManager.getInstance().searchRoom(keyword);
					if (task != null) {
						roomSearcher.addTask(task);
					}
				}
				NBSActionInstrumentation.onClickEventExit();//行为数据插桩
			}
		});
		
		searchEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while the box holds text.
				if (searchEdit.getText().length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Setting empty text fires afterTextChanged, which hides the clear icon.
	 */
	public void onClear(View v) {
		if (searchEdit != null) {
			searchEdit.setText("");
		}
	}

	@Override
	public void onMessage(AppMessage msg) {

		Logger.logInfo("RoomSearch",
				"onMsg->" + msg.getMessageType());

		// invalid token
		if (msg.getReturnCode() == 30001005L
				|| msg.getReturnCode() == 30001007L) {
			// Avoids showing a dialog on an activity that is closing.
			if (!isFinishing()) {
				AppUtil.showLoginInvalidDialog(this,
						this.getString(com.lxj.xpopup.R.string.app_name),
						this.getString(R.string.kk_error_http_invalid_token),
						false);
			}
			return;
		}

		int msgType = msg.getMessageType();

		switch (msgType) {
		// Type 202 with return code 0 only redraws the rows; the room list is unchanged.
		case 202: {
			if (adapter != null
					&& msg.getReturnCode() == 0L) {
				adapter.notifyDataSetChanged();
			}
		}
			break;

		// Type 10002008 carries the search result, with an ArrayList of RoomNode as its data.
		case 10002008: {
			long retCode = msg.getReturnCode();

			if (retCode == 0L) // success
			{
				@SuppressWarnings("unchecked")
				ArrayList<RoomNode> rooms = (ArrayList<RoomNode>) msg.getData();
				Logger.logDebug("RoomSearch",
						"search rooms size="
								+ (rooms != null ? rooms.size() : 0));
				if (rooms != null && rooms.size() != 0) {
					// setRooms copies the elements into the adapter's own list, so clearing the
					// received list afterwards does not empty the adapter.
					adapter.setRooms(rooms);

					if (uiHandler != null) {
						uiHandler.sendEmptyMessage(4);
					}
					rooms.clear();
				} else {
					// 不存在这个房间
					Message button = Message.obtain(uiHandler, 3);
					button.what = 3;
					button.arg1 = com.galmeto.future.R.string.no_room_finded;
					if (uiHandler != null) {
						uiHandler.sendMessage(button);
					}
				}

			} else // failed
			{
				Logger.logWarning("RoomSearch",
						"search room failed->" + retCode);
				// obj carries the error text for retCode, which case 2 puts in front of the retry
				// prompt.
				Message button = Message.obtain(uiHandler, 2);
				button.what = 2;
				button.obj = com.galmeto.kkcommon.sns.ErrorCodes.getErrorMessage(retCode);

				if (uiHandler != null) {
					uiHandler.sendMessage(button);
				}
			}
		}
			break;
		}
	}

	private void enterRoom(RoomNode room) {
		// When the row is the current user's own room and the actor type is 0 or less, the
		// live-request web page opens instead of the room.
		if (room.userId == LocalSettings.getInstance().getUserId() && CommonSetting.getInstance().getActorType() <= 0 ) {
				Intent intent = new Intent(this, ActionWebview.class);
				intent.putExtra("ActionWebview.url",
						UrlConfig.getLiveRequestUrl());
				intent.putExtra("ActionWebview.title",
						getString(R.string.my_liveroom_request));
				startActivity(intent);				
			return;
		}
		
		try {
			AppEnvironment.loadState = 13;
			Intent intent = AppUtil.createRoomIntent(this, room.userId, room.roomId, room.roomSource, room.streamType, room.enterFrom);
			// With liveRoomId at 0 no flag is added. The same userId reorders the existing room to
			// the front; a different one uses SINGLE_TOP and stores the new userId.
			if (AppEnvironment.liveRoomId != 0){
				if (AppEnvironment.liveRoomId == room.userId){
					AppEnvironment.liveRoomId = room.userId;
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				} else if (AppEnvironment.liveRoomId != room.userId){
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					AppEnvironment.liveRoomId = room.userId;				
				}
			}
			AppUtil.startRoomIntent(this, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Rows map one to one onto the adapter's room list, so position indexes it directly.
		RoomNode room = (RoomNode) adapter.getItem(position);

		enterRoom(room);
	}

	@NBSInstrumented
	class SearchAdapter extends BaseAdapter implements RefreshListener {

		/**
		 * Nulled in onActivityDestroy.
		 */
		private Context context;

		private ArrayList<RoomNode> rooms;

		/**
		 * Kept apart from rooms.size() so getCount returns 0 after onActivityDestroy has nulled
		 * rooms.
		 */
		private int count;

		/**
		 * Decoded avatars keyed by avatar url; soft references let the bitmaps be reclaimed under
		 * memory pressure.
		 */
		private HashMap<String, SoftReference<Bitmap>> bitmapCache;

		SearchAdapter(Context context) {
			this.context = context;
			rooms = new ArrayList<RoomNode>();
			bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
		}

		/**
		 * Null or empty input is ignored and the previous rows stay.
		 */
		void setRooms(ArrayList<RoomNode> rooms) {
			if (rooms == null || rooms.size() == 0) {
				return;
			}

			this.rooms.clear();
			this.rooms.addAll(rooms);
			this.count = this.rooms.size();

			notifyDataSetChanged();
		}

		public void onActivityDestroy() {
			// Setting paused first makes loadAvatar show only the placeholder. Bitmaps are
			// recycled while the cache map still exists, just before it is nulled.
			paused = true;

			recycleBitmaps();

			if (rooms != null) {
				rooms.clear();
			}
			rooms = null;
			count = 0;
			context = null;
			bitmapCache = null;
		}

		class ViewHolder {
			ImageView avatarView;
			TextView nameView;
			ImageView actorLevelView;
			ImageView richLevelView;
			TextView stateView;
			ImageView arrowView;
			TextView luckIdView;
		}

		public int getCount() {
			return count;
		}

		public Object getItem(int position) {
			return rooms.get(position);
		}

		/**
		 * Every row returns id 0; clicks are resolved by position instead.
		 */
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * True between onStop and onResume and after destroy; while set, every avatar shows the
		 * placeholder.
		 */
		private boolean paused;

		private void loadAvatar(ImageView avatarView, RoomNode item) {
			String url = item.avatar;
			// The placeholder is also used when the url is null or empty or external storage is
			// not mounted.
			if (paused || url == null || "".equals(url) || !AppUtil.isExternalStorageMounted()) {
				avatarView.setImageResource(com.galmeto.future.R.drawable.app_avatar_place_holder);
				return;
			}

			// A url already being downloaded is not requested again. Only http and https urls are
			// read from the cache or downloaded.
			boolean dled = DownloadManager.getInstance().isDownloading(url);
			if ((url.startsWith("http://") || url.startsWith("https://")) && !dled) {
				// The cache file name is the url's hashCode appended to the picture cache
				// directory; a hash of 12345 gives that directory plus "12345".
				File avatarFile = new File(AppEnvironment.pictureCacheDir
						+ url.hashCode());
				if (avatarFile.exists()) {
					// Decodes only when the url has no entry or its soft reference has been
					// cleared.
					if ((bitmapCache.get(url) == null)
							|| (bitmapCache.get(url).get() == null)) {
						Bitmap b = null;
						try {
							b = NBSBitmapFactoryInstrumentation.decodeFile(avatarFile.getAbsolutePath());

						} catch (Exception e) {
							Logger.logWarning("RoomSearch",
									e.getMessage() + "");
							e.printStackTrace();
						}
						if (b != null) {
							bitmapCache.put(url, new SoftReference<Bitmap>(b));
						}
					}
					// Read again because decoding may have failed and left no entry, in which case
					// the placeholder is shown.
					SoftReference<Bitmap> ref = bitmapCache.get(url);
					Bitmap shown = ref != null ? ref.get() : null;
					if (shown != null) {
						avatarView.setImageBitmap(shown);
					} else {
						avatarView.setImageResource(com.galmeto.future.R.drawable.app_avatar_place_holder);
					}
				} else {
					// The download is saved to the cache path, so a later bind finds the file and
					// decodes it.
					DownloadRequest r = new DownloadRequest(url,
							avatarFile.getAbsolutePath());
					DownloadManager.getInstance().addTask(r);
					avatarView.setImageResource(com.galmeto.future.R.drawable.app_avatar_place_holder);
				}
			} else {
				Logger.logInfo("RoomSearch", "url->" + url);
				avatarView.setImageResource(com.galmeto.future.R.drawable.app_avatar_place_holder);
			}
		}

		/**
		 * Recycles each live bitmap and empties the map, so no recycled bitmap can be reused from
		 * the cache.
		 */
		private void recycleBitmaps() {
			for (SoftReference<Bitmap> bitmapRef : bitmapCache.values()) {
				if (bitmapRef != null) {
					Bitmap b = bitmapRef.get();
					if (b != null && !b.isRecycled()) {
						b.recycle();
					}
				}
			}

			bitmapCache.clear();
		}

		@Override
		public void pauseLoading() {
			paused = true;

			recycleBitmaps();

			// Rebinding rows makes the visible avatars switch to the placeholder instead of
			// keeping recycled bitmaps.
			notifyDataSetChanged();
		}

		@Override
		public void resumeLoading() {
			paused = false;

			// Rebinding lets avatars load again from the cache files.
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// New rows are inflated once and keep their child views in a ViewHolder tag; reused
			// rows read that tag back.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						com.galmeto.future.R.layout.kk_meshow_my_fans_item, parent, false);
				holder = new ViewHolder();
				holder.avatarView = (ImageView) convertView
						.findViewById(com.galmeto.future.R.id.avatar);
				holder.actorLevelView = (ImageView) convertView
						.findViewById(com.galmeto.future.R.id.a_lv);
				holder.arrowView = (ImageView) convertView
						.findViewById(com.galmeto.future.R.id.item_arrow);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				holder.richLevelView = (ImageView) convertView
						.findViewById(com.galmeto.future.R.id.r_lv);
				holder.luckIdView = (TextView) convertView
						.findViewById(com.galmeto.future.R.id.luck_id);
				holder.stateView = (TextView) convertView
						.findViewById(com.galmeto.future.R.id.live_state);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final RoomNode room = rooms.get(position);

			holder.nameView.setText(room.roomName);

			/* actor level */
			int res = AppUtil.getResColor(room.actorLevel);
			if (res != -1) {
				holder.actorLevelView.setVisibility(View.VISIBLE);
				holder.actorLevelView.setImageResource(res);
			} else {
				holder.actorLevelView.setVisibility(View.INVISIBLE);
			}
			
			res = AppUtil.getResString(room.richLevel);
			if (res != -1) {
				holder.richLevelView.setVisibility(View.VISIBLE);
				holder.richLevelView.setImageResource(res);
			} else {
				holder.richLevelView.setVisibility(View.INVISIBLE);
			}

			loadAvatar(holder.avatarView, room);
			
			// The luck id shows only when positive, and its view is removed from the layout
			// otherwise.
			if (room.luckId > 0) {
				holder.luckIdView.setVisibility(View.VISIBLE);
				holder.luckIdView.setText(String.valueOf(room.luckId));
			} else {
				holder.luckIdView.setVisibility(View.GONE);
			}
			
			// Set again on each bind so a reused row opens the profile of the room it now shows.
			holder.avatarView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v, this);//行为数据插桩
					// 打开用户资料
					AppUtil.openUserProfileSimple(context, room.userId, false, false, room.avatar, room.isActor());
					NBSActionInstrumentation.onClickEventExit();//行为数据插桩
				}
			});

			// The live-state label shows only for playState 1 or 2.
			if (room.playState == 1 || room.playState == 2) {
				holder.stateView.setVisibility(View.VISIBLE);
			} else {
				holder.stateView.setVisibility(View.GONE);
			}

			return convertView;
		}

	}

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(RoomSearch.class.getName());//性能数据插桩
		super.onResume();

		if (adapter != null) {
			adapter.resumeLoading();
		}
		NBSAppInstrumentation.activityResumeEndIns();//性能数据插桩
	}

	@Override
	protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(RoomSearch.class.getName());
		super.onStop();

		if (adapter != null) {
			// Pausing recycles the cached bitmaps while the screen is not visible; onResume turns
			// loading back on.
			adapter.pauseLoading();
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes directly; unlike the title bar's back button, it does not hide the keyboard
		// first.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		NBSActionInstrumentation.onKeyDownAction(keyCode,RoomSearch.class.getName());//行为数据插桩
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(RoomSearch.class.getName());//性能数据插桩
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();//性能数据插桩
	}

	@Override
	protected void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(RoomSearch.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();//性能数据插桩
	}
}
