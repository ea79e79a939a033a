/*
 * Fixed push presets, each holding a level, frame rate, width, height and bitrate. Levels run from
 * -3 to 4 with no repeats, and every preset uses a frame rate of 15. The last two presets share a
 * 600 by 800 size.
 */
package com.galmeto.kkpush.preview;

public enum VideoQuality {
    P180(-3, 15, 320, 180, 200 * 1000),
    P240(-2, 15, 426, 240, 400 * 1000),
    P360(-1, 15, 640, 360, 800 * 1000),
    P480(0, 15, 854, 480, 1000 * 1000),
    P720(1, 15, 1280, 720, 1200 * 1000),
    P1080(2, 15, 1920, 1080, 1200 * 1000),
    PK_MODE(3, 15, 600, 800, 800 * 1000),
    MULTI_VIDEO(4, 15, 600, 800, 800 * 1000);

    int level;
    int frameRate;
    int width;
    int height;
    int bitrate;

    VideoQuality(int level, int frameRate, int width, int height, int bitrate) {
        this.level = level;
        this.frameRate = frameRate;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
    }

    /**
     * Searches linearly by level and returns null for any level outside -3 to 4, so callers must
     * handle null.
     */
    public static VideoQuality fromLevel(int level) {
        VideoQuality[] values = VideoQuality.values();

        for (VideoQuality q : values) {
            if (q.level == level) {
                return q;
            }
        }

        return null;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getLevel() {
        return level;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
