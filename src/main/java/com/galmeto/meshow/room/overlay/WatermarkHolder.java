/*
 * Shows a watermark layout over the room with the room id and a date stamp. A room change stores
 * the new room id globally, then fills in the id label and shows the watermark on the main thread.
 * A room state change clears the id label and hides the watermark. onShow and onHide show or hide
 * the layout, and hideAll can post a guide event on a first visit.
 */
package com.galmeto.meshow.room.overlay;

import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.event.CustomEvent;
import com.galmeto.kkcommon.event.EventBusHelper;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;

public abstract class WatermarkHolder extends BaseRoomView implements RoomEventView.VisibilityListener {

	private View watermarkLayout;
    private View rootView;
	private TextView idText;
	private TextView timeText;

	@Override
	protected void onLayoutHeightChanged(boolean flag) { }

	public WatermarkHolder(View rootView) {
		this.rootView = rootView;
        // Any view missing from the root stays null, and each method checks for null before using
        // it.
        watermarkLayout = rootView.findViewById(R.id.kk_water_mark_layout_rootview);
        idText = (TextView) rootView.findViewById(R.id.kk_water_mark_id);
		timeText = (TextView) rootView.findViewById(R.id.kk_water_mark_time);
	}

	@Override
	public void onShow() {
		showWatermark();
	}

	@Override
	public void onHide() {
		hideWatermark();
	}

	@Override
	public void onRoomStateChanged(LiveRoomInfo roomInfo) {
		super.onRoomStateChanged(roomInfo);
		if (idText != null) {
            idText.setText(null);
        }
		hideWatermark();
	}

    @Override
    public void onRoomChanged(LiveRoomInfo roomInfo) {
        // Marks the room as a first visit, which hideAll reads.
        CommonSetting.getInstance().saveFirstInRoom(true);
        if (roomInfo != null) {
            AppEnvironment.liveRoomId = roomInfo.getRoomId();
            // Both updates go through runOnMainThread, so when called off the UI thread they run
            // after this returns.
            runOnMainThread(() -> {
                if (idText != null) {
                    idText.setText(ResourceUtil.getString(R.string.kk_water_mark_label, String.valueOf(roomInfo.getRoomId())));
                }
                showWatermark();
            });
        }
        // The date is stamped even when roomInfo is null.
        runOnMainThread(() -> {
            if (timeText != null) {
                timeText.setText(AppUtil.formatDotDate(System.currentTimeMillis()));
            }
        });
    }

	public void hideWatermark() {
        if (watermarkLayout != null) {
            watermarkLayout.setVisibility(View.GONE);
        }
	}

	@Override
	public void destroy() {
		hideWatermark();
	}


	public void hideTimeText() {
	    if (timeText != null) {
	        timeText.setVisibility(View.GONE);
        }
	}

    @Override
    public void hideAll() {
        super.hideAll();

        // The event is posted only on a first visit with guide mode 1, and its event code is
        // passed as it stands.
        if (CommonSetting.getInstance().firstInRoom() && CommonSetting.getInstance().getGuideMode() == 1) {
            EventBusHelper.postCustomEvent(new CustomEvent<>(-65434));
        }
    }

	public void showWatermark() {
        if (watermarkLayout != null) {
            watermarkLayout.setVisibility(View.VISIBLE);
        }
	}

    public void showTimeText() {
        if (timeText != null) {
            timeText.setVisibility(View.VISIBLE);
        }
    }
}
