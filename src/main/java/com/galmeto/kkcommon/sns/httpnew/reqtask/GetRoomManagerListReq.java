package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.RoomPageParser;
import com.galmeto.kkcommon.struct.RoomNode;

import java.util.ArrayList;

/**
 * Asks for a page of the managers of the room roomId, read as a page of rooms ("roomList",
 * "pageTotal"): each manager as the node of his own room.
 */
public class GetRoomManagerListReq extends HttpTask<GetRoomManagerListReq.ManagerPageParser> {

    /** The managers of the page; getData is the page's list. */
    public static class ManagerPageParser extends RoomPageParser {
        public ArrayList<RoomNode> getData() {
            return getRoomNodes();
        }
    }

    private final long roomId;
    private final int pageIndex;
    private final int countPerPage;

    public GetRoomManagerListReq(Context context, long roomId, int pageIndex, int countPerPage, Callback2<ManagerPageParser> callback) {
        super(context, callback);
        this.roomId = roomId;
        this.pageIndex = pageIndex;
        this.countPerPage = countPerPage;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "roomId", roomId, "pageIndex", pageIndex,
                "countPerPage", countPerPage);
    }

    @Override
    public int getRequestId() {
        return 51011003;
    }

    @Override
    public ManagerPageParser createResult() {
        return new ManagerPageParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
