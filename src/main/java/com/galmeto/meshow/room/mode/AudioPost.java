/*
 * Holds an audio news post: a media URL and duration plus inherited image fields, with its
 * attached files kept as LuckBagItem entries. Upload results arrive one per file through
 * onFileUploaded, which updates the shared callback and success counters. Once every file has
 * answered, it either reports the post through HttpManager or notifies the registered callbacks
 * with the news id. loadFileList and fileListToJson round-trip the file list as JSON, and
 * toMediaJson, toString and the JSON constructor write and read the mediaSource block.
 */
package com.galmeto.meshow.room.mode;

import android.text.TextUtils;

import com.galmeto.meshow.room.http.HttpManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudioPost extends NewsItem {
	private String mediaUrl;
	private long mediaDur;


	public AudioPost() {

	}

	/**
	 * Divides mediaDur by 1000 in place before sending it with media type 3, so the field keeps
	 * the divided value for later serialization; e.g. a stored 65000 is sent and kept as 65.
	 */
	private void reportUpload() {
		mediaDur /= 1000;
		HttpManager.getInstance().getUserDynamicNews(0,
				3, newsId, mediaUrl,
				imageUrl1280, mediaDur, title);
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
			// Every file whose name equals fileName is updated; a failed upload (enable false)
			// leaves the file disabled and adds nothing to successCount.
			for (int i = 0; i < files.size(); i++) {
				if (fileName.equals(files.get(i).getName())) {
					if (enable) {
						successCount++;
						files.get(i).setEnabled(true);
						// getAmount holds the file type that fileListToJson writes as filetype: 3
						// is the audio file and 1 the cover image, while any other type is only
						// counted.
						switch (files.get(i).getAmount()) {
							case 3:
								url = ret.getString("url");
								// An empty URL undoes the success just counted, so the post cannot
								// reach reportUpload.
								if (TextUtils.isEmpty(url)) {
									successCount--;
									files.get(i).setEnabled(false);
								} else {
									setAudioDomain(ret.getString("domain"));
									setMediaUrl(url);
									// getCount holds the duration given to addFile, which
									// reportUpload later divides by 1000.
									setMediaDur(files.get(i).getCount());
									if (listener != null) {
										listener.onMediaUrl(audioBaseUrl + ret.getString("url"));
									}
								}
								break;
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
					// When any file failed, each registered callback gets onStart with the news id
					// instead of the post being reported.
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
			// Adds the audio fields to the mediaSource built by NewsItem; without that block null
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
			jsonObject.put("commentCount",getCount());
			if (files.size() > 0)
				jsonObject.put("filelist", fileListToJson());
			// mediaSource is written only when the small image URL is set, so without it mediaUrl
			// and mediaDur are left out as well.
			if (!TextUtils.isEmpty(imageUrl128)) {
				JSONObject mediaSource = new JSONObject();
				mediaSource.put("imageUrl_128", getImageUrl128());
				mediaSource.put("mediaUrl", getMediaUrl());
				mediaSource.put("mediaDur", getMediaDur());
				jsonObject.put("mediaSource", mediaSource);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The string is also cached in mediaJson, replacing any value from toMediaJson.
		mediaJson = jsonObject.toString();
		return mediaJson;
	}

	@Override
	public void loadFileList(JSONArray filelist) {
		JSONObject jsonObject;
		for (int i = 0; i < filelist.length(); i++) {
			try {
				jsonObject = filelist.getJSONObject(i);
				// An entry missing filepath, filetype or uploadstate throws and is skipped on its
				// own; uploadstate 10 marks a file as already uploaded and counts it toward
				// successCount before any upload callback arrives.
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
		// The duration stays on the item only; mediaDur is set from it when the audio upload
		// succeeds.
		if (files != null) {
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
	public AudioPost(JSONObject jsonObject) {
		super(jsonObject);
		if (jsonObject.has("mediaSource")) {
			try {
				if (jsonObject.getJSONObject("mediaSource").has("imageUrl_128")) {
					imageUrl128 = jsonObject.getJSONObject("mediaSource").getString("imageUrl_128");
					imageUrl1280 = jsonObject.getJSONObject("mediaSource").getString("imageUrl_1280");
					// The value is discarded; a missing imageUrl_720 is read as an empty string
					// and the audio fields below are still loaded.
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
	 * Fixed at 3, the value reportUpload sends and the file type handled as audio in
	 * onFileUploaded.
	 */
	public int getMediaType() {
		return 3;
	}
}
