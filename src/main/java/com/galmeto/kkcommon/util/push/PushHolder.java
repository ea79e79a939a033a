/*
 * Keeps two voice party configurations fetched from the server, each in a field that stays null
 * until a load succeeds with a body. Each loader answers from the kept list at once when it has
 * one. Otherwise it sends a request and hands the result, or null on failure, to its consumer from
 * the response callback. The single Runnable callback follows emoji loads only. getEmojBean reads
 * the kept emoji list without loading.
 */
package com.galmeto.kkcommon.util.push;

import com.galmeto.kkcommon.baseurl.KkApiClient;
import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.callback.Consumer;
import com.galmeto.kkcommon.okhttp.bean.VoicePartyEmojConfigBean;
import com.galmeto.kkcommon.okhttp.bean.VoicePartyTagsConfigBean;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The voice party's configurations from the server, loaded once and kept: the seat emojis and
 * the room tags. A request that fails leaves nothing kept, so the next call asks again; the
 * consumer then gets null.
 */
public class PushHolder {
    private static final String TAG = "PushHolder";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final PushHolder instance = new PushHolder();

    /**
     * Null means not loaded yet, the last load failed, or the body had no value; any of these
     * makes the next call ask again.
     */
    private List<VoicePartyEmojConfigBean.ValueBean> emojConfigs;
    private List<VoicePartyTagsConfigBean.ValueBean> tags;
    /**
     * One slot only: a second setCallback replaces the first. It runs after a successful emoji
     * fetch, not on a kept-list answer and not for tags.
     */
    private Runnable callback;

    public static PushHolder getInstance() {
        return instance;
    }

    /** Loads both configurations ahead of use. */
    public void init() {
        // Null consumers, so these calls only fill the kept lists.
        loadEmojConfigs(null);
        getVoicePartyTags(null);
    }

    /** Run once the emoji configuration has come; null clears it. */
    public void setCallback(Runnable callback) {
        this.callback = callback;
    }

    public void loadEmojConfigs(Consumer<List<VoicePartyEmojConfigBean.ValueBean>> consumer) {
        // A kept list answers synchronously; otherwise the consumer runs later, when KkApiClient
        // responds.
        if (emojConfigs != null) {
            if (consumer != null) {
                consumer.accept(emojConfigs);
            }
            return;
        }
        KkApiClient.getInstance().getVoicePartyEmojConfig(new ResponseCallback<VoicePartyEmojConfigBean>() {
            @Override
            public void onSuccess(VoicePartyEmojConfigBean body) {
                // The list is copied into a new ArrayList. A null body or value keeps emojConfigs
                // null, so the consumer gets null just as on an error.
                emojConfigs = body != null && body.value != null ? new ArrayList<>(body.value) : null;
                if (consumer != null) {
                    consumer.accept(emojConfigs);
                }
                // Runs after the consumer, and even when the body held no list.
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onError(long errorId, String msg) {
                // The kept list is left as it was, so the next call sends a new request.
                Logger.logWarning(TAG, "emoji config " + errorId + " " + msg);
                if (consumer != null) {
                    consumer.accept(null);
                }
            }
        });
    }

    public void getVoicePartyTags(Consumer<List<VoicePartyTagsConfigBean.ValueBean>> consumer) {
        if (tags != null) {
            if (consumer != null) {
                consumer.accept(tags);
            }
            return;
        }
        KkApiClient.getInstance().getVoicePartyTagsConfig(new ResponseCallback<VoicePartyTagsConfigBean>() {
            @Override
            public void onSuccess(VoicePartyTagsConfigBean body) {
                // Same rule as the emoji list: no value leaves tags null and unloaded.
                tags = body != null && body.value != null ? new ArrayList<>(body.value) : null;
                if (consumer != null) {
                    consumer.accept(tags);
                }
            }

            @Override
            public void onError(long errorId, String msg) {
                Logger.logWarning(TAG, "tags config " + errorId + " " + msg);
                if (consumer != null) {
                    consumer.accept(null);
                }
            }
        });
    }

    /** The emoji of the given id and type from the kept configuration; null when not kept. */
    public VoicePartyEmojConfigBean.ValueBean getEmojBean(long id, int type) {
        // Does not start a load; callers get null until loadEmojConfigs or init has succeeded.
        if (emojConfigs == null) {
            return null;
        }
        for (VoicePartyEmojConfigBean.ValueBean bean : emojConfigs) {
            // Both id and type must match; the first match in server order wins.
            if (bean.id == id && bean.type == type) {
                return bean;
            }
        }
        return null;
    }
}
