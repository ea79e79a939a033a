/*
 * Exposes server requests as one method each on a single, lazily created client object. Almost
 * every method follows the same three steps. A static ApiRequests builder turns the arguments into
 * a RequestInfo, the inherited apiService turns its payload into a typed retrofit2 Call, and
 * doRequest receives that call with the RequestInfo and the caller's ResponseCallback. The call is
 * then returned so the caller can keep it. getRoomSocket instead skips RequestInfo and hands its
 * call to request, and postDynamic is the one call that also sends requestInfo.requestBody. Every
 * call that parses a plain BaseResponse goes through its own numbered sendAction service method.
 */
package com.galmeto.kkcommon.baseurl;

import com.galmeto.kkcommon.okhttp.bean.AchievementMedals;
import com.galmeto.kkcommon.okhttp.bean.AdvanceNoticeBean;
import com.galmeto.kkcommon.okhttp.bean.ApplyStarTalent;
import com.galmeto.kkcommon.okhttp.bean.BadgeRedPoint;
import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import com.galmeto.kkcommon.okhttp.bean.ClearPkPunishCryConfig;
import com.galmeto.kkcommon.okhttp.bean.ClickInviteJoinMsg;
import com.galmeto.kkcommon.okhttp.bean.ContributionRankBean;
import com.galmeto.kkcommon.okhttp.bean.CountResponse;
import com.galmeto.kkcommon.okhttp.bean.DealJoinApply;
import com.galmeto.kkcommon.okhttp.bean.DelayRedEnvelopeList;
import com.galmeto.kkcommon.okhttp.bean.EventMedal;
import com.galmeto.kkcommon.okhttp.bean.FansRankingListV2;
import com.galmeto.kkcommon.okhttp.bean.FeedbackListBean;
import com.galmeto.kkcommon.okhttp.bean.FilterSensitiveWords;
import com.galmeto.kkcommon.okhttp.bean.FriendsListBean;
import com.galmeto.kkcommon.okhttp.bean.GameCataListInfo;
import com.galmeto.kkcommon.okhttp.bean.GameRecordsList;
import com.galmeto.kkcommon.okhttp.bean.GiftGuideBean;
import com.galmeto.kkcommon.okhttp.bean.GroupConfigBean;
import com.galmeto.kkcommon.okhttp.bean.GroupInfoBean;
import com.galmeto.kkcommon.okhttp.bean.GroupJoinApplyList;
import com.galmeto.kkcommon.okhttp.bean.GroupLabelsList;
import com.galmeto.kkcommon.okhttp.bean.GroupMemberListInfo;
import com.galmeto.kkcommon.okhttp.bean.GroupNewsListBean;
import com.galmeto.kkcommon.okhttp.bean.GroupPrestigeBean;
import com.galmeto.kkcommon.okhttp.bean.GroupRankBean;
import com.galmeto.kkcommon.okhttp.bean.GroupTasksBean;
import com.galmeto.kkcommon.okhttp.bean.HotCityBean;
import com.galmeto.kkcommon.okhttp.bean.IMAssistantBean;
import com.galmeto.kkcommon.okhttp.bean.LiveStatBean;
import com.galmeto.kkcommon.okhttp.bean.LuckRoomBgmBean;
import com.galmeto.kkcommon.okhttp.bean.LuckyRankList;
import com.galmeto.kkcommon.okhttp.bean.LuckyWinInfoList;
import com.galmeto.kkcommon.okhttp.bean.PasswordAndAccountStatus;
import com.galmeto.kkcommon.okhttp.bean.PayoutRecordsBean;
import com.galmeto.kkcommon.okhttp.bean.PayoutResultInfo;
import com.galmeto.kkcommon.okhttp.bean.PostDynamicResult;
import com.galmeto.kkcommon.okhttp.bean.PropListInfos;
import com.galmeto.kkcommon.okhttp.bean.RankBannersBean;
import com.galmeto.kkcommon.okhttp.bean.ReceiveTaskReward;
import com.galmeto.kkcommon.okhttp.bean.RecommendGroups;
import com.galmeto.kkcommon.okhttp.bean.RecordBreakbanner;
import com.galmeto.kkcommon.okhttp.bean.RegisterPayoneerInfo;
import com.galmeto.kkcommon.okhttp.bean.ReplyListBean;
import com.galmeto.kkcommon.okhttp.bean.RoomSocketRes;
import com.galmeto.kkcommon.okhttp.bean.RoomStreamRes;
import com.galmeto.kkcommon.okhttp.bean.SaveGroupBean;
import com.galmeto.kkcommon.okhttp.bean.SayHiBean;
import com.galmeto.kkcommon.okhttp.bean.StFilterModelBean;
import com.galmeto.kkcommon.okhttp.bean.StModelFileBean;
import com.galmeto.kkcommon.okhttp.bean.StarTalentApplyParameter;
import com.galmeto.kkcommon.okhttp.bean.SubmitFeedbackBean;
import com.galmeto.kkcommon.okhttp.bean.TopPrivateSessionList;
import com.galmeto.kkcommon.okhttp.bean.UnViewedUpgradeCard;
import com.galmeto.kkcommon.okhttp.bean.UserContribution;
import com.galmeto.kkcommon.okhttp.bean.UserMedalDetail;
import com.galmeto.kkcommon.okhttp.bean.UserMedalInfo;
import com.galmeto.kkcommon.okhttp.bean.UserMsgShowSituation;
import com.galmeto.kkcommon.okhttp.bean.VerifyExchangePwdResult;
import com.galmeto.kkcommon.okhttp.bean.VoicePartyEmojConfigBean;
import com.galmeto.kkcommon.okhttp.bean.VoicePartyRoomInfo;
import com.galmeto.kkcommon.okhttp.bean.VoicePartyTagsConfigBean;
import com.galmeto.kkcommon.okhttp.bean.WhetherRechargeBean;
import com.galmeto.kkcommon.okhttp.bean.WhiteListAndExchangeParameters;
import com.galmeto.kkcommon.okhttp.bean.WithDrawAccountList;
import com.galmeto.kkcommon.struct.ActorSeasonRankInfo;
import com.galmeto.kkcommon.struct.CurrentSeasonInfo;
import com.galmeto.kkcommon.struct.DynamicPostBean;
import com.galmeto.kkcommon.struct.FirstChargeBean;
import com.galmeto.kkcommon.struct.GameRoomConfigInfo;
import com.galmeto.kkcommon.struct.PKSeasonActorHistoryInfo;
import com.galmeto.kkcommon.struct.PKSeasonHistoryInfo;
import com.galmeto.kkcommon.struct.PKSeasonRankInfo;
import com.galmeto.kkcommon.struct.RoomGameListInfo;
import com.galmeto.kkcommon.struct.RoomPastersInfo;
import com.galmeto.kkcommon.struct.VoicePartyThemeListInfo;

