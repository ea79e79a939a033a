/*
 * Declares a Retrofit service in which every method except getRoomSocket and postDynamic is a GET
 * to meShow/entrance that carries its whole command in one query parameter named parameter. The
 * endpoint is therefore the same for all of these methods, and only the cmd string and the
 * declared result type set them apart. The generic type of each returned Call tells the configured
 * converter which bean to build from the response body. getRoomSocket instead requests the base
 * URL root with a map of query values and a fixed urlName header, and postDynamic is a POST that
 * sends a RequestBody along with the command. Nothing is sent when a method here is called; the
 * request goes out only when the caller runs execute or enqueue on the returned Call.
 */
package com.galmeto.kkcommon.baseurl;

import com.galmeto.kkcommon.okhttp.bean.AchievementMedals;
import com.galmeto.kkcommon.okhttp.bean.AdvanceNoticeBean;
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
import com.galmeto.kkcommon.okhttp.bean.SayHiBean;
import com.galmeto.kkcommon.okhttp.bean.StFilterModelBean;
import com.galmeto.kkcommon.okhttp.bean.StModelFileBean;
import com.galmeto.kkcommon.okhttp.bean.StarTalentApplyParameter;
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
import com.galmeto.kkcommon.struct.FirstChargeBean;
import com.galmeto.kkcommon.struct.GameRoomConfigInfo;
import com.galmeto.kkcommon.struct.PKSeasonActorHistoryInfo;
import com.galmeto.kkcommon.struct.PKSeasonHistoryInfo;
import com.galmeto.kkcommon.struct.PKSeasonRankInfo;
import com.galmeto.kkcommon.struct.RoomGameListInfo;
import com.galmeto.kkcommon.struct.RoomPastersInfo;
import com.galmeto.kkcommon.struct.VoicePartyThemeListInfo;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Retrofit builds the implementation at run time from these annotations. A method added here must
 * return a Call and annotate every parameter, or Retrofit rejects it when it parses that method. A
 * new command on the shared endpoint needs only a new method whose result bean fits the reply.
 */
