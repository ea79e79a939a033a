/*
 * Runs a keyword search through the request dispatcher and reports it as an analytics event. The
 * room nodes in each response are copied into SearchInterestBean objects, which go to the attached
 * result view together with the server's total record count. Results arrive in a callback, so the
 * view is checked again before it is used.
 */
package com.galmeto.meshow.main.search.presenter;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.parser.RoomPageParser;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.ui.BasePresenter;
import com.galmeto.kkcommon.util.EventReporter;
import com.galmeto.meshow.main.search.SearchResultView;
import com.galmeto.meshow.room.http.request.SearchInterestReq;
import com.galmeto.meshow.room.sns.httpparser.SearchInterestBean;

import java.util.ArrayList;

public class SearchInterestPresenter extends BasePresenter<SearchResultView> {

    private Context context;
    /**
     * Number of results asked for in each request; it is sent with every search next to the
     * caller's index.
     */
    private int pageSize = 20;

    public SearchInterestPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void detach() {
        super.detach();
        // The context is released on detach; any request submitted after that gets a null context.
        if (context != null) {
            context = null;
        }
    }

    @Override
    public void attachView(SearchResultView view) {
        super.attachView(view);
    }

    /**
     * Submits the request and returns at once, since the results come later through onResult2. The
     * keyword and index are passed to the request unchanged.
     */
    public void searchInterest(String keyword, int index) {
        RequestDispatcher.getInstance().submit(new SearchInterestReq(context, new Callback2<RoomPageParser>() {
            @Override
            public void onResult2(RoomPageParser parser) {
                // The response can arrive after the view has detached, for example when the screen
                // closed while the request was running, so it is dropped in that case.
                if (isViewAttached()) {
                    // The record count goes along with the converted page so the view can tell how
                    // many results exist beyond this page.
                    getView().onSearchResult(toInterestBeans(parser.getRoomNodes()), parser.getRecordCount());
                }
            }
        }, keyword, index, pageSize));
        // The event is reported right after the request is submitted, whatever the outcome of the
        // search.
        EventReporter.reportEvent("45", "4503", keyword);
    }

    /**
     * Copies node fields one by one into new beans in the same order. An empty node list gives an
     * empty bean list. The room id is the only field set through a setter.
     */
    private ArrayList<SearchInterestBean> toInterestBeans(ArrayList<RoomNode> roomNodes) {
        ArrayList<SearchInterestBean> beans = new ArrayList<>();
        for (int i = 0; i < roomNodes.size(); i++) {
            SearchInterestBean interestBean = new SearchInterestBean();
            RoomNode roomNode = roomNodes.get(i);
            interestBean.nickname = roomNode.roomName;
            interestBean.liveType = roomNode.playState;
            interestBean.actorLevel = roomNode.actorLevel;
            interestBean.richLevel = roomNode.richLevel;
            interestBean.onlineCount = roomNode.curMembers;
            interestBean.portrait_path_48 = roomNode.avatar;
            interestBean.lastTime = roomNode.liveendtime;
            interestBean.roomSource = roomNode.roomSource;
            interestBean.screenType = roomNode.streamType;
            interestBean.setRoomId(roomNode.roomId);
            interestBean.fansCount = roomNode.fansMembers;
            interestBean.userId = roomNode.userId;
            interestBean.gender = roomNode.sex;
            interestBean.actorTag = roomNode.actorTag;
            interestBean.roomThumb_small = roomNode.roomThumb_small;

            beans.add(interestBean);
        }
        return beans;
    }

}
