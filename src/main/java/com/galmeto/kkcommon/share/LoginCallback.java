/*
 * Login outcome: onSuccess after a completed login, onFailure on cancel or error.
 */
package com.galmeto.kkcommon.share;

/**
 * Desc: 登录回调
 */
public interface LoginCallback {
    void onSuccess();

    void onFailure();
}
