/*
 * Issues room-related requests and forwards their results to the attached RoomActionView: sending
 * props, loading room users, sending ratings and relations, loading ranks, gifts, profiles and
 * props, and toggling settings. Most requests carry their own Callback2 and report to the view
 * directly. The two prop-sending requests pass no callback and instead attach the RoomMember as a
 * "prop" extra. The presenter registers itself with CallbackManager between onStart and onStop,
 * and its own onResult2 reads that extra back by parser type. updateSwitch goes through
 * KkApiClient instead of the dispatcher.
 */
package com.galmeto.meshow.main;

import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.BaseResponse;
import com.galmeto.kkcommon.sns.api.Callback2;
import com.galmeto.kkcommon.sns.api.CallbackManager;
import com.galmeto.kkcommon.sns.api.RequestDispatcher;
import com.galmeto.kkcommon.sns.api.TypeOneHttpTask;
import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.ui.BasePresenter;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.meshow.room.http.UrlConfig;
import com.galmeto.meshow.room.http.request.IdTicketRequest;
import com.galmeto.meshow.room.http.request.LuckIdRequest;
import com.galmeto.meshow.room.http.request.MyPropsRequest;
import com.galmeto.meshow.room.http.request.RatingRequest;
import com.galmeto.meshow.room.http.request.RelationRequest;
import com.galmeto.meshow.room.http.request.RoomUsersRequest;
import com.galmeto.meshow.room.http.request.SendPropRequest;
import com.galmeto.meshow.room.http.request.SendPropWithCountRequest;
import com.galmeto.meshow.room.http.request.UserInfoRequest;
import com.galmeto.meshow.room.sns.httpparser.EndTimeShowMoneyParser;
import com.galmeto.meshow.room.sns.httpparser.IdTicketParser;
import com.galmeto.meshow.room.sns.httpparser.LuckIdParser;
import com.galmeto.meshow.room.sns.httpparser.MedalListParser;
import com.galmeto.meshow.room.sns.httpparser.MyPropsParser;
import com.galmeto.meshow.room.sns.httpparser.UserProfileParser;
import com.galmeto.meshow.room.struct.RoomMember;

/**
 * room action
 */

