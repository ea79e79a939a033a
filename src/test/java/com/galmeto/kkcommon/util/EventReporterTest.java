package com.galmeto.kkcommon.util;

import static org.junit.Assert.assertEquals;

import com.galmeto.kkcommon.KKCommonApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The page codes that the statistics of pop-ups and comments read back: the page that last
 * reported itself shown (action 99); other actions don't change it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KKCommonApplication.class)
public class EventReporterTest {

    @Test
    public void shownPageBecomesTheCurrentPage() {
        EventReporter.report("130", "99");
        assertEquals("130", EventReporter.resolvePageCode("80"));
        EventReporter.reportEvent("84", "9102");
        assertEquals("130", EventReporter.getCurrentPage(null));
        EventReporter.reportPage("84", "99");
        assertEquals("84", EventReporter.getPageCode("80"));
    }
}
