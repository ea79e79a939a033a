/*
 * Chooses the splash item to show from a list of time-windowed roots parsed from JSON.
 * parseSplashRoots replaces the list using Gson. findSplashNode walks the roots in order and uses
 * the first whose window contains the current time, returning its video or a random picture. A
 * picked picture address is recorded through the SplashUrlStore so the next pick can avoid
 * repeating it. Both methods lock on the instance, so a parse and a pick can't interleave.
 */
package com.galmeto.kkcommon.cfg;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galmeto.kkcommon.util.Logger;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@NBSInstrumented
public class SplashManager {
    /**
     * currentUrl is reloaded from the store at the start of each pick; lastUrl holds the latest
     * candidate drawn in the retry loop.
     */
    public String lastUrl;
    public String currentUrl;
    private List<SplashRoot> splashRoots;
    private final SplashUrlStore urlStore;

    @Keep
    public static class SplashRoot {
        /**
         * Both ends of the window count as active: only a time before splashStart or after
         * splashEnd skips the root.
         */
        public long splashStart;//开屏启示时间戳（毫秒）
        public long splashEnd;//开屏结束时间戳（毫秒）
        public SplashNode splashVideo;//开屏视频
        public List<SplashNode> splashUrlList;//开屏图片列表

        @Override
        public String toString() {
            return "SplashNode{" + "splashStart=" + splashStart + ", splashEnd=" + splashEnd + ", splashUrlList=" + splashUrlList + '}';
        }
    }

    @Keep
    public static class SplashNode {
        public static final int VIDEO = 2;
        public static final int PIC = 1;

        public String splashUrl;//开屏广告图片或视频地址
        public String splash_share_url;
        public String splash_share_desc;
        public String splashJumpUrl;//开屏广告跳转地址
        public String splashClickButton;//点击开屏广告描述
        public String splashJumpTitle;//跳转标题
        /**
         * Set to VIDEO by findSplashNode when the node is returned as a root's video.
         */
        public int type = PIC;//开屏广告图片或视频
    }

    public interface SplashUrlStore {
        String getCachedUrl();
        void saveUrl(String url);
    }

    public SplashManager(SplashUrlStore urlStore) {
        this.urlStore = urlStore;
    }

    public SplashNode getSplashNode() {
        return findSplashNode(false);
    }

    /**
     * When videoFirst is true the root's video is skipped and a picture is chosen. If no roots
     * have been parsed, the size call throws, the exception is logged, and null is returned.
     */
    public SplashNode findSplashNode(boolean videoFirst) {
        synchronized (this) {
            try {
                currentUrl = urlStore.getCachedUrl();
                for (int i = 0; i < splashRoots.size(); i++) {
                    SplashRoot splashRoot = splashRoots.get(i);
                    long nowTime = System.currentTimeMillis();
                    long splashStart = splashRoot.splashStart;
                    long splashEnd = splashRoot.splashEnd;
                    // Seeded with the current milliseconds, so calls within the same millisecond
                    // draw the same index.
                    Random random = new Random(nowTime);
                    if (nowTime < splashStart || nowTime > splashEnd) {
                        continue;
                    }
                    SplashNode video = null;
                    if (!videoFirst && splashRoot.splashVideo != null) {
                        video = splashRoot.splashVideo;
                        video.type = SplashNode.VIDEO;
                        return video;
                    }
                    List<SplashNode> splashUrlList = splashRoot.splashUrlList;
                    // A matching root without a picture list ends the search with null; later
                    // roots are not tried.
                    if (splashUrlList == null) return null;
                    if (splashUrlList.size() > 1) {
                        if (TextUtils.isEmpty(currentUrl)) {
                            video = splashUrlList.get(random.nextInt(splashUrlList.size()));
                            currentUrl = video.splashUrl;
                            urlStore.saveUrl(currentUrl);
                            return video;
                        } else {
                            // 随机选取一个与上次不同的地址
                            while (true) {
                                video = splashUrlList.get(random.nextInt(splashUrlList.size()));
                                lastUrl = video.splashUrl;
                                if (!currentUrl.equals(lastUrl) || !hasOtherUrl(splashUrlList, currentUrl)) break;
                            }
                            currentUrl = lastUrl;
                            urlStore.saveUrl(currentUrl);
                            return video;
                        }
                    } else if (splashUrlList.size() == 1) {
                        video = splashUrlList.get(0);
                        currentUrl = video.splashUrl;
                        urlStore.saveUrl(currentUrl);
                    }
                    // An empty picture list reaches here with null and stops the search.
                    return video;
                }
            } catch (Exception e) {
                Log.d("dev", "===32 e=" + e);
            }
        }
        return null;
    }

    public SplashNode getSplashVideoNode() {
        return findSplashNode(false);
    }

    /**
     * True if any node's address differs from url; false for an empty list.
     */
    private static boolean hasOtherUrl(List<SplashNode> nodes, String url) {
        for (SplashNode node : nodes) {
            if (!url.equals(node.splashUrl)) return true;
        }
        return false;
    }

    /**
     * A parse failure is logged and the previous list is kept.
     */
    public void parseSplashRoots(String splashRootsJson) {
        synchronized (this) {
            try {
                splashRoots = (List) NBSGsonInstrumentation.fromJson(new Gson(), splashRootsJson,
                        new TypeToken<ArrayList<SplashRoot>>() {}.getType());
            } catch (Exception e) {
                Logger.logDebug("dev", e.toString());
            }
        }
    }
}
