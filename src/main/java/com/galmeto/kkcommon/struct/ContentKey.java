/*
 * Identifies a downloadable resource by id, url and version. Equality and hash use only those
 * three fields, so status, level and cached never affect matching.
 */
package com.galmeto.kkcommon.struct;

public class ContentKey {
    public long resourceId;
    public String url;
    public long version;
    public int status;
    public int level;
    public boolean cached = false;

    public String hashKey() {
        return String.valueOf(hashCode());
    }

    /**
     * 压缩包key
     */
    public String zipName() {
        // Names the zip after hashCode, so equal keys share one file name. With resourceId 5, url
        // null and version 1 the hash is 5, then 155, then 4806, giving 4806.zip.
        return new StringBuffer().append(hashCode()).append(".zip").toString().trim();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ContentKey that = (ContentKey) o;

        if (resourceId != that.resourceId) return false;
        if (version != that.version) return false;
        return url != null ? url.equals(that.url) : that.url == null;
    }

    @Override
    public int hashCode() {
        int result = (int) (resourceId ^ (resourceId >>> 32));
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (int) (version ^ (version >>> 32));
        return result;
    }
}
