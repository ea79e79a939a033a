/*
 * Lets the creator of FeedBackFragment react when a feedback reply arrives with return code zero.
 */
package com.galmeto.meshow.main.more;

public interface SuccessCallback {
    /**
     * 反馈提交成功的回调
     */
    void onSuccess();
}
