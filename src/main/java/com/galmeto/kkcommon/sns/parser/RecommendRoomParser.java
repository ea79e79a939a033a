/*
 * Runs the room-page parse of RoomPageParser, then adds the rooms from recommendRoomList to a
 * private list, passing along the pathPrefix from that parse.
 */
package com.galmeto.kkcommon.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.RoomNode;

import java.util.ArrayList;

public class RecommendRoomParser extends RoomPageParser{
	@Override
	public long parse(String jsonString) {
		 long ret = super.parse(jsonString);
		 readInt("recommendRoomTotal");
		 String recommendRoomList = readString("recommendRoomList");
		 if(!TextUtils.isEmpty(recommendRoomList)){
			 ArrayList<RoomNode> recommends = SnsJsonParser.parseRoomNodes(recommendRoomList, pathPrefix);
			 recommendRooms.addAll(recommends);
		 }
		 // The result is always the superclass parse result, and the recommend list does not
		 // change it.
		 return ret;
	}
	private ArrayList<RoomNode> recommendRooms = new ArrayList<RoomNode>();
}
