/*
 * A single action with no arguments and no result, run through execute().
 */
package com.galmeto.kkcommon.util;

public interface ExecutableTask {
    public void execute();
}
