/*
 * Shows a full-width popup listing four push resolutions, from P720 down to P240, and reports
 * which one the user taps. The constructor builds the option list once from app string resources.
 * getView inflates the popup layout, attaches the shared adapter and registers this object for row
 * taps and the cancel button. Each row is rendered enabled only when its quality level matches the
 * resolution PushConfig currently holds, so the active choice stands out. Row taps pass a debounce
 * check before the chosen VideoQuality goes to the listener and an event is reported; cancel goes
 * to onCancel.
 */
package com.galmeto.meshow.push.pk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kkcommon.pop.PopupContent;
import com.galmeto.kkcommon.util.NullSafe;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.kkpush.PushConfig;
import com.galmeto.kkpush.preview.VideoQuality;
import com.galmeto.meshow.push.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ClarityPop implements PopupContent, AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView listView;

	private Context context;
	/**
	 * Filled once by populateClarities from highest to lowest quality; the adapter reads rows from
	 * it by position, so list position and row position match.
	 */
	private List<ClarityInfo> clarities;
	private ClarityListener listener;

	public interface ClarityListener {

		void onClaritySelected(VideoQuality type);

		void onCancel();

	}

	/**
	 * Pairs a row's two display strings with the VideoQuality it stands for: the adapter shows
	 * title and speed, and item clicks send type.
	 */
	private static class ClarityInfo {

		private String title;
		private String speed;

		private VideoQuality type;

		public ClarityInfo(String title, String speed, VideoQuality type){
			this.title = title;
			this.speed = speed;
			this.type = type;

		}

		public VideoQuality getType2() {
			return this.type;
		}

	}


	public ClarityPop(Context context, ClarityListener listener) {
		this.context = context;
		this.listener = listener;
		populateClarities();
	}

	private void populateClarities() {
		Context applicationContext = context;
		// Without a context no list is built and clarities stays null.
		if (applicationContext == null) return;

		clarities = new ArrayList<>();
		clarities.clear();
		clarities.add(new ClarityInfo(AppUtil.getResStringApp(R.string.kk_uhd), AppUtil.getResStringApp(R.string.kk_uhd_speed), VideoQuality.P720));
		clarities.add(new ClarityInfo(AppUtil.getResStringApp(R.string.kk_hd), AppUtil.getResStringApp(R.string.kk_hd_speed), VideoQuality.P480));
		clarities.add(new ClarityInfo(AppUtil.getResStringApp(R.string.kk_sd), AppUtil.getResStringApp(R.string.kk_sd_speed), VideoQuality.P360));
		clarities.add(new ClarityInfo(AppUtil.getResStringApp(R.string.kk_ld), AppUtil.getResStringApp(R.string.kk_ld_speed), VideoQuality.P240));
	}

	@Override
	public int getLocationY() {
		return 0;
	}

	@Override
	public int getLocationX() {
		return 0;
	}
	@Override
	public int getAnimationStyle () {
		return R.style.KKRoomPopupLoginAnimation;
	}
	@Override
	public Drawable getBackground () {
		return context.getResources().getDrawable(R.color.transparent);
	}
	@Override
	public boolean isFocusable() {
		return true;
	}

	@Override
	public int getWidth() {
		return ViewGroup.LayoutParams.MATCH_PARENT;
	}

	@Override
	public int getHeight() {
		return ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	@Override
	public View getView() {
		// Each call inflates a fresh layout and rebinds listView to it; the adapter is the same
		// instance, so the rows still read the one clarities list.
		View layout = LayoutInflater.from(context).inflate(R.layout.kk_push_choice_clarity_pop_layout, null);

		listView = layout.findViewById(R.id.kk_push_choice_clarity_listview);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		layout.findViewById(R.id.kk_push_choice_clarity_cancel).setOnClickListener(this);

		return layout;
	}

	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return clarities.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ClarityViewHolder viewHolder = null;
			// Recycled rows keep their view holder in the tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.kk_push_choice_clarity_pop_item, parent, false);
				viewHolder = new ClarityViewHolder();

				viewHolder.titleView = convertView.findViewById(R.id.clarity_item_title_tv);
				viewHolder.speedView = convertView.findViewById(R.id.clarity_item_speed_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ClarityViewHolder) convertView.getTag();
			}
			ClarityInfo clarityInfo = clarities.get(position);
			// Every field is rebound on each call, the enabled flag included, because a recycled
			// view may still carry the state of another row; if no level matches the pushed
			// resolution, every row shows disabled.
			if (clarityInfo != null) {
				viewHolder.titleView.setText(clarityInfo.title);
				viewHolder.speedView.setText(clarityInfo.speed);
				com.paytm.pgsdk.PaytmLog.debug("RoomChoiceClarityPop","PushSetting.getInstance().getDefinition() = " + PushConfig.getInstance().getResolution() + " clarityInfo.getPushEnginParamType().getType() = " + clarityInfo.getType2().getLevel());
				// only the currently used resolution is shown as enabled
				if (PushConfig.getInstance().getResolution() == clarityInfo.getType2().getLevel()) {
					viewHolder.titleView.setEnabled(true);
					viewHolder.speedView.setEnabled(true);
				} else {
					viewHolder.titleView.setEnabled(false);
					viewHolder.speedView.setEnabled(false);
				}
			}

			return convertView;
		}

		class ClarityViewHolder {
			TextView titleView;
			TextView speedView;
		}
	};

	@Override
	public void release() {

	}

	@Override
	public void onClick(View view) {
		NBSActionInstrumentation.onClickEventEnter(view, this);
		// The cancel handler only notifies the listener and leaves closing the popup to whoever
		// handles onCancel.
		if (view.getId() == R.id.kk_push_choice_clarity_cancel && listener != null) {
			listener.onCancel();
		}
		NBSActionInstrumentation.onClickEventExit();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSActionInstrumentation.onItemClickEnter(view, position, this);
		// A tap inside the debounce window, or with no listener set, is dropped with no callback
		// and no report. Like cancel, a selection does not close the popup here.
		if (AppUtil.isDebounceElapsed() && listener != null) {
			NullSafe.ifPresent(clarities.get(position), (clarityInfo) -> {
				listener.onClaritySelected(clarityInfo.type);
				// record operation
				EventReporter.report("preview_clarity_pop_page", "clarity_item_click", "ClarityName", clarityInfo.title);

			});
		}
		NBSActionInstrumentation.onItemClickExit();
	}
}
