package com.galmeto.meshow.room.struct;

import java.util.List;

/**
 * A page of the honour wall's special news (SpecialNewsRequest).
 */
public class GetSpecialNewsBean {

    public List<NewsBean> news;

    public static class NewsBean {
        public String title;
        public String content;
        public String imgUrl;
        /** The page the news opens. */
        public String url;
        /** When it was published, in milliseconds. */
        public long time;
    }
}
