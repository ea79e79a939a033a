/*
 * Builds its URL through UrlConfig instead of ApiUrlBuilder, from the page number and a fixed page
 * size of 10; it takes no Context and no user id.
 */
package com.galmeto.meshow.room.http.request;

import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.RoomPageParser;
import com.galmeto.meshow.room.http.UrlConfig;

/**
 * Asks for one page of the signed-in user's guard list, 10 rooms a page.
 */
public class GuardListReq extends HttpTask<RoomPageParser> {

    private final int pageNum;

    public GuardListReq(int pageNum, Callback2<RoomPageParser> callback) {
        super(callback);
        this.pageNum = pageNum;
    }

    @Override
    public String getUrl() {
        // The page size 10 is fixed here, so a caller cannot ask for larger pages without changing
        // this line.
        return UrlConfig.getUserGuardListUrl(pageNum, 10);
    }

    @Override
    public int getRequestId() {
        return 20031010;
    }

    @Override
    public RoomPageParser createResult() {
        return new RoomPageParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
