/*
 * Saving keywords through the search-history presenter keeps at most ten in the list held by the
 * settings singleton, newest first, and saving one again moves it to the front without a
 * duplicate. The test reads the list straight back from that singleton after saving, and the
 * teardown empties it.
 */
package com.galmeto.meshow.main.search;

import static org.junit.Assert.assertEquals;

import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.main.search.presenter.SearchHistoryPresenter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * The search history keeps the ten keywords searched last, newest first, and a keyword searched
 * again moves to the front.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryPresenterTest {

    @After
    public void tearDown() {
        // The history lives in a process-wide singleton, so without this the next test would start
        // with these keywords already saved.
        LocalSettings.getInstance().clearSearchHistory();
    }

    @Test
    public void keepsTheTenLastKeywordsNewestFirst() {
        SearchHistoryPresenter presenter = new SearchHistoryPresenter(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 12; i++) {
            presenter.saveKeyword("k" + i);
        }
        // Twelve saves into a ten-slot history drop k1 and k2, leaving k12 at index 0 down to k3
        // at index 9.
        List<String> history = LocalSettings.getInstance().getSearchHistory();
        assertEquals(10, history.size());
        assertEquals("k12", history.get(0));
        assertEquals("k3", history.get(9));

        // k5 is already in the list at index 7, so saving it again must move that entry rather
        // than add a second one.
        presenter.saveKeyword("k5");
        history = LocalSettings.getInstance().getSearchHistory();
        assertEquals("k5", history.get(0));
        assertEquals(1, Collections.frequency(history, "k5"));
    }
}
