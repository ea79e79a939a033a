/*
 * Turns a face-pack listing response into EmoticonPack objects and appends them to the public
 * facePacks list. parse first checks the TagCode status and returns it unchanged unless it is 0.
 * Only then does it read the facepacks array text and the picFile and zipFile base paths through
 * the inherited readString, and build one pack per array entry. The base paths are stored in
 * fields before the loop because each entry's icon and archive paths are built from them.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.meshow.room.struct.EmoticonPack;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class FacePackParser extends ResponseParser {

	/**
	 * Holds the pack being filled by the current loop pass; each array entry gets a new one, and
	 * after parse this field refers to the last pack built.
	 */
	private EmoticonPack currentFacePack;
	/**
	 * parse never clears this list, so calling parse again on the same instance appends to the
	 * packs already here.
	 */
	public List<EmoticonPack> facePacks = new ArrayList<EmoticonPack>();
	private String picBasePath;
	private String zipBasePath;

	@Override
	public long parse(String jsonStr) {
		long tagCode = -1;
		try {
			json = NBSJSONObjectInstrumentation.init(jsonStr);
			if (!json.has("TagCode")) {
				return tagCode;
			}

			// A TagCode that is not a number makes parseLong throw, and the outer catch then
			// returns -1.
			tagCode = json.getString("TagCode") != null ? Long
					.parseLong(json.getString("TagCode")) : -1;
			if (tagCode != 0) {
				return tagCode;
			}

			final String packsString = readString("facepacks");
			picBasePath = readString("picFile");
			zipBasePath = readString("zipFile");
			if(!TextUtils.isEmpty(packsString)){
				// a broken entry stops reading the remaining packs
				try {
					JSONArray ja = NBSJSONArrayInstrumentation.init(packsString);
					int count = ja.length();
					for (int i = 0; i < count; i++) {
						final JSONObject jo = (JSONObject) ja.get(i);
						currentFacePack = new EmoticonPack();
						if (jo.has("facePackId")) {
							// The pack id is set before the icon and file fields because their
							// paths embed getPackId().
							currentFacePack.setPackId(jo.getInt("facePackId"));
							
						}
						if (jo.has("name")) {
							currentFacePack.setPackName(jo.getString("name"));
						}
						if (jo.has("icon_60")) {
							if (TextUtils.isEmpty(picBasePath)) {
								currentFacePack.setIcon60(jo.getString("icon_60"));
							} else {
								// Example: picBasePath "pics", pack id 12 and icon_60 "a.png" give
								// "pics/12/a.png"; with an empty base path the raw icon value is
								// stored instead.
								String icon60url = picBasePath + "/"
										+ currentFacePack.getPackId() + "/"
										+ jo.getString("icon_60");
								currentFacePack.setIcon60(icon60url);
								// The base path is stored on the pack only on this branch, so a
								// pack without icon_60, or a response with an empty picFile, never
								// gets one.
								currentFacePack.setPicBasePath(picBasePath);
							}
						}
						if (jo.has("icon_120")) {
							if (TextUtils.isEmpty(picBasePath)) {
								currentFacePack.setIcon120(jo
										.getString("icon_120"));
							} else {
								String icon120url = picBasePath + "/"
										+ currentFacePack.getPackId() + "/"
										+ jo.getString("icon_120");
								currentFacePack.setIcon120(icon120url);
							}
						}
						if (jo.has("desc")) {
							currentFacePack.setDesc(jo.getString("desc"));
						}
						if (jo.has("md5")) {
							currentFacePack.setMd5(jo.getString("md5"));
						}
						if (jo.has("filePath")) {
							if (TextUtils.isEmpty(zipBasePath)) {
								currentFacePack.setFilePath(jo
										.getString("filePath"));
							} else {
								String zipPath = zipBasePath + "/"
										+ currentFacePack.getPackId() + "/"
										+ jo.getString("filePath");
								currentFacePack.setFilePath(zipPath);
							}
						}
						if (jo.has("price")) {
							currentFacePack.setPrice(jo.getLong("price"));
						}
						if (jo.has("buyTime")) {
							currentFacePack.setBuyTime(jo.getLong("buyTime"));
						}
						if (jo.has("size")) {
							currentFacePack.setSize(jo.getLong("size"));
						}
						if (jo.has("creatTime")) {
							currentFacePack.setCreateTime(jo
									.getLong("creatTime"));
						}
						if (jo.has("isShow")) {
							currentFacePack.setShow(jo.getInt("isShow"));
						}
						if (jo.has("isOrder")) {
							currentFacePack.setOrder(jo.getInt("isOrder"));
						}
						// Packs added before a failing entry stay in the list, and parse still
						// returns the 0 tag code.
						facePacks.add(currentFacePack);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure outside the pack loop, such as unparsable JSON in jsonStr, reports -1
			// instead of the server's code.
			return -1;
		}
		return tagCode;
	}

}
