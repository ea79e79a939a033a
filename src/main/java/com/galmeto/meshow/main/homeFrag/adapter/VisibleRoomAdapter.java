/*
 * Collects the rooms currently on screen and passes them to RoomUrlManager for prefetching. After
 * the ListView's first queued run, it reads the list's existing scroll listener from AbsListView's
 * private field by reflection. It then installs a wrapper that calls that listener first and this
 * adapter's callbacks second. Prefetch runs when scrolling settles to idle, when
 * onPageSelectedReport is called, and 100 ms after onRoomDataChanged while the list is shown. Each
 * row can yield a left and a right room, and both are collected.
 */
package com.galmeto.meshow.main.homeFrag.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.video.RoomUrlManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 抽取列表中可视化房间对象，用作房间流提前获取
 */
public abstract class VisibleRoomAdapter<T extends RoomNode> extends RoomGridAdapter<T> implements OnScrollListener {

    /**
     * Tag for every debug log line in this adapter.
     */
    private String logTag = "GrabRoomUrlAdapter";
    private ListView listView;

    private String className;

    public VisibleRoomAdapter(Context context, ListView listView) {
        super(context);
        this.listView = listView;
        this.className = getClass().getSimpleName();
        // Posting defers the hook, so a scroll listener the caller sets right after building this
        // adapter is already in place when it is read.
        this.listView.post(this::hookScrollListener);
    }

    /**
     * Stays null when the list had no listener or the reflective read failed; the wrapper checks
     * for null before each call.
     */
    private OnScrollListener externalScrollListener;

    //摘取所有可见的房间信息
    private void reportVisibleRooms() {
        int firstShowChildRoomId = listView.getFirstVisiblePosition();
        int lastShowChildRoomPosition = listView.getLastVisiblePosition();
        List<RoomNode> roomList = new ArrayList<>();
        // The last visible position is included in this loop.
        for (int position = firstShowChildRoomId; position <= lastShowChildRoomPosition; ++position) {
            // Only rows whose view type counts as a room contribute; a null left or right side,
            // such as a row with one room, is skipped. The prefetch call still runs when the list
            // ends up empty.
            if (isRoomType(getItemViewType(position))) {
                RoomNode leftRoom = getLeftNode(position);
                RoomNode rightRoom = getRightNode(position);
                if (leftRoom != null) {
                    Logger.logDebug(logTag, "leftRoomMode => " + leftRoom.roomName);
                    roomList.add(leftRoom);
                }

                if (rightRoom != null) {
                    Logger.logDebug(logTag, "rightRoomNode => " + rightRoom.roomName);
                    roomList.add(rightRoom);
                }
            }
        }
        RoomUrlManager.getInstance().prefetchRooms(roomList);
    }

    protected void hookScrollListener(){
        //使用反射获取外部的onScrollListener
        if (listView == null) return;
        try {
            // A missing field or denied access lands in the catch below, leaving
            // externalScrollListener null; the wrapper is still installed afterwards, so
            // prefetching keeps working.
            Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
            if (field != null) {
                field.setAccessible(true);
                externalScrollListener = (OnScrollListener) field.get(listView);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        if (listView != null) {
            listView.setOnScrollListener(new OnScrollListener() {
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                    //外层业务的回调
                    if(externalScrollListener!=null){
                        externalScrollListener.onScroll(view,firstVisibleItem,visibleItemCount,totalItemCount);
                    }
                    // The adapter's own handling runs after the outer listener on every event.
                    VisibleRoomAdapter.this.onScroll(view,firstVisibleItem,visibleItemCount,totalItemCount);
                }

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    //外层业务的回调
                    if(externalScrollListener!=null){
                        externalScrollListener.onScrollStateChanged(view,scrollState);
                    }
                    VisibleRoomAdapter.this.onScrollStateChanged(view,scrollState);
                }
            });
        }
    }

    public void onPageSelectedReport() {
        Logger.logDebug(logTag, className + " => onPageSelected");
        reportVisibleRooms();
    }

    protected void onRoomDataChanged() {
        Logger.logDebug(logTag, className + " => onSetRoomData");
        if (listView.isShown()) {
            // The delay lets the list lay out the new data before the visible positions are read;
            // nothing is reported while the list is not shown.
            listView.postDelayed(this::reportVisibleRooms, 100L);
        }
    }

    /**
     * Left empty so prefetching happens only when scrolling stops, not on every scroll frame.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        Logger.logDebug(logTag, "onScrollStateChanged => " + scrollState);
        // Only the idle state triggers a report; touch scrolling and flinging are logged and
        // ignored.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            reportVisibleRooms();
        }
    }
}
