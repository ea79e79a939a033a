package standin.server.parts;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.server.ApiCall;
import standin.server.Reply;
import standin.server.Routes;
import standin.server.Store;

/**
 * Stand-in for the app's servers (not the real service): the answers that the room-core jobs need
 * of the moments, which the moment player shows: a like of a news item (DynamicLikeReq), kept on
 * the item among its author's "newsList" ("isPraise" 1, "newsPraiseCount" one up), where the
 * lists and the detail read it.
 */
public class RoomCoreAnswers implements Routes.Answers {

    /** DynamicLikeReq: "newsId". */
    static final int NEWS_LIKE = 20006026;
    /** ErrTag for a news id that no user has. */
    static final long NO_SUCH_NEWS = 10006099L;

    @Override
    public void register(Routes routes) {
        routes.func(NEWS_LIKE, RoomCoreAnswers::like);
    }

    /** The asker likes the news "newsId". */
    static JsonObject like(ApiCall call, Store store) {
        long newsId = call.num("newsId", 0);
        synchronized (store) {
            for (JsonObject user : store.users.values()) {
                if (!user.has("newsList") || !user.get("newsList").isJsonArray()) continue;
                for (JsonElement e : user.getAsJsonArray("newsList")) {
                    JsonObject news = e.getAsJsonObject();
                    if (news.has("newsId") && news.get("newsId").getAsLong() == newsId) {
                        if (!news.has("isPraise") || news.get("isPraise").getAsInt() != 1) {
                            long count = news.has("newsPraiseCount") ? news.get("newsPraiseCount").getAsLong() : 0;
                            news.addProperty("newsPraiseCount", count + 1);
                            news.addProperty("isPraise", 1);
                        }
                        return Reply.ok();
                    }
                }
            }
        }
        return Reply.error(NO_SUCH_NEWS);
    }
}
