package com.galmeto.meshow.room.mode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A news post being published with its files (AudioPost, VideoPost): the post's text, the files
 * to upload (a LuckBagItem each: path as name, file type as amount, duration as count, uploaded as
 * enabled), the upload answers counted so far, and the addresses the uploads were stored under.
 */
public abstract class NewsItem {

	/** Hears the full address of each file as its upload answers. */
	public interface UrlListener {
		void onMediaUrl(String url);

		void onPreviewUrl(String url);

		void onThumbUrl(String url);

		void onImageUrl(String url);
	}

	/** Told the post's id when its uploads ended and not all of them succeeded. */
	public interface UploadCallback {
		void onStart(long newsId);
	}

	protected long newsId;
	protected String title;
	protected String content;
	protected long time;
	protected int count;

	protected String imageUrl128;
	protected String imageUrl1280;
	protected String imageBaseUrl = "";
	protected String audioBaseUrl = "";
	protected String fileBaseUrl = "";

	protected String mediaJson;
	protected int successCount;
	protected int callbackCount;
	protected List<LuckBagItem> files = new ArrayList<LuckBagItem>();
	protected UrlListener listener;
	protected List<UploadCallback> callbacks = new ArrayList<UploadCallback>();

	public NewsItem() {
	}

	/** A post read back from its JSON (toString's keys), its files with it. */
	public NewsItem(JSONObject jsonObject) {
		newsId = jsonObject.optLong("newsId");
		title = jsonObject.optString("title", null);
		content = jsonObject.optString("content", null);
		time = jsonObject.optLong("publishedTime");
		count = jsonObject.optInt("rewardCount");
		JSONArray filelist = jsonObject.optJSONArray("filelist");
		if (filelist != null) {
			loadFileList(filelist);
		}
	}

	/** An upload answered: enable is whether it succeeded, ret its "fileName", "url", "domain". */
	public abstract void onFileUploaded(boolean enable, JSONObject ret);

	/** Adds the files of a post read back. */
	public abstract void loadFileList(JSONArray filelist);

	/**
	 * The post as the publish request sends it: its id and text, and "mediaSource" once every
	 * file is uploaded.
	 */
	public String toMediaJson() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("newsId", newsId);
			jsonObject.put("content", content);
			if (files.size() > 0 && successCount == files.size()) {
				jsonObject.put("mediaSource", new JSONObject());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	public long getNewsId() {
		return newsId;
	}

	public String getContent() {
		return content;
	}

	public long getTime() {
		return time;
	}

	public int getCount() {
		return count;
	}

	public String getImageUrl128() {
		return imageUrl128;
	}

	public String getImageUrl1280() {
		return imageUrl1280;
	}

	/** The uploaded cover's path. */
	public void setImageUrl(String url) {
		imageUrl1280 = url;
	}

	/** The uploaded cover's thumbnail path. */
	public void setThumbUrl(String url) {
		imageUrl128 = url;
	}

	public void setImageDomain(String domain) {
		imageBaseUrl = domain;
	}

	public void setAudioDomain(String domain) {
		audioBaseUrl = domain;
	}

	public void setVideoDomain(String domain) {
		fileBaseUrl = domain;
	}
}
