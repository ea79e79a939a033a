/*
 * Describes a downloadable resource by a png URL and a zip URL, and derives local file names from
 * its hash code. equals and hashCode both use only zipUrl and pngUrl, so two instances with the
 * same URLs produce the same names and paths.
 */
package com.galmeto.kkcommon.struct;

import androidx.annotation.Keep;

import com.galmeto.kkcommon.util.FileManager;

import java.util.Objects;

@Keep
public class CommonDownloadInfo {
    /* zip是否下载成功的flag */
    public static final int DOWNLOAD_UN_SUCCESS = 0;
    public static final int DOWNLOAD_SUCCESS = 1;
    /* zip是否解压成功的flag */
    public static final int ZIP_UN_SUCCESS = 0;
    public static final int ZIP_SUCCESS = 1;
    public String pngUrl;
    public String zipUrl;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CommonDownloadInfo)) return false;
        CommonDownloadInfo that = (CommonDownloadInfo) o;
        return Objects.equals(zipUrl, that.zipUrl) && Objects.equals(pngUrl, that.pngUrl);
    }

    /**
     * The hash may be negative, so a name can look like "-123.png".
     */
    public String getAPNGName() {
        return new StringBuffer().append(hashCode()).append(".png").toString().trim();
    }

    /**
     * The download directory is joined directly to the name, so it must already end with a path
     * separator to form a valid path.
     */
    public String getAPNGPath() {
        return new StringBuffer().append(FileManager.getInstance().getDownloadDir()).append(hashCode()).append(".png").toString().trim();
    }

    /**
     * Returns the bare hash with no extension, the same stem used by getZipName and getAPNGName.
     */
    public String getZipFileName() {
        return String.valueOf(hashCode());
    }

    public String getZipName() {
        return new StringBuffer().append(hashCode()).append(".zip").toString().trim();
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts null URLs and hashes each one as 0.
        return Objects.hash(zipUrl, pngUrl);
    }
}
