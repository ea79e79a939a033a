/*
 * Holds a video news post: a media URL and duration plus inherited image fields, with attached
 * files kept as LuckBagItem entries. addFile also copies the duration of video files into
 * mediaDur. Per-file upload results reach onFileUploaded, which updates the shared callback and
 * success counters. After the last file answers, it reports the post through HttpManager when all
 * succeeded, or else calls onStart on each registered callback with the news id. loadFileList and
 * fileListToJson round-trip the file list, and toMediaJson, toString and the JSON constructor
 * write and read the mediaSource block.
 */
package com.galmeto.meshow.room.mode;

import android.text.TextUtils;

import com.galmeto.meshow.room.http.HttpManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPost extends NewsItem {
	private String mediaUrl;
	private long mediaDur;


	public VideoPost() {

	}

	/**
	 * Sends the stored mediaDur unchanged, with media type 2 matching getMediaType.
	 */
	private void reportUpload() {
		HttpManager.getInstance().getUserDynamicNews(0,
				2, newsId, mediaUrl,
				imageUrl1280 , mediaDur, title);
	}

	public String getMediaUrl() {
		return mediaUrl;
	}

	public void setMediaDur(long mediaDur) {
		this.mediaDur = mediaDur;
	}

	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}


	@Override
	public void onFileUploaded(boolean enable, JSONObject ret) {
		try {
			// Counted before parsing, so a result whose JSON lacks fileName still counts toward
			// the total even though the exception skips the rest of the method.
			callbackCount++;
			String fileName = ret.getString("fileName");
			String url;
			for (int i = 0; i < files.size(); i++) {
				if (fileName.equals(files.get(i).getName())) {
					if (enable) {
						successCount++;
						files.get(i).setEnabled(true);
						// getAmount holds the filetype: 1 is the cover image and 2 the video;
						// unlike the audio path, an empty video URL still counts as a success.
						switch (files.get(i).getAmount()) {
							case 1:
								setImageDomain(ret.getString("domain"));
								url = ret.getString("url");
								setImageUrl(url);
								url = ret.getString("thumbUrl");
								setThumbUrl(url);
								if (listener != null) {
									// The preview URL is the full image URL with the !720 suffix
									// appended.
									listener.onPreviewUrl(imageBaseUrl + ret.getString("url") + "!720");
									listener.onThumbUrl(imageBaseUrl + ret.getString("thumbUrl"));
									listener.onImageUrl(imageBaseUrl + ret.getString("url"));
								}
								break;
							case 2:
								setVideoDomain(ret.getString("domain"));
								url = ret.getString("url");
								// mediaDur is not touched here; addFile already set it when the
								// video file was added.
								setMediaUrl(url);
								if (listener != null) {
									listener.onMediaUrl(fileBaseUrl + ret.getString("url"));
								}
								break;
						}
					}
				}
			}
			// Acts only on the callback that brings callbackCount up to the file count; e.g. with
			// two files, the first callback stops here and the second decides. successCount may
			// already include files that loadFileList restored as uploaded.
			if (callbackCount == files.size()) {
				if (successCount == files.size()) {
					reportUpload();
				} else {
					if (callbacks.size() > 0)
						for (int i = 0; i < callbacks.size(); i++) {
							callbacks.get(i).onStart(newsId);
						}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toMediaJson() {
		try {
			// Adds the video fields to the mediaSource built by NewsItem; without that block null
			// is returned. The result is cached in mediaJson, which is returned unchanged if a
			// JSONException occurs.
			JSONObject jsonObject = new JSONObject(super.toMediaJson());
			if (!jsonObject.has("mediaSource")){
				return null;
			}
			JSONObject mediaSource = jsonObject.getJSONObject("mediaSource");
			mediaSource.put("mediaType", getMediaType());
			mediaSource.put("imageUrl_128", imageUrl128);
			mediaSource.put("imageUrl_1280", imageUrl1280);
			mediaSource.put("mediaUrl", mediaUrl);
			mediaSource.put("mediaDur", mediaDur);
			mediaJson = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mediaJson;
	}

	@Override
	public String toString() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("newsId", getNewsId());
			jsonObject.put("content", getContent());
			jsonObject.put("publishedTime", getTime());
			jsonObject.put("rewardCount", getCount());
			jsonObject.put("commentCount", getCount());
			if (files.size() > 0)
				jsonObject.put("filelist", fileListToJson());
			// mediaSource is written only when the small image URL is set; unlike toMediaJson, the
			// result is returned without being cached in mediaJson.
			if (!TextUtils.isEmpty(imageUrl128)) {
				JSONObject mediaSource = new JSONObject();
				mediaSource.put("imageUrl_128", getImageUrl128());
				mediaSource.put("imageUrl_1280", getImageUrl1280());
				mediaSource.put("mediaUrl", getMediaUrl());
				mediaSource.put("mediaDur", getMediaDur());
				jsonObject.put("mediaSource", mediaSource);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	@Override
	public void loadFileList(JSONArray filelist) {
		JSONObject jsonObject;
		for (int i = 0; i < filelist.length(); i++) {
			try {
				jsonObject = filelist.getJSONObject(i);
				// mediaDur defaults to 0 when the key is absent. Every restored file with
				// uploadstate 10 adds to successCount.
				addFile(jsonObject.getString("filepath"),
						jsonObject.getInt("filetype"),
						jsonObject.has("mediaDur") ? (int) (jsonObject.getInt("mediaDur")) : 0,
						jsonObject.getInt("uploadstate") == 10);
				if (jsonObject.getInt("uploadstate") == 10) {
					successCount++;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void addFile(String path, int type, int dur, boolean enable) {
		// A type 2 file copies its duration into mediaDur, so restoring the file list also
		// restores the post's duration; with several video files the last one added wins.
		if (files != null) {
			if (type == 2) {
				setMediaDur(dur);
			}
			LuckBagItem luckBagItem = new LuckBagItem(path, type, dur, enable);
			files.add(luckBagItem);
		}

	}


	/**
	 * Writes uploadstate 10 for enabled files and 2 otherwise, the encoding loadFileList reads
	 * back.
	 */
	public JSONArray fileListToJson() {
		JSONArray filelist = new JSONArray();
		for (int i = 0; i < files.size(); i++) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("filetype", files.get(i).getAmount());
				jsonObject.put("filepath", files.get(i).getName());
				jsonObject.put("mediaDur", files.get(i).getCount());
				jsonObject.put("uploadstate", files.get(i).isEnabled() ? 10 : 2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
            filelist.put(jsonObject);
		}
		return filelist;
	}

	public long getMediaDur() {
		return mediaDur;
	}

	/**
	 * A present imageUrl_128 without imageUrl_1280 throws, and the broad catch then skips mediaUrl
	 * and mediaDur too. A mediaUrl without mediaDur keeps the URL but leaves the duration at 0.
	 */
	public VideoPost(JSONObject jsonObject) {
		super(jsonObject);
		if (jsonObject.has("mediaSource")) {
			try {
				if (jsonObject.getJSONObject("mediaSource").has("imageUrl_128")) {
					imageUrl128 = jsonObject.getJSONObject("mediaSource").getString("imageUrl_128");
					imageUrl1280 = jsonObject.getJSONObject("mediaSource").getString("imageUrl_1280");
					// The value is discarded; a missing imageUrl_720 is read as an empty string
					// and the mediaUrl and mediaDur below are still parsed.
					jsonObject.getJSONObject("mediaSource").optString("imageUrl_720");
				}
				if (jsonObject.getJSONObject("mediaSource").has("mediaUrl")) {
					mediaUrl = jsonObject.getJSONObject("mediaSource").getString("mediaUrl");
					mediaDur = jsonObject.getJSONObject("mediaSource").getLong("mediaDur");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fixed at 2, the value reportUpload sends and the filetype handled as video in
	 * onFileUploaded.
	 */
	public int getMediaType() {
		return 2;
	}
}
