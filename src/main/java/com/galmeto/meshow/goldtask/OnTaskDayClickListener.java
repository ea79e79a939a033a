/*
 * Callback for tapping a sign-in day, given the task id and day index.
 */
package com.galmeto.meshow.goldtask;

public interface OnTaskDayClickListener {
    void onTaskDayClick(long taskId, int day);
}
