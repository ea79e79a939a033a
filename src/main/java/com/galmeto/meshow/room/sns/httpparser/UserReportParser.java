/*
 * Parses a response's "recordList" into UserReportResultInfo entries holding user id, nickname,
 * process description and start and end strings. Entries are read only when "TagCode" is present
 * and 0, and parse returns that code. reset has no body, so it leaves recordList and currentRecord
 * unchanged.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.userreport.UserReportResultInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserReportParser extends ResponseParser {
	private static final String TAG = "c0";

	public UserReportParser() {
	}

	public void reset() {

	}

	/**
	 * Only appended to by parse, so repeated calls on one instance collect records from every
	 * response.
	 */
	public List<UserReportResultInfo> recordList = new ArrayList<UserReportResultInfo>();
	/**
	 * Holds the record being filled; after parse it still points at the last entry, which is also
	 * in recordList.
	 */
	private UserReportResultInfo currentRecord;

	@Override
	public long parse(String jsonStr) {
		Logger.logDebug(TAG, "jsonStr->" + jsonStr);
		long tagCode = -1;
		try {
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				String tmpStr = json.getString("TagCode");
				if (tmpStr != null)
					tagCode = Long.parseLong(tmpStr);
				if (tagCode != 0)
					return tagCode;
				// getString throws when recordList is missing; the catch then returns 0 with no
				// records added.
				String listarr = json.getString("recordList");
				if (!TextUtils.isEmpty(listarr)) {
					JSONArray reportListJSON = new JSONArray(listarr);
					for (int i = 0; i < reportListJSON.length(); i++) {
						currentRecord = new UserReportResultInfo();
						// A non-object element makes the cast throw, and parse returns 0 with
						// earlier records kept.
						JSONObject recordJSON = (JSONObject) reportListJSON
								.get(i);
						// Each field is set only when its key exists: userId to userid, nickname
						// to userName, recordstr to processStart and reOpenstr to processEnd.
						if (recordJSON.has("userId"))
							currentRecord.setUserid(recordJSON
									.getLong("userId"));
						if (recordJSON.has("nickname"))
							currentRecord.setUserName(recordJSON
									.getString("nickname"));
						if (recordJSON.has("processDesc"))
							currentRecord.setProcessDesc(recordJSON
									.getString("processDesc"));
						if (recordJSON.has("recordstr"))
							currentRecord.setProcessStart(recordJSON
									.getString("recordstr"));
						if (recordJSON.has("reOpenstr"))
							currentRecord.setProcessEnd(recordJSON
									.getString("reOpenstr"));
						recordList.add(currentRecord);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tagCode;
	}

}
