package standin.server.parts;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import standin.server.ApiCall;
import standin.server.Reply;
import standin.server.Routes;
import standin.server.Store;

/**
 * Stand-in for the app's servers (not the real service): the answers for the requests of part
 * kk-core: the app's config file (ConfigDownloader), the talent agreement (SignAgreementActivity),
 * the live agreement (AgreementDialog), the animations of broken records (BreakRecordDownloader)
 * and the voice-party themes the user owns (51060804, ApiRequests.getVoicePartyThemeList: MyThemePage).
 * The result codes the stand-in uses for its own refusals are kept here.
 */
public class KkCoreAnswers implements Routes.Answers {

    /** The command names no known user. */
    public static final long NO_SUCH_USER = 10000001L;
    /** A field of the command can't be read. */
    public static final long BAD_PARAMETER = 10000002L;
    /** The two users are not friends. */
    public static final long NOT_FRIENDS = 10000003L;

    /** QueryIfSignedTask (ApiUrlBuilder.buildCheckStatusUrl, BeanParser of QueryIfSignedTalentBean). */
    static final int QUERY_IF_SIGNED = 51020303;
    /** LiveAgreementTask (ApiUrlBuilder.buildVideoStatusUrl, ApiResult). */
    static final int LIVE_AGREEMENT = 51020302;

    @Override
    public void register(Routes routes) {
        routes.func(QUERY_IF_SIGNED, KkCoreAnswers::signState);
        routes.func(LIVE_AGREEMENT, KkCoreAnswers::agreeLive);
        // GetBreakRecordVideoReq (BreakRecordDownloader.fetchBreakRecords).
        routes.func(51010311, KkCoreAnswers::breakRecordVideos);
        routes.func(51060804, KkCoreAnswers::ownThemes);
        // ConfigDownloader reads ServerUrl.HTTP_SERVER_WEB_SHARE (test and release paths) into AppConfig.
        routes.path("/share/mobile/config/config_a_zh_CN.json", KkCoreAnswers::appConfig);
        routes.path("/share/mobile/test_config/config_a_zh_CN.json", KkCoreAnswers::appConfig);
    }

    /**
     * The animations a broken record shows ("value": daily record, total record, love), as the
     * seed's "config.breakRecordVideos" lists them (none: the stand-in serves no media files).
     */
    static JsonObject breakRecordVideos(ApiCall call, Store store) {
        if (store.user(call.num("targetUserId", 0)) == null) return Reply.error(NO_SUCH_USER);
        JsonObject o = Reply.ok();
        synchronized (store) {
            o.add("value", store.config.has("breakRecordVideos")
                    ? store.config.get("breakRecordVideos").deepCopy() : new JsonArray());
        }
        return o;
    }

    /** The voice-party themes the user owns ("themeList"): the seed user's "voicePartyThemes" (none are seeded). */
    static JsonObject ownThemes(ApiCall call, Store store) {
        JsonObject user = store.user(call.userId());
        if (user == null) return Reply.error(NO_SUCH_USER);
        JsonObject o = Reply.ok();
        synchronized (store) {
            o.add("themeList", user.has("voicePartyThemes") ? user.get("voicePartyThemes").deepCopy() : new JsonArray());
        }
        return o;
    }

    /** The app's config: the seed's "config.appConfig" (AppConfig keeps its defaults for the rest). */
    static JsonObject appConfig(ApiCall call, Store store) {
        synchronized (store) {
            return store.config.has("appConfig") ? store.config.getAsJsonObject("appConfig").deepCopy() : new JsonObject();
        }
    }

    /**
     * The talent agreement state of the user: 3 signed, 2 applied and waiting, 1 may apply (enough
     * kbi), 0 may not yet; with the user's kbi and the least kbi needed.
     */
    static JsonObject signState(ApiCall call, Store store) {
        long userId = call.userId();
        JsonObject user = store.user(userId);
        if (user == null) return Reply.error(NO_SUCH_USER);
        int kbi = user.has("kbi") ? user.get("kbi").getAsInt() : 0;
        int min = store.config.has("minKbiCount") ? store.config.get("minKbiCount").getAsInt() : 0;
        int state;
        synchronized (store) {
            if (store.signedTalents.contains(userId)) state = 3;
            else if (store.talentApplied.contains(userId)) state = 2;
            else state = kbi >= min ? 1 : 0;
        }
        JsonObject o = Reply.ok();
        o.addProperty("state", state);
        o.addProperty("kbiCount", kbi);
        o.addProperty("minKbiCount", min);
        return o;
    }

    /** The user agrees to the live agreement before the first broadcast. */
    static JsonObject agreeLive(ApiCall call, Store store) {
        long userId = call.userId();
        if (store.user(userId) == null) return Reply.error(NO_SUCH_USER);
        synchronized (store) {
            store.liveAgreed.add(userId);
        }
        return Reply.ok();
    }
}