public class RoomActionPresenter extends BasePresenter<RoomActionView> 
implements Callback2 {
	
    /**
     * Id from CallbackManager.register, kept so onStop can unregister.
     */
    private String listenerId;
    
    @Override
    public void onStart() {
	   super.onStart();
	   listenerId = CallbackManager.getInstance().register(this);
    }

    @Override
    public void onStop() {
    	super.onStop();
    	CallbackManager.getInstance().unregister(listenerId);
    }
    
	public void sendProp(final RoomMember prop) {
		RequestDispatcher.getInstance().submit(
				new SendPropRequest(getContext(), prop.propId) {
					@Override
					public ApiResult createResult() {
						ApiResult result = super.createResult();
						result.putExtra("prop", prop);
						return result;
					}
					
				});
    }
	
	public void loadRoomUsers(final long roomId) {
        RequestDispatcher.getInstance().submit(
        		new RoomUsersRequest(context, new Callback2<MedalListParser>(){

					@Override
					public void onResult2(MedalListParser result) {
						// The parser is passed on without a success check, together with the
						// requested room id.
						getView().showRoomInfo(result, roomId);
					}
                	
                }, roomId));
	}
	
	public void sendRating(int propNum, int propId, int getMeshowId) {
		RequestDispatcher.getInstance().submit(
				new RatingRequest(getContext(), propNum, propId, getMeshowId, 
						new Callback2<EndTimeShowMoneyParser>(){

							@Override
							public void onResult2(EndTimeShowMoneyParser parser) throws Exception {
								// A failed rating never reaches the view.
								if (parser.isSuccess()) {
									getView().showRating(propNum, propId, getMeshowId, parser);
								}
							}
							
						}));
	}
	
	public void requestRelation(final long userId) {
		RequestDispatcher.getInstance().submit(
				new RelationRequest(getContext(), userId, new Callback2<ApiResult>(){

					@Override
					public void onResult2(ApiResult result) throws Exception {
						if (result.isSuccess()) {
							// Only the requested id is reported; the result body is not passed on.
							getView().showUserRelation(userId);
						}
					}}));
	}
	
	public void sendPropWithCount(final RoomMember prop) {
		RequestDispatcher.getInstance().submit(
				new SendPropWithCountRequest(getContext(), prop.propId, prop.count) {
					@Override
					public ApiResult createResult() {
						ApiResult result = super.createResult();
						result.putExtra("prop", prop);
						return result;
					}
					
				});
	}
	
	public void toggleSetting() {
		RequestDispatcher.getInstance().submit(
                new TypeOneHttpTask<ApiResult>(getContext(), new Callback2<ApiResult>(){

                    @Override
                    public void onResult2(ApiResult result) throws Exception {
                        // The local stealth flag is flipped only after the server confirms, so a
                        // failed request leaves it as it was. Example: with stealth off, a
                        // successful call turns it on and then calls onSettingToggled.
                        if (result.isSuccess()) {
                        	boolean enabled = CommonSetting.getInstance().isStealthEnabled();
                            CommonSetting.getInstance().setStealth(!enabled);
                            getView().onSettingToggled();
                        }
                    }
                    
                }) {
                    
                    @Override
                    public String getUrl() {
                        return UrlConfig.getToggleSettingUrl();
                    }
                    
                    @Override
                    public ApiResult createResult() {
                        return new ApiResult();
                    }
                    
                    @Override
                    public boolean runOnUiThread() {
                        // Returns true to ask the dispatcher to deliver the callback on the UI
                        // thread, where the view is updated.
                        return true;
                    }

					@Override
					public int getRequestId() {
						return 10005057;
					}
                    
                });
	}
	
	public void loadRoomRank(long userId) {
        RequestDispatcher.getInstance().submit(
        		new IdTicketRequest(getContext(), userId, new Callback2<IdTicketParser>(){

					@Override
					public void onResult2(IdTicketParser parser) throws Exception {
						// A failure here, and in each of the three load methods that follow, goes
						// to showLoadError.
						if (parser.isSuccess()) {
							getView().showRankList(parser);
						} else
							getView().showLoadError();
					}}));
	}

	public void loadCarList(long roomId) {
        RequestDispatcher.getInstance().submit(
        		new LuckIdRequest(getContext(), roomId, new Callback2<LuckIdParser>(){

					@Override
					public void onResult2(LuckIdParser result) throws Exception {
					    if (result.isSuccess()) {
					        getView().showGiftInfo(result);
					    } else 
							getView().showLoadError();
					}}));
	}

	public void loadFans(long requestUserId) {
        RequestDispatcher.getInstance().submit(
        		new UserInfoRequest(context, Long.valueOf(requestUserId), false, 
        				new Callback2<UserProfileParser>(){

					@Override
					public void onResult2(UserProfileParser parser)
							throws Exception {
						if (parser.isSuccess()) {
							getView().showUserInfo(parser.profile);
						} else
							getView().showLoadError();
					}}));
	}

	public void loadRankList(long userId) {
        RequestDispatcher.getInstance().submit(
        		new MyPropsRequest(getContext(), userId, new Callback2<MyPropsParser>(){

					@Override
					public void onResult2(MyPropsParser parser) throws Exception {
						if (parser.isSuccess()) {
							getView().showProps(parser.propList);
						} else 
							getView().showLoadError();
					}
        			
        		}));
	}
	
	public void updateSwitch(final int key, final boolean update) {
        // Goes through KkApiClient rather than RequestDispatcher, so this call does not depend on
        // the CallbackManager registration.
        KkApiClient.getInstance().setSwitch(key, update, new ResponseCallback<BaseResponse>() {
            @Override
            public void onError(long code, String error) {
                // An error with an empty message is dropped and the user gets no feedback.
                if (!TextUtils.isEmpty(error)) AppUtil.showToastMessage(error);
            }

            @Override
            public void onSuccess(BaseResponse response) {
            		// Reports back the requested key and value, not a value read from the
            		// response.
            		getView().showSwitchState(key, update);
            }
        });
    }
	
	@Override
	public void onResult2(ResponseParser parser) throws Exception {
		// Both types are handled only on success, and any other parser type is ignored. The cast
		// expects the "prop" extra to be the RoomMember that createResult attached.
		if (10005046 == parser.getType()) {
			if (parser.isSuccess()) {
				getView().showPropSent((RoomMember) parser.getExtra("prop"));
			}
		} else if (10005064 == parser.getType() && parser.isSuccess()) {
			getView().showPropUpdate((RoomMember) parser.getExtra("prop"));
		}
	}

}
