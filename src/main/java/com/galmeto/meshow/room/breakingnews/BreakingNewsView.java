package com.galmeto.meshow.room.breakingnews;

/**
 * A view that scrolls one breaking-news item: the controller hands it the item, then asks it to
 * show. The view tells its state listener when the item is shown and when it has scrolled away.
 */
public interface BreakingNewsView {

    BreakingNewsView setNewsSource(BreakingNewsItem newsSource);

    void show();
}
