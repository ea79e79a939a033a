package com.galmeto.meshow.room.http.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.PostersParser;

/**
 * Asks for the signed-in user's relation list. The answer lists the users under posterList, in the
 * form PostersParser reads (one SortableItem a user). FuncTag chosen for the stand-in.
 */
public class RelationListRequest extends HttpTask<PostersParser> {

    public RelationListRequest(Context context, Callback2<PostersParser> callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId());
    }

    @Override
    public int getRequestId() {
        return 10003006;
    }

    @Override
    public PostersParser createResult() {
        return new PostersParser();
    }

    @Override
    public boolean runOnUiThread() {
        return true;
    }
}
