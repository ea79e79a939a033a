/*
 * Request task with a fixed request tag, delivered by BaseHomeSonFragment when the user taps retry
 * on its network error view.
 */
package com.galmeto.meshow.main.home;

import com.galmeto.kkcommon.sns.httpnew.reqtask.RequestTask;

class RetryRequestTask extends RequestTask {
    RetryRequestTask(BaseHomeSonFragment fragment) {
    }

    @Override
    public int getRequestTag() {
        return -65488;
    }
}