import java.util.List;

import retrofit2.Call;

/**
 * Inherits apiService, doRequest and request from RetrofitManager. The only field declared here is
 * the singleton reference, so each method works only from its arguments and that inherited state.
 */
public class KkApiClient extends RetrofitManager{

    /**
     * volatile is what makes the double-checked locking in getInstance hold. Without it, another
     * thread could see a non-null reference before the constructor's writes are visible. The field
     * starts null, so the first getInstance call creates the object.
     */
    private static volatile KkApiClient instance = null;

    /**
     * Private, so getInstance is the only way to obtain an instance. Nothing is set up here, so
     * construction only runs RetrofitManager's no-argument constructor implicitly.
     */
    private KkApiClient() {}

    public static KkApiClient getInstance() {
        // This first check happens without the lock, so once the instance exists, every later call
        // returns without synchronizing.
        if (instance == null) {
            // Locks on the class object so that two threads that both saw null take turns instead
            // of each building a client.
            synchronized (KkApiClient.class) {
                // The second check inside the lock matters. A thread that waited on the lock finds
                // the instance the first thread already made, so only one KkApiClient is ever
                // constructed.
                if (instance == null) {
                    instance = new KkApiClient();
                }
            }
        }
        // After the first call, every caller gets the same object.
        return instance;
    }

    /**
     * Takes only the callback, so the payload is whatever getBadgeRedPoint builds with no caller
     * data. The result is parsed as BadgeRedPoint.
     */
    public Call getBadgeRedPoint(ResponseCallback<BadgeRedPoint> callback) {
        // The order of steps is fixed: the payload must exist before apiService can build the
        // call. doRequest also receives this same RequestInfo, so the object that produced the
        // payload travels with the call.
        ApiRequests.RequestInfo requestInfo = ApiRequests.getBadgeRedPoint();
        Call<BadgeRedPoint> call = apiService.getBadgeRedPoint(requestInfo.payload);
        // Every result or failure for this request reaches the caller only through what doRequest
        // does with the callback; this method itself never touches callback.
        doRequest(call, requestInfo, callback);
        // Returning the Call lets the caller keep it, for example to cancel it with retrofit2's
        // Call.cancel(). The declared return type is the raw Call, so the caller loses the
        // BadgeRedPoint type parameter.
        return call;
    }

