package standin.server.parts;

import com.google.gson.JsonObject;

import standin.server.ApiCall;
import standin.server.Reply;
import standin.server.Routes;
import standin.server.Store;

/**
 * Stand-in for the app's servers (not the real service): the answers that part start's screens
 * need. A user's page (UserProfileActivity, whose "Profile" menu opens UserInfoActivity) loads the
 * user through UserInfoRequest, read by UserProfileParser: the seed user's id, nickname,
 * introduction, gender, portrait and tag.
 */
public class StartAnswers implements Routes.Answers {

    /** UserInfoRequest (UserProfileParser): the user that targetUserId names. */
    static final int USER_INFO = 10005001;

    @Override
    public void register(Routes routes) {
        routes.func(USER_INFO, StartAnswers::userInfo);
    }

    static JsonObject userInfo(ApiCall call, Store store) {
        synchronized (store) {
            JsonObject user = store.user(call.num("targetUserId", 0));
            if (user == null) return Reply.error(KkCoreAnswers.NO_SUCH_USER);
            JsonObject o = Reply.ok();
            for (String key : new String[]{"userId", "nickname", "introduce", "actorTag", "kbi"}) {
                if (user.has(key)) o.add(key, user.get(key));
            }
            o.addProperty("gender", user.has("gender") ? user.get("gender").getAsString() : "");
            o.addProperty("portrait_path_128", user.has("portrait") ? user.get("portrait").getAsString() : "");
            return o;
        }
    }
}
