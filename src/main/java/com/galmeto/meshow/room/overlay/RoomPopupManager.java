/*
 * Owns the popups shown over the room's anchor view: a main panel, a contribution list, a ranking
 * list and a gift popup. Each one is created on its first show and then reused. Room events and
 * pushed data go only to the popups that exist. A room state change, hideAll or destroy dismisses
 * them and drops most of the references, so the next show builds fresh instances. onRoomChanged
 * records the room id and info that later shows use.
 */
package com.galmeto.meshow.room.overlay;

import com.galmeto.meshow.room.socket.parser.RoomTopicParser;
import com.galmeto.kkcommon.util.AppUtil;
import android.text.TextUtils;
import android.content.Context;
import android.view.View;

import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.struct.LiveRoomInfo;
import com.galmeto.meshow.room.R;
import com.galmeto.kkcommon.sns.message.event.NoticeEvent;
import com.galmeto.meshow.room.parser.RankListResult;
import com.galmeto.meshow.room.parser.RankRefreshEvent;
import com.galmeto.meshow.room.rank.GiftPopup;
import com.galmeto.meshow.room.rank.RankListPopup;
import com.galmeto.meshow.room.rank.RankPopup;
import com.galmeto.meshow.room.fansrank.FansRankPopup;
import com.galmeto.meshow.room.struct.EmptySerializable;

/**
 * 房间浮层弹窗管理
 *
 */
public class RoomPopupManager extends BaseRoomView implements RoomEventView.LifecycleListener, RoomEventView.VisibilityListener {

    private FansRankPopup detailPopup;
    private GiftPopup giftPopup;
    private RankPopup chatPopup;
    private RankListPopup rankPopup;
    protected LiveRoomInfo roomInfo;
    protected Context context;
    protected View anchorView;
    protected RoomStateListener listener;
    private long roomId;
    private EmptySerializable userInfo;
    private BaseRoomFragment roomManager;

    public RoomPopupManager(View anchorView, Context context,RoomStateListener listener,BaseRoomFragment roomManager) {
        this.context = context;
        this.anchorView = anchorView;
        this.listener=listener;
        this.roomManager = roomManager;
    }

    /**
     * Only the gift popup is shown again. The other popups stay as they are.
     */
    @Override
    public void onShow() {
        if (giftPopup !=null)
            giftPopup.show();
    }

    @Override
    public void onPause() {


    }

    @Override
    public void onResume() {


    }

    /**
     * Clears the cached user info and closes every popup, whatever the new state is.
     */
    @Override
    public void onRoomStateChanged(LiveRoomInfo room) {
        if (userInfo!=null) userInfo=null;
        dismissAll();
    }

    @Override
    public void onRoomChanged(LiveRoomInfo room) {
        // A repeated notification for the same room id is ignored, so an open main panel is not
        // dismissed needlessly.
        if (room == null || roomId == room.getRoomId()) return;
        if (chatPopup != null)
            chatPopup.dismiss();
        roomId = room.getRoomId();
        roomInfo=room;

    }
    public void onFullscreenChanged(boolean fullscreen) {
    }

    public void onLandscapeChanged(boolean landscape) {

    }

    @Override
    public void onHide() {

    }
    /**
     * 关闭所有弹窗
     */
    public void dismissAll() {
        // The main panel is dismissed and dropped only while it is showing. A hidden one is kept
        // and reused by showMainPopup.
        if (rankPopup != null) {
            rankPopup.dismiss();
            rankPopup = null;
        }
        if (giftPopup != null) {
            giftPopup.dismiss();
            giftPopup = null;
        }
        if (null!=chatPopup&&chatPopup.isShowing()){
            chatPopup.dismiss();
            chatPopup = null;
        }
        if (detailPopup != null) {
            detailPopup.dismiss();
            detailPopup = null;
        }
    }

    @Override
    public void destroy() {
        // context and anchorView are cleared first, so later showDetail and showInfoPopup calls
        // fail their context check and do nothing.
        context = null;
        anchorView = null;
        dismissAll();
    }

    @Override
    public void hideAll() {
        dismissAll();
    }

    /**
     * Only the gift popup is checked when it exists, and otherwise only the main panel. For
     * example, a hidden gift popup with a visible main panel gives false. The two rank popups are
     * never consulted.
     */
    public boolean isAnyShowing() {
        if (giftPopup !=null) {
            return giftPopup.isShowing();
        } else if (chatPopup!=null) {
            return chatPopup.isShowing();
        }
        return false;
    }

    public void showMessage(RankListResult result) {
        if(result!=null&&chatPopup!=null)
            chatPopup.setArtistRankData(result);
    }


    public void updateRanking(long score,long limitedScore) {
        // Scores are passed on only when both are positive. Zero or negative values leave the
        // panel unchanged.
        if (chatPopup!=null&&score>0 && limitedScore >0) {
            chatPopup.updateScore(score,limitedScore);
        }
    }

    /** The room's topic changed: its text shows to the viewer. */
    public void updateTopic(RoomTopicParser topic) {
        if (topic != null && !TextUtils.isEmpty(topic.getContent())) {
            runOnMainThread(() -> AppUtil.showToast(topic.getContent()));
        }
    }

    /**
     * 主面板
     */

    public void showMainPopup() {
       // Reusing the panel reads roomInfo.getRoomId(), so onRoomChanged must have supplied a room
       // before this runs.
       if (null==chatPopup) {
           chatPopup = new RankPopup(context,roomInfo,listener,roomManager);
       } else {
           chatPopup.setRoomId(roomInfo.getRoomId());
       }
        if (isVisible()){
            chatPopup.enableFullScreen();
	    }
        chatPopup.setAnimationStyle(R.style.AnimationRightFade);
        chatPopup.onShow(anchorView);
    }

    /**
     * 贡献榜
     */

    public void showDetail() {

        // All four references must be set. The popup is shown for the roomId field that
        // onRoomChanged stored.
        if (context !=null&&listener !=null && roomInfo != null &&roomManager !=null) {
            if (null == detailPopup) {
                detailPopup = new FansRankPopup(context, listener);
            }
            detailPopup.showForRoom(anchorView, roomId);
        }

    }


    /**
     * 排行榜信息列表
     */
    public void showInfoPopup() {
        if (context !=null&&listener !=null ) {
            if (null == rankPopup) {
                rankPopup = new RankListPopup(context, listener);
            }
            rankPopup.show(anchorView);
        }
    }

    public void showItem(RankRefreshEvent event) {
        if (giftPopup !=null)
            giftPopup.show();
        if (chatPopup!=null)
        chatPopup.onRefreshEvent(event);
    }

    public void showNotice(NoticeEvent event) {
        if (giftPopup !=null)
            giftPopup.update(event.getContent());
        if (chatPopup!=null)
        chatPopup.setRoomNodeData(event.getContent());
    }

}
