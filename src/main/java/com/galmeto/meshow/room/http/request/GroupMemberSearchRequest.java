package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.struct.RoomInfo;
import com.galmeto.meshow.room.sns.httpparser.NewsListParser;

import java.util.List;

/**
 * A page of a group's news (its members' posts in the group), count items from page index; the
 * answer is read like a news list, with hasMore while isLastPage is not set.
 */
public class GroupMemberSearchRequest extends HttpTask<GroupMemberSearchRequest.GroupNewsParser> {

    /** The news of the page, and whether another page follows. */
    public static class GroupNewsParser extends NewsListParser {
        public boolean hasMore;

        @Override
        public long parse(String jsonRes) {
            long rc = super.parse(jsonRes);
            hasMore = rc == 0 && !isLastPage;
            return rc;
        }

        public List<RoomInfo> getList() {
            return getNewsList();
        }
    }

    private final long groupId;
    private final int index;
    private final int count;

    public GroupMemberSearchRequest(Context context, long groupId, int index, int count, Callback2<GroupNewsParser> callback) {
        super(context, callback);
        this.groupId = groupId;
        this.index = index;
        this.count = count;
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "groupId", groupId, "pageIndex", index, "pageCount", count);
    }

    @Override
    public int getRequestId() {
        return 51011926;
    }

    @Override
    public GroupNewsParser createResult() {
        return new GroupNewsParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
