/*
 * Parses a room-list response: a non-zero TagCode is returned at once, otherwise the room list,
 * title, video flag and total are read and 0 is returned. The raw response text, the roomList
 * string and pathPrefix all go to SnsJsonParser.parseRoomNodesWithVideo, whose nodes are appended
 * to rooms.
 */
package com.galmeto.meshow.room.sns.httpparser;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SnsJsonParser;
import com.galmeto.kkcommon.struct.RoomNode;
import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;

@NBSInstrumented
public class RoomListParser extends ResponseParser{
	public ArrayList<RoomNode> rooms = new ArrayList<RoomNode>();
	private String pathPrefix;
	public int roomTotal;

	public String titleName;

	public int videoShowState;

	@Override
	public long parse(String jsonRes) {
		Logger.logDebug("NewRoomParser", "jsonStr->" + jsonRes);
		long contentRc = -1;
		try {

			this.json = NBSJSONObjectInstrumentation.init(jsonRes);
			if (json.has("TagCode")) {
				String tagCode = json.getString("TagCode");
				long tagRc = -1;
				if (tagCode != null) {
					tagRc = Long.parseLong(tagCode);
				}
				// contentRc takes tagRc only after every field is read, so an exception on the way
				// returns -1 even when TagCode was 0, possibly with rooms already filled.
				if (tagRc != 0) {
					return tagRc;
				}
				this.pathPrefix = readString("pathPrefix");
				String roomsString = readString("roomList");
				if (roomsString != null) {
					this.rooms.addAll(SnsJsonParser.parseRoomNodesWithVideo(jsonRes, roomsString, pathPrefix));
				}
				if (json.has("titleName")) {
					titleName = readString("titleName");
				}
				if (json.has("videoShowState")) {
					videoShowState = readInt("videoShowState");
				}
				roomTotal = readInt("roomTotal");
				contentRc = tagRc;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contentRc;
	}
}
