package com.galmeto.kkcommon.activity;

/**
 * Where the screens note the page that the user is on.
 */
public class PageTracker {

    public static class Record {
        /** The page name of the screen shown last. */
        public static String currentPage;
    }
}
