/*
 * Builds one flat list of owned items from a combined response, appending four groups in a fixed
 * order: props, avatar borders, cars and tickets, each made as RoomMember objects with a different
 * constructor argument. The props, cars and tickets sections are nested JSON strings, and the
 * props and cars blocks carry their own TagCode, which must be 0 for their items to be read. The
 * first item of each group gets showHeader and a section title, so a list view can show group
 * headings. Props, cars and tickets whose leftTime is 0 are left out, while borders are always
 * added.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.struct.RoomMember;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class MyPropsParser extends ResponseParser {
	
	/**
	 * Created once in the constructor and only appended to, so a second parse on the same instance
	 * adds onto the first result.
	 */
	public ArrayList<RoomMember> propList;
	
	public MyPropsParser() {
		propList = new ArrayList<RoomMember>();
	}
	
	@Override
	public long parse(String jsonStr) {
		JSONArray ja;
		JSONObject jo;
		long tagCode = -1;
		try {
			json = NBSJSONObjectInstrumentation.init(jsonStr);
			if (!json.has("TagCode")) {
				return tagCode;
			}

			tagCode = json.getString("TagCode") != null ? Long.parseLong(json.getString("TagCode")) : -1;
			if (tagCode != 0) {
				return tagCode;
			}

			String propsStr = readString("props");
			if (!TextUtils.isEmpty(propsStr)) {
				// This inner try keeps a malformed props block from stopping the border, car and
				// ticket sections.
				try {
					jo = NBSJSONObjectInstrumentation.init(propsStr);
					int s = -1;
					if (jo.has("TagCode")) {
						s = Integer.parseInt(jo.getString("TagCode"));
					}
					if (s == 0) {
						if (jo.has("userPropList")) {
							ja = NBSJSONArrayInstrumentation.init(jo.getString("userPropList"));
							int count = ja.length();
							for (int i = 0; i < count; i++) {
								jo = (JSONObject) ja.get(i);
								RoomMember member = new RoomMember(1);
								member.propId = jo.optLong("propId");
								if (jo.has("propName")) {
									member.propName = jo.getString("propName");
								}
								if (jo.has("propFileName")) {
									member.propFileName = jo.getString("propFileName");
								}
								if (jo.has("leftTime")) {
									member.leftTime = jo.getLong("leftTime");
								}
								if (i == 0) {
									member.showHeader = true;
									member.headerTitle = "VIP";
								}
								if (member.leftTime != 0) {
									propList.add(member);
								}
							}
						} else {
							Logger.logWarning("MyPropsParser", "no value userPropList");
						}
					} else {
						Logger.logWarning("MyPropsParser", "propsRc = -1");
					}
				} catch (Exception e) {
					Logger.logWarning("MyPropsParser", "get props failed");
					e.printStackTrace();
				}
			} else {
				Logger.logWarning("MyPropsParser", "propsStr null");
			}
			
			
			// Unlike props and cars, this section and the tickets section run in the outer try, so
			// an error here ends parse with -1 while the items already added stay in the list.
			if(json.has("avatarBorderList")){
			    ja = NBSJSONArrayInstrumentation.init(json.getString("avatarBorderList"));
                int count = ja.length();
                for (int i = 0; i < count; i++) {
                	jo = (JSONObject) ja.get(i);
                	RoomMember member = new RoomMember(8);
                    member.borderId = jo.optInt("id");
                    if (jo.has("largeIcon")) {
                    	member.largeIcon = jo.getString("largeIcon");
                    }
                    if (jo.has("smallIcon")) {
                    	jo.getString("smallIcon");
                    }
                    if (jo.has("title")) {
                        member.propName = jo.getString("title");
                    }
                    if (jo.has("leftTime")) {
                    	member.leftTime = jo.getLong("leftTime");
                    }
                    if (jo.has("isEnable")){
                    	member.isEnable = jo.getInt("isEnable");
                    }
                    if (jo.has("avatarBorderType")) {
                    	member.avatarBorderType = jo.getInt("avatarBorderType");
                    }
                    if (i == 0) {
                    	member.showHeader = true;
                    	member.headerTitle = ResourceUtil.getString(R.string.kk_avatar_borders);
                    }
                    
                    propList.add(member);
                }
			} else {
			    Logger.logWarning("MyPropsParser", "no value avatarBorderList");
			}
			
			String carsStr = readString("cars");
			if (carsStr != null) {
				try {
					jo = NBSJSONObjectInstrumentation.init(carsStr);
					int s = -1;
					if (jo.has("TagCode")) {
						s = Integer.parseInt(jo.getString("TagCode"));
					}
					if (s == 0) {
						// Stays 0 when the cars block has no ucId, which then gives ownership 1
						// only to cars whose own ucId is 0.
						long uId = 0;
						if (jo.has("ucId")) {
							uId = jo.getLong("ucId");
						}
						if (jo.has("CarList")) {
							ja = NBSJSONArrayInstrumentation.init(jo.getString("CarList"));
							int count = ja.length();

							for (int i = 0; i < count; i++) {
								// jo is reused for each car, which is why the block-level ucId is
								// copied into uId before this loop.
								jo = (JSONObject) ja.get(i);
								RoomMember member = new RoomMember(5);
								if (jo.has("name")) {
									member.propName = jo.getString("name");
								}
								if (jo.has("photo")) {
									member.propFileName = jo.getString("photo");
								}
								if (jo.has("nowPrice")) {
									member.price = jo.optInt("nowPrice");
								}
								if (jo.has("leftTime")) {
									member.leftTime = jo.getLong("leftTime");
								}
								if (jo.has("category")) {
									member.category = jo.optInt("category");
								}
								member.carId = jo.optLong("carId");
								if (jo.has("ucId")) {
									member.ucId = jo.getLong("ucId");
									// Example: a block ucId of 77 gives ownership 1 to a car with
									// ucId 77 and 2 to a car with 80; a car without ucId keeps the
									// ownership RoomMember was built with.
									if (uId == jo.getLong("ucId")) {
										member.ownership = 1;
									} else {
										member.ownership = 2;
									}
								}
								member.canRenew = jo.optBoolean("canRenew");
								if (i == 0) {
									member.showHeader = true;
									member.headerTitle = AppUtil.getResStringApp(R.string.kk_cars);
								}
								if (member.leftTime != 0) {
									propList.add(member);
								}
							}
						} else {
							Logger.logWarning("MyPropsParser", "no value CarList");
						}
					} else {
						Logger.logWarning("MyPropsParser", "carRc = " + s);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Logger.logWarning("MyPropsParser", "no value cars");
			}

			String ticketsStr = readString("tickets");
			if (!TextUtils.isEmpty(ticketsStr)) {
				jo = NBSJSONObjectInstrumentation.init(ticketsStr);
				if (jo.has("ticketList")) {
					ja = NBSJSONArrayInstrumentation.init(jo.getString("ticketList"));
					int count = ja.length();

					for (int i = 0; i < count; i++) {
						jo = (JSONObject) ja.get(i);
						RoomMember member = new RoomMember(7);
						if (jo.has("ticketId")) {
							member.ticketId = jo.getInt("ticketId");
						}
						if (jo.has("icon")) {
							member.propFileName = jo.getString("icon");
						}
						if (jo.has("price")) {
							member.price = jo.getInt("price");
						}
						if (jo.has("startTime")) {
							member.startTime = jo.getLong("startTime");
						}
						if (jo.has("endTime")) {
							// Example: an endTime 5000 ms after the device clock gives leftTime
							// 5000; a past endTime gives 0, which keeps the ticket out of the list
							// below.
							member.leftTime = Math.max(jo.getLong("endTime") - System.currentTimeMillis(), 0);
						}
						if (jo.has("endTime")) {
							member.endTime = jo.getLong("endTime");
						}
						if (i == 0) {
							member.showHeader = true;
							member.headerTitle = "Others";
						}
						if (member.leftTime != 0) {
							propList.add(member);
						}
					}
				} else {
					Logger.logInfo("MyPropsParser", "no ticketListJa");
				}
			} else {
				Logger.logInfo("MyPropsParser", "no value ticketsStr");
			}
			
			if(propList!=null){
				Logger.logInfo("MyPropsParser", "get props size=>"+propList.size());
			}else{
				Logger.logWarning("MyPropsParser", "something is wrong and propList null");
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		// tagCode is 0 here, because every non-zero code was returned earlier.
		return tagCode;
	}

}
