/*
 * Wraps a JSON object in the shared parser base; parseOrderCounts reads order and diffCount, and
 * parseNothing does nothing.
 */
package com.galmeto.meshow.room.parser;

import com.galmeto.kkcommon.sns.parser2.BaseParser;

import org.json.JSONObject;

public class OrderCountParser extends BaseParser {

	public OrderCountParser(JSONObject json) {
		super(json);
	}
	
	public void parseOrderCounts(){
		getInt("order");
		getInt("diffCount");
	}
	
	public void parseNothing(){
		
	}
}
