/*
 * Describes one image by its full URL, thumbnail URL and pixel size, plus a selection flag and a
 * tag. The constructor fixes both URLs, which have no setters here. Width, height, tag and
 * selected can change later, and tag starts null and selected false until they are set.
 */
package com.galmeto.meshow.struct;

import java.io.Serializable;

public class ImageInfo implements Serializable {
    private boolean selected;
    private String thumbUrl;
    private String tag;
    private String url;
    private int width;
    private int height;

    /**
     * Arguments go in url, thumbUrl, width, height order, and swapping width and height still
     * compiles because both are int.
     */
    public ImageInfo(String url, String thumbUrl, int width, int height) {
        this.url = url;
        this.thumbUrl = thumbUrl;
        this.width = width;
        this.height = height;

    }

    public int getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getTag() {
        return tag;
    }

    public int getWidth() {
        return width;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "image---->>url=" + url + "width=" + width + "height" + height;
    }

    public void setPlaceholder(int height) {
    }
}
