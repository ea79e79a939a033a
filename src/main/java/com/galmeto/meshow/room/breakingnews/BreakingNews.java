package com.galmeto.meshow.room.breakingnews;

import android.graphics.Paint;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The breaking news that the room socket pushes; BreakingNewsParser fills its info.
 */
public class BreakingNews {

    /** One pushed news item: a title and content shown in the room's news bar. */
    public static class BreakingNewsInfo extends BreakingNewsController.PlainNewsItem {
        public String title;
        public int roomSource;
        public int background;
        public String content;
        public long studioId;
        public int screenType;
        public String url;
        public int showTime;

        public BreakingNewsInfo() {
            super(0);
        }

        @Override
        public ArrayList<BreakingNewsElement> loadElements(Paint paint, ElementsCallback callback) {
            if (elements.isEmpty()) {
                if (!TextUtils.isEmpty(title)) {
                    elements.add(BreakingNewsElement.ofHighlightText(title, paint, true));
                }
                if (!TextUtils.isEmpty(content)) {
                    elements.add(BreakingNewsElement.ofText(content, paint));
                }
            }
            return super.loadElements(paint, callback);
        }
    }
}
