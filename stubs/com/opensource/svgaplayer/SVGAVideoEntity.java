package com.opensource.svgaplayer;

/**
 * Stand-in for the SVGA player's parsed animation. The real player decodes the file's frames and
 * images; this stand-in keeps the file's bytes and its cache key, which is all the app reads.
 */
public class SVGAVideoEntity {
    private final byte[] data;
    private final String cacheKey;

    public SVGAVideoEntity(byte[] data, String cacheKey) {
        this.data = data;
        this.cacheKey = cacheKey;
    }

    public byte[] getData() {
        return data;
    }

    public String getCacheKey() {
        return cacheKey;
    }
}
