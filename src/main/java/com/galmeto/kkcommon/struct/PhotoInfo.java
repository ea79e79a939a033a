/*
 * Describes a photo by full url, thumbnail url, caption and id. Equality is based on photo url and
 * id.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class PhotoInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String photoUrl;
    public String thumbUrl;
    public String caption;
    public int photoId;

    public PhotoInfo() {
    }

    @Override
    public boolean equals(Object o) {
        // Matches only when the other photoUrl is non-null and equal and photoId is the same, so
        // two photos with null urls are never equal. thumbUrl and caption are ignored.
        if (o instanceof PhotoInfo && ((PhotoInfo) o).photoUrl != null && ((PhotoInfo) o).photoUrl.equals(photoUrl) && ((PhotoInfo) o).photoId == photoId) {
            return true;
        }
        return false;

    }

    @Override
    public int hashCode() {
        int result = photoUrl != null ? photoUrl.hashCode() : 0;
        result = 31 * result + photoId;
        return result;
    }

    @Override
    public String toString() {
        return "[" + "thumbUrl=" + thumbUrl + ",photoUrl=" + photoUrl + ",photoId=" + photoId + "]";
    }

    public PhotoInfo(String photo, String caption) {
        this.photoUrl = photo;
        this.caption = caption;
    }

    public PhotoInfo(String photo) {
        this.photoUrl = photo;
    }

    /**
     * Copies thumbUrl, photoUrl and photoId but not caption. A null argument leaves every field at
     * its default.
     */
    public PhotoInfo(PhotoInfo photoInfo) {
        if (photoInfo != null) {
            this.thumbUrl = photoInfo.thumbUrl;
            this.photoUrl = photoInfo.photoUrl;
            this.photoId = photoInfo.photoId;
        }
    }
}
