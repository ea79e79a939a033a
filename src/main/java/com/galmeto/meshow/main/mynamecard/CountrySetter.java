/*
 * Lets the user pick a country from a flat single-choice list built from City.getCities(), with a
 * header showing the flag and name of the current choice. onCreate fills the list and preselects
 * the row whose id matches the incoming "cityId" extra, or else the stored city id. Row taps
 * update the header through showCountry and move the selection mark through selectedIndex. The
 * commit button either returns the id to the caller or, when the intent carries "save", sends a
 * profile update and leaves closing to onMessage, which also stores the returned id locally and
 * may open MainActivity. The activity registers with EventManager in onCreate and unregisters in
 * onDestroy.
 */
package com.galmeto.meshow.main.mynamecard;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.future.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.event.AppMessage;
import com.galmeto.kkcommon.event.EventManager;
import com.galmeto.kkcommon.struct.City;
import com.galmeto.meshow.struct.UserInfo;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.main.LoadingNew;
import com.galmeto.meshow.main.MainActivity;
import com.galmeto.meshow.room.adapter.BaseListAdapter;
import com.galmeto.meshow.room.http.HttpManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.util.List;
import java.util.Locale;

@NBSInstrumented
public class CountrySetter extends BaseActivity implements EventManager.Listener {

	/**
	 * Name of the intent extra that onMessage compares against LoadingNew's simple class name.
	 */
	public static String loginFromExtra = "loginFrom";

	/**
	 * Each row shows a selection mark, a flag looked up from the City's iso code, and the name.
	 * The holder is kept in the view tag so recycled rows skip the findViewById calls.
	 */
	class CountryAdapter extends BaseListAdapter<City> {
		public CountryAdapter(Context c) {
			super(c);
		}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			ViewHolder view = null;
			if (convertView == null) {
				view = new ViewHolder();
				convertView = LayoutInflater.from(CountrySetter.this)
						.inflate(R.layout.kk_meshow_namecard_country_setter_list_item, parent, false);
				view.stateImage = (ImageView) convertView.findViewById(R.id.state_img);
				view.flagImage = (ImageView) convertView.findViewById(R.id.country_img);
				view.nameText = (TextView) convertView.findViewById(R.id.country_name);
				convertView.setTag(view);
			} else {
				view = (ViewHolder) convertView.getTag();
			}

			if (items != null) {
				City city = items.get(position);
				if (city != null) {
					// selectedIndex belongs to the activity, so notifyDataSetChanged after a tap
					// redraws the mark on the new row and clears it from the old one.
					view.stateImage.setImageResource(selectedIndex == position ? R.drawable.kk_country_setter_sel
							: R.drawable.kk_report_type_none);
					int flagResId = getFlagResId(CountrySetter.this, city.iso);
					// Drawn only for a resource id above 0: getIdentifier gives 0 for an unknown
					// name, and getFlagResId gives -1 on an exception.
					if (flagResId > 0) {
						view.flagImage.setImageResource(flagResId);
					}
					view.nameText.setText(city.name);
				}
			}

			return convertView;
		}

