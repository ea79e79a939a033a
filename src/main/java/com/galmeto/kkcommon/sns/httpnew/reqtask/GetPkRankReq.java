/*
 * Requests one page of the PK rank. The constructor keeps the rank type, page, page size and the
 * row class. getUrl sends the first three as named parameters, and createResult passes the row
 * class to a RankParser. RankParser.parse reads the status code, the path prefix, the row list and
 * the user's own row, turning each row into rowClass with GsonUtils.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Asks for a page of the PK rank (PKRankActivity): the hosts by their PK points (TYPE_ANCHOR,
 * rows UserRankMatchInfo) or their supporters by what they spent in PKs (TYPE_RICH, rows
 * RichInfo). The answer holds the page's rows ("rankList"), the portraits' path prefix and the
 * signed-in user's own row ("myRank").
 */
public class GetPkRankReq<T> extends HttpTask<GetPkRankReq.RankParser<T>> {
    /**
     * Values for rankType; the request sends whichever int it is given.
     */
    public static final int TYPE_ANCHOR = 1;
    public static final int TYPE_RICH = 2;

    /** The rows of the page and the user's own row, read as rowClass. */
    public static class RankParser<T> extends ResponseParser {
        /**
         * T is erased at run time, so the class is kept to build the list type and read myRank.
         */
        private final Class<T> rowClass;
        public String pathPrefix;
        /**
         * Starts empty, so it is never null. parse appends to it rather than replacing it.
         */
        public ArrayList<T> rankList = new ArrayList<>();
        /**
         * Stays null when the answer has no "myRank" object or parsing fails first.
         */
        public T myRank;

        RankParser(Class<T> rowClass) {
            this.rowClass = rowClass;
        }

        @Override
        public long parse(String jsonStr) {
            try {
                json = NBSJSONObjectInstrumentation.init(jsonStr);
                // A missing TagCode counts as -1. Non-numeric text throws NumberFormatException,
                // which the catch below turns into -1.
                long code = Long.parseLong(json.optString("TagCode", "-1"));
                // Any non-zero code returns before any field is set.
                if (code != 0) {
                    return code;
                }
                // optString gives an empty string when the key is absent.
                pathPrefix = json.optString("pathPrefix");
                if (json.has("rankList")) {
                    // getParameterized builds the type ArrayList<rowClass>. For example, with
                    // RichInfo.class, two entries in "rankList" become two RichInfo objects.
                    ArrayList<T> rows = GsonUtils.fromJsonWithType(json.getJSONArray("rankList").toString(),
                            TypeToken.getParameterized(ArrayList.class, rowClass).getType());
                    // A null result from GsonUtils adds nothing, and the code stays 0.
                    if (rows != null) {
                        rankList.addAll(rows);
                    }
                }
                JSONObject mine = json.optJSONObject("myRank");
                if (mine != null) {
                    // The same row class is used for the user's own row and the page rows.
                    myRank = GsonUtils.fromJson(mine.toString(), rowClass);
                }
                return code;
            } catch (Exception e) {
                e.printStackTrace();
                return -1;
            }
        }
    }

    private final int rankType;
    private final int pageIndex;
    private final int countPerPage;
    private final Class<T> rowClass;

    public GetPkRankReq(Context context, int rankType, int pageIndex, int countPerPage, Class<T> rowClass,
                        Callback2<RankParser<T>> callback) {
        super(context, callback);
        this.rankType = rankType;
        this.pageIndex = pageIndex;
        this.countPerPage = countPerPage;
        this.rowClass = rowClass;
    }

    @Override
    public String getUrl() {
        // After the request id come three name/value pairs; page 2 of 20 rich rows is ("rankType",
        // 2), ("pageIndex", 2), ("countPerPage", 20).
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId(), "rankType", rankType, "pageIndex", pageIndex,
                "countPerPage", countPerPage);
    }

    @Override
    public int getRequestId() {
        return 51011801;
    }

    @Override
    public RankParser<T> createResult() {
        // Each call builds a new parser holding this task's row class.
        return new RankParser<>(rowClass);
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
