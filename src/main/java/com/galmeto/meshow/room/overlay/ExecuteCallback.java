/*
 * Deferred form of BuffTask: when executed, it shows each non-null buff set of the wrapped task on
 * that task's PkPropsView, A before B.
 */
package com.galmeto.meshow.room.overlay;

import com.galmeto.kkcommon.util.ExecutableTask;

class ExecuteCallback implements ExecutableTask {
    final BuffTask buffTask;

    ExecuteCallback(BuffTask task) {
        this.buffTask = task;
    }
    @Override
    public void execute() {
        if (buffTask.buffA != null) {
            buffTask.pkPropsView.showBuffs(buffTask.buffA);
        }
        if (buffTask.buffB != null) {
            buffTask.pkPropsView.showBuffs(buffTask.buffB);
        }
    }
}