		class ViewHolder {
			ImageView stateImage;
			ImageView flagImage;
			TextView nameText;
		}
	}

	private CountryAdapter adapter;
	private List<City> countries;

	private ImageView countryFlag;

	/**
	 * Row position that shows the selection mark. It starts at 0, so row 0 is marked when no
	 * incoming id matches.
	 */
	private int selectedIndex;

	private TextView countryName;

	private View commitButton;
	/**
	 * Id of the chosen City, set only by showCountry. A value of 0 means nothing was chosen, which
	 * sends the commit button down its fallback branch.
	 */
	private int selectedCityId;

	/**
	 * Acts only when the launching intent has "save" set to true. It builds a UserInfo from the
	 * stored state and province, puts the city id in its level field (the stored city id when city
	 * is null), and sends it with updateMyProfile. Returning true tells callers not to finish
	 * here; onMessage calls finish when a 10005002 message arrives.
	 */
	private boolean saveSelection(City city){
		if (getIntent().getBooleanExtra("save", false)) {
			UserInfo userInfo = new UserInfo();
			userInfo.setState(LocalSettings.getInstance().getState());
			userInfo.setProvince(LocalSettings.getInstance().getProvince());
			userInfo.setLevel(city == null ? LocalSettings.getInstance().getCityId() : city.id);
			HttpManager.getInstance().updateMyProfile(userInfo);
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// With "save" set, back sends the stored choice and keeps the screen open instead of
		// closing it; the event is reported in both cases.
		if (!saveSelection(null)){
			super.onBackPressed();
		}
		EventReporter.reportEvent(this,"73","97");
	}

	/**
	 * The resource name is "flag_" plus the lower-cased iso code, e.g. "US" gives "flag_us".
	 * Locale.ENGLISH keeps the lower-casing the same whatever the device language. A null iso
	 * throws inside the try and yields -1.
	 */
	private int getFlagResId(Context context, String iso) {
		int resId = -1;
		try {
			String imgName = "flag_" + iso.toLowerCase(Locale.ENGLISH);
			Resources res = context.getResources();
			resId = res.getIdentifier(imgName, "drawable", context.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NBSTraceEngine.startTracing(CountrySetter.class.getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_meshow_namecard_country_setter);
		// The key is kept so onDestroy can unregister this listener.
		listenerKey = EventManager.getInstance().register(this);
		TextView title = ((TextView) findViewById(R.id.kk_title_text));
		title.setTextSize(15.0f);
		title.setText(com.galmeto.bangim.R.string.kk_country_set);
		((ImageView) findViewById(com.galmeto.bangim.R.id.left_bt)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v,this);
				if (!saveSelection(null)) {
					finish();
				}
				EventReporter.reportEvent(CountrySetter.this,"73","98");
				NBSActionInstrumentation.onClickEventExit();
			}
		});
		findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);
		commitButton = (View) findViewById(R.id.commit_btn);
		commitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NBSActionInstrumentation.onClickEventEnter(v,this);
				Intent result = new Intent();
				// The tag holds the City last passed to showCountry. First branch: a choice exists
				// and "save" is set, so the update was sent and the screen stays open for
				// onMessage. Second: a choice exists, and its id is returned as an int. Third:
				// nothing was chosen, so the first list entry's id is returned and also sent as a
				// profile update, whatever "save" says.
				if (selectedCityId != 0 && saveSelection((City) v.getTag())) {
					NBSActionInstrumentation.onClickEventExit();
					return;
				} else if (selectedCityId != 0) {
					result.putExtra("cityId", selectedCityId);
					setResult(RESULT_OK, result);
				} else {
					result.putExtra("cityId", countries.get(0).id);
					setResult(RESULT_OK, result);

					UserInfo userInfo = new UserInfo();
					userInfo.setState(LocalSettings.getInstance().getState());
					userInfo.setProvince(LocalSettings.getInstance().getProvince());
					userInfo.setLevel(countries.get(0).id);
					HttpManager.getInstance().updateMyProfile(userInfo);
				}
				finish();
				NBSActionInstrumentation.onClickEventExit();
			}
		});

		countryFlag = (ImageView) this.findViewById(R.id.country_img);
		countryName = (TextView) this.findViewById(R.id.country_name);

		countries = City.getCities();
		adapter = new CountryAdapter(this);
		adapter.addItems(countries, true);
		((ListView) findViewById(R.id.list_view)).setAdapter(adapter);
		((ListView) findViewById(R.id.list_view)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NBSActionInstrumentation.onItemClickEnter(view, position, this);
				if (countries != null) {
					// Row positions from clicks index countries directly.
					City city = countries.get(position);
					if (city != null) {
						//选择无，不取消选中
						if (city.id == 0){
							NBSActionInstrumentation.onItemClickExit();
							return;
						}
						// showCountry runs before selectedIndex changes; the list is then redrawn
						// so the mark follows the tap.
						showCountry(city);
						selectedIndex = position;
						adapter.notifyDataSetChanged();
					}
				}
				NBSActionInstrumentation.onItemClickExit();
			}
		});

		// Math.abs turns a negative id positive, e.g. -5 becomes 5, before matching. The first
		// City with that id is shown and marked; when none matches, selectedCityId stays 0.
		int cityId = Math.abs(getIntent().getIntExtra("cityId", LocalSettings.getInstance().getCityId()));
		for (City city : countries) {
			if (cityId == city.id) {
				showCountry(city);
				selectedIndex = countries.indexOf(city);
				break;
			}
		}
		NBSAppInstrumentation.activityCreateEndIns();
	}

	/**
	 * The one place that keeps the header, the commit button's tag and selectedCityId in step.
	 */
	private void showCountry(City city) {
		countryFlag.setImageResource(getFlagResId(CountrySetter.this, city.iso));
		countryName.setText(city.name);
		commitButton.setTag(city);
		selectedCityId = city.id;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		adapter = null;
		countries = null;
		if (listenerKey != null) {
			EventManager.getInstance().unregister(listenerKey);
			listenerKey = null;
		}
	}

	private String listenerKey;

	@Override
	public void onMessage(AppMessage message) {
		Logger.logDebug(TAG, "onMsg->" + message.getMessageType());
		// Only this message type is acted on. A zero return code with a non-zero level stores that
		// level as the local city id; the screen closes whatever the return code.
		if (message.getMessageType() == 10005002) {
			if (message.getReturnCode() == 0) {
				UserInfo userInfo = (UserInfo) message.getData();
				if (userInfo.getLevel() != 0) {
					LocalSettings.getInstance().setCityId(userInfo.getLevel());
				}
			}
			// Equal only when the caller set the extra to LoadingNew's simple class name. In that
			// case MainActivity opens with the "live" fragment extra before this screen closes.
			if (TextUtils.equals(getIntent().getStringExtra(loginFromExtra), LoadingNew.class.getSimpleName())) {
				// 如果是从启动页面过来的，直接进入首页
				Intent launchIntent = new Intent(this, MainActivity.class);
				launchIntent.putExtra("Fragment", "live");
				startActivity(launchIntent);
			}
			finish();
		}
	}

	@Override
	protected void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(CountrySetter.class.getName());
		super.onResume();
		EventReporter.reportEvent(this,"73","99");
		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		NBSActionInstrumentation.onKeyDownAction(keyCode,CountrySetter.class.getName());
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(CountrySetter.class.getName());
		super.onRestart();
		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	protected void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(CountrySetter.class.getName());
		super.onStart();
		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	protected void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(CountrySetter.class.getName());
		super.onStop();
	}

}