    /**
     * The whole SaveGroupBean goes to the saveGroup builder. The callback receives a BaseResponse
     * from sendAction01 rather than a group-specific bean.
     */
    public Call saveGroup(SaveGroupBean params, ResponseCallback<BaseResponse> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.saveGroup(params);
        Call<BaseResponse> call = apiService.sendAction01(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * fetchJsonConfigByKey is also the payload builder for getGiftGuide, getLuckRoomBgm and
     * getRecordBreakbanner. Each of those sends the payload through a different service method and
     * parses a different bean. The key therefore does not decide which endpoint is hit; the
     * service method in each body does.
     */
    public Call getClearPkPunishCryConfig(String key,ResponseCallback<ClearPkPunishCryConfig> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.fetchJsonConfigByKey(key);
        // The bean is ClearPkPunishCryConfig, but the service method is named
        // getClearPkPunishConfig. Search for that name when tracing this request.
        Call<ClearPkPunishCryConfig> call = apiService.getClearPkPunishConfig(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * The payload comes from fetchChatMessages with roomId then status, in that order. Only a
     * BaseResponse comes back, through sendAction02.
     */
    public Call setUserStatus(long roomId, int status, ResponseCallback<BaseResponse> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.fetchChatMessages(roomId, status);
        Call<BaseResponse> call = apiService.sendAction02(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Only roomId goes into the payload, built by acceptInvite. The response is parsed as
     * ClickInviteJoinMsg through getClickInviteJoin.
     */
    public Call getClickInviteJoinMsg(long roomId, ResponseCallback<ClickInviteJoinMsg> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.acceptInvite(roomId);
        Call<ClickInviteJoinMsg> call = apiService.getClickInviteJoin(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * userIds is a single String passed on as is. This method does no splitting, joining or
     * checking of ids before inviteActorUsers builds the payload.
     */
    public Call inviteActorUsers(long roomId, String userIds, ResponseCallback<BaseResponse> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.inviteActorUsers(roomId, userIds);
        Call<BaseResponse> call = apiService.sendAction03(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * pageNumber and pageSize reach getPKSeasonHistory unchanged. No range check happens here, so
     * a zero or negative page is sent as given.
     */
    public Call getPKSeasonHistory(int pageNumber, int pageSize, ResponseCallback<PKSeasonHistoryInfo> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getPKSeasonHistory(pageNumber, pageSize);
        Call<PKSeasonHistoryInfo> call = apiService.getPkSeasonHistory(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Mirrors getStModelFile, which uses fetchSenseMeConfig and getStModelFile instead. The two
     * differ in builder, service method and bean, so changing one does not affect the other.
     */
    public Call getStFilterModel(ResponseCallback<StFilterModelBean> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.fetchFilterConfig();
        Call<StFilterModelBean> call = apiService.getStFilterModel(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Pages through ContributionRankBean. pageIndex and pageSize go to getContributionRank in that
     * order with no adjustment.
     */
    public Call getContributionRank(int pageIndex, int pageSize, ResponseCallback<ContributionRankBean> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getContributionRank(pageIndex, pageSize);
        Call<ContributionRankBean> call = apiService.getContributionRank(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * No caller data; the payload comes from fetchSenseMeConfig and the response is parsed as
     * StModelFileBean.
     */
    public Call getStModelFile(ResponseCallback<StModelFileBean> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.fetchSenseMeConfig();
        Call<StModelFileBean> call = apiService.getStModelFile(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * One of several season requests here, along with getPKSeasonHistory, getPKSeasonRank,
     * getPKSeasonRankList, getPKSeasonActorHistory and getActorSeasonRank. This is the only one
     * that takes no arguments besides the callback.
     */
    public Call getCurrentSeasonInfo(ResponseCallback<CurrentSeasonInfo> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getCurrentSeasonInfo();
        Call<CurrentSeasonInfo> call = apiService.getCurrentSeason(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * applyId is an int, while most ids in this class are long. It is forwarded unchanged to
     * getStarTalentApplyParameter.
     */
    public Call getStarTalentApplyParameter(int applyId, ResponseCallback<StarTalentApplyParameter> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getStarTalentApplyParameter(applyId);
        Call<StarTalentApplyParameter> call = apiService.getStarTalentApply(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * userId then id go to handleApply in that order. The callback receives a DealJoinApply bean
     * rather than a BaseResponse, so data comes back from this action.
     */
    public Call getDealJoinApply(long userId, int id, ResponseCallback<DealJoinApply> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.handleApply(userId, id);
        Call<DealJoinApply> call = apiService.dealJoinApply(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * isSupport is forwarded as is to getRoomStream. This method does not branch on it; both
     * values produce the same kind of request and the same RoomStreamRes parsing.
     */
    public Call getRoomStream(long roomId, boolean isSupport, ResponseCallback<RoomStreamRes> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getRoomStream(roomId, isSupport);
        Call<RoomStreamRes> call = apiService.getRoomStream(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * The single long id is the only input to getDelayRedEnvelopeList. The response is parsed as
     * DelayRedEnvelopeList through getDelayRedEnvelopes.
     */
    public Call getDelayRedEnvelopeList(long id, ResponseCallback<DelayRedEnvelopeList> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getDelayRedEnvelopeList(id);
        Call<DelayRedEnvelopeList> call = apiService.getDelayRedEnvelopes(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Takes no caller data. The service method is getTopPrivateSessions, which is plural where the
     * builder name is not.
     */
    public Call getTopPrivateSessionList(ResponseCallback<TopPrivateSessionList> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getTopPrivateSessionList();
        Call<TopPrivateSessionList> call = apiService.getTopPrivateSessions(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * obtained and validStatus are plain ints passed in that order. No enum or range check limits
     * them here, so any int pair is sent.
     */
    public Call getEventMedals(int obtained, int validStatus, ResponseCallback<EventMedal> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getEventMedals(obtained, validStatus);
        Call<EventMedal> call = apiService.getEventMedal(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Only the callback is taken; both the builder and the service method are named
     * getUnViewedUpgradeCard.
     */
    public Call getUnViewedUpgradeCard( ResponseCallback<UnViewedUpgradeCard> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getUnViewedUpgradeCard();
        Call<UnViewedUpgradeCard> call = apiService.getUnViewedUpgradeCard(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Takes userId and pageIndex but no pageSize argument. Any page size comes from the
     * getFansRankingList builder, not from the caller.
     */
    public Call getFansRankingList(long userId, int pageIndex, ResponseCallback<FansRankingListV2> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getFansRankingList(userId, pageIndex);
        Call<FansRankingListV2> call = apiService.getFansRanking(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Has no paging, unlike getContributionRank. It returns a single UserContribution rather than
     * a ContributionRankBean list.
     */
    public Call getUserContribution( ResponseCallback<UserContribution> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getUserContribution();
        Call<UserContribution> call = apiService.getUserContribution(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * feedBackId, pageNo and pageSize go to fetchFeedbackReplies in that order. The result is a
     * ReplyListBean through getReplyList.
     */
    public Call getReplyList(long feedBackId, int pageNo, int pageSize, ResponseCallback<ReplyListBean> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.fetchFeedbackReplies(feedBackId, pageNo, pageSize);
        Call<ReplyListBean> call = apiService.getReplyList(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * callback comes before levels because a varargs parameter has to be last. Calling with no
     * levels passes an empty long[] to getPKSeasonRank. An explicit null argument passes null
     * through.
     */
    public Call getPKSeasonRank(int pageNumber, int pageSize,
                                           ResponseCallback<PKSeasonRankInfo> callback,
                                           long... levels) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getPKSeasonRank(pageNumber, pageSize, levels);
        Call<PKSeasonRankInfo> call = apiService.getPkSeasonRank(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Pages through FeedbackListBean. pageNumber and pageSize are forwarded to fetchFeedbackList
     * without checks.
     */
    public Call getFeedbackList(int pageNumber, int pageSize, ResponseCallback<FeedbackListBean> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.fetchFeedbackList(pageNumber, pageSize);
        Call<FeedbackListBean> call = apiService.getFeedbackList(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Uses the same builder (fetchGroupMessages) and service method (getGroupInfo) as
     * getDefaultGroupInfo. The only difference is that this method passes the caller's groupId.
     */
    public Call getGroupInfo(long groupId, ResponseCallback<GroupInfoBean> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.fetchGroupMessages(groupId);
        Call<GroupInfoBean> call = apiService.getGroupInfo(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * direction is a third int after the two paging values. Keep the order pageNumber, pageSize,
     * direction, since all three are ints and a swap would still compile.
     */
    public Call getIMAssistant(int pageNumber, int pageSize, int direction, ResponseCallback<IMAssistantBean> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getIMAssistant(pageNumber, pageSize, direction);
        Call<IMAssistantBean> call = apiService.getImAssistant(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * This is getGroupInfo(0L, callback) written out. Whatever group id 0 selects is decided by
     * fetchGroupMessages or the server, not here.
     */
    public Call getDefaultGroupInfo(ResponseCallback<GroupInfoBean> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.fetchGroupMessages(0L);
        Call<GroupInfoBean> call = apiService.getGroupInfo(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * content is forwarded to getFilterSensitiveWords as is. Empty or null content is not checked
     * before the request is built.
     */
    public Call getFilterSensitiveWords(String content, ResponseCallback<FilterSensitiveWords> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getFilterSensitiveWords(content);
        Call<FilterSensitiveWords> call =  apiService.getSensitiveWords(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Takes the same userId input as getUserMedalInfo. It uses a different builder and service
     * method, and parses UserMedalDetail instead of UserMedalInfo.
     */
    public Call getUserMedalDetail(long userId, ResponseCallback<UserMedalDetail> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getUserMedalDetail(userId);
        Call<UserMedalDetail> call = apiService.getUserMedalDetail(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * This method and receiveTaskReward both parse ReceiveTaskReward. They use different builders
     * (getReceiveTaskReward here, receiveTaskReward there) and different service methods, so they are not
     * interchangeable.
     */
    public Call getReceiveTaskReward(long id, ResponseCallback<ReceiveTaskReward> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getReceiveTaskReward(id);
        Call<ReceiveTaskReward> call = apiService.getReceiveTaskReward(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Takes the same kind of userId as getUserMedalDetail, but parses UserMedalInfo through
     * getUserMedalInfo.
     */
    public Call getUserMedalInfo(long userId, ResponseCallback<UserMedalInfo> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getUserMedalInfo(userId);
        Call<UserMedalInfo> call = apiService.getUserMedalInfo(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * No caller data; fetchFirstRechargeGift builds the payload and the response is parsed as
     * FirstChargeBean.
     */
    public Call getFirstChargeGifts( ResponseCallback<FirstChargeBean> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.fetchFirstRechargeGift();
        Call<FirstChargeBean> call = apiService.getFirstCharge(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Takes only the callback. The payload and the service method both come from methods named
     * getUserMsgShowSituation.
     */
    public Call getUserMsgShowSituation( ResponseCallback<UserMsgShowSituation> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getUserMsgShowSituation();
        Call<UserMsgShowSituation> call = apiService.getUserMsgShowSituation(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Arguments go to getFriendsList in the order userId, page, pageSize. page and pageSize are
     * ints, so swapping them would compile unnoticed.
     */
    public Call getFriendsList(long userId, int page, int pageSize,
                                          ResponseCallback<FriendsListBean> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getFriendsList(userId, page, pageSize);
        Call<FriendsListBean> call = apiService.getFriendsList(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * The payload comes from fetchEmojiConfig and the response is parsed as
     * VoicePartyEmojConfigBean through getVoicePartyEmoji.
     */
    public Call getVoicePartyEmojConfig( ResponseCallback<VoicePartyEmojConfigBean> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.fetchEmojiConfig();
        Call<VoicePartyEmojConfigBean> call = apiService.getVoicePartyEmoji(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Takes no arguments. The response is parsed as GameCataListInfo through getGameCategories.
     */
    public Call getGameCataList( ResponseCallback<GameCataListInfo> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getGameCataList();
        Call<GameCataListInfo> call = apiService.getGameCategories(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * The unpaged request for VoicePartyThemeListInfo, with no arguments besides the callback.
     */
    public Call getVoicePartyThemeList( ResponseCallback<VoicePartyThemeListInfo> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getVoicePartyThemeList();
        Call<VoicePartyThemeListInfo> call = apiService.getVoicePartyThemeList(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * category is the only input, a plain int forwarded to getGameRecords without a range check.
     */
    public Call getGameRecords(int category, ResponseCallback<GameRecordsList> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getGameRecords(category);
        Call<GameRecordsList> call = apiService.getGameRecords(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * roomId alone builds the payload. The response is parsed as VoicePartyRoomInfo through
     * getVoicePartyRoom.
     */
    public Call getVoicePartyRoomInfo(long roomId, ResponseCallback<VoicePartyRoomInfo> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getVoicePartyRoomInfo(roomId);
        Call<VoicePartyRoomInfo> call = apiService.getVoicePartyRoom(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Also keyed only by roomId, like getVoicePartyRoomInfo, but it parses GameRoomConfigInfo
     * through getGameRoomConfig.
     */
    public Call getGameRoomConfig(long roomId, ResponseCallback<GameRoomConfigInfo> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getGameRoomConfig(roomId);
        Call<GameRoomConfigInfo> call = apiService.getGameRoomConfig(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * The payload comes from fetchRoomLabelConfig and the response is parsed as
     * VoicePartyTagsConfigBean through getVoicePartyTags.
     */
    public Call getVoicePartyTagsConfig( ResponseCallback<VoicePartyTagsConfigBean> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.fetchRoomLabelConfig();
        Call<VoicePartyTagsConfigBean> call = apiService.getVoicePartyTags(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Takes no caller data. Both the builder and the service method are named getGroupConfig.
     */
    public Call getGroupConfig( ResponseCallback<GroupConfigBean> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getGroupConfig();
        Call<GroupConfigBean> call = apiService.getGroupConfig(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Paged counterpart returning the same bean as getVoicePartyThemeList. pageIndex and pageSize
     * go to getVoicePartyThemes unchanged.
     */
    public Call getVoicePartyThemes(int pageIndex, int pageSize, ResponseCallback<VoicePartyThemeListInfo> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getVoicePartyThemes(pageIndex, pageSize);
        Call<VoicePartyThemeListInfo> call = apiService.getVoicePartyThemes(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Takes only the callback; the response is parsed as GroupLabelsList.
     */
    public Call getGroupLabels( ResponseCallback<GroupLabelsList> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getGroupLabels();
        Call<GroupLabelsList> call = apiService.getGroupLabels(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /** The same as getUnreadCount: the follow relation of userId to targetId. */
    public Call getFollowCount(long userId, long targetId, ResponseCallback<CountResponse> callback) {
        // targetId fills the lastTime parameter of getUnreadCount. The request built, the service
        // method and the CountResponse bean are exactly those of an unread-count call.
        return getUnreadCount(userId, targetId, callback);
    }

    /**
     * getFollowCount also runs through here, so changing the builder or service method changes
     * both requests.
     */
    public Call getUnreadCount(long userId, long lastTime, ResponseCallback<CountResponse> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getUnreadCount(userId, lastTime);
        Call<CountResponse> call = apiService.getCount(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * allFlag is a long, not a boolean. It is passed as given to fetchGroupMembers after page and
     * pageSize.
     */
    public Call getGroupMembers(int page, int pageSize, long allFlag, ResponseCallback<GroupMemberListInfo> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.fetchGroupMembers(page, pageSize, allFlag);
        Call<GroupMemberListInfo> call = apiService.getGroupMembers(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * The payload is built by fetchUserProfile with no arguments, and the response is parsed as
     * WhetherRechargeBean through getWhetherRecharge.
     */
    public Call checkWhetherRecharge( ResponseCallback<WhetherRechargeBean> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.fetchUserProfile();
        Call<WhetherRechargeBean> call = apiService.getWhetherRecharge(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Four values go to getGroupNews in the order groupId, category, pageNumber, pageSize. The
     * three ints can be swapped without a compile error, so keep the order.
     */
    public Call getGroupNews(long groupId, int category, int pageNumber, int pageSize, ResponseCallback<GroupNewsListBean> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getGroupNews(groupId, category, pageNumber, pageSize);
        Call<GroupNewsListBean> call = apiService.getGroupNews(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Takes no caller data. The response is parsed as WhiteListAndExchangeParameters through
     * getWhiteListParams.
     */
    public Call getWhiteListAndExchangeParameters(ResponseCallback<WhiteListAndExchangeParameters> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getWhiteListAndExchangeParameters();
        Call<WhiteListAndExchangeParameters> call = apiService.getWhiteListParams(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * allFlag is again a long rather than a boolean, as in getGroupMembers. Here it is the only
     * argument.
     */
    public Call getGroupPrestige(long allFlag, ResponseCallback<GroupPrestigeBean> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getGroupPrestige(allFlag);
        Call<GroupPrestigeBean> call = apiService.getGroupPrestige(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * The response is parsed as WithDrawAccountList through getWithDrawAccounts, with no caller
     * input.
     */
    public Call getWithDrawAccountList(ResponseCallback<WithDrawAccountList> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getWithDrawAccountList();
        Call<WithDrawAccountList> call = apiService.getWithDrawAccounts(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * pageNumber and pageSize are forwarded to getGroupRank unchanged.
     */
    public Call getGroupRank(int pageNumber, int pageSize, ResponseCallback<GroupRankBean> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getGroupRank(pageNumber, pageSize);
        Call<GroupRankBean> call = apiService.getGroupRank(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Unlike the other methods, no RequestInfo is built here. buildCommonParams(id, flag) feeds
     * the service method directly, and the call is handed to request(call, callback) instead of
     * doRequest.
     */
    public Call getRoomSocket(long id, boolean flag, ResponseCallback<RoomSocketRes> callback) {
        // Because there is no RequestInfo, nothing carries a requestBody, and doRequest's handling
        // of a RequestInfo never applies to this call.
        Call<RoomSocketRes> call = apiService.getRoomSocket(ApiRequests.buildCommonParams(id, flag));
        request(call, callback);
        return call;
    }

    /**
     * Takes only the callback; the response is parsed as GroupTasksBean.
     */
    public Call getGroupTasks( ResponseCallback<GroupTasksBean> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getGroupTasks();
        Call<GroupTasksBean> call = apiService.getGroupTasks(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * The key string is forwarded untouched. Passing a key meant for another config still parses
     * the response as GiftGuideBean, because the service method fixes the bean type.
     */
    public Call getGiftGuide(String key, ResponseCallback<GiftGuideBean> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.fetchJsonConfigByKey(key);
        Call<GiftGuideBean> call = apiService.getGiftGuide(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * The one method that passes requestInfo.requestBody to the service method alongside the
     * payload. The service therefore receives two parts, both built by postDynamic from the one
     * DynamicPostBean.
     */
    public Call postDynamic(DynamicPostBean dynamicPostBean, ResponseCallback<PostDynamicResult> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.postDynamic(dynamicPostBean);
        Call<PostDynamicResult> call =  apiService.postDynamic(requestInfo.payload,requestInfo.requestBody);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * The payload is built by fetchRechargeHotCity and the response is parsed as HotCityBean
     * through getHotCities.
     */
    public Call getHotCity(ResponseCallback<HotCityBean> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.fetchRechargeHotCity();
        Call<HotCityBean> call = apiService.getHotCities(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Takes a long[], while blockUsers and removeFavorites take List<Long>. assignUsers is the
     * array builder, and assignUsersList and assignGroupUsers are the list builders.
     */
    public Call deleteDynamics(long[] dynamicIds, ResponseCallback<BaseResponse> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.assignUsers(dynamicIds);
        Call<BaseResponse> call = apiService.sendAction04(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * roomId is the only input; the action returns a BaseResponse through sendAction05.
     */
    public Call  reportRoomShare(long roomId, ResponseCallback<BaseResponse> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.reportRoomShare(roomId);
        Call<BaseResponse> call = apiService.sendAction05(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * The list parameter is named dynamicIds and is handed to assignUsersList as given. An empty
     * list is not rejected here.
     */
    public Call  blockUsers(List<Long> dynamicIds, ResponseCallback<BaseResponse> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.assignUsersList(dynamicIds);
        Call<BaseResponse> call = apiService.sendAction06(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * currentFriendId then friendId go to transferGroupOwner. Both are long, so swapping them
     * would compile without warning.
     */
    public Call updateFriendNote(long currentFriendId, long friendId, ResponseCallback<BaseResponse> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.transferGroupOwner(currentFriendId, friendId);
        Call<BaseResponse> call = apiService.sendAction07(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * No caller data goes in. The payload comes from fetchTaskProgress and the request goes
     * through sendAction08.
     */
    public Call clearHistory(ResponseCallback<BaseResponse> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.fetchTaskProgress();
        Call<BaseResponse> call =  apiService.sendAction08(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * pageIndex and pageSize page through GroupJoinApplyList via getGroupJoinApplies.
     */
    public Call getGroupJoinApplies(int pageIndex, int pageSize, ResponseCallback<GroupJoinApplyList> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getGroupJoinApplies(pageIndex, pageSize);
        Call<GroupJoinApplyList> call =  apiService.getGroupJoinApplies(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * labelId, roomTitle and notice are always forwarded together, so every call sends all three.
     * Null strings are not replaced before updateRoomInfo builds the payload.
     */
    public Call updateRoomInfo(int labelId, String roomTitle, String notice, ResponseCallback<BaseResponse> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.updateRoomInfo(labelId, roomTitle, notice);
        Call<BaseResponse> call = apiService.sendAction09(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Takes only the callback; the response is parsed as LiveStatBean.
     */
    public Call getLiveStat(ResponseCallback<LiveStatBean> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getLiveStat();
        Call<LiveStatBean> call = apiService.getLiveStat(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * transactionPassword is forwarded as given to changePassword. No length or format check
     * happens in this method.
     */
    public Call changePassword(String transactionPassword, ResponseCallback<BaseResponse> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.changePassword(transactionPassword);
        Call<BaseResponse> call = apiService.sendAction10(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * getLuckyRankByType also returns LuckyRankList, but through getLuckyRankByType and a different
     * service method. Pick the method by the request it builds, not by the bean it parses.
     */
    public Call getLuckyRank(int category, ResponseCallback<LuckyRankList> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getLuckyRank(category);
        Call<LuckyRankList> call = apiService.getLuckyRank(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * The whole SubmitFeedbackBean goes to submitFeedback, and only a BaseResponse comes back
     * through sendAction11.
     */
    public Call submitFeedback(SubmitFeedbackBean params, ResponseCallback<BaseResponse> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.submitFeedback(params);
        Call<BaseResponse> call = apiService.sendAction11(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Uses the same fetchJsonConfigByKey builder as the other key-based config requests. The
     * response is parsed as LuckRoomBgmBean through getLuckRoomBgm.
     */
    public Call getLuckRoomBgm(String key, ResponseCallback<LuckRoomBgmBean> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.fetchJsonConfigByKey(key);
        Call<LuckRoomBgmBean> call = apiService.getLuckRoomBgm(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * amount is a long passed straight to requestPayout. No sign or range check is made before
     * the request goes out.
     */
    public Call  requestPayout(long fcardId, long amount, String transPwd, ResponseCallback<PayoutResultInfo> callback) {
        // fcardId, amount and transPwd reach requestPayout in that order. Swapping fcardId and
        // amount would still compile, because both are long.
        ApiRequests.RequestInfo requestInfo = ApiRequests.requestPayout(fcardId, amount, transPwd);
        Call<PayoutResultInfo> call = apiService.getPayoutResult(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * type is the only argument. It goes through the getLuckyRankByType builder and the
     * fetchLuckyRank service method, not through getLuckyRank's.
     */
    public Call getLuckyRankByType(int type, ResponseCallback<LuckyRankList> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getLuckyRankByType(type);
        Call<LuckyRankList> call = apiService.fetchLuckyRank(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * The int type is the only input. It goes to setRoomTheme and then through sendAction12.
     */
    public Call updateStatus(int  type, ResponseCallback<BaseResponse> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.setRoomTheme(type);
        Call<BaseResponse> call = apiService.sendAction12(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Takes no caller data; the response is parsed as LuckyWinInfoList through getLuckyWinInfos.
     */
    public Call getLuckyWinInfo(ResponseCallback<LuckyWinInfoList> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getLuckyWinInfo();
        Call<LuckyWinInfoList> call = apiService.getLuckyWinInfos(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * roomOption and ifOn go to setAvatarBorder together, so a call with ifOn false still has to
     * name the roomOption.
     */
    public Call setSwitch(int roomOption, boolean ifOn, ResponseCallback<BaseResponse> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.setAvatarBorder(roomOption, ifOn);
        Call<BaseResponse> call = apiService.sendAction13(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }
    /**
     * The parameter order here is pageNumber, pageSize, userId. It is passed to getPKSeasonActorHistory
     * in exactly that order, unlike methods where the id comes first.
     */
    public Call getPKSeasonActorHistory(int pageNumber, int pageSize,long userId,
                                           ResponseCallback<PKSeasonActorHistoryInfo> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getPKSeasonActorHistory(pageNumber, pageSize, userId);
        Call<PKSeasonActorHistoryInfo> call = apiService.getPkSeasonActorHistory(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Returns a VerifyExchangePwdResult rather than a BaseResponse, so the callback receives a
     * result bean for the check. transPwd is forwarded unchecked.
     */
    public Call verifyExchangePassword(String transPwd, ResponseCallback<VerifyExchangePwdResult> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.verifyExchangePassword(transPwd);
        Call<VerifyExchangePwdResult> call = apiService.verifyExchangePwd(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * userId and the int admin go to updateMedalStatus in that order, then through sendAction14.
     */
    public Call updateRoomMode(long userId, int admin, ResponseCallback<BaseResponse> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.updateMedalStatus(userId, admin);
        Call<BaseResponse> call = apiService.sendAction14(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Takes only the callback; the response is parsed as PasswordAndAccountStatus through
     * getPasswordStatus.
     */
    public Call getPasswordAndAccountStatus(ResponseCallback<PasswordAndAccountStatus> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getPasswordAndAccountStatus();
        Call<PasswordAndAccountStatus> call = apiService.getPasswordStatus(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * favoritesList is handed to assignGroupUsers as given. An empty list is not rejected before
     * the request is built.
     */
    public Call removeFavorites( List<Long> favoritesList, ResponseCallback<BaseResponse> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.assignGroupUsers(favoritesList);
        Call<BaseResponse> call = apiService.sendAction15(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Takes no arguments; the response is parsed as RoomPastersInfo.
     */
    public Call getRoomPasters(ResponseCallback<RoomPastersInfo> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getRoomPasters();
        Call<RoomPastersInfo> call = apiService.getRoomPasters(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * userId, category and level go to purchaseTheme in that order. category and level are both
     * ints and can be swapped without a compile error.
     */
    public Call reportUser(long userId, int category, int level, ResponseCallback<BaseResponse> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.purchaseTheme(userId, category, level);
        Call<BaseResponse> call = apiService.sendAction16(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /** The page pageParam (from 1) of the signed-in user's cash-out records, 10 a page. */
    public Call getPayoutRecords(long userId, long pageParam, ResponseCallback<PayoutRecordsBean> callback) {
        // The page size of 10 is fixed in this line. Callers cannot change it, and pageParam is
        // passed through as a long without adjustment.
        ApiRequests.RequestInfo requestInfo = ApiRequests.getPayoutRecords(pageParam, 10);
        Call<PayoutRecordsBean> call =  apiService.getPayoutRecords(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * talkRecordId is the only input, built into the payload by assignUserToGroup and sent through
     * sendAction17.
     */
    public Call  deleteRecord(long talkRecordId, ResponseCallback<BaseResponse> callback) {
        ApiRequests.RequestInfo requestInfo =  ApiRequests.assignUserToGroup(talkRecordId);
        Call<BaseResponse> call = apiService.sendAction17(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Takes only the callback; the response is parsed as PropListInfos.
     */
    public Call getPropList( ResponseCallback<PropListInfos> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getPropList();
        Call<PropListInfos> call = apiService.getPropList(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * reportId is an int forwarded to fetchRecordByType and then through sendAction18.
     */
    public Call removeBanner(int reportId, ResponseCallback<BaseResponse> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.fetchRecordByType(reportId);
        Call<BaseResponse> call = apiService.sendAction18(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * page is the only argument. Any page size comes from the getSayHi builder, not from the
     * caller.
     */
    public Call getSayHi(int page, ResponseCallback<SayHiBean> callback) {
        ApiRequests.RequestInfo requestInfo =  ApiRequests.getSayHi(page);
        Call<SayHiBean> call = apiService.getSayHi(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * The int parameter named page is the only value sent. It goes to fetchMessageByType and then
     * through sendAction19.
     */
    public Call removeItem( int page, ResponseCallback<BaseResponse> callback) {
        ApiRequests.RequestInfo requestInfo =  ApiRequests.fetchMessageByType(page);
        Call<BaseResponse> call = apiService.sendAction19(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Takes no caller data; the response is parsed as RankBannersBean.
     */
    public Call getRankBanners(ResponseCallback<RankBannersBean> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getRankBanners();
        Call<RankBannersBean> call = apiService.getRankBanners(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Carries no caller data. The payload comes from fetchPendingTasks and the request goes
     * through sendAction20.
     */
    public Call clearMessages(ResponseCallback<BaseResponse> callback) {
        ApiRequests.RequestInfo requestInfo =  ApiRequests.fetchPendingTasks();
        Call<BaseResponse> call =  apiService.sendAction20(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Returns the same ReceiveTaskReward bean as getReceiveTaskReward, but built from
     * receiveTaskReward with a taskId and sent through its own service method.
     */
    public Call receiveTaskReward(long taskId, ResponseCallback<ReceiveTaskReward> callback) {
        ApiRequests.RequestInfo requestInfo =  ApiRequests.receiveTaskReward(taskId);
        Call<ReceiveTaskReward> call = apiService.claimTaskReward(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * The payload comes from fetchMedalList with no arguments, and the response is parsed as
     * AchievementMedals.
     */
    public Call getAchievementMedals(ResponseCallback<AchievementMedals> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.fetchMedalList();
        Call<AchievementMedals> call = apiService.getAchievementMedals(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * pageNumber and pageSize page through RecommendGroups with no checks.
     */
    public Call getRecommendGroups(int pageNumber, int pageSize, ResponseCallback<RecommendGroups> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getRecommendGroups(pageNumber, pageSize);
        Call<RecommendGroups> call = apiService.getRecommendGroups(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Takes a single long level, unlike the varargs levels of getPKSeasonRank and
     * getPKSeasonRankList.
     */
    public Call getActorSeasonRank(long level, ResponseCallback<ActorSeasonRankInfo> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getActorSeasonRank(level);
        Call<ActorSeasonRankInfo> call = apiService.getActorSeasonRank(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * position is used as the key for fetchJsonConfigByKey, the same builder used by
     * getClearPkPunishCryConfig, getGiftGuide and getLuckRoomBgm. Only the service method and bean
     * differ between them.
     */
    public Call getRecordBreakbanner(String position, ResponseCallback<RecordBreakbanner> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.fetchJsonConfigByKey(position);
        Call<RecordBreakbanner> call =  apiService.getRecordBreakbanner(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Like getPKSeasonRank, levels must be last, and an empty call passes an empty long[]. Both
     * parse PKSeasonRankInfo, but this one uses getPKSeasonRankList and a different service method, so
     * keep the two distinct when editing either.
     */
    public Call getPKSeasonRankList(int pageNumber, int pageSize, ResponseCallback<PKSeasonRankInfo> callback,
                                           long... levels) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getPKSeasonRankList(pageNumber, pageSize, levels);
        Call<PKSeasonRankInfo> call = apiService.getPkSeasonRanking(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Takes only the callback; the response is parsed as RegisterPayoneerInfo.
     */
    public Call getRegisterPayoneer( ResponseCallback<RegisterPayoneerInfo> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getRegisterPayoneer();
        Call<RegisterPayoneerInfo> call = apiService.getRegisterPayoneer(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * pageIndex and pageSize are forwarded to getAdvanceNotice in that order.
     */
    public Call getAdvanceNotice(int pageIndex, int pageSize, ResponseCallback<AdvanceNoticeBean> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getAdvanceNotice(pageIndex, pageSize);
        Call<AdvanceNoticeBean> call = apiService.getAdvanceNotice(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * feedbackId and reply go to replyFeedback in that order. reply is not checked for empty or
     * null here.
     */
    public Call replyFeedback(long feedbackId,String reply, ResponseCallback<BaseResponse> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.replyFeedback(feedbackId, reply);
        Call<BaseResponse> call = apiService.sendAction21(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * The whole ApplyStarTalent object is passed to the builder, and only a BaseResponse comes
     * back through sendAction22.
     */
    public Call applyStarTalent(ApplyStarTalent params, ResponseCallback<BaseResponse> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.applyStarTalent(params);
        Call<BaseResponse> call = apiService.sendAction22(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * phoneNumber then verificationCode go to submitRequestParam. Both are Strings, so swapping
     * them would compile unnoticed.
     */
    public Call  bindPhone(String phoneNumber,String verificationCode, ResponseCallback<BaseResponse> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.submitRequestParam(phoneNumber, verificationCode);
        Call<BaseResponse> call =  apiService.sendAction23(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * favoriteId is the only input; fetchGroupInfo builds the payload and the request goes through
     * sendAction24.
     */
    public Call deleteMember(long favoriteId, ResponseCallback<BaseResponse> callback) {
        ApiRequests.RequestInfo requestInfo =  ApiRequests.fetchGroupInfo(favoriteId);
        Call<BaseResponse> call = apiService.sendAction24(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

    /**
     * Takes no caller data; the response is parsed as RoomGameListInfo through getRoomGameList.
     */
    public Call getRoomGameList( ResponseCallback<RoomGameListInfo> callback) {
        ApiRequests.RequestInfo requestInfo = ApiRequests.getRoomGameList();
        Call<RoomGameListInfo> call = apiService.getRoomGameList(requestInfo.payload);
        doRequest(call, requestInfo, callback);
        return call;
    }

}
