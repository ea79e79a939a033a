/*
 * Callbacks the presenter uses to report image upload start, success and failure by type, and the
 * application request result.
 */
package com.galmeto.meshow.main.hiredtalent;

import com.galmeto.kkcommon.sns.parser.ApiResult;
import com.galmeto.kkcommon.ui.BaseView;

public interface ApplyHiredTalentView extends BaseView {
    void onUploadSuccess(String url, String path, int type);

    void onUploadStart();

    void onUploadFailed(int type);

    void onApplySuccess(ApiResult apiResult);
}
