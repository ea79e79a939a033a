/*
 * Robolectric tests that open the search screen from the home tab's search button through
 * HomeScreen. A keyword is submitted either with the search button or with an Enter key press.
 * type only submits; search also waits until the result list's adapter holds a user. The tests
 * check how many results the first screen shows, whether More is visible, the detail screen
 * reached through More, and the room opened for a live user. They also check that a keyword on the
 * word list gives no results view and no history entry.
 */
package com.galmeto.meshow.main.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.galmeto.future.R;
import com.galmeto.meshow.LocalSettings;
import com.galmeto.meshow.TestSession;
import com.galmeto.meshow.main.home.HomeFragment;
import com.galmeto.meshow.main.home.HomeScreen;
import com.galmeto.meshow.room.sns.httpparser.SearchInterestBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * Search from the home tab's search button: the users the stand-in finds for a part of their
 * name, the best two on the search screen and all of them behind "More", and the room of a
 * live one opened by a tap; the keyword is kept in the search history.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private final HomeScreen screen = new HomeScreen();

    @Before
    public void setUp() throws Exception {
        screen.start();
    }

    @After
    public void tearDown() {
        screen.stop();
    }

    /** The search screen opened from the home tab, keyword typed and its search button tapped. */
    private SearchActivity type(String keyword) {
        HomeFragment home = screen.openHome();
        home.getView().findViewById(R.id.home_search).performClick();
        // The search screen is built from the intent that the main activity started on the button
        // click.
        SearchActivity search = screen.open(SearchActivity.class, HomeScreen.started(screen.main.get()));
        ((EditText) search.findViewById(R.id.search_edit)).setText(keyword);
        search.findViewById(R.id.search_btn).performClick();
        return search;
    }

    /** The search screen, once the users found for keyword show. */
    private SearchActivity search(String keyword) {
        SearchActivity search = type(keyword);
        ListView results = search.findViewById(R.id.search_result_list);
        // Waits only for the first result, so the counts are read after the list's first fill.
        TestSession.waitFor(() -> results.getAdapter().getCount() > 0);
        return search;
    }

    @Test
    public void showsTheBestMatchesAndAllOfThemBehindMore() {
        SearchActivity search = search("n");
        ListView results = search.findViewById(R.id.search_result_list);
        // Ana, Ben and Chen hold an "n": two shown, and More
        assertEquals(2, results.getAdapter().getCount());
        assertEquals("Ana", ((SearchInterestBean) results.getAdapter().getItem(0)).nickname);
        View more = search.findViewById(R.id.search_result_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        // The history equals a one-item list, so the keyword was kept once and nothing else is in
        // it.
        assertEquals(Collections.singletonList("n"), LocalSettings.getInstance().getSearchHistory());

        more.performClick();
        // More starts SearchDetailActivity, which is built from the intent the search screen
        // started.
        SearchDetailActivity detail = screen.open(SearchDetailActivity.class, HomeScreen.started(search));
        ListView all = detail.findViewById(R.id.search_result_list);
        // The detail list must reach at least three users with Chen at index 2, against two on the
        // first screen.
        TestSession.waitFor(() -> all.getAdapter().getCount() >= 3);
        assertEquals("Chen", ((SearchInterestBean) all.getAdapter().getItem(2)).nickname);
    }

    @Test
    public void aLiveUserFoundOpensTheRoom() {
        SearchActivity search = search("ben");
        ListView results = search.findViewById(R.id.search_result_list);
        assertEquals(1, results.getAdapter().getCount());
        // liveType above zero marks the found user as live, which is the case where a tap opens a
        // room.
        assertTrue(((SearchInterestBean) results.getAdapter().getItem(0)).liveType > 0);
        assertEquals(View.GONE, search.findViewById(R.id.search_result_more).getVisibility());

        // The ListView is laid out so getChildAt(0) returns a row to pass to performItemClick.
        HomeScreen.layOut(results);
        results.performItemClick(results.getChildAt(0), 0, 0);
        // openRoom is given the intent the tap started and user id 10002.
        screen.openRoom(HomeScreen.started(search), 10002);
    }

    @Test
    public void aKeywordOfTheWordListIsNeitherSearchedNorKept() {
        SearchActivity search = type("shit");
        // The results view stays gone, so no search ran for this keyword.
        assertEquals(View.GONE, search.findViewById(R.id.search_result_view).getVisibility());
        assertTrue(LocalSettings.getInstance().getSearchHistory().isEmpty());
    }

    @Test
    public void aKeywordOfTheWordListSentWithEnterIsNeitherSearchedNorKept() {
        HomeFragment home = screen.openHome();
        home.getView().findViewById(R.id.home_search).performClick();
        SearchActivity search = screen.open(SearchActivity.class, HomeScreen.started(screen.main.get()));
        EditText edit = search.findViewById(R.id.search_edit);
        edit.setText("shit");
        // Enter is sent as a down event then an up event, the pair a real key press makes, so a
        // listener acting on either one sees it.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(View.GONE, search.findViewById(R.id.search_result_view).getVisibility());
        assertTrue(LocalSettings.getInstance().getSearchHistory().isEmpty());
    }
}