public interface MeShowApi {
    /**
     * Retrofit URL-encodes cmd into the parameter value, so callers pass the raw command text. A
     * null cmd leaves the parameter out of the URL altogether.
     */
    @GET("meShow/entrance")
    Call<PayoutResultInfo> getPayoutResult(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<TopPrivateSessionList> getTopPrivateSessions(@Query("parameter") String cmd);

    /**
     * The sendActionNN methods share one signature and one BaseResponse result, so for the same
     * cmd they build identical requests. Which action the server performs depends only on the cmd
     * string, not on which of these methods is called.
     */
    @GET("meShow/entrance")
    Call<BaseResponse> sendAction01(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<BaseResponse> sendAction02(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<FilterSensitiveWords> getSensitiveWords(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<GroupInfoBean> getGroupInfo(@Query("parameter") String cmd);

    /**
     * getReceiveTaskReward and claimTaskReward are interchangeable at the HTTP level: they use the
     * same endpoint and decode into the same ReceiveTaskReward, and differ only in the cmd each
     * caller passes.
     */
    @GET("meShow/entrance")
    Call<ReceiveTaskReward> getReceiveTaskReward(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<GroupConfigBean> getGroupConfig(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<GameRecordsList> getGameRecords(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<PayoutRecordsBean> getPayoutRecords(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<RecordBreakbanner> getRecordBreakbanner(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<RankBannersBean> getRankBanners(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<GameCataListInfo> getGameCategories(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<HotCityBean> getHotCities(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<RecommendGroups> getRecommendGroups(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<BadgeRedPoint> getBadgeRedPoint(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<ActorSeasonRankInfo> getActorSeasonRank(@Query("parameter") String cmd);

    /**
     * The leading slash makes Retrofit resolve this path to the root of the base URL's host, so
     * any path the base URL carries is dropped. The urlName header is attached to every request
     * from this method exactly as written. With QueryMap, each map entry becomes one query
     * parameter built from the value's toString. Retrofit throws when it builds the request if a
     * key or value is null.
     */
    @GET("/")
    @Headers("urlName:DOMAIN_SOCKET")
    Call<RoomSocketRes> getRoomSocket(@QueryMap Map<String, Object> requestData);

    @GET("meShow/entrance")
    Call<BaseResponse> sendAction03(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<GroupNewsListBean> getGroupNews(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<GroupMemberListInfo> getGroupMembers(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<GroupRankBean> getGroupRank(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<VerifyExchangePwdResult> verifyExchangePwd(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<GroupJoinApplyList> getGroupJoinApplies(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<WithDrawAccountList> getWithDrawAccounts(@Query("parameter") String cmd);

    /**
     * This method and getVoicePartyThemeList both decode VoicePartyThemeListInfo from the same
     * endpoint, so only the cmd supplied tells them apart.
     */
    @GET("meShow/entrance")
    Call<VoicePartyThemeListInfo> getVoicePartyThemes(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<BaseResponse> sendAction04(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<SayHiBean> getSayHi(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<BaseResponse> sendAction05(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<LuckyWinInfoList> getLuckyWinInfos(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<GroupLabelsList> getGroupLabels(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<PKSeasonHistoryInfo> getPkSeasonHistory(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<CurrentSeasonInfo> getCurrentSeason(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<ReceiveTaskReward> claimTaskReward(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<BaseResponse> sendAction06(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<UserContribution> getUserContribution(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<ReplyListBean> getReplyList(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<WhetherRechargeBean> getWhetherRecharge(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<BaseResponse> sendAction07(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<AdvanceNoticeBean> getAdvanceNotice(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<AchievementMedals> getAchievementMedals(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<WhiteListAndExchangeParameters> getWhiteListParams(@Query("parameter") String cmd);

    /**
     * fetchLuckyRank builds the same kind of request and decodes into the same LuckyRankList, so
     * the two methods differ only by the cmd passed in.
     */
    @GET("meShow/entrance")
    Call<LuckyRankList> getLuckyRank(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<UserMsgShowSituation> getUserMsgShowSituation(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<CountResponse> getCount(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<ClearPkPunishCryConfig> getClearPkPunishConfig(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<BaseResponse> sendAction08(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<GameRoomConfigInfo> getGameRoomConfig(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<LuckRoomBgmBean> getLuckRoomBgm(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<RegisterPayoneerInfo> getRegisterPayoneer(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<BaseResponse> sendAction09(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<DelayRedEnvelopeList> getDelayRedEnvelopes(@Query("parameter") String cmd);

    /**
     * Room stream data comes through the shared entrance like the other commands, unlike
     * getRoomSocket, which uses its own root path, query map and header.
     */
    @GET("meShow/entrance")
    Call<RoomStreamRes> getRoomStream(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<RoomGameListInfo> getRoomGameList(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<BaseResponse> sendAction10(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<VoicePartyEmojConfigBean> getVoicePartyEmoji(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<ClickInviteJoinMsg> getClickInviteJoin(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<BaseResponse> sendAction11(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<BaseResponse> sendAction12(@Query("parameter") String cmd);

    /**
     * getPkSeasonRanking has the same endpoint and the same PKSeasonRankInfo result, so picking
     * one of these methods over the other changes nothing in the request itself.
     */
    @GET("meShow/entrance")
    Call<PKSeasonRankInfo> getPkSeasonRank(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<FriendsListBean> getFriendsList(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<BaseResponse> sendAction13(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<VoicePartyThemeListInfo> getVoicePartyThemeList(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<BaseResponse> sendAction14(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<GroupPrestigeBean> getGroupPrestige(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<GroupTasksBean> getGroupTasks(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<BaseResponse> sendAction15(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<EventMedal> getEventMedal(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<PKSeasonActorHistoryInfo> getPkSeasonActorHistory(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<IMAssistantBean> getImAssistant(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<BaseResponse> sendAction16(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<VoicePartyRoomInfo> getVoicePartyRoom(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<BaseResponse> sendAction17(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<PasswordAndAccountStatus> getPasswordStatus(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<BaseResponse> sendAction18(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<LiveStatBean> getLiveStat(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<FansRankingListV2> getFansRanking(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<UnViewedUpgradeCard> getUnViewedUpgradeCard(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<GiftGuideBean> getGiftGuide(@Query("parameter") String cmd);

    /**
     * This call is sent as a GET like the lookups around it, so whatever it does depends on what
     * cmd encodes. A Retrofit Call runs only once, so a retry must go through clone().
     */
    @GET("meShow/entrance")
    Call<DealJoinApply> dealJoinApply(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<BaseResponse> sendAction19(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<LuckyRankList> fetchLuckyRank(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<BaseResponse> sendAction20(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<UserMedalDetail> getUserMedalDetail(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<StFilterModelBean> getStFilterModel(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<FeedbackListBean> getFeedbackList(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<BaseResponse> sendAction21(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<ContributionRankBean> getContributionRank(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<PKSeasonRankInfo> getPkSeasonRanking(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<VoicePartyTagsConfigBean> getVoicePartyTags(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<StarTalentApplyParameter> getStarTalentApply(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<RoomPastersInfo> getRoomPasters(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<StModelFileBean> getStModelFile(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<BaseResponse> sendAction22(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<BaseResponse> sendAction23(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<PropListInfos> getPropList(@Query("parameter") String cmd);

    /**
     * This is the only POST in the interface. cmd still travels in the URL query, while body is
     * written unchanged as the request entity, with the content type the RequestBody carries.
     * Retrofit throws if body is null.
     */
    @POST("meShow/entrance")
    Call<PostDynamicResult> postDynamic(@Query("parameter") String cmd, @Body RequestBody body);

    @GET("meShow/entrance")
    Call<BaseResponse> sendAction24(@Query("parameter") String cmd);

    @GET("meShow/entrance")
    Call<UserMedalInfo> getUserMedalInfo(@Query("parameter") String cmd);

    /**
     * FirstChargeBean comes from the struct package rather than okhttp.bean, but Retrofit treats
     * it the same way and has the converter build it from the response body.
     */
    @GET("meShow/entrance")
    Call<FirstChargeBean> getFirstCharge(@Query("parameter") String cmd);
}
