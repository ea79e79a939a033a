package com.galmeto.kkcommon.util;

/**
 * Something to run later, with no argument and no result.
 */
public interface SimpleCallback {
    void run();
}
