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

import retrofit2.b_2;
import retrofit2.q.a_2;
import retrofit2.q.e;
import retrofit2.q.i;
import retrofit2.q.l;
import retrofit2.q.q;
import retrofit2.q.r;

/**
 * Every method except getRoomSocket hits the same "meShow/entrance" path and passes the whole
 * command as one "parameter" string. The server picks the action from that string, not from the
 * method name, so the declared response type must match the command the caller builds.
 */
public interface MeShowApi {
    @e("meShow/entrance")
    b_2<PayoutResultInfo> getPayoutResult(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<TopPrivateSessionList> getTopPrivateSessions(@q("parameter") String cmd);

    /**
     * The sendActionNN methods differ only in name. Each returns a plain BaseResponse, and which
     * action runs depends entirely on cmd.
     */
    @e("meShow/entrance")
    b_2<BaseResponse> sendAction01(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<BaseResponse> sendAction02(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<FilterSensitiveWords> getSensitiveWords(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<GroupInfoBean> getGroupInfo(@q("parameter") String cmd);

    /**
     * Same response type as claimTaskReward. Only cmd tells the two apart.
     */
    @e("meShow/entrance")
    b_2<ReceiveTaskReward> getReceiveTaskReward(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<GroupConfigBean> getGroupConfig(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<GameRecordsList> getGameRecords(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<PayoutRecordsBean> getPayoutRecords(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<RecordBreakbanner> getRecordBreakbanner(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<RankBannersBean> getRankBanners(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<GameCataListInfo> getGameCategories(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<HotCityBean> getHotCities(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<RecommendGroups> getRecommendGroups(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<BadgeRedPoint> getBadgeRedPoint(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<ActorSeasonRankInfo> getActorSeasonRank(@q("parameter") String cmd);

    /**
     * The only method that does not use "meShow/entrance". It takes a map of named values instead
     * of a single command string, and carries the extra "urlName:DOMAIN_SOCKET" annotation value,
     * which no other method here has.
     */
    @e("/")
    @i("urlName:DOMAIN_SOCKET")
    b_2<RoomSocketRes> getRoomSocket(@r Map<String, Object> requestData);

    @e("meShow/entrance")
    b_2<BaseResponse> sendAction03(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<GroupNewsListBean> getGroupNews(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<GroupMemberListInfo> getGroupMembers(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<GroupRankBean> getGroupRank(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<VerifyExchangePwdResult> verifyExchangePwd(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<GroupJoinApplyList> getGroupJoinApplies(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<WithDrawAccountList> getWithDrawAccounts(@q("parameter") String cmd);

    /**
     * Same response type as getVoicePartyThemeList. The command string decides which list comes
     * back.
     */
    @e("meShow/entrance")
    b_2<VoicePartyThemeListInfo> getVoicePartyThemes(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<BaseResponse> sendAction04(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<SayHiBean> getSayHi(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<BaseResponse> sendAction05(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<LuckyWinInfoList> getLuckyWinInfos(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<GroupLabelsList> getGroupLabels(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<PKSeasonHistoryInfo> getPkSeasonHistory(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<CurrentSeasonInfo> getCurrentSeason(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<ReceiveTaskReward> claimTaskReward(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<BaseResponse> sendAction06(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<UserContribution> getUserContribution(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<ReplyListBean> getReplyList(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<WhetherRechargeBean> getWhetherRecharge(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<BaseResponse> sendAction07(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<AdvanceNoticeBean> getAdvanceNotice(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<AchievementMedals> getAchievementMedals(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<WhiteListAndExchangeParameters> getWhiteListParams(@q("parameter") String cmd);

    /**
     * Same response type as fetchLuckyRank. Only cmd distinguishes them.
     */
    @e("meShow/entrance")
    b_2<LuckyRankList> getLuckyRank(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<UserMsgShowSituation> getUserMsgShowSituation(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<CountResponse> getCount(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<ClearPkPunishCryConfig> getClearPkPunishConfig(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<BaseResponse> sendAction08(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<GameRoomConfigInfo> getGameRoomConfig(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<LuckRoomBgmBean> getLuckRoomBgm(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<RegisterPayoneerInfo> getRegisterPayoneer(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<BaseResponse> sendAction09(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<DelayRedEnvelopeList> getDelayRedEnvelopes(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<RoomStreamRes> getRoomStream(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<RoomGameListInfo> getRoomGameList(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<BaseResponse> sendAction10(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<VoicePartyEmojConfigBean> getVoicePartyEmoji(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<ClickInviteJoinMsg> getClickInviteJoin(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<BaseResponse> sendAction11(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<BaseResponse> sendAction12(@q("parameter") String cmd);

    /**
     * Same response type as getPkSeasonRanking. Only cmd distinguishes them.
     */
    @e("meShow/entrance")
    b_2<PKSeasonRankInfo> getPkSeasonRank(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<FriendsListBean> getFriendsList(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<BaseResponse> sendAction13(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<VoicePartyThemeListInfo> getVoicePartyThemeList(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<BaseResponse> sendAction14(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<GroupPrestigeBean> getGroupPrestige(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<GroupTasksBean> getGroupTasks(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<BaseResponse> sendAction15(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<EventMedal> getEventMedal(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<PKSeasonActorHistoryInfo> getPkSeasonActorHistory(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<IMAssistantBean> getImAssistant(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<BaseResponse> sendAction16(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<VoicePartyRoomInfo> getVoicePartyRoom(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<BaseResponse> sendAction17(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<PasswordAndAccountStatus> getPasswordStatus(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<BaseResponse> sendAction18(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<LiveStatBean> getLiveStat(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<FansRankingListV2> getFansRanking(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<UnViewedUpgradeCard> getUnViewedUpgradeCard(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<GiftGuideBean> getGiftGuide(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<DealJoinApply> dealJoinApply(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<BaseResponse> sendAction19(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<LuckyRankList> fetchLuckyRank(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<BaseResponse> sendAction20(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<UserMedalDetail> getUserMedalDetail(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<StFilterModelBean> getStFilterModel(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<FeedbackListBean> getFeedbackList(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<BaseResponse> sendAction21(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<ContributionRankBean> getContributionRank(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<PKSeasonRankInfo> getPkSeasonRanking(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<VoicePartyTagsConfigBean> getVoicePartyTags(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<StarTalentApplyParameter> getStarTalentApply(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<RoomPastersInfo> getRoomPasters(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<StModelFileBean> getStModelFile(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<BaseResponse> sendAction22(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<BaseResponse> sendAction23(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<PropListInfos> getPropList(@q("parameter") String cmd);

    /**
     * Unlike the rest, this sends a RequestBody alongside the "parameter" string. The body is the
     * extra argument, so the command string alone is not the whole request.
     */
    @l("meShow/entrance")
    b_2<PostDynamicResult> postDynamic(@q("parameter") String cmd, @a_2 RequestBody body);

    @e("meShow/entrance")
    b_2<BaseResponse> sendAction24(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<UserMedalInfo> getUserMedalInfo(@q("parameter") String cmd);

    @e("meShow/entrance")
    b_2<FirstChargeBean> getFirstCharge(@q("parameter") String cmd);
}
