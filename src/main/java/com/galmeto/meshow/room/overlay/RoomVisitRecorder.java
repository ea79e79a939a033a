/*
 * Adds bookkeeping to the toolbar presenter each time a new room opens. Entering through a
 * "Room.Slide" path turns off the exit-room guide flag. A per-room guide record in
 * UserGuideDbHelper stores the last visit time and a count. The count is kept within the same
 * calendar day or when LocalSettings marks the room as new, and is reset to 0 once a later day is
 * reached. destroy closes the database helper and resets its singleton.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.RoomStateController;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.UI.vert.mgr.view.PanelView;
import com.galmeto.meshow.room.guide.UserGuideDbHelper;
import com.galmeto.meshow.room.struct.TimedCount;

import java.util.Calendar;
import java.util.Date;

public abstract class RoomVisitRecorder<T extends PanelView> extends ToolbarPresenter<T> {
    private Context context;
    private RoomStateController roomStateController;
    public RoomVisitRecorder(RoomStateController roomStateController, Context context, View parent, RoomStateListener2 roomStateListener2) {
        super(parent, roomStateListener2);
        this.context = context;
        this.roomStateController = roomStateController;
    }
    /**
     * 求两个时间之间的天数
     */
    private int daysBetween(long smalldate, long bigdate) {
        // Counts calendar-day boundaries, not 24-hour spans, so two times on the same day give 0
        // whatever the gap in hours. Across a year, from day 365 of a 365-day year to day 1 of the
        // next, days starts at -364 and the loop adds 365 for the earlier year, giving 1.
        Date sd1 = new Date(smalldate);
        Date sd2 = new Date(bigdate);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(sd1);
        int day1 = calendar.get(Calendar.DAY_OF_YEAR);
        int year1 = calendar.get(Calendar.YEAR);
        calendar.setTime(sd2);
        int day2 = calendar.get(Calendar.DAY_OF_YEAR);
        int year2 = calendar.get(Calendar.YEAR);
        int days = day2 - day1;
        // 跨年时补上中间各年的天数
        for (int year = year1; year < year2; year++) {
            // The calendar still holds bigdate's day and month; only the year changes, so
            // getActualMaximum returns that year's length, 365 or 366.
            calendar.set(Calendar.YEAR, year);
            days += calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
        }
        return days;
    }
    @Override
    public void onNewRoom(LiveRoomInfo roomInfo) {
        super.onNewRoom(roomInfo);
        if(LocalSettings.getInstance().isShowExitLiveRoomGuide() && roomStateController.getEnterFrom() != null &&
                roomStateController.getEnterFrom().contains("Room.Slide")) {
            LocalSettings.getInstance().setShowExitLiveRoomGuide(false);
        }

        long visitTime = System.currentTimeMillis();
        long roomId = roomInfo.getRoomId();
        boolean isNewRoom = LocalSettings.getInstance().isNewRoom(roomId);
        UserGuideDbHelper dbHelper = UserGuideDbHelper.getInstance(context);
        dbHelper.setCurrentUserId(roomId);
        TimedCount mUserGuideRecord = dbHelper.queryGuide(roomId);
        // A first visit creates the record with a count of 0.
        if (mUserGuideRecord == null) {
            dbHelper.insertGuide(roomId, visitTime, 0);
        } else {
            if(isNewRoom){
                dbHelper.updateGuide(roomId, visitTime, mUserGuideRecord.count);//原始次数
            }else {
                long lastVisitTime = mUserGuideRecord.time;
                // Any result below 1, including a negative one when the stored time is later than
                // now, keeps the stored count.
                int guideTime = daysBetween(lastVisitTime, visitTime);
                if (guideTime < 1) {
                    dbHelper.updateGuide(roomId, visitTime, mUserGuideRecord.count);//原始次数
                } else {
                    dbHelper.updateGuide(roomId, visitTime, 0);//次数0,时间改变
                }
            }
        }
    }
    @Override
    public void destroy() {
        super.destroy();
        UserGuideDbHelper.getInstance(context).close();
        UserGuideDbHelper.resetInstance();
    }

}
