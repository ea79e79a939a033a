package com.galmeto.meshow.room.sns.request;

import android.content.Context;

import com.galmeto.kkcommon.sns.api.ApiUrlBuilder;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.HttpTask;
import com.galmeto.meshow.room.sns.httpparser.PostersParser;

/**
 * Asks for the posters of the signed-in user, each a SortableItem (PostersParser.posters), as
 * GetPosterCountReq does.
 */
public class SortableItemRequest extends HttpTask<PostersParser> {

    public SortableItemRequest(Context context, Callback2<PostersParser> callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return ApiUrlBuilder.buildUserFuncUrl(getRequestId());
    }

    @Override
    public int getRequestId() {
        return 10005060;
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
