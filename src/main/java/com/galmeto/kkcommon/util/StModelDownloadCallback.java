/*
 * Handles the remote config response and hands the chosen value bean to its StModelChecker owner
 * through applyValue. A failed request or an empty value list falls back to the owner's
 * localValueBean; otherwise the first list entry is stored as checkValueBean and applied.
 */
package com.galmeto.kkcommon.util;

import com.galmeto.kkcommon.baseurl.ResponseCallback;
import com.galmeto.kkcommon.okhttp.bean.StModelFileBean;

import java.util.List;

class StModelDownloadCallback implements ResponseCallback<StModelFileBean> {
    final StModelChecker owner;

    StModelDownloadCallback(StModelChecker owner) {
        this.owner = owner;
    }

    @Override
    public void onError(long code, String error) {
        Logger.logDebug(StModelChecker.TAG,
                "checkDownload  getStModelConfig onError code = " + code + "  mLocalValueBean = " + owner.localValueBean);
        // 获取远端配置失败时使用本地缓存的配置
        owner.applyValue(owner.localValueBean, true);
    }

    @Override
    public void onSuccess(StModelFileBean response) {
        // Only the first entry is used, and any further entries are ignored.
        List<StModelFileBean.ValueBean> list = response.value;

        if (list != null && list.size() > 0) {
            owner.checkValueBean = list.get(0);
            Logger.logDebug(StModelChecker.TAG, "checkDownload  getStModelConfig response mCheckValueBean = " + owner.checkValueBean);
            owner.applyValue(owner.checkValueBean, true);
        } else {
            Logger.logDebug(StModelChecker.TAG, "checkDownload  getStModelConfig response empty and mLocalValueBean = " + owner.localValueBean);
            owner.applyValue(owner.localValueBean, true);
        }
    }
}
