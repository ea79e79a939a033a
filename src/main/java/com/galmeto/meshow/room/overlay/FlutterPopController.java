/*
 * Fetches a list of keyword-triggered EmoticonInfo effects and plays one on a FlutterView when a
 * chat message contains a matching keyword. onRoomChanged fetches the list when it is not yet in
 * memory or was not fetched today. Each successful fetch preloads every item's image URLs and
 * stores today's date in LocalSettings. showFlutterView matches the message, checks the item's
 * time window, inflates the view from its ViewStub on first use and plays the item.
 */
package com.galmeto.meshow.room.overlay;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.galmeto.kkcommon.ImageLoader;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.struct.EmoticonInfo;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.http.req.FlutterConfigReq;
import com.galmeto.meshow.room.sns.httpparser.EmoticonListParser;
import com.galmeto.meshow.room.widget.FlutterView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FlutterPopController extends BaseRoomView {
    private FlutterView flutterView;
    private List<EmoticonInfo> flutterItems;

    private String tag = "FlutterManager";
    private View rootView;
    private Context context;

    public FlutterPopController(View view , Context context){
        this.rootView = view;
        this.context = context;
    }

    /**
     * Uses the device's default time zone; comparing these day strings is how the once-per-day
     * fetch is detected.
     */
    private String getTodayDate(){
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    private void requestFlutterConfig(){
        Logger.logError(tag , "getFlutterConfig");

        // Only response code 0 replaces flutterItems and stores the date; on any other code the
        // old list and date stay, so the next room change tries again.
        RequestDispatcher.getInstance().sendRequest(new FlutterConfigReq(context , new Callback2<EmoticonListParser>() {
            @Override
            public void onResult2(EmoticonListParser result) throws Exception {
                // 解析 parser
                if(result.getCode() == 0){
                    flutterItems = result.getEmoticonList();
                    // 下载飘屏
                    if(flutterItems != null){
                        for(EmoticonInfo flutterItem : flutterItems){
                            List<String> flutterEmoticon = flutterItem.urls;
                            if(flutterEmoticon != null){
                                for(String url : flutterEmoticon){
                                    ImageLoader.with(context).asBitmap().load(url).preload(FlutterView.PRELOAD_WIDTH , FlutterView.PRELOAD_HEIGHT);
                                }
                            }
                        }
                    }
                    LocalSettings.getInstance().setLastFlutterTime(getTodayDate());
                }
            }
        }));

    }

    private boolean isConfigFetchedToday() {
        String lastFetchTime = LocalSettings.getInstance().getLastFlutterTime();
        // An empty or unset stored value counts as not fetched, and so does any stored day other
        // than today's.
        return !TextUtils.isEmpty(lastFetchTime) && lastFetchTime.equals(getTodayDate());
    }

    @Override
    public void onRoomChanged(LiveRoomInfo room) {
        // Refetches when this instance has no list yet, even if today's date is already stored, or
        // when the stored day is not today.
        if(flutterItems == null || !isConfigFetchedToday()){
            requestFlutterConfig();
        }
    }

    /**
     * Scans items in list order and, within each, keywords in array order, returning the first
     * item with any keyword that is a substring of text; e.g. item A with "love" and item B with
     * "lovely" both fit "lovely", and A is returned. A null list or empty text gives null.
     */
    public EmoticonInfo findItemByText(String text) {
        if (flutterItems == null || TextUtils.isEmpty(text)) {
            return null;
        }
        for (EmoticonInfo flutterItem : flutterItems) {
            if (flutterItem.getKeywords() != null) {
                String[] keywords = flutterItem.getKeywords();
                for (String keyword : keywords) {
                    if (text.contains(keyword)) {
                        return flutterItem;
                    }
                }
            }
        }

        return null;
    }

    public void showFlutterView(String chatMsg) {
        // 查看聊天信息中是不是有需要显示飘屏特效的
        EmoticonInfo flutterItem = findItemByText(chatMsg);
        if(flutterItem != null){
            // 判断是不是在这次活动范围内
            long nowTime = System.currentTimeMillis();
            // Window check: startTime is inclusive, and endTime, inclusive too, applies only when
            // hasEndTime is true; outside the window the item is only logged.
            if(nowTime >= flutterItem.startTime && !(flutterItem.hasEndTime() && nowTime > flutterItem.endTime)) {
                if(flutterView == null) {
                    ViewStub stub = (ViewStub) rootView.findViewById(R.id.stub_flutter);
                    // With no stub under this id, nothing plays, flutterView stays null, and the
                    // next match looks for the stub again.
                    if (stub == null) {
                        return;
                    }
                    flutterView = stub.inflate().findViewById(R.id.flutter_view);
                }
                // A match that arrives while an effect is playing is dropped, not queued.
                if(flutterView.isPlaying()){
                    Logger.logDebug(tag , "FlutterView isPlaying");
                    return;
                }
                flutterView.play(flutterItem);
            }else{
                Logger.logError(tag , "当前不在活动区间内");
            }
        }
    }

    /**
     * Fetches without the once-per-day check.
     */
    public void refreshConfig(){
        requestFlutterConfig();
    }
}
