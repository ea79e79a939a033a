/*
 * Keeps app-wide static state: screen sizes, room ids, a device performance tier and the storage
 * folder paths. Static initializers run in textual order at class load. One reads cpu0's maximum
 * frequency through a cat subprocess into cpuGhz; another builds every path from rootDir, which is
 * still null then. initStorage(userId) must run before the paths are used, because it rebuilds
 * them all under external storage and creates the folders. getDeviceTier combines the frequency
 * with total RAM, and getScreenHeight builds on getWindowHeight, which also fills screenDensity.
 */
package com.galmeto.kkcommon;

import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.galmeto.kkcommon.struct.DeviceInfo;
import com.galmeto.kkcommon.util.AppUtil;
import com.galmeto.kkcommon.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class AppEnvironment {
    public static String gameChatRoom = "game.chatroom";

    /** The screen in portrait: density, width and height (the device's and the real window's). */
    public static float density;
    public static int screenWidth, screenHeight, deviceHeight, realHeight;

    /** The room being watched or broadcast (liveRoomId), the one entered last, and where from. */
    public static long liveRoomId, roomId, currentRoomId, lastRoomId;
    public static int enterFrom;

    /** The folders of cache, pictures and videos, and where the user's photos are saved. */
    public static String CACHE_PATH, PICTURE_CACHE_DIR, VIDEO_CACHE_DIR, photoSaveDir, photoSubDir;

    /********************************************* device info ***************************************************************/
    public static int deviceWidth, fallbackHeight, minHeight, heightOffset, fixedWidth;
    public static long lastCheckTime;

    /**
     * Returns a tier from 1 to 4 from RAM and CPU speed. RAM is read only once, while totalRamGb
     * still holds its -1 sentinel, as totalMem bytes divided by 1024 three times. Example: 2.5 GB
     * with cpuGhz 1.8 gives 3, and with 1.2 gives 2; 3.5 GB needs more than 2 GHz for 4. From 4 GB
     * up, only a known frequency (above 0) below 2 lowers the result to 3, so an unread frequency
     * of 0 counts as fast.
     */
    public static int getDeviceTier() {
        if (totalRamGb < 0) {
            totalRamGb = (float) (DeviceInfo.getInstance().memoryInfo.totalMem * 1.0F / 1024 / 1024 / 1024); // gb
            Logger.logVerbose("dbg", "device info RAM = " + totalRamGb + " cpuGHz=" + cpuGhz);
        }
        if (totalRamGb < 2) {
            return 1;
        }
        if (totalRamGb < 3) {
            return cpuGhz > 1.5 ? 3 : 2;
        }
        if (totalRamGb < 4) {
            return cpuGhz > 2 ? 4 : 3;
        }
        if (cpuGhz < 2 && cpuGhz > 0)
            return 3;
        return 4;
    }

    /**
     * -1 marks RAM as not yet read; getDeviceTier fills it on its first call.
     */
    static float totalRamGb = -1;
    /**
     * Stays 0 when the frequency can't be read. It must be declared before the static block below:
     * initializers run in textual order, so placing it after would reset the value to 0.
     */
    private static Float cpuGhz = 0F;

    /* read the max cpu frequency (kHz) of cpu0 and convert it to an estimated GHz value */
    static {
        String result;
        try {
            String[] args = {
                    "/system/bin/cat",
                    "/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq"
            };
            ProcessBuilder cmd = new ProcessBuilder(args);

            Process process = cmd.start();
            InputStream in = process.getInputStream();
            // Reads the command's output in 24-byte chunks, appending each chunk as a string until
            // the stream ends.
            byte[] re = new byte[24];
            result = "";
            while (in.read(re) != -1) {
                result = result + new String(re);
            }
            in.close();

        } catch (IOException ex) {
            ex.printStackTrace();
            // On an I/O failure result is null, TextUtils.isEmpty treats it as empty, and cpuGhz
            // keeps 0.
            result = null;
        }
        if (!TextUtils.isEmpty(result)) {
            // trim removes the trailing newline and the NUL characters left from the buffer before
            // parsing. Example: 1800000 kHz / 1000 / 1000 = 1.8, and 1.8 / 0.84 ≈ 2.14.
            cpuGhz = Float.parseFloat(result.trim()) / 1000 / 1000 / 0.84f;
        }
    }

    /**
     * Retrieve the real window height rely on os api
     * return real height
     */
    public static int getWindowHeight() {
        DisplayMetrics dm = KKCommonApplication.getInstance().getResources().getDisplayMetrics();
        // Every call also refreshes the static screenDensity.
        screenDensity = dm.density;
        // Returns the longer side, so the result is the portrait height in either orientation;
        // 2340x1080 in landscape gives 2340.
        if (dm.widthPixels > dm.heightPixels) {
            Logger.logVerbose("dbg", "real window height =" + dm.widthPixels);
            return dm.widthPixels;
        } else {
            Logger.logVerbose("dbg", "real window height =" + dm.heightPixels);
            return dm.heightPixels;
        }

    }

    /**
     * Retrieve the actual display size, this divides into two cases:
     * if the phone does not have a navigation bar, use the estimated screen height.
     * if the phone has a navigation bar, use the real height, adjusted by heightOffset
     * when the adjusted value is a multiple of ten.
     *
     * @return the screen's height
     */
    public static int getScreenHeight() {

        /* if the device do not have the navigation bar, use estimate height */
        if (!AppUtil.hasNavigationBar(KKCommonApplication.getInstance())) {
            // Without a navigation bar the window is never measured; the value comes from
            // fallbackHeight as set elsewhere.
            return fallbackHeight;
        }
        /* return the real height */
        int realHeight = getWindowHeight();
        // The local realHeight hides the static field of the same name, which this method leaves
        // unchanged. A height of exactly 1920 is returned without the offset.
        if (realHeight == 1920) {
            return realHeight;
        }
        /* if need to do adjustment, adjust it */
        if (heightOffset > 0) {
            // The offset is applied only when the sum is a multiple of ten: 2028 + 132 = 2160 is
            // returned, while 2030 + 5 = 2035 is rejected and 2030 is returned.
            if ((realHeight + heightOffset) % 10 == 0) {
                return realHeight + heightOffset;
            }
        }
        return realHeight;

    }

    public static boolean hasLargeScreen() {
        // Without a navigation bar getScreenHeight returns fallbackHeight itself, so this is
        // false; it is true only when the measured, possibly offset height exceeds fallbackHeight.
        return getScreenHeight() > fallbackHeight;
    }

    /**
     * Screen desnity
     **/
    public static float screenDensity;

    /**
     * Pairs a numeric platform code with a display name.
     */
    public enum OpenPlatform {
        OPEN_PLATFORM_FACEBOOK(45, "Facebook"),
        OPEN_PLATFORM_GOOGLE(48, "Google+"),
        OPEN_PLATFORM_TWITTER(49, "Twitter"),
        OPEN_PLATFORM_INSTAGRAM(50, "Instagram");

        int code;
        String name;

        OpenPlatform(int code, String name) {
            this.code = code;
            this.name = name;
        }

        /**
         * Linear scan over the constants; an unknown code such as 46 yields an empty name, never
         * null.
         */
        public static String nameOf(int code) {
            for (OpenPlatform openPlatform : values()) {
                if (openPlatform.code == code)
                    return openPlatform.name;
            }
            return "";
        }
    }

    /**
     * Codes are not contiguous; 3, 8 to 14 and 19 belong to no constant.
     */
    public enum ShareType {
        ROOM(1),
        ACTION(2), //行为
        CAPTURE(4),
        DYNAMIC_image(5),
        DYNAMIC_VIDEO(6),
        SCREEN_SHOT(7),
        INVITE_SHARE(15), //直接邀请
        BROADCAST(16),
        WEEKSTAR(17), //周星
        LUCKYPAISA(18), //幸运房
        PREVIEW(20);

        int code;

        ShareType(int code) {
            this.code = code;
        }

        /**
         * Returns the code of the given constant after matching it against values(); a null
         * argument matches none and yields 0.
         */
        public static int codeOf(ShareType shareType) {
            for (ShareType sType : values()) {
                if (shareType == sType)
                    return shareType.code;
            }
            return 0;
        }
    }

    public static String servicePhone = "4000000000";
    /**
     * Null until initStorage sets it, which is also its value when the path block below runs at
     * class load.
     */
    public static String rootDir = null;
    public static int loadState = 0;
    public static int maxThreads = 12;

    public static String logDir;
    public static String releaseLogDir;
    public static String debugLogDir;

    public static String engineDir;
    public static String dataDir;
    public static String animationsDir;
    public static String emoticonDir;
    public static String newfollowDir;
    public static String filterDir;
    public static String followDir;

    /**
     * Name of the marker file initStorage creates in the cache and engine folders; Android's media
     * scanner skips folders that hold it.
     */
    private static String noMediaName = ".nomedia";

    public static String cacheDir;
    public static String avatarCacheDir;
    public static String pluginsCacheDir;
    public static String pictureCacheDir;
    public static String applyCacheDir;
    public static String soundCacheDir;
    public static String videoCacheDir;
    public static String apngCacheDir;
    public static String giftCacheDir;
    public static String sequenceCacheDir;
    public static String pkCacheDir;
    public static String pkVoiceCacheDir;
    public static String boxCacheDir;
    public static String thumbnailsCacheDir;
    public static String hatCacheDir;
    public static String makeFriendCacheDir;
    public static String emojiCacheDir;
    public static String httpCacheDir;
    public static String svgaCacheDir;
    public static String entranceCacheDir;
    public static String giftSvgaCacheDir;
    public static String videoGiftCacheDir;
    public static String emoCacheDir;
    public static String roomEmoCacheDir;
    public static String originalFaceCacheDir;
    public static String customLogDir;
    public static String bgmCacheDir;
    public static String myPhotoDir;

    public static String streamKarDir = "LiveApp/";
    public static String pushTestDir;
    public static String luckyRoomBgmDir;

    static {
        // rootDir is still null here, so string concatenation puts the text null at the head of
        // each path; initStorage reassigns every path set in this block.
        logDir = rootDir + "log/";
        releaseLogDir = logDir + "release/";
        debugLogDir = logDir + "debug/";

        engineDir = rootDir + "engine/";
        dataDir = engineDir + "data/";
        animationsDir = engineDir + "animations/";
        emoticonDir = engineDir + "stEmoticon/";
        newfollowDir = engineDir + "stNewfollow/";
        filterDir = engineDir + "stFilter/";
        followDir = engineDir + "follow/";

        noMediaName = ".nomedia";

        cacheDir = rootDir + "cache/";
        avatarCacheDir = rootDir + "cache/avatar/";
        pluginsCacheDir = rootDir + "cache/plugins/";
        pictureCacheDir = rootDir + "cache/picture/";
        applyCacheDir = rootDir + "cache/apply/";
        soundCacheDir = rootDir + "cache/sound/";
        videoCacheDir = rootDir + "cache/video/";
        apngCacheDir = rootDir + "cache/apng/";
        String audioCacheDir = rootDir + "cache/audio/";
        giftCacheDir = rootDir + "cache/gift/";

        sequenceCacheDir = rootDir + "cache/sequence/";
        // Child paths are built from their parent field, so each parent must be assigned before
        // its children.
        pkCacheDir = sequenceCacheDir + "pk/";
        pkVoiceCacheDir = sequenceCacheDir + "pkvoice/";
        boxCacheDir = rootDir + "cache/box/";

        thumbnailsCacheDir = rootDir + "cache/.thumbnails/";
        hatCacheDir = cacheDir + "hat/";
        makeFriendCacheDir = cacheDir + "makefriend/";
        emojiCacheDir = cacheDir + "emoji/";
        httpCacheDir = rootDir + "cache/http/";
        svgaCacheDir = rootDir + "cache/svga/";
        entranceCacheDir = svgaCacheDir + "entrance/";
        giftSvgaCacheDir = svgaCacheDir + "gift/";
        videoGiftCacheDir = rootDir + "cache/videogift/";
        emoCacheDir = rootDir + "cache/emo/";
        roomEmoCacheDir = rootDir + "cache/room/emo/";
        originalFaceCacheDir = rootDir + "cache/originalface/";

        customLogDir = cacheDir + "customLog/";
        bgmCacheDir = soundCacheDir + "bgm/";
        myPhotoDir = rootDir + "myphoto/";
        // These fields copy paths computed above, so they must be set after them.
        CACHE_PATH = cacheDir;
        PICTURE_CACHE_DIR = pictureCacheDir;
        VIDEO_CACHE_DIR = videoCacheDir;
        photoSaveDir = myPhotoDir;
        photoSubDir = pictureCacheDir;

        String tempApkPath = cacheDir + "temp.apk";
        pushTestDir = engineDir + "pushTest/";
        luckyRoomBgmDir = cacheDir + "luckyRoomBgm/";

        String newPosterPath = pictureCacheDir + "new_poster_image_from_album.jpg";

    }

    /**
     * Points every storage path at <external storage>/<package name>/<userId>/ and creates the
     * folders. Example: userId 1001 gives a root ending in /1001/, so each user id gets its own
     * logs and caches.
     */
    public static void initStorage(int userId) {

        rootDir = Environment.getExternalStorageDirectory().toString() + "/"
                + KKCommonApplication.getInstance().getApplicationContext().getPackageName() + "/" + userId + "/";

        logDir = rootDir + "log/";
        releaseLogDir = logDir + "release/";
        debugLogDir = logDir + "debug/";

        cacheDir = rootDir + "cache/";
        avatarCacheDir = rootDir + "cache/avatar/";
        pluginsCacheDir = rootDir + "cache/plugins/";
        pictureCacheDir = rootDir + "cache/picture/";
        videoCacheDir = rootDir + "cache/video/";
        apngCacheDir = rootDir + "cache/apng/";
        applyCacheDir = rootDir + "cache/apply/";
        soundCacheDir = rootDir + "cache/sound/";
        // bgmCacheDir is built from soundCacheDir on the line above; as with pkCacheDir,
        // entranceCacheDir and dataDir, the parent must be assigned first.
        bgmCacheDir = soundCacheDir + "bgm/";
        String audioCacheDir = rootDir + "cache/audio/";
        giftCacheDir = rootDir + "cache/gift/";
        thumbnailsCacheDir = rootDir + "cache/.thumbnails/";

        sequenceCacheDir = rootDir + "cache/sequence/";
        pkCacheDir = sequenceCacheDir + "pk/";
        pkVoiceCacheDir = sequenceCacheDir + "pkvoice/";
        boxCacheDir = rootDir + "cache/box/";

        httpCacheDir = rootDir + "cache/http/";
        svgaCacheDir = rootDir + "cache/svga/";
        videoGiftCacheDir = rootDir + "cache/videogift/";
        entranceCacheDir = svgaCacheDir + "entrance/";
        giftSvgaCacheDir = svgaCacheDir + "gift/";

        engineDir = rootDir + "engine/";
        dataDir = engineDir + "data/";
        animationsDir = engineDir + "animations/";
        emoticonDir = engineDir + "stEmoticon/";
        newfollowDir = engineDir + "stNewfollow/";
        filterDir = engineDir + "stFilter/";
        followDir = engineDir + "follow/";

        hatCacheDir = cacheDir + "hat/";
        makeFriendCacheDir = cacheDir + "makefriend/";
        emojiCacheDir = cacheDir + "emoji/";
        pushTestDir = engineDir + "pushTest/";
        luckyRoomBgmDir = cacheDir + "luckyRoomBgm/";
        originalFaceCacheDir = rootDir + "cache/originalface/";
        customLogDir = cacheDir + "customLog/";
        myPhotoDir = rootDir + "myphoto/";
        CACHE_PATH = cacheDir;
        PICTURE_CACHE_DIR = pictureCacheDir;
        VIDEO_CACHE_DIR = videoCacheDir;
        photoSaveDir = myPhotoDir;
        photoSubDir = pictureCacheDir;

        String tempApkPath = cacheDir + "temp.apk";
        emoCacheDir = rootDir + "cache/emo/";
        roomEmoCacheDir = rootDir + "cache/room/emo/";

        /* create directory */
        new File(rootDir).mkdirs();

        /* log */
        new File(debugLogDir).mkdirs();
        new File(releaseLogDir).mkdirs();

        new File(cacheDir).mkdirs();
        new File(avatarCacheDir).mkdirs();
        new File(pluginsCacheDir).mkdirs();
        new File(pictureCacheDir).mkdirs();
        new File(videoCacheDir).mkdirs();
        new File(applyCacheDir).mkdirs();
        new File(giftCacheDir).mkdirs();
        new File(thumbnailsCacheDir).mkdirs();
        new File(emoCacheDir).mkdirs();
        new File(roomEmoCacheDir).mkdirs();
        // mkdir creates only the last folder and fails if its parent is missing, so this must
        // follow the mkdirs of cacheDir, and pkCacheDir and pkVoiceCacheDir must follow
        // sequenceCacheDir. Return values are ignored, so a failed creation goes unnoticed.
        new File(sequenceCacheDir).mkdir();
        new File(pkCacheDir).mkdir();
        new File(boxCacheDir).mkdir();
        new File(pkVoiceCacheDir).mkdir();

        /* engine */
        new File(engineDir).mkdirs();
        // The engine subfolders use mkdir and rely on engineDir from the line above; hatCacheDir
        // through customLogDir rely on cacheDir created earlier.
        new File(dataDir).mkdir();
        new File(animationsDir).mkdir();
        new File(emoticonDir).mkdir();
        new File(newfollowDir).mkdir();
        new File(filterDir).mkdir();
        new File(hatCacheDir).mkdir();
        new File(makeFriendCacheDir).mkdir();
        new File(emojiCacheDir).mkdir();
        new File(pushTestDir).mkdir();
        new File(luckyRoomBgmDir).mkdir();
        new File(originalFaceCacheDir).mkdir();
        new File(customLogDir).mkdir();
        new File(bgmCacheDir).mkdirs();

        new File(httpCacheDir).mkdirs();
        new File(svgaCacheDir).mkdirs();
        // videoGiftCacheDir relies on cacheDir, and entranceCacheDir and giftSvgaCacheDir use
        // mkdir, so svgaCacheDir must be created before them.
        new File(videoGiftCacheDir).mkdir();
        new File(entranceCacheDir).mkdir();
        new File(giftSvgaCacheDir).mkdir();

        try {
            // createNewFile returns false without an error when the marker already exists. If the
            // first call throws, the engine marker is skipped and only a warning is logged.
            new File(cacheDir + noMediaName).createNewFile();
            new File(engineDir + noMediaName).createNewFile();
        } catch (IOException e1) {
            Logger.logWarning("TAG", "create dir failed , no sdcard?");
            e1.printStackTrace();
        }
    }

    public static final int[] amountOptions = new int[]{20, 30, 40, 50};
    public static final int[] durationOptions = new int[]{2, 5, 10, 15, 20, 30, 40, 50, 60};

}
