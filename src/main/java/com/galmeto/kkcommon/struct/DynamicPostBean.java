/*
 * Holds a post as a list of news body items. Each item groups text, topic and title with image,
 * video and media references, plus their sizes, MD5 checksums, type codes and a duration.
 */
package com.galmeto.kkcommon.struct;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class DynamicPostBean {

    /**
     * Null until assigned, so callers must check it before iterating.
     */
    public List<NewsBodyBean> newsBody;

    @Keep
    public static class NewsBodyBean {

        public int newsType;
        public String videoId;
        public String videoSize;
        public String content;
        public String topic;
        public String newsTitle;
        public String imageUrl;
        public String imageSize;
        public String imageMd5;

        public String mediaUrl;
        public String mediaMd5;
        public int mediaType;
        public int mediaDur;
    }
}
